/*
 * Formats a digits-only field as a CPF or a CNPJ during typing. Each edit is reduced to its
 * digits. Up to 11 digits are laid out as "ddd.ddd.ddd-dd", and 12 to 14 digits as
 * "dd.ddd.ddd/dddd-dd". The digits are padded with spaces so the fixed cuts never go out of range,
 * then written back with the cursor placed from a table indexed by digit count. isUpdating lets
 * the watcher skip the change caused by its own rewrite.
 */
package raj.mascaras;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextCPF_CNPJ2 extends EditText {
    /**
     * Raised right before the watcher's own setText. The callback that call fires sees it, clears
     * it and returns.
     */
    private boolean isUpdating;
    /**
     * CPF cursor positions by digit count from 0 to 11. Three digits give 3, just before the first
     * dot, and 11 digits give 14, the end.
     */
    private int[] positioningCPF = new int[] { 0, 1, 2, 3, 5, 6, 7, 9, 10, 11,
            13, 14 };
    /**
     * CNPJ cursor positions by digit count from 0 to 14. Twelve digits give 15, just before the
     * dash.
     */
    private int[] positioningCNPJ = new int[] { 0, 1, 2, 4, 5, 6, 8, 9, 10, 12,
            13, 14, 15, 17, 18 };
    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    public EditTextCPF_CNPJ2(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public EditTextCPF_CNPJ2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditTextCPF_CNPJ2(final Context context) {
        super(context);
        initialize();
    }

    /**
     * Digits only. The mask punctuation and padding spaces are removed.
     */
    public String getCleanText() {
        String resultado = getText().toString();

        resultado = resultado.replaceAll("[^0-9]*", "");

        return resultado;
    }

    private void initialize() {
        this.setKeyListener(keylistenerNumber);
        // This prompt text is written before the watcher is attached, so it is not masked. Typing
        // "5" at the cursor gives " 5CPF/CNPJ ", whose only digit is 5, which the watcher rewrites
        // as "5  .   .   -  ".
        this.setText(" CPF/CNPJ ");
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

                // Eleven digits or fewer stay a CPF. The twelfth digit switches the whole text to
                // the CNPJ layout.
                final boolean isCPF = inputStr.length() <= 11;

                if (isCPF) {
                    final int currentPosition = inputStr.length();

                    // The padding makes all four cuts valid for any count from 0 to 11. On the
                    // next edit the spaces are discarded along with the punctuation.
                    inputStr = padNumber(inputStr, 14);

                    String inputCPF = inputStr.substring(0, 3) + "."
                            + inputStr.substring(3, 6) + "."
                            + inputStr.substring(6, 9) + "-"
                            + inputStr.substring(9, 11);

                    isUpdating = true;
                    setText(inputCPF);

                    // The index equals the digit count, at most 11 in this branch.
                    setSelection(positioningCPF[currentPosition]);
                } else {
                    // Extra digits past 14 are discarded, keeping the count a valid CNPJ table
                    // index.
                    if (inputStr.length() > 14) {
                        inputStr = inputStr.substring(0, 14); // substr from 0
                        // to 14
                    }

                    final int currentPosition = inputStr.length();

                    inputStr = padNumber(inputStr, 14);

                    // For example, 14 digits fill the mask completely, and the cursor goes to 18,
                    // the end.
                    String inputCPF = inputStr.substring(0, 2) + "."
                            + inputStr.substring(2, 5) + "."
                            + inputStr.substring(5, 8) + "/"
                            + inputStr.substring(8, 12) + "-"
                            + inputStr.substring(12, 14);

                    isUpdating = true;
                    setText(inputCPF);

                    setSelection(positioningCNPJ[currentPosition]);
                }

            }
        });
    }

    /**
     * Completa o número com espaços à direita até o tamanho informado.
     */
    protected String padNumber(final String number, final int size) {
        // The loop adds size minus the current length in spaces, and adds none when the number is
        // already that long.
        String nStr = new String(number);

        for (int i = 0; i < (size - number.length()); i++) {
            nStr += " ";
        }

        return nStr;
    }

    /**
     * Only the ten digit characters are accepted, on a numeric keyboard without suggestions.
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
