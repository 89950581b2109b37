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
 * Runnable that holds the edit-sale dialog's widgets, the Venda and the list so that
 * limparCamposPOS on the adapter can run later with all of them. Every call to run
 * passes the same references.
 */
public final class VendasCardAdapterEditarVendaPOSRunnable implements Runnable {
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    public final LinearLayout areaPOS;
    public final EditTextMoeda edtValorPIXManual;
    /**
     * Runnable that defers limparCamposPOS on the adapter. It carries every widget of
     * the edit-sale dialog, the Venda, the list and the RecyclerView that call needs.
     */
    public final EditTextMoeda edtValor;
    public final EditTextMoeda edtTroco;
    public final Spinner spinnerMaquineta;
    public final Spinner spinnerTipo;
    public final Spinner spinnerAdm;
    public final EditText edtNumTransacao;
    public final EditTextMoeda edtRecebido;
    public final EditText edtQtdParcela;
    public final Venda venda;
    public final ArrayList relacaoPagamentos;
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * The fields keep references to the arguments, not copies. Changes to the views or to the
     * Venda after construction are what run sees. The final fields never point anywhere else once
     * set.
     */
    public VendasCardAdapterEditarVendaPOSRunnable(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditText edtNumTransacao, EditTextMoeda edtRecebido, EditText edtQtdParcela, Venda venda, ArrayList relacaoPagamentos, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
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

    @Override
    public final void run() {
        // This forwards the fields in the order limparCamposPOS declares them. Many
        // adjacent parameters share a type, so reordering them would not be caught by the
        // compiler.
        this.vendasCardAdapter.limparCamposPOS(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.areaPOS, this.edtValorPIXManual, this.edtValor, this.edtTroco, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtNumTransacao, this.edtRecebido, this.edtQtdParcela, this.venda, this.relacaoPagamentos, this.lblSaldoPagamento, this.recyclerPagamentos);
    }
}
