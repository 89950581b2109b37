/*
 * ArrayAdapter that renders each ModelProdutoBrinde as a row showing the selected quantity
 * (qtdSelecionadoTemp), the description and the product code. The row is reused from convertView
 * or inflated from the constructor's layout. The whole binding runs inside a try. On failure it
 * shows an error toast in the current context from Constantes and still returns the view it has.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.model.ModelProdutoBrinde;

import rajtecnologia.pdv.R;

public class ProdutoBrindeListAdapter extends ArrayAdapter<ModelProdutoBrinde> {

    private final Context mContext;
    private final int resourceLayout;

    public ProdutoBrindeListAdapter(Context context, int resource, List<ModelProdutoBrinde> items) {
        super(context, resource, items);
        resourceLayout = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {

            // New rows are inflated without a parent, so they are not attached to the list here.
            if (view == null) { // LINHA NAO FOI ESVAZIADA AINDA
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View row = inflater.inflate(resourceLayout, null);
                view = row;
            }

            ModelProdutoBrinde item = getItem(position);

            if (item != null) {
                TextView lblQtdProdSelecionado,
                        lblNomeProd,lblCodigoProduto;

                // The lookups may return null when the layout lacks an id, and each label is set
                // only if it was found.
                lblQtdProdSelecionado = (TextView) view.findViewById(R.id.lblQtdProdSelecionado);
                lblNomeProd = (TextView) view.findViewById(R.id.lblNomeProd);
                lblCodigoProduto = (TextView) view.findViewById(R.id.lblCodigoProduto);

                if (lblQtdProdSelecionado != null) {
                    // Integers are turned into strings before setText; this keeps an int from
                    // being taken as a string resource id, so quantity 3 shows "3".
                    lblQtdProdSelecionado.setText(Integer.toString(item.qtdSelecionadoTemp));
                }

                if (lblNomeProd != null) {
                    lblNomeProd.setText(item.descricao_produto);
                }

                if (lblCodigoProduto != null) {
                    lblCodigoProduto.setText(Integer.toString(item.codigo_produto));
                }
                System.gc();
            }

            return view;
        }catch (Exception e) {
            // The error text is e.toString() with a 4000 duration; the method then returns view,
            // which is still the convertView if inflation itself failed.
            FuncoesGlobal.customToastCrouton(Constantes.getCtxAtual(), R.id.areaCustomToastCrouton,
                    "Erro", e.toString(), 1, 4000);
            e.printStackTrace();
        }
        return view;
    }


}
