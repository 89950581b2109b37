/*
 * Exercises the input-mask EditText subclasses and the Mask watcher by typing digits the way a
 * keyboard does, then checking the shown text, the digits-only text and the CPF/CNPJ check digits.
 * Each test builds fresh fields on the Robolectric application context, so no field state carries
 * from one case to the next.
 */
package raj.mascaras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import raj.controller.FuncoesGlobal;
import raj.controller.Mask;

@RunWith(RobolectricTestRunner.class)
public class MascarasTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Digita um caractere de cada vez onde está o cursor, como o teclado. */
    private static String digitar(EditText campo, String digitos) {
        // Each character goes in at the cursor, and max with 0 covers a field whose selection is
        // -1, so the mask's text watcher runs once per keystroke as in real input.
        for (char c : digitos.toCharArray()) {
            campo.getText().insert(Math.max(campo.getSelectionStart(), 0), String.valueOf(c));
        }
        return campo.getText().toString();
    }

    @Test
    public void moedaFormataDigitosComoReais() {
        EditTextMoeda campo = new EditTextMoeda(ctx);
        // An empty currency field still shows zero cents.
        assertEquals("0,00", campo.getText().toString());
        campo.setText("0,001");
        // The digits are read as cents: 0001 is one cent, shown as 0,01.
        assertEquals("0,01", campo.getText().toString());
        campo.setText("1234567");
        // 1234567 cents gives 12345,67, with a dot every three integer digits.
        assertEquals("12.345,67", campo.getText().toString());
    }

    @Test
    public void cpfECnpjDigitados() {
        EditTextCPF_CNPJ cpf = new EditTextCPF_CNPJ(ctx);
        // Until it is full, the CPF mask keeps its punctuation and pads the untyped places with
        // spaces.
        assertEquals("529.98 .   -  ", digitar(cpf, "52998"));
        assertEquals("529.982.247-25", digitar(cpf, "224725"));
        assertTrue(FuncoesGlobal.isCPF(cpf.getCleanText()));
        // um dígito a mais vira CNPJ
        EditTextCPF_CNPJ2 cnpj = new EditTextCPF_CNPJ2(ctx);
        // Fifteen digits are typed but the CNPJ mask holds fourteen, so the last 9 is dropped.
        assertEquals("12.345.678/0001-95", digitar(cnpj, "123456780001959"));
        assertTrue(FuncoesGlobal.isCNPJ(cnpj.getCleanText()));
        // dígito verificador errado: o CPF é recusado onde o app confere
        EditTextCPF_CNPJ errado = new EditTextCPF_CNPJ(ctx);
        // Eleven digits fill the CPF mask even though the final check digit is wrong; only isCPF
        // rejects it.
        assertEquals("529.982.247-26", digitar(errado, "52998224726"));
        assertFalse(FuncoesGlobal.isCPF(errado.getCleanText()));
        assertFalse(FuncoesGlobal.isCNPJ(errado.getCleanText()));
    }

    @Test
    public void telefoneFixoECelular() {
        // Ten digits take the landline shape, four plus four after the area code.
        assertEquals("(11) 3333-4444", digitar(new EditTextTelefone(ctx), "1133334444"));
        EditTextTelefone celular = new EditTextTelefone(ctx);
        // Twelve digits are typed; the mobile shape keeps eleven (five plus four), so the trailing
        // 9 is dropped.
        assertEquals("(11) 98888-7777", digitar(celular, "119888877779"));
        assertEquals("11988887777", celular.getCleanText());
    }

    @Test
    public void cepQuantidadeEMascaraDoRelatorio() {
        EditTextCep cep = new EditTextCep(ctx);
        assertEquals("", cep.getText().toString());
        // Five CEP digits show with no hyphen yet.
        assertEquals("01001", digitar(cep, "01001"));
        // The sixth digit brings in the hyphen; the typed 9 exceeds eight digits and is dropped.
        assertEquals("01001-000", digitar(cep, "0009"));
        assertEquals("01001000", cep.getCleanText());

        // quantidade / peso: o cursor fica sempre no fim e o campo vazio volta a 0.000
        EditTextQtdProdPeso peso = new EditTextQtdProdPeso(ctx);
        peso.setText("1.250");
        peso.setSelection(0);
        // The selection is forced to the end, which is the length of 1.250, so 5.
        assertEquals(5, peso.getSelectionStart());
        peso.setText("");
        assertEquals("0.000", peso.getText().toString());

        EditText codigo = new EditText(ctx);
        codigo.addTextChangedListener(Mask.insert("###.###.###-##", codigo));
        // The twelfth typed digit does not fit the eleven placeholders and is dropped.
        assertEquals("529.982.247-25", digitar(codigo, "529982247251"));
        assertEquals("52998224725", Mask.unmask(codigo.getText().toString()));
    }
}
