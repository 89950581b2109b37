package raj.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.stone.posandroid.paymentapp.deeplink.PaymentDeeplink;
import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentResponse;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import raj.controller.BloqueioTeclasActivityLogin;
import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.controller.RequestCode;
import raj.controller.TextosIdiomas;
import raj.mascaras.EditTextMoeda;
import raj.caixa.ExibirMsgRetornoPagCaixa;
import raj.caixa.TransacaoCaixa;
import raj.justa.JustaTerminalHelper;
import raj.justa.TransacaoJusta;
import raj.mercadopago.MercadoPagoTerminalHelper;
import raj.mercadopago.TransacaoMercadoPago;
import raj.model.RelacaoFormaPagamento;
import raj.pagseguro.DemoInternoUseCase;
import raj.pagseguro.TransacaoPagSeguro;
import raj.rede.RedeTerminalHelper;
import raj.rede.TransacaoRede;
import raj.stone.TransacaoStone;

import rajtecnologia.pdv.R;

/**
 * Tela do modo TEF rápido, aberta pelo login VerificarLogiTef. O operador digita o valor e o código
 * do pagamento pendente da venda e cobra direto na maquineta de Constantes.flagCartao, pelas
 * chamadas que a tela de venda faz a ela, gravando com atualizarVendaFormaPagamentoModoTefRapido:
 * "pagseguro" pela TransacaoPagSeguro (PlugPag); "justa" pelo JustaTerminalHelper, "caixa" pelo
 * m-SiTef do terminal, "rede" pelo app de pagamento da Rede (RedeTerminalHelper) e "mercadopago"
 * pelo MercadoPagoTerminalHelper, gravados pelo salvarVendaFormaPagamentoModoTefRapido da
 * TransacaoJusta / TransacaoCaixa / TransacaoRede / TransacaoMercadoPago; "stone" pelo app de
 * pagamento Stone (StonePaymentActivity), gravado pela TransacaoStone. As maquinetas sem esse par
 * no seu Transacao* (GetNet, Cielo, PayGo, SiTef) seguem, como antes, pelo app Stone. Os
 * pagamentos da sessão ficam em CaixaActivity.arrRelacaoFormaPagamento (não há venda aberta neste
 * modo) e são estornados pelo salvarEstornoPagamentoModoTefRapido do mesmo Transacao*
 * (cancelarVendaFormaPagamentoModoTefRapido). Sair volta para o login.
 */
public class ModoTefRapidoActivity extends BloqueioTeclasActivityLogin {

    static final int REQUEST_PAGAMENTO_PAGSEGURO = 41;
    static final int REQUEST_ESTORNO_PAGSEGURO = 42;
    static final int REQUEST_PAGAMENTO_STONE = 43;
    static final int REQUEST_PAGAMENTO_CAIXA = 44;

    private TextView lblOperador, lblPagamentos;
    private EditTextMoeda edtValor;
    private EditText edtCodigoPagamento, edtParcelas;
    private RadioGroup radioGroupTipoCartao;
    private LinearLayout areaTipoCartao;
    private ListView listPagamentos;
    private ArrayAdapter<String> adapterPagamentos;
    private final ArrayList<String> descricoesPagamentos = new ArrayList<>();

    /** Dados da cobrança em andamento na maquineta (0 / -1 quando nenhuma). */
    private int codigoPagamentoPendenteAtual = 0;
    private float valorPagamentoAtual = 0;
    private int tipoCartaoAtual = -1;
    private int parcelasAtual = 1;
    /** Pagamento enviado para estorno na maquineta PagSeguro. */
    private RelacaoFormaPagamento rfpEstornoAtual = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modo_tef_rapido);
        Constantes.setCtxAtual(this);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        lblOperador = findViewById(R.id.lblOperadorTefRapido);
        lblPagamentos = findViewById(R.id.lblPagamentosTefRapido);
        edtValor = findViewById(R.id.edtValorTefRapido);
        edtCodigoPagamento = findViewById(R.id.edtCodigoPagamentoTefRapido);
        edtParcelas = findViewById(R.id.edtParcelasTefRapido);
        radioGroupTipoCartao = findViewById(R.id.radioGroupTefRapido);
        areaTipoCartao = findViewById(R.id.areaTipoCartaoTefRapido);
        listPagamentos = findViewById(R.id.listPagamentosTefRapido);

        lblOperador.setText(getString(R.string.tef_rapido_operador, Constantes.getLoginUsuario()));

        // O app de pagamento Stone pergunta a forma de pagamento e as parcelas ao operador.
        if (maquineta().equals("stone")) {
            areaTipoCartao.setVisibility(View.GONE);
        }

        adapterPagamentos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, descricoesPagamentos);
        listPagamentos.setAdapter(adapterPagamentos);
        listPagamentos.setOnItemClickListener((parent, view, position, id) -> confirmarEstorno(position));

        ((Button) findViewById(R.id.btnCobrarTefRapido)).setOnClickListener(v -> cobrar());
        ((Button) findViewById(R.id.btnSairTefRapido)).setOnClickListener(v -> confirmarSaida());

        // Nova sessão do modo TEF rápido: a lista de pagamentos começa vazia.
        if (savedInstanceState == null && CaixaActivity.arrRelacaoFormaPagamento != null) {
            CaixaActivity.arrRelacaoFormaPagamento.clear();
        }
        atualizarListaPagamentos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constantes.setCtxAtual(this);
        atualizarListaPagamentos();
    }

    private static boolean usaPagSeguro() {
        return maquineta().equals("pagseguro");
    }

    /** A maquineta que cobra neste modo (ver o comentário da classe): pagseguro, justa, caixa, rede, mercadopago ou stone. */
    private static String maquineta() {
        String m = Constantes.flagCartao == null ? "" : Constantes.flagCartao.toLowerCase(Locale.ROOT);
        return m.equals("pagseguro") || m.equals("justa") || m.equals("caixa") || m.equals("rede") || m.equals("mercadopago") ? m : "stone";
    }

    /**
     * Confere os campos e manda o valor para a maquineta configurada.
     */
    private void cobrar() {
        float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString());
        if (valor <= 0) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_valor_pagar, 0, 0);
            return;
        }
        int codigoPendente = lerInteiro(edtCodigoPagamento.getText().toString());
        if (codigoPendente <= 0) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, getString(R.string.tef_rapido_informe_codigo), 0, 0);
            return;
        }

        int tipoCartao = 0;
        int parcelas = 1;
        if (!maquineta().equals("stone")) {
            int checado = radioGroupTipoCartao.getCheckedRadioButtonId();
            if (checado == R.id.radioDebitoTefRapido) {
                tipoCartao = 1;
            } else if (checado == R.id.radioVoucherTefRapido) {
                tipoCartao = 2;
            } else if (checado == R.id.radioPixTefRapido) {
                tipoCartao = 3;
            }
            // Só o crédito é parcelado.
            if (tipoCartao == 0) {
                parcelas = lerInteiro(edtParcelas.getText().toString());
                if (parcelas <= 0) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, getString(R.string.tef_rapido_informe_parcelas), 0, 0);
                    return;
                }
            }
        }

        FuncoesGlobal.hideSoftKeyBoard(this);
        codigoPagamentoPendenteAtual = codigoPendente;
        valorPagamentoAtual = valor;
        tipoCartaoAtual = tipoCartao;
        parcelasAtual = parcelas;

        if (usaPagSeguro()) {
            // Zerado antes, para não ler a gravação de um pagamento anterior na volta.
            DemoInternoUseCase.salvarDadosTransacao = false;
            Bundle dados = new Bundle();
            dados.putInt("acao", 1);
            dados.putInt("tipo_cartao", tipoCartao);
            dados.putInt("qtd_parcelas", parcelas);
            dados.putFloat("valor_pagamento", valor);
            dados.putString("str_valor_pagamento", FuncoesGlobal.doubleToReal(valor));
            dados.putInt("aux_codigo_venda", 0);
            dados.putInt("codigo_venda_forma_pagamento_pendente", codigoPendente);
            dados.putInt("codigo_loja", Constantes.codigo_loja);
            dados.putInt("vendaCodigo", 0);
            dados.putInt("codigoUsuario", Constantes.getCodUsuario());
            dados.putInt("flag_modo_tef_rapido", 1);
            Intent intent = new Intent(this, TransacaoPagSeguro.class);
            intent.putExtras(dados);
            startActivityForResult(intent, REQUEST_PAGAMENTO_PAGSEGURO);
        } else if (maquineta().equals("justa")) {
            // O retorno (JustaPaymentResponseCallback) chama salvarPagamentoMaquineta.
            JustaTerminalHelper.pagamentoCartao(this, Math.round(valor * 100.0), tipoCartao, parcelas);
        } else if (maquineta().equals("caixa")) {
            // m-SiTef do terminal Caixa, como na tela de venda; o cupom é o código do pagamento pendente.
            startActivityForResult(CaixaActivity.intentMSitef(tipoCartao, Math.round(valor * 100.0), parcelas, codigoPendente), REQUEST_PAGAMENTO_CAIXA);
        } else if (maquineta().equals("rede")) {
            // App de pagamento da Rede, como na tela de venda; o retorno (REQ_PAGAMENTO_REDE) chama salvarPagamentoMaquineta.
            RedeTerminalHelper.pagamentoCartao(this, Math.round(valor * 100.0), tipoCartao, tipoCartao == 3 ? 1 : 0);
        } else if (maquineta().equals("mercadopago")) {
            // O retorno do terminal (MercadoPagoTerminalHelper) chama salvarPagamentoMaquineta.
            MercadoPagoTerminalHelper.pagamentoCartao(this, valor, tipoCartao, 1);
        } else {
            Intent intent = new Intent(this, StonePaymentActivity.class);
            intent.putExtra("vlSaldoAPagar", valor);
            startActivityForResult(intent, REQUEST_PAGAMENTO_STONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Constantes.setCtxAtual(this);
        if (requestCode == REQUEST_PAGAMENTO_PAGSEGURO) {
            // A TransacaoPagSeguro só volta com salvarDadosTransacao depois de o servidor aceitar.
            if (DemoInternoUseCase.salvarDadosTransacao) {
                DemoInternoUseCase.salvarDadosTransacao = false;
                registrarPagamentoPagSeguro(codigoPagamentoPendenteAtual, valorPagamentoAtual, tipoCartaoAtual, parcelasAtual);
            } else {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_pagamento_nao_realizado));
            }
            codigoPagamentoPendenteAtual = 0;
        } else if (requestCode == REQUEST_PAGAMENTO_STONE) {
            PaymentResponse resposta = null;
            if (resultCode == RequestCode.PAGAMENTO_CARTAO_STONE && data != null) {
                try {
                    resposta = new PaymentDeeplink(getApplicationContext()).receiveDeeplinkResponse(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (resposta != null) {
                salvarPagamentoStone(resposta, codigoPagamentoPendenteAtual);
            } else {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_pagamento_nao_realizado));
            }
            codigoPagamentoPendenteAtual = 0;
        } else if (requestCode == REQUEST_PAGAMENTO_CAIXA) {
            // Retorno do m-SiTef (CODRESP 0 = aprovado).
            String codResp = data == null ? "-1" : texto(data.getStringExtra("CODRESP"));
            if (resultCode == RESULT_OK && "0".equals(codResp)) {
                Date agora = new Date();
                String parcelas = texto(data.getStringExtra("NUM_PARC")).isEmpty() ? "1" : data.getStringExtra("NUM_PARC");
                salvarPagamentoMaquineta("CAIXA", tipoCartaoAtual, valorPagamentoAtual, parcelas, new SimpleDateFormat("yyyyMMdd", Locale.US).format(agora),
                        new SimpleDateFormat("HHmmss", Locale.US).format(agora), texto(data.getStringExtra("NSU_SITEF")), texto(data.getStringExtra("BANDEIRA")),
                        texto(data.getStringExtra("COD_AUTORIZACAO")), texto(data.getStringExtra("NSU_HOST")), "", "");
            } else {
                ExibirMsgRetornoPagCaixa.exbibirMsg(codResp.isEmpty() ? "-1" : codResp);
            }
            codigoPagamentoPendenteAtual = 0;
        } else if (requestCode == CaixaActivity.REQ_PAGAMENTO_REDE) {
            if (resultCode == RESULT_OK && data != null) {
                RedeTerminalHelper.enviarPagamentoSucessoRetaguardaTefRapido(this, data);
            } else {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_pagamento_nao_realizado));
                codigoPagamentoPendenteAtual = 0;
            }
        } else if (requestCode == CaixaActivity.REQ_ESTORNO_REDE) {
            // O app da Rede desfez a transação: o RedeTerminalHelper grava o estorno e chama estornoGravado.
            if (resultCode == RESULT_OK && data != null) {
                RedeTerminalHelper.enviarEstornoFormaPagSucessoRetaguarda(this, data);
            } else {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_estorno_nao_realizado));
            }
        } else if (requestCode == REQUEST_ESTORNO_PAGSEGURO) {
            // O DemoInternoUseCase marca o próprio rfpTemp como cancelado quando o servidor aceita.
            if (rfpEstornoAtual != null && rfpEstornoAtual.flagCancelado == 1) {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_estorno_realizado));
            } else {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_estorno_nao_realizado));
            }
            rfpEstornoAtual = null;
            atualizarListaPagamentos();
        }
    }

    /**
     * O pagamento já foi gravado pela TransacaoPagSeguro; aqui ele entra na lista da tela com os
     * dados da transação aprovada pela maquineta (código e id, usados no estorno).
     */
    private void registrarPagamentoPagSeguro(final int codigoPendente, final float valor, final int tipoCartao, final int parcelas) {
        new Thread(() -> {
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
            String centavos = Integer.toString(Math.round(valor * 100));
            try {
                PlugPagTransactionResult r = new PlugPag(getApplicationContext()).getLastApprovedTransaction();
                if (r != null && r.getResult() == 0) {
                    String valorTerminal = r.getAmount() == null ? "" : r.getAmount().replaceAll("[^0-9]", "");
                    if (!valorTerminal.isEmpty()) {
                        centavos = valorTerminal;
                    }
                    String nsu = texto(r.getHostNsu());
                    rfp.DATA_HORA_TRANSACAO = texto(r.getDate()) + " " + texto(r.getTime());
                    rfp.NSU_SITEF = nsu;
                    rfp.NSU_HOST_AUTORIZADOR = nsu;
                    rfp.NSU_SITEF_ORIGINAL = nsu;
                    rfp.NSU_CORRESPONDENTE_BANCARIO = nsu;
                    rfp.sNomeCartao = texto(r.getCardBrand());
                    rfp.transaction_code = texto(r.getTransactionCode());
                    rfp.transaction_id = texto(r.getTransactionId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] descricoes = {"CARTAO CREDITO", "CARTAO DEBITO", "VOUCHER", "PIX"};
            rfp.descricaoFormaPagamento = descricoes[tipoCartao >= 0 && tipoCartao < 4 ? tipoCartao : 0];
            rfp.CODIGO_MODALIDADE_PAGAMENTO = tipoCartao == 0 ? "02" : tipoCartao == 2 ? "03" : "01";
            rfp.tipo_cartao_pagseguro = tipoCartao;
            rfp.flag_pix = tipoCartao == 3 ? 1 : 0;
            rfp.VALOR_PAGAMENTO = centavos;
            rfp.VALOR_TOTAL_RECEBIDO = centavos;
            rfp.sNomeProvedor = "PAGSEGURO";
            completarPagamento(rfp, codigoPendente, valor, parcelas);
            runOnUiThread(() -> {
                atualizarListaPagamentos();
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_pagamento_salvo));
            });
        }).start();
    }

    /**
     * Grava na retaguarda o pagamento aprovado pelo app Stone (TransacaoStone tenta até o servidor
     * aceitar) e o põe na lista da tela.
     */
    private void salvarPagamentoStone(final PaymentResponse resposta, final int codigoPendente) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, getString(R.string.tef_rapido_salvando), 0, 0);
        new Thread(() -> {
            try {
                String tipoTexto = "Credito";
                int tipoCartao = 11;
                int flagPix = 0;
                String tipo = resposta.getType() == null ? "" : resposta.getType();
                if (tipo.equals("DÉBITO")) {
                    tipoTexto = "Debito";
                    tipoCartao = 2;
                } else if (tipo.equals("VOUCHER")) {
                    tipoTexto = "Voucher";
                    tipoCartao = 3;
                } else if (tipo.equals("PIX")) {
                    tipoTexto = "PIX";
                    tipoCartao = 4;
                    flagPix = 1;
                }
                int parcelas = 1;
                if (resposta.getInstallmentCount() != null && resposta.getInstallmentCount() > 1) {
                    parcelas = resposta.getInstallmentCount();
                }
                Date momento = resposta.getAuthorizationDateTime() != null ? resposta.getAuthorizationDateTime() : new Date();
                String data = new SimpleDateFormat("dd/MM/yyyy").format(momento);
                String hora = new SimpleDateFormat("HH:mm:ss").format(momento);
                String nsu = texto(resposta.getAtk());
                String bandeira = texto(resposta.getBrand());
                String autorizacao = texto(resposta.getAuthorizationCode());
                String portador = texto(resposta.getCardholderName());
                String pan = texto(resposta.getPan());
                float valor = resposta.getAmount() / 100f;
                String valorTexto = String.format("%.2f", valor).replace(",", ".");

                TransacaoStone.salvarVendaFormaPagamentoModoTefRapido(Constantes.getClienteConexao(), Integer.toString(parcelas), tipoTexto,
                        valor, data, hora, nsu, valorTexto, bandeira, tipoTexto, tipoCartao, nsu, nsu, autorizacao,
                        "", "", "", "", portador, portador, "", "", "", "", flagPix, 0, pan, codigoPendente);

                RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
                rfp.CODIGO_MODALIDADE_PAGAMENTO = tipoCartao == 11 ? "02" : tipoCartao == 3 ? "03" : tipoCartao == 2 ? "01" : "04";
                preencherTransacao(rfp, tipoTexto, tipoCartao, flagPix, data + " " + hora, nsu, valorTexto, bandeira, "STONE");
                rfp.transaction_code = nsu;
                rfp.transaction_id = autorizacao;
                rfp.cvNumber = pan;
                completarPagamento(rfp, codigoPendente, valor, parcelas);
                mostrarPagamentoSalvo();
            } catch (Exception e) {
                e.printStackTrace();
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
            }
        }).start();
    }

    /**
     * Grava na retaguarda, pelo salvarVendaFormaPagamentoModoTefRapido do Transacao* da maquineta
     * (JUSTA, CAIXA, REDE ou MERCADOPAGO; tenta até o servidor aceitar, numa thread), o pagamento aprovado para o
     * pagamento pendente em cobrança, e o põe na lista da tela. tipo: 0 crédito, 1 débito,
     * 2 voucher, 3 pix. Chamado pelo retorno da maquineta, na thread da tela.
     */
    public void salvarPagamentoMaquineta(final String provedor, final int tipo, final float valor, final String parcelas, final String data, final String hora,
                                         final String nsu, final String bandeira, final String autorizacao, final String transactionId, final String portador, final String cvNumber) {
        final int codigoPendente = codigoPagamentoPendenteAtual;
        codigoPagamentoPendenteAtual = 0;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, getString(R.string.tef_rapido_salvando), 0, 0);
        new Thread(() -> {
            String descricao = new String[]{"Credito", "Debito", "Voucher", "PIX"}[tipo >= 0 && tipo < 4 ? tipo : 0];
            String valorTexto = String.valueOf(valor);
            int flagPix = tipo == 3 ? 1 : 0;
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
            if (provedor.equals("JUSTA")) {
                TransacaoJusta.salvarVendaFormaPagamentoModoTefRapido(Constantes.getClienteConexao(), parcelas, descricao, valor, data, hora, nsu, valorTexto, bandeira, descricao,
                        tipo + 1, nsu, autorizacao, transactionId, "", "", "", "", portador, portador, "", "", "", "", flagPix, 0, cvNumber, codigoPendente);
                rfp.CODIGO_MODALIDADE_PAGAMENTO = tipo == 0 ? "02" : tipo == 1 ? "01" : tipo == 2 ? "03" : "04";
            } else if (provedor.equals("REDE")) {
                TransacaoRede.salvarVendaFormaPagamentoModoTefRapido(Constantes.getClienteConexao(), parcelas, descricao, valor, data, hora, nsu, valorTexto, bandeira, descricao,
                        tipo + 1, nsu, autorizacao, transactionId, "", "", "", "", portador, portador, "", "", "", "", flagPix, 0, cvNumber, codigoPendente);
                rfp.CODIGO_MODALIDADE_PAGAMENTO = tipo == 0 ? "02" : tipo == 1 ? "01" : tipo == 2 ? "03" : "04";
            } else if (provedor.equals("MERCADOPAGO")) {
                TransacaoMercadoPago.salvarVendaFormaPagamentoModoTefRapido(Constantes.getClienteConexao(), parcelas, descricao, valor, data, hora, nsu, valorTexto, bandeira, descricao,
                        tipo + 1, nsu, autorizacao, transactionId, "", "", "", "", portador, portador, "", "", "", "", flagPix, 0, cvNumber, codigoPendente);
                rfp.CODIGO_MODALIDADE_PAGAMENTO = tipo == 0 ? "02" : tipo == 1 ? "01" : tipo == 2 ? "03" : "04";
            } else {
                TransacaoCaixa.salvarVendaFormaPagamentoModoTefRapido(Constantes.getClienteConexao(), parcelas, descricao, valor, data, hora, nsu, valorTexto, bandeira, descricao,
                        tipo + 1, "", autorizacao, transactionId, "", "", "", "", portador, portador, "", "", "", "", flagPix, 0, cvNumber, codigoPendente);
                rfp.CODIGO_MODALIDADE_PAGAMENTO = tipo == 0 ? "01" : tipo == 1 ? "02" : tipo == 2 ? "03" : "04";
            }
            preencherTransacao(rfp, descricao, tipo + 1, flagPix, data + " " + hora, nsu, valorTexto, bandeira, provedor);
            rfp.transaction_code = autorizacao;
            rfp.transaction_id = transactionId;
            rfp.cvNumber = cvNumber;
            completarPagamento(rfp, codigoPendente, valor, Math.max(1, lerInteiro(parcelas)));
            mostrarPagamentoSalvo();
        }).start();
    }

    /** Os dados da transação aprovada, como a Stone e as maquinetas do salvarPagamentoMaquineta os devolvem. */
    private static void preencherTransacao(RelacaoFormaPagamento rfp, String descricao, int tipoCartao, int flagPix, String dataHora, String nsu,
                                           String valorTexto, String bandeira, String provedor) {
        rfp.descricaoFormaPagamento = descricao;
        rfp.tipo_cartao_pagseguro = tipoCartao;
        rfp.flag_pix = flagPix;
        rfp.DATA_HORA_TRANSACAO = dataHora;
        rfp.NSU_SITEF = nsu;
        rfp.NSU_HOST_AUTORIZADOR = nsu;
        rfp.NSU_SITEF_ORIGINAL = nsu;
        rfp.NSU_CORRESPONDENTE_BANCARIO = nsu;
        rfp.VALOR_PAGAMENTO = valorTexto;
        rfp.VALOR_TOTAL_RECEBIDO = valorTexto;
        rfp.sNomeCartao = bandeira;
        rfp.sNomeProvedor = provedor;
    }

    /** Fecha o aguarde e mostra o pagamento gravado na lista da tela. */
    private void mostrarPagamentoSalvo() {
        runOnUiThread(() -> {
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            atualizarListaPagamentos();
            FuncoesGlobal.showToast(getString(R.string.tef_rapido_pagamento_salvo));
        });
    }

    /**
     * Campos comuns aos terminais; o código do pagamento pendente é o do registro gravado
     * (é ele que o estorno envia como codigo_venda_forma_pagamento).
     */
    private static void completarPagamento(RelacaoFormaPagamento rfp, int codigoPendente, float valor, int parcelas) {
        rfp.codigoVenda = 0;
        rfp.codigoVendaFormaPagamento = codigoPendente;
        rfp.codigoFormaPagamento = 1;
        rfp.qtdParcelas = parcelas;
        rfp.NUMERO_PARCELAS = Integer.toString(parcelas);
        rfp.TEXTO_MODALIDADE_PAGAMENTO = parcelas > 1 ? "A_PRAZO" : "A_VISTA";
        rfp.valorPago = valor;
        rfp.valorRecebido = valor;
        rfp.valorTroco = 0;
        rfp.flagCancelado = 0;
        rfp.SALDO_A_PAGAR = "0";
        rfp.VALOR_ENTRADA = "0";
        rfp.data_fiscal = new SimpleDateFormat("yyyyMMdd").format(new Date());
        rfp.horario = new SimpleDateFormat("HHmmss").format(new Date());
        rfp.operador = Constantes.getLoginUsuario();
        rfp.moderninha_pagseguro = 1;
        synchronized (ModoTefRapidoActivity.class) {
            CaixaActivity.arrRelacaoFormaPagamento.add(rfp);
        }
    }

    private void confirmarEstorno(int posicao) {
        if (posicao < 0 || posicao >= CaixaActivity.arrRelacaoFormaPagamento.size()) {
            return;
        }
        final RelacaoFormaPagamento rfp = CaixaActivity.arrRelacaoFormaPagamento.get(posicao);
        if (rfp.flagCancelado == 1) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, getString(R.string.tef_rapido_ja_estornado), 0, 0);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.tef_rapido_confirmar_estorno, rfp.codigoVendaFormaPagamento, FuncoesGlobal.doubleToReal(rfp.valorPago)))
                .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                    dialog.dismiss();
                    estornarPagamento(rfp);
                })
                .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Estorna pelo terminal em que o pagamento foi feito. Os estornos do modo TEF rápido leem o
     * pagamento em CaixaActivity.rfpTemp e a venda em CaixaActivity.codigoVenda (o do Mercado Pago,
     * também o cliente em CaixaActivity.mClienteConexao).
     */
    private void estornarPagamento(final RelacaoFormaPagamento rfp) {
        CaixaActivity.rfpTemp = rfp;
        CaixaActivity.codigoVenda = rfp.codigoVenda;
        CaixaActivity.mClienteConexao = Constantes.getClienteConexao();
        if ("PAGSEGURO".equals(rfp.sNomeProvedor)) {
            // A maquineta desfaz a transação e o DemoInternoUseCase grava o estorno.
            rfpEstornoAtual = rfp;
            Intent intent = new Intent(this, TransacaoPagSeguro.class);
            intent.putExtra("acao", 2);
            intent.putExtra("flag_estorno_manual", 0);
            intent.putExtra("flag_estorno_modo_tef_rapido", 1);
            startActivityForResult(intent, REQUEST_ESTORNO_PAGSEGURO);
        } else if ("JUSTA".equals(rfp.sNomeProvedor)) {
            // A maquineta desfaz a transação e o retorno (JustaTerminalHelper) grava o estorno e chama estornoGravado.
            JustaTerminalHelper.estornarPagamento(this, rfp.NSU_SITEF, rfp.valorPago, 0);
        } else if ("REDE".equals(rfp.sNomeProvedor)) {
            // Como na tela de venda: o app da Rede desfaz a transação (retorno em REQ_ESTORNO_REDE).
            RedeTerminalHelper.estornarCartaoFormaPagamento(this);
        } else if ("MERCADOPAGO".equals(rfp.sNomeProvedor)) {
            // Como na tela de venda: o estorno é pedido à retaguarda e o MercadoPagoTerminalHelper o grava e chama estornoGravado.
            MercadoPagoTerminalHelper.estornarCartao(this, rfp.transaction_id, rfp.valorPago, 0);
        } else {
            // O app Stone e o m-SiTef da Caixa não são chamados para estornar (como na tela de
            // venda, o estorno é feito no menu da maquineta): só a retaguarda registra o estorno.
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, getString(R.string.tef_rapido_estornando), 0, 0);
            new Thread(() -> {
                // Com flag 0 o Transacao* marca o pagamento (achado na lista) como cancelado.
                if ("CAIXA".equals(rfp.sNomeProvedor)) {
                    TransacaoCaixa.salvarEstornoPagamentoModoTefRapido(rfp.codigoVendaFormaPagamento, 0);
                } else {
                    TransacaoStone.salvarEstornoPagamentoModoTefRapido(rfp.codigoVendaFormaPagamento, 0);
                }
                estornoGravado(rfp);
            }).start();
        }
    }

    /** Depois do salvarEstornoPagamentoModoTefRapido: avisa se o pagamento ficou cancelado e atualiza a lista. */
    public void estornoGravado(final RelacaoFormaPagamento rfp) {
        runOnUiThread(() -> {
            if (rfp.flagCancelado == 1) {
                FuncoesGlobal.showToast(getString(R.string.tef_rapido_estorno_realizado));
            }
            atualizarListaPagamentos();
        });
    }

    private void atualizarListaPagamentos() {
        if (adapterPagamentos == null) {
            return;
        }
        descricoesPagamentos.clear();
        if (CaixaActivity.arrRelacaoFormaPagamento != null) {
            synchronized (ModoTefRapidoActivity.class) {
                for (RelacaoFormaPagamento rfp : CaixaActivity.arrRelacaoFormaPagamento) {
                    String linha = "#" + rfp.codigoVendaFormaPagamento + "  " + FuncoesGlobal.doubleToReal(rfp.valorPago)
                            + "  " + rfp.descricaoFormaPagamento + "  NSU " + rfp.NSU_SITEF;
                    if (rfp.flagCancelado == 1) {
                        linha += "  - " + getString(R.string.tef_rapido_estornado);
                    }
                    descricoesPagamentos.add(linha);
                }
            }
        }
        adapterPagamentos.notifyDataSetChanged();
        lblPagamentos.setText(descricoesPagamentos.isEmpty() ? R.string.tef_rapido_sem_pagamentos : R.string.tef_rapido_pagamentos);
    }

    private void confirmarSaida() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.tef_rapido_confirmar_saida)
                .setPositiveButton(TextosIdiomas.str_sim, (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(ModoTefRapidoActivity.this, LoginActivity.class));
                    finish();
                })
                .setNegativeButton(TextosIdiomas.str_nao, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static int lerInteiro(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String texto(String s) {
        return s == null ? "" : s;
    }
}
