/*
 * Renders network printers in a plain list, one row per ImpressoraRede showing its model, MAC
 * address and equipment code; the ArrayAdapter base holds the items and this class only fills the
 * row views.
 */
package raj.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import raj.model.ImpressoraRede;

import rajtecnologia.pdv.R;

public class ImpressorasItemListAdapter extends ArrayAdapter<ImpressoraRede> {

    /**
     * Layout resource from the constructor, given to the base class and also inflated here for new
     * rows.
     */
    private final int resourceLayout;
    private final Context mContext;
    private final AlertDialog mDialog;

    public ImpressorasItemListAdapter(Context context, int resource, List<ImpressoraRede> items, AlertDialog dialog) {
        super(context, resource, items);
        this.resourceLayout = resource;
        this.mContext = context;
        this.mDialog = dialog;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is; only a missing one is inflated, and with a null parent
        // the root's XML layout parameters are not applied.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(resourceLayout, null);
        }

        ImpressoraRede seqPositivos = getItem(position);

        if (seqPositivos != null) {

            TextView tt1 = v.findViewById(R.id.lblModelo);
            TextView tt2 = v.findViewById(R.id.lblMac);
            TextView lbl_cod_equipamento = v.findViewById(R.id.lblCodEquipamento);

            // Each label is filled only if the layout has it, so a layout lacking one of these ids
            // still works; the MAC and code get "mac: " and "cod: " prefixes.
            if (tt1 != null) {
                tt1.setText(seqPositivos.getModelo());
            }

            if (tt2 != null) {
                tt2.setText("mac: " + seqPositivos.getMac());
            }

            if (lbl_cod_equipamento != null) {
                lbl_cod_equipamento.setText("cod: " + seqPositivos.getcodigoEquipamento());
            }

            System.gc();
        }

        return v;
    }

}
