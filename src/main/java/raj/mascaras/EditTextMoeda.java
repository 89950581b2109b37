/*
 * Formats a digits-only field as a comma-decimal amount while the user types. Each edit is reduced
 * to its digits, and leading zeros are removed by parsing them as a Long. The last two digits
 * become the decimals after a comma, and dots are inserted every three digits to their left. The
 * ib_update flag makes the watcher skip the callback caused by its own setText. The cursor is then
 * moved to the end, so new digits push the amount in from the right.
 */
package raj.mascaras;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextMoeda extends EditText{


    public EditTextMoeda(Context context) {
        super(context);
        ComponenteInicializar();
    }

    public EditTextMoeda(Context context, AttributeSet attrs) {
        super(context, attrs);
        ComponenteInicializar();
    }

    public EditTextMoeda(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ComponenteInicializar();
    }

    /**
     * True only between the watcher's own setText and the callback that call triggers.
     */
    private boolean ib_update;

    /**
     * Field initializers run after the super constructor returns and before ComponenteInicializar,
     * so this listener already exists when it is installed.
     */
    private final KeylistenerNumber io_key_listener = new KeylistenerNumber();

    private void ComponenteInicializar() {

        this.setKeyListener(io_key_listener);
        // The watcher is not attached yet, so this starting text is not reformatted. The cursor is
        // placed after the first zero.
        this.setText("0,00");

        this.setSelection(1);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    String str = s.toString();

                    if (ib_update) {
                        ib_update = false;
                        return;
                    }

                    // Text of 42 or more characters is cut to 41 and written back with the flag
                    // set, which skips formatting for this edit.
                    if (str.length() >= 42) {
                        ib_update = true;
                        str = str.toString().substring(0, 41);
                        setText(str);
                        setSelection(41);
                        return;
                    }

                    StringBuffer str2 = new StringBuffer();
                    str2.append(str.toString().replaceAll("[^0-9]*", ""));
                    String casas_decimais="";
                    // Only the first 19 digits are parsed as a Long. Any further digits are
                    // carried as a string and appended after the parsed value, so leading zeros
                    // are removed only from the first 19.
                    if (str2.toString().length()>19){
                        casas_decimais = str2.toString().substring(19, str2.toString().length());
                        str2 = new StringBuffer(str2.toString().substring(0, 19));
                    }
                    // For example, "0,05" followed by a typed 3 gives the digits "0053" and the
                    // value 53, later shown as "0,53". Text with no digits, or 19 digits above
                    // Long.MAX_VALUE, throws NumberFormatException, and the catch leaves the text
                    // as typed.
                    Long valor = new Long(str2.toString());
                    str2.replace(0, str2.length(), valor.toString().concat(casas_decimais));

                    //adiciona os zeros a esquerda até completar 2 casas
                    if (str2.length() < 3){

                        // One digit "5" becomes "0,05" and two digits "57" become "0,57". Each
                        // insert goes at index 0, so the pieces are inserted in reverse order.
                        if (str2.length() == 1)
                            str2.insert(0, "0").insert(0, ",").insert(0, "0");
                        else if (str2.length() == 2)
                            str2.insert(0, ",").insert(0, "0");

                    } else{

                        // Three or more digits get the comma before the last two, so "12345"
                        // becomes "123,45".
                        str2.insert(str2.length() -2, ",");

                    }

                    //agora adiciona os pontos
                    //.000,00
                    if (str2.length() > 6){
                        // Each dot lengthens the text by one, so every next threshold and offset
                        // grows by four: three digits plus a dot. "123456789" first becomes
                        // "1234567,89", then "1234.567,89", then "1.234.567,89".
                        str2.insert(str2.length() -6, '.');
                        //xxx.xxx.xxx,xx
                        if (str2.length() > 10){
                            str2.insert(str2.length() -10, '.');
                            //xxx.xxx.xxx.xxx,xx
                            if (str2.length() > 14){
                                str2.insert(str2.length() -14, '.');
                                //xxx.xxx.xxx.xxx.xxx,xx
                                if (str2.length() > 18){
                                    str2.insert(str2.length() -18, '.');
                                    //xxx.xxx.xxx.xxx.xxx.xxx,xx
                                    if (str2.length() > 22){
                                        str2.insert(str2.length() -22, '.');
                                        //xxx.xxx.xxx.xxx.xxx.xxx.xxx,xx
                                        if (str2.length() > 26){
                                            str2.insert(str2.length() -26, '.');
                                            //xxx.xxx.xxx.xxx.xxx.xxx.xxx.xxx,xx
                                            if (str2.length() > 30){
                                                str2.insert(str2.length() -30, '.');
                                                //xxx.xxx.xxx.xxx.xxx.xxx.xxx.xxx.xxx,xx
                                                if (str2.length() > 34){
                                                    str2.insert(str2.length() -34, '.');
                                                    if (str2.length() > 38){
                                                        str2.insert(str2.length() -38, '.');
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Set right before setText so the callback that this write fires returns early
                    // instead of formatting again.
                    ib_update = true;

                    setText(str2);
                    setSelection(str2.length());
                } catch (Exception e) { e.printStackTrace();}
            }
        });
    }


    /**
     * Limits input to the ten digit keys on a numeric keyboard without suggestions, so the comma
     * and dots come only from the watcher.
     */
    private class KeylistenerNumber extends NumberKeyListener {

        @Override
        protected char[] getAcceptedChars() {

            final char[] NUMBER = new char[] { '0', '1', '2', '3', '4',
                    '5', '6', '7', '8', '9' };
            return NUMBER;
        }

        @Override
        public int getInputType() {
            return (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }
}
