package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import raj.model.PedidoCardapioConsulta;

import rajtecnologia.pdv.R;

/**
 * Fills the name, order code, date and phone of each order lookup into the layout given to the
 * constructor.
 */
public class PedidoCardapioListAdapter extends ArrayAdapter<PedidoCardapioConsulta> {

    private final Context mContext;
    private final int resourceLayout;

    public PedidoCardapioListAdapter(Context context, int resource, List<PedidoCardapioConsulta> items){
        super(context,resource,items);

        this.resourceLayout = resource;
        this.mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused. A new view is inflated with no parent, so the root
        // layout parameters from the XML are not applied.
        View v = convertView;

        // Verifica se o objeto está nulo
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }

        // Cria um modelo de pedido para ser consumido na lista
        PedidoCardapioConsulta pedido = getItem(position);

        // Verifica se o modelo esta vazio
        if (pedido != null) {

            // Vincula o objeto ao model
            TextView lblNome = v.findViewById(R.id.lblNome);
            // Each label is optional, and a layout without one is filled only in part. For a null
            // item the view is returned as inflated or as last bound.
            TextView lblCodPedido = v.findViewById(R.id.lblCodPedido);
            TextView lblData = v.findViewById(R.id.lblData);
            TextView lblTelefone = v.findViewById(R.id.lblTelefone);

            // Verifica se o objeto de texto esta preenchido e altera ele
            if(lblNome != null)lblNome.setText(pedido.nome);
            if(lblCodPedido != null)lblCodPedido.setText(pedido.codigo_venda);
            if(lblData != null)lblData.setText(pedido.data_venda);
            if(lblTelefone != null)lblTelefone.setText(pedido.telefone);
            System.gc();
        }
        return v;
    }
}
