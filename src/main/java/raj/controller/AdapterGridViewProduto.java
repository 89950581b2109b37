/*
 * Feeds a grid with product cells, each a centered vertical column holding an image and a caption
 * taken from two parallel arrays at the same position. The cell count comes from the image array
 * alone.
 */
package raj.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterGridViewProduto extends BaseAdapter {
	
	/**
	 * Drawable resource IDs, one per cell; its length is what getCount returns.
	 */
	private int[] lista;
	private Context ctx;
	/**
	 * Captions indexed like lista, so it must have at least as many entries as lista.
	 */
	private String[] listaDescricao;
	
	
	public AdapterGridViewProduto(Context ctx, int[] lista, String[] listaDescricao) {
		super();
		this.ctx = ctx;
		this.lista = lista;
		this.listaDescricao = listaDescricao;
	}

	@Override
	public int getCount() {
		return lista.length;
	}

	@Override
	public Object getItem(int position) { 
		return lista[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so a new LinearLayout, ImageView and TextView are created on every
	 * call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ImageView imagemView;
		TextView descricao;
		LinearLayout linear;		
		
		linear = new LinearLayout(ctx);		
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		
		imagemView = new ImageView(ctx);
		imagemView.setImageResource(lista[position]);
		imagemView.setAdjustViewBounds(true);
		linear.addView(imagemView);
		
		descricao = new TextView(ctx);
		descricao.setText(this.listaDescricao[position]);
		descricao.setTextSize(18);
		linear.addView(descricao, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return linear;
	}

}
