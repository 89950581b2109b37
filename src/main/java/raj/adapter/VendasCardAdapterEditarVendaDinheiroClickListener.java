/*
 * Bridges a click to the adapter's adicionarDinheiro. The constructor stores the adapter and
 * nineteen other references: layouts, Spinners, text and currency fields, the payment list, the
 * Venda, a TextView and a RecyclerView. onClick forwards them with the clicked view. Only
 * references are kept, so each click acts on the widgets' current contents.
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
 * Click listener that forwards the captured edit-sale widgets, the Venda, the list and the clicked
 * view to adicionarDinheiro.
 */
public final class VendasCardAdapterEditarVendaDinheiroClickListener implements View.OnClickListener {
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    /**
     * edtValor and edtTroco are adjacent here and in the constructor, but onClick passes them
     * apart: edtValor after areaPIX and edtTroco after areaPOS.
     */
    public final EditTextMoeda edtValor;
    public final EditTextMoeda edtTroco;
    /**
     * Raw ArrayList passed as the same object on every click, so any change made to it through
     * adicionarDinheiro stays visible to later clicks and to every other holder of the reference.
     */
    public final ArrayList relacaoPagamentos;
    public final Venda venda;
    public final LinearLayout areaPOS;
    public final EditTextMoeda edtValorPIXManual;
    public final Spinner spinnerMaquineta;
    public final Spinner spinnerTipo;
    public final Spinner spinnerAdm;
    public final EditText edtNumTransacao;
    public final EditTextMoeda edtRecebido;
    public final EditText edtQtdParcela;
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * The first two EditTextMoeda come before the list and the Venda, and the other two come after
     * areaPOS. Callers must pass them in exactly this order, because same-typed slots swap
     * without a compile error.
     */
    public VendasCardAdapterEditarVendaDinheiroClickListener(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, EditTextMoeda edtValor, EditTextMoeda edtTroco, ArrayList relacaoPagamentos, Venda venda, LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditText edtNumTransacao, EditTextMoeda edtRecebido, EditText edtQtdParcela, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
        // Each argument is stored as given, with no null check or copy.
        this.vendasCardAdapter = vendasCardAdapter;
        this.radio = radio;
        this.areaSubOpcoes = areaSubOpcoes;
        this.areaDesconto = areaDesconto;
        this.areaPagamentoDinheiro = areaPagamentoDinheiro;
        this.areaPIX = areaPIX;
        this.edtValor = edtValor;
        this.edtTroco = edtTroco;
        this.relacaoPagamentos = relacaoPagamentos;
        this.venda = venda;
        this.areaPOS = areaPOS;
        this.edtValorPIXManual = edtValorPIXManual;
        this.spinnerMaquineta = spinnerMaquineta;
        this.spinnerTipo = spinnerTipo;
        this.spinnerAdm = spinnerAdm;
        this.edtNumTransacao = edtNumTransacao;
        this.edtRecebido = edtRecebido;
        this.edtQtdParcela = edtQtdParcela;
        this.lblSaldoPagamento = lblSaldoPagamento;
        this.recyclerPagamentos = recyclerPagamentos;
    }

    @Override
    public final void onClick(View view) {
        // The argument order is not the field order: edtTroco moves from beside edtValor to just
        // after areaPOS, ahead of edtValorPIXManual. Keep this in step with adicionarDinheiro's
        // parameters, because both are EditTextMoeda and a swap compiles while silently exchanging
        // the two fields.
        this.vendasCardAdapter.adicionarDinheiro(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.edtValor, this.relacaoPagamentos, this.venda, this.areaPOS, this.edtTroco, this.edtValorPIXManual, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtNumTransacao, this.edtRecebido, this.edtQtdParcela, this.lblSaldoPagamento, this.recyclerPagamentos, view);
    }
}
