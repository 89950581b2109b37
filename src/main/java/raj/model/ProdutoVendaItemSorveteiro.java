/*
 * Binds an input field for a returned quantity to the sale line it belongs to; both are null until
 * assigned.
 */
package raj.model;

import android.widget.EditText;

public class ProdutoVendaItemSorveteiro {
    public EditText edtQtdRetorno;
    public RelacaoProdutos relacaoProdutos;
}
