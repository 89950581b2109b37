/*
 * Defers limparCamposDinheiro on VendasCardAdapter by storing its nineteen arguments and replaying
 * them from run. The field order, the constructor order and the order of the forwarded arguments
 * all match each other and match the Desconto runnable, so the two classes differ only in which
 * adapter method run invokes.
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
 * Runnable that hands the captured edit-sale widgets, the Venda, the list and the RecyclerView to
 * limparCamposDinheiro when it runs.
 */
public final class VendasCardAdapterEditarVendaDinheiroRunnable implements Runnable {
    /**
     * The adapter that receives the call. This object keeps it reachable while the Runnable is
     * held.
     */
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    public final LinearLayout areaPOS;
    public final EditTextMoeda edtValorPIXManual;
    public final EditTextMoeda edtValor;
    /**
     * edtTroco comes right after edtValor here, matching limparCamposDinheiro. The Dinheiro click
     * listener instead passes it after areaPOS to adicionarDinheiro, so an argument list copied
     * from one class to the other would misplace it and still compile.
     */
    public final EditTextMoeda edtTroco;
    public final Spinner spinnerMaquineta;
    public final Spinner spinnerTipo;
    public final Spinner spinnerAdm;
    public final EditText edtNumTransacao;
    public final EditTextMoeda edtRecebido;
    public final EditText edtQtdParcela;
    public final Venda venda;
    /**
     * A raw ArrayList. No element type is enforced on the way to the adapter.
     */
    public final ArrayList relacaoPagamentos;
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * Only references are kept. Anything that changes the views, the Venda or the list before run
     * executes is reflected in what the adapter method receives.
     */
    public VendasCardAdapterEditarVendaDinheiroRunnable(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditText edtNumTransacao, EditTextMoeda edtRecebido, EditText edtQtdParcela, Venda venda, ArrayList relacaoPagamentos, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
        // Each argument goes to its same-named field, with no null checks or copying.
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
     * run has no guard against repeated calls, so each call forwards the same references again.
     */
    @Override
    public final void run() {
        // The order must track limparCamposDinheiro's signature. The four EditTextMoeda and
        // three LinearLayout neighbours have matching types, so a misplaced one compiles silently.
        this.vendasCardAdapter.limparCamposDinheiro(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.areaPOS, this.edtValorPIXManual, this.edtValor, this.edtTroco, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtNumTransacao, this.edtRecebido, this.edtQtdParcela, this.venda, this.relacaoPagamentos, this.lblSaldoPagamento, this.recyclerPagamentos);
    }
}
