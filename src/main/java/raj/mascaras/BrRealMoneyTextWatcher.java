/*
 * Rewrites the watched EditText after every edit into a money-style text. It detaches itself,
 * strips currency marks, listed letters, signs and whitespace, and normalizes dots and commas.
 * Text starting "0," or equal to "00" is kept in a short decimal form. Any other text is parsed as
 * a whole number and regrouped with commas. The result is written back with the cursor at the end,
 * and the watcher then reattaches.
 */
package raj.mascaras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class BrRealMoneyTextWatcher implements TextWatcher {

    /**
     * The field this watcher reformats. afterTextChanged reads and rewrites this view's text
     * rather than the Editable it receives, so the watcher must be added to this same EditText.
     */
    final EditText mEditText;

    public BrRealMoneyTextWatcher(EditText pEditText) {
        this.mEditText = pEditText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        System.gc();
    }

    @Override
    public void beforeTextChanged(CharSequence pS, int pI, int pI1, int pI2) {
    }

    public void afterTextChanged(Editable pEditable) {
        try {
            String str;

            // Detached during the rewrite so the setText below does not re-enter this method. It
            // is attached again once the new text is in place.
            this.mEditText.removeTextChangedListener(this);

            try {
                String cleanString = this.cleanString(this.mEditText.getText().toString().trim());

                // Normalizes separators. A comma next to a dot collapses to one comma, a text with
                // no comma turns its dots into commas, and any dot still left is dropped. For
                // example, "1.234,5" becomes "1234,5" and "12.5" becomes "12,5".
                if (cleanString.contains(",."))
                    cleanString = cleanString.replace(",.", ",").trim();
                if (cleanString.contains(".,"))
                    cleanString = cleanString.replace(".,", ",").trim();
                if (!cleanString.contains(","))
                    cleanString = cleanString.replace(".", ",").trim();
                if (cleanString.contains("."))
                    cleanString = cleanString.replace(".", "").trim();

                String s = "";
                int qntCaracter = cleanString.length();

                // s holds the first two characters, or stays empty for shorter text, so
                // one-character input never matches "0," here.
                if (qntCaracter >= 2)
                    s = cleanString.substring(0, 2);
                if (s.equals("0,") || cleanString.equals("00")) {

                    // At most three digits may follow "0,". "0,1234" keeps "0,123", while "0,123"
                    // stays unchanged because the cut needs four or more digits.
                    if (s.equals("0,")) {
                        String newCleanString = cleanString.substring(2).replace(",", "");

                        if (newCleanString.length() >= 4) {
                            newCleanString = newCleanString.substring(0, 3);
                        }

                        cleanString = "0," + newCleanString;
                    }

                    str = cleanString;
                } else {
                    // Contabilidade estadunidense, em vez de separador decimal da vírgula para ponto.
                    str = cleanString.replaceAll(",", "");

                    // Everything else is read as a whole number and regrouped with commas, so
                    // "1234" becomes "1,234". On the next pass that text contains a comma, its
                    // commas are stripped again, and it parses back to 1234, so the display stays
                    // the same.
                    if (!str.trim().equals("")) {
                        // Throws NumberFormatException above Long.MAX_VALUE or when other
                        // characters, such as letters not stripped, remain. The catch below then
                        // leaves the field's text as it was.
                        Long longOriginal = Long.parseLong(str);

                        DecimalFormat pDecimalFormatter;
                        pDecimalFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        pDecimalFormatter.applyPattern("###,###");
                        cleanString = pDecimalFormatter.format(longOriginal);
                    }
                }

                // Os zeros à esquerda são verificados no valor sem formatação
                if (str.length() >= 2 && ( !s.equals("0,") && !str.equals("00"))) {
                    // Parsing drops leading zeros, so "005" would show as "5". This step rebuilds
                    // it as "00," followed by up to three of the remaining digits, giving "00,5".
                    s = str.substring(0, 2);
                    String newstr = str.substring(2).replace(",", "");
                    if (newstr.length() >= 4)
                        newstr = newstr.substring(0, 3);

                    if (s.equals("00"))
                        cleanString = "00," + newstr;
                }

                this.mEditText.setText(cleanString);
                // The cursor goes to the end because the rewritten text can be longer or shorter
                // than what was typed.
                this.mEditText.setSelection(this.mEditText.getText().length());

            } catch (NumberFormatException pE) {
                pE.printStackTrace();
            }

            // Placed outside the inner try so the watcher is reattached even after a number parse
            // failure.
            this.mEditText.addTextChangedListener(this);

        } catch (Exception pE) {
            pE.printStackTrace();
        }

        System.gc();
    }

    /**
     * Removes "R$", the single characters R, $, U, S, D, B, L and E, the listed signs and quotes,
     * and newline, tab, space and non-breaking space, then trims. Digits, dots, commas and other
     * letters pass through. Null input yields an empty string.
     */
    private String cleanString(String pS) {
        String retorno = "";

        if (pS != null) {
            pS = pS.replace("R$", "");
            pS = pS.trim();
            pS = pS.replace("R", "");
            pS = pS.replace("$", "");
            pS = pS.replace("U", "");
            pS = pS.replace("S", "");
            pS = pS.replace("D", "");
            pS = pS.replace("B", "");
            pS = pS.replace("L", "");
            pS = pS.replace("E", "");
            pS = pS.replace("-", "");
            pS = pS.replace("+", "");
            pS = pS.replace("/", "");
            pS = pS.replace("*", "");
            pS = pS.replace("=", "");
            pS = pS.replace("_", "");
            pS = pS.replace(";", "");
            pS = pS.replace("'", "");
            pS = pS.replace("\"", "");
            pS = pS.replace("\n", "");
            pS = pS.replace("\u00a0", ""); // Espaço não separável
            pS = pS.replace("\t", ""); // Tab
            pS = pS.replace(" ", ""); // Espaço


            retorno = pS;
            retorno = retorno.trim();

        }

        System.gc();
        return retorno;
    }

}
