/*
 * Packages the nineteen objects that limparCamposDesconto on VendasCardAdapter takes, so that call
 * can be deferred and handed around as a plain Runnable. The constructor stores each argument in
 * its same-named field, and run forwards them all in one call with no checks or logic of its own.
 * Nothing is reset between runs, so every run repeats the same call on the same targets.
 */
package raj.adapter;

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
 * run does no thread switching of its own. The adapter method executes on whichever thread calls
 * run.
 */
public final class VendasCardAdapterEditarVendaDescontoRunnable implements Runnable {
    /**
     * The adapter that run calls into. It stays reachable for as long as this Runnable is held.
     */
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    /**
     * Here areaPOS sits right after areaPIX, matching limparCamposDesconto. The Desconto click
     * listener instead passes it after the Venda to adicionarDesconto, so field orders cannot be
     * copied between the two classes.
     */
    public final LinearLayout areaPOS;
    public final EditTextMoeda edtValorPIXManual;
    public final EditTextMoeda edtValor;
    public final EditTextMoeda edtTroco;
    public final Spinner spinnerMaquineta;
    public final Spinner spinnerTipo;
    public final Spinner spinnerAdm;
    public final EditText edtNumTransacao;
    public final EditTextMoeda edtRecebido;
    public final EditText edtQtdParcela;
    public final Venda venda;
    /**
     * A raw ArrayList, so its element type is not checked here and whatever the caller stored
     * passes straight through.
     */
    public final ArrayList relacaoPagamentos;
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * Only references are stored. The widgets, the Venda and the list stay shared with the caller,
     * so run sees whatever state they hold at the moment it fires, not at construction.
     */
    public VendasCardAdapterEditarVendaDescontoRunnable(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditText edtNumTransacao, EditTextMoeda edtRecebido, EditText edtQtdParcela, Venda venda, ArrayList relacaoPagamentos, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
        // Plain assignment in declaration order. No argument is checked for null.
        this.vendasCardAdapter = vendasCardAdapter;
        this.radio = radio;
        this.areaSubOpcoes = areaSubOpcoes;
        this.areaDesconto = areaDesconto;
        this.areaPagamentoDinheiro = areaPagamentoDinheiro;
        this.areaPIX = areaPIX;
        this.areaPOS = areaPOS;
        this.edtValorPIXManual = edtValorPIXManual;
        this.edtValor = edtValor;
        this.edtTroco = edtTroco;
        this.spinnerMaquineta = spinnerMaquineta;
        this.spinnerTipo = spinnerTipo;
        this.spinnerAdm = spinnerAdm;
        this.edtNumTransacao = edtNumTransacao;
        this.edtRecebido = edtRecebido;
        this.edtQtdParcela = edtQtdParcela;
        this.venda = venda;
        this.relacaoPagamentos = relacaoPagamentos;
        this.lblSaldoPagamento = lblSaldoPagamento;
        this.recyclerPagamentos = recyclerPagamentos;
    }

    /**
     * Each call makes exactly one adapter call with identical references, so running it twice
     * simply repeats that call.
     */
    @Override
    public final void run() {
        // The argument order must match limparCamposDesconto exactly. Neighbouring
        // EditTextMoeda, Spinner and LinearLayout slots share types, so a swap would still compile
        // and would go wrong only at run time.
        this.vendasCardAdapter.limparCamposDesconto(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.areaPOS, this.edtValorPIXManual, this.edtValor, this.edtTroco, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtNumTransacao, this.edtRecebido, this.edtQtdParcela, this.venda, this.relacaoPagamentos, this.lblSaldoPagamento, this.recyclerPagamentos);
    }
}
