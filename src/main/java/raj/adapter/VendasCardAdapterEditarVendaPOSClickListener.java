/*
 * Bridges a click to the adapter's adicionarPOS by storing the adapter plus twenty-two references
 * and forwarding them with the clicked view. Like the other edit-sale listeners in this package,
 * it carries the widgets, the payment list, the Venda, a TextView and a RecyclerView. It also
 * carries three int arrays placed right after the three Spinners and edtRecebido. The listener
 * does no work itself, so a click's effect depends entirely on adicionarPOS and on the widget and
 * array contents at click time.
 */
package raj.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raj.mascaras.EditTextMoeda;
import raj.model.Venda;

/**
 * Click listener carrying the dialog's widgets, three int arrays, the list and the Venda into
 * adicionarPOS, together with the clicked view.
 */
public final class VendasCardAdapterEditarVendaPOSClickListener implements View.OnClickListener {
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    /**
     * edtNumTransacao and edtQtdParcela come right after areaPIX here, not near the end as in the
     * other listeners. This class's order therefore differs from its siblings even for the fields
     * they share.
     */
    public final EditText edtNumTransacao;
    public final EditText edtQtdParcela;
    public final Spinner spinnerMaquineta;
    public final Spinner spinnerTipo;
    public final Spinner spinnerAdm;
    public final EditTextMoeda edtRecebido;
    /**
     * The three arrays are stored by reference, not copied, so later writes to them by their owner
     * are seen by the next click.
     */
    public final int[] codigosMaquineta;
    public final int[] tipoCartoes;
    public final int[] codigosAdm;
    public final ArrayList relacaoPagamentos;
    public final Venda venda;
    public final LinearLayout areaPOS;
    public final EditTextMoeda edtValorPIXManual;
    public final EditTextMoeda edtValor;
    public final EditTextMoeda edtTroco;
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * Twenty-three parameters, four of them EditTextMoeda and three of them int[]. Each is
     * assigned to the same-named field, and a swap among equal types compiles unnoticed.
     */
    public VendasCardAdapterEditarVendaPOSClickListener(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, EditText edtNumTransacao, EditText edtQtdParcela, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditTextMoeda edtRecebido, int[] codigosMaquineta, int[] tipoCartoes, int[] codigosAdm, ArrayList relacaoPagamentos, Venda venda, LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
        this.vendasCardAdapter = vendasCardAdapter;
        this.radio = radio;
        this.areaSubOpcoes = areaSubOpcoes;
        this.areaDesconto = areaDesconto;
        this.areaPagamentoDinheiro = areaPagamentoDinheiro;
        this.areaPIX = areaPIX;
        this.edtNumTransacao = edtNumTransacao;
        this.edtQtdParcela = edtQtdParcela;
        this.spinnerMaquineta = spinnerMaquineta;
        this.spinnerTipo = spinnerTipo;
        this.spinnerAdm = spinnerAdm;
        this.edtRecebido = edtRecebido;
        this.codigosMaquineta = codigosMaquineta;
        this.tipoCartoes = tipoCartoes;
        this.codigosAdm = codigosAdm;
        this.relacaoPagamentos = relacaoPagamentos;
        this.venda = venda;
        this.areaPOS = areaPOS;
        this.edtValorPIXManual = edtValorPIXManual;
        this.edtValor = edtValor;
        this.edtTroco = edtTroco;
        this.lblSaldoPagamento = lblSaldoPagamento;
        this.recyclerPagamentos = recyclerPagamentos;
    }

    /**
     * Android calls this on each click of the view the listener is set on, passing that view as
     * the argument.
     */
    @Override
    public final void onClick(View view) {
        // The clicked View is appended after all captured fields. Its position is fixed by
        // adicionarPOS's signature.
        this.vendasCardAdapter.adicionarPOS(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.edtNumTransacao, this.edtQtdParcela, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtRecebido, this.codigosMaquineta, this.tipoCartoes, this.codigosAdm, this.relacaoPagamentos, this.venda, this.areaPOS, this.edtValorPIXManual, this.edtValor, this.edtTroco, this.lblSaldoPagamento, this.recyclerPagamentos, view);
    }
}
