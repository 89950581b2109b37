/*
 * Builds a modal list dialog in the project's dialog theme. list() inflates the list layout, fills
 * the header from a string resource and loads the options into a ListView that passes taps to the
 * caller's listener.
 */
package raj.impressora.prinolia.mp4200th;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import rajtecnologia.pdv.R;

/**
 * Dialog in PrinoliaDialogTheme that shows a titled list of options.
 */
public class DialogBuilderPrinolia extends Dialog {

    private final Context context;

    public DialogBuilderPrinolia(Context context) {
        super(context, R.style.PrinoliaDialogTheme);
        this.context = context;
    }

    /**
     * Returns this same dialog so the caller can chain show(). title must be a string resource id,
     * which is resolved through the context stored at construction.
     */
    public Dialog list(int title, List<String> options, AdapterView.OnItemClickListener onItemClickListener) {
        setContentView(R.layout.prinolia_dialog_list);
        // Back presses and outside taps will not close it, so it stays open until code dismisses
        // it.
        setCancelable(false);

        TextView tv_header = findViewById(R.id.header_title);
        tv_header.setText(context.getString(title));

        ListView lv_options = findViewById(R.id.lv_options);
        // Each string becomes one row built from the list item layout.
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.prinolia_list_item, options);
        lv_options.setAdapter(adapter);
        lv_options.setOnItemClickListener(onItemClickListener);

        return this;
    }
}
