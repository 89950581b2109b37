/*
 * Plain holder of one ImageView and one TextView as public fields.
 */
package raj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class TipoProdutosAdapter {

    public ImageView imageView;
    public TextView textView;
}
