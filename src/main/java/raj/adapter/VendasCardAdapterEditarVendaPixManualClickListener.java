/*
 * Bridges a click to the adapter's adicionarPixManual: the constructor keeps the adapter and
 * nineteen other references, and onClick forwards them unchanged with the clicked view. Its field
 * and argument order matches the Desconto listener's, except that edtValorPIXManual takes the slot
 * right after areaPIX, where that listener has edtValorDesconto. As a result, the Pix field does
 * not also appear after areaPOS.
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
 * Click listener that passes its captured widgets, the Venda, the list and the clicked view to
 * adicionarPixManual each time the view is clicked.
 */
public final class VendasCardAdapterEditarVendaPixManualClickListener implements View.OnClickListener {
    /**
     * The target of every forwarded click, fixed for the listener's lifetime.
     */
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    /**
     * Listed before the payment list and the Venda, not after areaPOS as in the Desconto and
     * Dinheiro listeners.
     */
    public final EditTextMoeda edtValorPIXManual;
    /**
     * Raw ArrayList kept by reference; every click passes the same list object.
     */
    public final ArrayList relacaoPagamentos;
    public final Venda venda;
    public final LinearLayout areaPOS;
    /**
     * edtValor and edtTroco follow areaPOS and precede the three Spinners, the same relative order
     * that the constructor and the call use.
     */
    public final EditTextMoeda edtValor;
    public final EditTextMoeda edtTroco;
    public final Spinner spinnerMaquineta;
    public final Spinner spinnerTipo;
    public final Spinner spinnerAdm;
    public final EditText edtNumTransacao;
    public final EditTextMoeda edtRecebido;
    public final EditText edtQtdParcela;
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * Stores each argument unchanged, without null checks or copies.
     */
    public VendasCardAdapterEditarVendaPixManualClickListener(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, EditTextMoeda edtValorPIXManual, ArrayList relacaoPagamentos, Venda venda, LinearLayout areaPOS, EditTextMoeda edtValor, EditTextMoeda edtTroco, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditText edtNumTransacao, EditTextMoeda edtRecebido, EditText edtQtdParcela, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
        this.vendasCardAdapter = vendasCardAdapter;
        this.radio = radio;
        this.areaSubOpcoes = areaSubOpcoes;
        this.areaDesconto = areaDesconto;
        this.areaPagamentoDinheiro = areaPagamentoDinheiro;
        this.areaPIX = areaPIX;
        this.edtValorPIXManual = edtValorPIXManual;
        this.relacaoPagamentos = relacaoPagamentos;
        this.venda = venda;
        this.areaPOS = areaPOS;
        this.edtValor = edtValor;
        this.edtTroco = edtTroco;
        this.spinnerMaquineta = spinnerMaquineta;
        this.spinnerTipo = spinnerTipo;
        this.spinnerAdm = spinnerAdm;
        this.edtNumTransacao = edtNumTransacao;
        this.edtRecebido = edtRecebido;
        this.edtQtdParcela = edtQtdParcela;
        this.lblSaldoPagamento = lblSaldoPagamento;
        this.recyclerPagamentos = recyclerPagamentos;
    }

    /**
     * Runs once per click, with Android passing the clicked view; the method's only effect is the
     * forward below.
     */
    @Override
    public final void onClick(View view) {
        // The argument order follows adicionarPixManual's signature, with the clicked View
        // last.
        this.vendasCardAdapter.adicionarPixManual(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.edtValorPIXManual, this.relacaoPagamentos, this.venda, this.areaPOS, this.edtValor, this.edtTroco, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtNumTransacao, this.edtRecebido, this.edtQtdParcela, this.lblSaldoPagamento, this.recyclerPagamentos, view);
    }
}
