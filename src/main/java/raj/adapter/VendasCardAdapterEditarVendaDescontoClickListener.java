/*
 * Bridges a click to the adapter's adicionarDesconto. The constructor stores twenty-one
 * references: the adapter, the RadioGroup, the LinearLayouts, the Spinners, the text and currency
 * fields, the payment list, the Venda, a TextView and a RecyclerView. onClick hands all of them,
 * plus the clicked view, to that adapter method. Nothing is read or changed here, and only
 * references are kept, so each click acts on whatever state those widgets and objects hold at that
 * moment.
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
 * Click listener that passes the dialog's widgets, the Venda, the list and the clicked view to
 * adicionarDesconto. Unlike the others it carries five EditTextMoeda fields.
 */
public final class VendasCardAdapterEditarVendaDescontoClickListener implements View.OnClickListener {
    /**
     * The adapter whose adicionarDesconto receives every click; the other fields are only carried
     * into that call.
     */
    public final VendasCardAdapter vendasCardAdapter;
    public final RadioGroup radio;
    public final LinearLayout areaSubOpcoes;
    public final LinearLayout areaDesconto;
    public final LinearLayout areaPagamentoDinheiro;
    public final LinearLayout areaPIX;
    /**
     * edtValorDesconto sits right after areaPIX. The Dinheiro, PixManual and POS listeners put
     * edtValor, edtValorPIXManual and edtNumTransacao in that slot.
     */
    public final EditTextMoeda edtValorDesconto;
    /**
     * Raw ArrayList with no element type. The listener keeps the caller's reference, so each click
     * passes the same list object with whatever entries it holds then.
     */
    public final ArrayList relacaoPagamentos;
    public final Venda venda;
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
    public final TextView lblSaldoPagamento;
    public final RecyclerView recyclerPagamentos;

    /**
     * The parameter order is not grouped by type. The EditTextMoeda arguments are split around the
     * list, the Venda and areaPOS, so each one must go into the same-named field. A swap
     * would still compile.
     */
    public VendasCardAdapterEditarVendaDescontoClickListener(VendasCardAdapter vendasCardAdapter, RadioGroup radio, LinearLayout areaSubOpcoes, LinearLayout areaDesconto, LinearLayout areaPagamentoDinheiro, LinearLayout areaPIX, EditTextMoeda edtValorDesconto, ArrayList relacaoPagamentos, Venda venda, LinearLayout areaPOS, EditTextMoeda edtValorPIXManual, EditTextMoeda edtValor, EditTextMoeda edtTroco, Spinner spinnerMaquineta, Spinner spinnerTipo, Spinner spinnerAdm, EditText edtNumTransacao, EditTextMoeda edtRecebido, EditText edtQtdParcela, TextView lblSaldoPagamento, RecyclerView recyclerPagamentos) {
        // Plain one-to-one assignments in parameter order, with no null check or copy of any
        // argument.
        this.vendasCardAdapter = vendasCardAdapter;
        this.radio = radio;
        this.areaSubOpcoes = areaSubOpcoes;
        this.areaDesconto = areaDesconto;
        this.areaPagamentoDinheiro = areaPagamentoDinheiro;
        this.areaPIX = areaPIX;
        this.edtValorDesconto = edtValorDesconto;
        this.relacaoPagamentos = relacaoPagamentos;
        this.venda = venda;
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
        this.lblSaldoPagamento = lblSaldoPagamento;
        this.recyclerPagamentos = recyclerPagamentos;
    }

    @Override
    public final void onClick(View view) {
        // The clicked View goes last, after every captured field, in the same order as the
        // constructor parameters. A second click makes an identical call with the same references.
        this.vendasCardAdapter.adicionarDesconto(this.radio, this.areaSubOpcoes, this.areaDesconto, this.areaPagamentoDinheiro, this.areaPIX, this.edtValorDesconto, this.relacaoPagamentos, this.venda, this.areaPOS, this.edtValorPIXManual, this.edtValor, this.edtTroco, this.spinnerMaquineta, this.spinnerTipo, this.spinnerAdm, this.edtNumTransacao, this.edtRecebido, this.edtQtdParcela, this.lblSaldoPagamento, this.recyclerPagamentos, view);
    }
}
