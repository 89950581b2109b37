package raj.mascaras;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Digit-only CEP (postal code) field masked as "00000-000": the dash appears once a sixth digit is
 * typed, further digits are dropped. Unlike the phone and CPF fields it starts empty, so an
 * untouched field reads "" (RadioEnderecoAdapter only looks a CEP up when the text is not empty).
 */
public class EditTextCep extends EditText {

    private boolean isUpdating;
    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    public EditTextCep(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public EditTextCep(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditTextCep(final Context context) {
        super(context);
        initialize();
    }

    /**
     * Returns digits only, e.g. "01310-100" gives "01310100"; an empty field gives "".
     */
    public String getCleanText() {
        return getText().toString().replaceAll("[^0-9]*", "");
    }

    private void initialize() {
        this.setKeyListener(keylistenerNumber);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The setText below fires this watcher again; the flag makes that nested call
                // return at once.
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }

                String digitos = s.toString().replaceAll("[^0-9]*", "");
                if (digitos.length() > 8) {
                    digitos = digitos.substring(0, 8);
                }

                String cep = digitos.length() > 5 ? digitos.substring(0, 5) + "-" + digitos.substring(5) : digitos;

                if (!cep.equals(s.toString())) {
                    isUpdating = true;
                    setText(cep);
                    setSelection(cep.length());
                }
            }
        });
    }

    private class KeylistenerNumber extends NumberKeyListener {

        @Override
        public int getInputType() {
            return (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        @Override
        protected char[] getAcceptedChars() {
            return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        }
    }
}
