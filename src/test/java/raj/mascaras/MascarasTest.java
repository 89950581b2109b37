package raj.mascaras;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MascarasTest {

    @Test
    public void moedaFormataDigitosComoReais() {
        EditTextMoeda campo = new EditTextMoeda(RuntimeEnvironment.getApplication());
        assertEquals("0,00", campo.getText().toString());
        campo.setText("0,001");
        assertEquals("0,01", campo.getText().toString());
        campo.setText("1234567");
        assertEquals("12.345,67", campo.getText().toString());
    }
}
