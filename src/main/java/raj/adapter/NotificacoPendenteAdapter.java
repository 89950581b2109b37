/*
 * Fills a ListView-style list of pending notifications, writing each item's texto_notificacao_pdv
 * into the view lblNotificacao of the row layout passed to the constructor.
 */
package raj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import raj.model.NotificacaoPendente;

import rajtecnologia.pdv.R;

// notificao pendentes
public class NotificacoPendenteAdapter extends ArrayAdapter<NotificacaoPendente> {

    final private int resourceLayout;
    final private Context mContext;

    public NotificacoPendenteAdapter(Context context, int resource, List<NotificacaoPendente> notificacaoPendenteList) {
        super(context, resource, notificacaoPendenteList);
        this.resourceLayout = resource;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is; only when none is offered is a new one inflated from
        // resourceLayout without a parent.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }
        NotificacaoPendente notificacaoPendente = getItem(position);
        // A null item or a layout without lblNotificacao leaves the row untouched, so a recycled
        // row then keeps its earlier text.
        if (notificacaoPendente != null) {
            TextView txtNotificacao = v.findViewById(R.id.lblNotificacao);
            if (txtNotificacao != null) txtNotificacao.setText(notificacaoPendente.texto_notificacao_pdv);
            System.gc();
        }
        return v;
    }
}
