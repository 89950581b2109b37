/*
 * Masks a digits-only field as a phone number while the user types. Each edit keeps at most 11
 * digits and pads them with spaces. Up to 10 digits are written back as "(dd) dddd-dddd" and 11
 * digits as "(dd) ddddd-dddd". The cursor is then moved just past the last digit using an offset
 * table. isUpdating lets the watcher skip the callback raised by its own setText.
 */
package raj.mascaras;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextTelefone extends EditText {

    private boolean isUpdating;
    /**
     * Cursor offset in "(dd) dddd-dddd" for each digit count from 0 to 10. For example, 3 digits
     * give 6, just after the first digit following ") ".
     */
    private int[] positioning = new int[] { 1, 2, 3, 6, 7, 8, 9, 11, 12, 13,
            14, 15 };
    /**
     * Offsets for the 11-digit layout. The watcher reads this table only at index 11, whose value
     * 15 is the end of that 15-character text.
     */
    private int[] positioning1 = new int[] { 1, 2, 3, 6, 7, 8, 9, 10, 12, 13,
            14, 15 };
    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    public EditTextTelefone(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public EditTextTelefone(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditTextTelefone(final Context context) {
        super(context);
        initialize();
    }

    /**
     * Returns only the digits, without parentheses, space, dash or padding.
     */
    public String getCleanText() {
        String resultado = getText().toString();

        resultado = resultado.replaceAll("[^0-9]*", "");

        return resultado;
    }

    private void initialize() {
        this.setKeyListener(keylistenerNumber);
        // Empty mask set before the watcher is attached, with the cursor placed after "(".
        this.setText("(  )     -    ");
        this.setSelection(1);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s,
                                          final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String string = s.toString();

                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                // Preenche
                String inputStr = string.replaceAll("[^0-9]*", "");

                // Digits beyond 11 are dropped, which keeps currentPosition a valid index into
                // both tables.
                if (inputStr.length() > 11) {
                    inputStr = inputStr.substring(0, 11); // substr from 0 to 11
                }

                final int currentPosition = inputStr.length();

                // Padding keeps every substring in range. Spaces inside the middle group stay
                // visible, so "119" gives "(11) 9   -" with the cursor at 6.
                inputStr = padNumber(inputStr, 11);

                // The 11-digit layout moves the dash one place right. For example, "11987654321"
                // gives "(11) 98765-4321" with the cursor at 15.
                if (currentPosition > 10) {
                    String inputPhone = "(" + inputStr.substring(0, 2) + ") "
                            + inputStr.substring(2, 7) + "-"
                            + inputStr.substring(7, 11).trim();

                    isUpdating = true;
                    setText(inputPhone);

                    setSelection(positioning1[currentPosition]);
                } else {
                    // Trimming the last group drops its trailing padding, so "1198765" shows "(11)
                    // 9876-5" and the cursor lands at 11, the end.
                    String inputPhone = "(" + inputStr.substring(0, 2) + ") "
                            + inputStr.substring(2, 6) + "-"
                            + inputStr.substring(6, 10).trim();

                    isUpdating = true;
                    setText(inputPhone);

                    setSelection(positioning[currentPosition]);
                }

            }
        });
    }

    /**
     * Completa o número com espaços à direita até o tamanho informado.
     */
    protected String padNumber(final String number, final int size) {
        // Adds spaces until the length reaches size. A number already that long or longer is
        // returned as is.
        String nStr = new String(number);

        for (int i = 0; i < (size - number.length()); i++) {
            nStr += " ";
        }

        return nStr;
    }

    /**
     * Accepts only digit keys on a numeric keyboard without suggestions. The parentheses, space
     * and dash appear only through the watcher.
     */
    private class KeylistenerNumber extends NumberKeyListener {

        @Override
        public int getInputType() {
            return (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        @Override
        protected char[] getAcceptedChars() {
            final char[] NUMBER = new char[] { '0', '1', '2', '3', '4',
                    '5', '6', '7', '8', '9' };
            return NUMBER;
        }
    }

}
