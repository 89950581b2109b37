/*
 * Keeps the cursor pinned to the end of the text and refills an emptied field with "0.000". No
 * other formatting is applied.
 */
package raj.mascaras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextQtdProdPeso extends EditText {

    public EditTextQtdProdPeso(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextQtdProdPeso(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextQtdProdPeso(Context context) {
        super(context);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (text != null) {
            // A selection not collapsed at the end is moved there, and the method returns.
            // setSelection calls this method again with the end position, and that call reaches
            // super.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }else if (text.toString().isEmpty()) {
                try {
                    // Empty text has length 0, so a cursor at 0 arrives here and the field is
                    // refilled.
                    setText("0.000");
                } catch (Exception e) {
                }
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

}
