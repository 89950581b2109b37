package raj.view;

import br.com.quaneren.posmp_api.SmartPosHelper;
import br.com.quaneren.posmp_api.mifare.MifareService;
import br.com.quaneren.posmp_api.store.AppStatus;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getnet.posdigital.PosDigital;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import br.com.quaneren.smartPOSService.mifare.IOnMifareDetected;
import br.com.stone.posandroid.paymentapp.deeplink.PaymentDeeplink;
import br.com.stone.posandroid.paymentapp.deeplink.model.PaymentResponse;
import br.com.stone.posandroid.providers.PosMifareProvider;
import br.com.talrezo.interfaceautomacao.Operacoes;
import raj.adapter.CampanhaListAdapter;
import raj.adapter.CampanhasPdvListAdapter;
import raj.adapter.CanalAdapter;
import raj.adapter.CardapioVirtualAdapter;
import raj.adapter.ChatMsgEcommerceListAdapter;
import raj.adapter.ClienteFiadoAdapter;
import raj.adapter.ClienteListAdapter;
import raj.adapter.ComandaListAdapter;
import raj.adapter.ComandaListAutoAdapter;
import raj.adapter.DeliveryAdapter;
import raj.adapter.FiadoCardAdapter;
import raj.adapter.IFoodAdapter;
import raj.adapter.MesaListAdapter;
import raj.adapter.MesasAdapter;
import raj.adapter.NeemoAdapter;
import raj.adapter.PagamentoVendaAdapter;
import raj.adapter.PagamentosAdapter;
import raj.adapter.PausarProdutoEcommerceAdapter;
import raj.adapter.PedidoCardapioListAdapter;
import raj.adapter.PedidoSorveteiroAdapter;
import raj.adapter.ProdutosAdapter;
import raj.adapter.RadioEnderecoAdapter;
import raj.adapter.RajEcommerceAdapter;
import raj.adapter.UberAdapter;
import raj.adapter.VendasCardAdapter;
import raj.banco.BD;
import raj.caixa.ExibirMsgRetornoPagCaixa;
import raj.cielo.TransacaoCielo;
import raj.controller.BloqueioTeclasActivityComBack;
import raj.controller.BloqueioTeclasActivitySemBack;
import raj.controller.Constantes;
import raj.controller.FachadaCaixa;
import raj.controller.FuncoesGlobal;
import raj.controller.GavetaUSB;
import raj.controller.RequestCode;
import raj.controller.TextosIdiomas;
import raj.controller.UsuarioAtendimentoFilaHelper;
import raj.getnet.TransacaoGetNet;
import raj.justa.JustaTerminalHelper;
import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextCep;
import raj.mascaras.EditTextMoeda;
import raj.mascaras.EditTextTelefone;
import raj.mercadopago.MercadoPagoTerminalHelper;
import raj.model.CRMBonus;
import raj.model.CampanhaPdv;
import raj.model.Canal;
import raj.model.CardapioVirtual;
import raj.model.ChatMsgEcommerce;
import raj.model.Cliente;
import raj.model.Comanda;
import raj.model.DescontoFormaPagHelper;
import raj.model.Endereco;
import raj.model.Fiado;
import raj.model.GrupoComplemento;
import raj.model.ItemGrupoComplemento;
import raj.model.Mesa;
import raj.model.MotivoCancelamento;
import raj.model.PedidoCardapioConsulta;
import raj.model.PedidoDelivery;
import raj.model.PedidoIFood;
import raj.model.PedidoNeemo;
import raj.model.PedidoRajEcommerce;
import raj.model.PedidoSorveteiro;
import raj.model.PedidoUber;
import raj.model.Produto;
import raj.model.ProdutoEcommerce;
import raj.model.RelacaoFormaPagamento;
import raj.model.RelacaoMesas;
import raj.model.RelacaoProdutos;
import raj.model.SubItemProduto;
import raj.model.TipoCliente;
import raj.model.TipoFrete;
import raj.model.TipoProduto;
import raj.model.Venda;
import raj.pagseguro.TransacaoPagSeguro;
import raj.paygo.TransacaoPayGo;
import raj.rede.RedeTerminalHelper;
import raj.stone.TransacaoStone;

import rajtecnologia.pdv.R;

/**
 * Tela de venda do caixa (PDV): catálogo por canal e tipo de produto (banco local), carrinho,
 * descontos e promoções (FachadaCaixa), pagamentos em dinheiro, desconto e nas maquinetas
 * (Stone, PagSeguro, Cielo, GetNet, Rede, Mercado Pago, Justa, Caixa, PayGo conforme
 * Constantes.flagCartao), finalização e impressão da venda, sangria; e os atendimentos que partem
 * dela: clientes, fiado, campanhas, mesas, comandas (número, QR e NFC), pedidos de delivery,
 * chat do e-commerce e fila de atendimento.
 * Os Transacao* das maquinetas, FachadaCaixa e os adapters leem e escrevem o estado estático da
 * venda aberta (codigoVenda, arrRelacaoProdutos, arrRelacaoFormaPagamento, rfpTemp...).
 */
public class CaixaActivity extends BloqueioTeclasActivityComBack {

    // **************************************************************************
    // Estado da venda aberta (lido pelas maquinetas, FachadaCaixa, adapters e push)
    // **************************************************************************
    public static ArrayList<RelacaoFormaPagamento> arrRelacaoFormaPagamento = new ArrayList<>();
    public static ArrayList<RelacaoProdutos> arrRelacaoProdutos = new ArrayList<>();
    public static int codigoVenda = 0;
    /** 0 = sem venda, 1 = venda aberta, 2 = cancelada, 3 = finalizada, 10 = mesa, 11 = comanda. */
    public static int statusVenda = 0;
    public static int codigoComanda = 0;
    public static int codigoMesa = 0;
    public static String mClienteConexao = "";
    public static Cliente clienteVenda = null;
    public static List<CampanhaPdv> listCampanhasEscolhidas = new ArrayList<>();
    public static RelacaoFormaPagamento rfpTemp = null;
    public static RelacaoFormaPagamento rfpFiadoMaquinetas = null;
    public static DescontoFormaPagHelper valorDescontoPendenteSalvarBanco = null;
    public static String observacaoCanceladoAposPrazoSefaz = "";
    public static float vlAPagarCartaoCredito = 0;
    public static String codigoAtivacaoPagseguro = null;

    // Catálogo
    public static GridView gridTipoProdutos;
    public static Map<Integer, String> mapTabelaPreco = new HashMap<>();
    public static String codTabelaPrecoSelecionada = "";
    public static View btnAdicionarProdutosStatic;

    // Pagamentos escolhidos na lista de transações (PagamentosAdapter)
    public static AlertDialog dialogAlertPagamentosTemp;
    public static String edtNSUTemp = "", edtDataTransacaoTemp = "", edtValorTransacaoTemp = "";

    // Comandas por NFC
    public static boolean dialogNovaComandaAberto = false;
    public static boolean dialogFinalizarComandaAberto = false;
    public static AlertDialog dialogPesquisarComandas;

    // Fiado pago na maquineta (JustaPaymentResponseCallback chama pagarFiado com estes valores)
    public static boolean flag_pagamento_fiado_maquinetas = false;
    public static String PASS_codsContas = "";
    public static int PASS_fCodFormaPagamento = 0;
    public static AlertDialog PASS_dialog1, PASS_alertDialogConsultaFiado;
    private static TextView lblTotalFiadoStatic;
    private static float totalFiadoSelecionado = 0;

    // E-commerce / fila
    public static String codigoVendaEcom = "";
    public static UsuarioAtendimentoFilaHelper uafh;

    // **************************************************************************
    // Estado da tela (FachadaCaixa e os callbacks leem/escrevem pela instância)
    // **************************************************************************
    public float vlSaldoAPagar = 0;
    public float vlTotalVenda = 0;
    public float vlTotalFrete = 0;
    public float vlTotalTarifa = 0;
    public float vlDescontoAplicado = 0;
    public TipoFrete tipoFreteSelecionado = null;
    public TextWatcher twPerc, twValor;
    public int statusInserindoPagPromoVolta = 0;
    public int statusValidacaoDescontoGrupoSubGrupo = 0;
    public boolean pularValidacaoDialogCuponsCliente = false;
    public boolean flagDialogProdutoRecomendado = false;
    public int codigo_venda_forma_pagamento_pendente_global = 0;
    public String codigoVendaDinamicoGlobal = "";
    public Comanda comandaOrigemTemp = null;
    public String codigoVendaItemVirgulaTemp = "";
    public List<Comanda> comandasListAutoatendimento = new ArrayList<>();
    public AlertDialog dialogAutoatendimento;
    public PosMifareProvider mifareProvider;

    /** Liberado pelo gerente (acao 23): qualquer quantidade de parcelas no cartão. */
    private boolean liberarQualquerParcela = false;
    private boolean finalizandoVenda = false;
    private String cpfNotaVenda = "";

    // Códigos de retorno das telas abertas daqui
    private static final int REQ_CODIGO_BARRAS = 1;
    private static final int REQ_QRCODE_COMANDA = 2;
    private static final int REQ_FOTO_SANGRIA = 3;
    private static final int REQ_PAGAMENTO_STONE = 13;
    private static final int REQ_PAGAMENTO_PAGSEGURO = 19;
    private static final int REQ_PAGAMENTO_GETNET = 32;
    private static final int REQ_STATUS_GETNET = 33;
    private static final int REQ_PAGAMENTO_CIELO = 34;
    public static final int REQ_PAGAMENTO_REDE = 35;
    public static final int REQ_ESTORNO_REDE = 36;

    // Views da tela
    private TextView lblCodigoVenda, lblTotalVenda, lblTotalPago, lblSaldoPagar, lblQtdItens, lblClienteVenda, lblMsgGridTipoProdutos, lblUsuario;
    private ProgressBar progressGridTipoProdutos;
    private RecyclerView recyclerCanais, recyclerPagamentosVenda;
    private ListView listProdutosCarrinho;
    private EditText edtCodigoBarraHeader;
    private LinearLayout btnAdicionarCliente, areaEsquerdaHeader;
    private ProdutosCarrinhoAdapter produtosCarrinhoAdapter;
    private final List<TipoProduto> listTiposProdutos = new ArrayList<>();
    private int codigoCanalAtual = 0;

    // Sangria
    private String caminhoFotoSangria = "";
    private ImageView imgFotoSangriaAberta;

    // Leitor NFC da maquineta Caixa
    private LeitorMifareCaixa leitorMifareCaixa;

    // Gaveta USB (porta serial aberta enquanto a tela está em primeiro plano) e o ícone do seu estado
    private GavetaUSB gavetaUSB;

    // **************************************************************************
    // Ciclo de vida
    // **************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BloqueioTeclasActivitySemBack.connectPosDigitalService(getApplicationContext()); // impressão e leitor NFC da GetNet
        Constantes.setCtxAtual(this);
        Constantes.setCtxVoltar(new MenuActivity());
        setContentView(R.layout.activity_caixa);

        mClienteConexao = Constantes.getClienteConexao();
        if (mClienteConexao == null || mClienteConexao.trim().isEmpty()) {
            mClienteConexao = Constantes.clienteConexao;
        }

        lblCodigoVenda = findViewById(R.id.lblCodigoVenda);
        lblTotalVenda = findViewById(R.id.lblTotalVenda);
        lblTotalPago = findViewById(R.id.lblTotalPago);
        lblSaldoPagar = findViewById(R.id.lblSaldoPagar);
        lblQtdItens = findViewById(R.id.lblQtdItens);
        lblClienteVenda = findViewById(R.id.lblClienteVenda);
        lblUsuario = findViewById(R.id.lblUsuario);
        lblMsgGridTipoProdutos = findViewById(R.id.lblMsgGridTipoProdutos);
        progressGridTipoProdutos = findViewById(R.id.progressGridTipoProdutos);
        gridTipoProdutos = findViewById(R.id.gridTipoProdutos);
        recyclerCanais = findViewById(R.id.recyclerCanais);
        recyclerPagamentosVenda = findViewById(R.id.recyclerPagamentosVenda);
        listProdutosCarrinho = findViewById(R.id.listProdutosCarrinho);
        edtCodigoBarraHeader = findViewById(R.id.edtCodigoBarraHeader);
        btnAdicionarCliente = findViewById(R.id.btnAdicionarCliente);
        areaEsquerdaHeader = findViewById(R.id.areaEsquerdaHeader);
        gavetaUSB = new GavetaUSB(this, findViewById(R.id.imgGaveta));

        lblUsuario.setText(Constantes.getLoginUsuario());
        recyclerCanais.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerPagamentosVenda.setLayoutManager(new LinearLayoutManager(this));
        produtosCarrinhoAdapter = new ProdutosCarrinhoAdapter();
        listProdutosCarrinho.setAdapter(produtosCarrinhoAdapter);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtCodigoBarraHeader);

        gridTipoProdutos.setOnItemClickListener((parent, view, position, id) -> {
            try {
                TipoProduto tipo = listTiposProdutos.get(position);
                abrirCatalogoTipoProduto(tipo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Código de barras digitado (ou leitor tipo teclado) no cabeçalho
        findViewById(R.id.btnPesquisarProdHeader).setOnClickListener(v -> pesquisarCodigoBarrasHeader());
        edtCodigoBarraHeader.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                pesquisarCodigoBarrasHeader();
                return true;
            }
            return false;
        });
        findViewById(R.id.btnCameraCodigoBarras).setOnClickListener(v -> abrirLeitorCodigoBarras());

        findViewById(R.id.btnPagamento).setOnClickListener(v -> acaoBtnPagamento());
        findViewById(R.id.btnCancelarVenda).setOnClickListener(v -> acaoBtnCancelarVenda());
        btnAdicionarCliente.setOnClickListener(v -> modalAssociarCliente(false));
        findViewById(R.id.btnMesas).setOnClickListener(v -> montarDialogMesas());
        findViewById(R.id.btnComandas).setOnClickListener(v -> montarDialogComandas(0));
        findViewById(R.id.btnDelivery).setOnClickListener(v -> montarDialogPedidosDelivery());
        findViewById(R.id.btnConsultarPedidos).setVisibility(Constantes.flag_bt_pdv_consultar_pedidos == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnConsultarPedidos).setOnClickListener(v -> montarDialogVendasAbertas());
        findViewById(R.id.btnMaisOpcoes).setOnClickListener(v -> montarDialogOpcoes());
        findViewById(R.id.btnVoltarMenu).setOnClickListener(v -> acaoBtnVoltarMenu());

        // Fila de atendimento: o cabeçalho mostra a cor do status e abre a lista de atendentes
        uafh = new UsuarioAtendimentoFilaHelper(this, areaEsquerdaHeader);
        if (Constantes.flag_usa_usuario_atendimento_fila == 1) {
            areaEsquerdaHeader.setOnClickListener(v -> uafh.montarDialogUsuariosFilaAtend());
        }

        // Impressão virtual pedida por push (FirebaseNotificationsService / PushReceiver): imprime a venda aqui
        Constantes.observableImpressaoVirtual = new raj.observable.ObservableImpressaoVirtual();
        Constantes.observableImpressaoVirtual.addObserver((Observable o, Object valido) -> {
            if (Integer.valueOf(1).equals(valido)) imprimirVendaPDV(Integer.toString(((raj.observable.ObservableImpressaoVirtual) o).getCodigoVenda()), null);
        });

        carregarCanal();

        // Reabre a venda guardada antes de a tela ser reiniciada (push de pagamento no terminal)
        if (Constantes.codigo_consulta_pedido > 0) {
            int codigoReabrir = Constantes.codigo_consulta_pedido;
            Constantes.codigo_consulta_pedido = 0;
            carregarVendaPDV(codigoReabrir, 0, 0);
        }

        if (Constantes.flag_rodar_atualizar_prod_prox_venda == 1 && arrRelacaoProdutos.isEmpty()) {
            Constantes.flag_rodar_atualizar_prod_prox_venda = 0;
            FuncoesGlobal.metodoAtualizarDadosPDV(mClienteConexao, 1, this);
        }

        atualizarTelaVenda();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constantes.setCtxAtual(this);
        QrCodeActivity.caixaActivity = this;
        if (!"pagseguro".equals(Constantes.flagCartao)) gavetaUSB.onResumeGaveta();
        atualizarTelaVenda();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!"pagseguro".equals(Constantes.flagCartao)) gavetaUSB.onPauseGaveta();
    }

    /** Voltar sai para o menu como o botão Menu (com venda em andamento, pede o gerente). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            acaoBtnVoltarMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resposta da Cielo LIO por deep link (order://response?response=<base64>)
        if (intent != null && intent.getData() != null && intent.getData().getQueryParameter("response") != null) {
            resultadoPagamentoCielo(intent);
        }
    }

    // **************************************************************************
    // Canais, tipos de produto e catálogo (banco local)
    // **************************************************************************

    /** Carrega os canais de venda e as tabelas de preço do banco local na faixa de canais. */
    public void carregarCanal() {
        new Thread(() -> {
            final ArrayList<Canal> canais = new ArrayList<>();
            SQLiteDatabase db = null;
            try {
                db = BD.AbreBanco();
                Map<Integer, String> tabelas = new HashMap<>();
                Cursor cTab = db.rawQuery("SELECT codigo_canal, codigo_tabela_preco FROM loja_canal_tabela_preco WHERE situacao = 1", null);
                while (cTab.moveToNext()) {
                    try {
                        tabelas.put(Integer.parseInt(cTab.getString(0).trim()), cTab.getString(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cTab.close();
                mapTabelaPreco = tabelas;

                Cursor c = db.rawQuery("SELECT codigo_canal, descricao_canal, codigo_tipo_produto, cor, desfocar_foto, flag_canal_sorveteiro FROM canal_produto WHERE situacao = 1 ORDER BY ordem, descricao_canal", null);
                while (c.moveToNext()) {
                    Canal canal = new Canal();
                    canal.codigo = c.getInt(0);
                    canal.descricao = c.getString(1);
                    canal.codigo_tipo_produto = c.isNull(2) ? "" : c.getString(2);
                    canal.cor = (c.isNull(3) || c.getString(3).trim().isEmpty()) ? "#000000" : c.getString(3);
                    canal.desfocar_foto = c.getInt(4);
                    canal.flag_canal_sorveteiro = c.getInt(5);
                    canal.dir_foto = Constantes.getPathImagemCanal() + "/res_" + canal.codigo + ".png";
                    canais.add(canal);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_carregar_canal, 0, 0);
            } finally {
                if (db != null) BD.FechaBanco(db);
            }

            runOnUiThread(() -> {
                CanalAdapter.buscandoTipoProduto = false;
                recyclerCanais.setAdapter(new CanalAdapter(canais, CaixaActivity.this));
                if (canais.isEmpty()) {
                    ativarProgressGridTipoProdutos(0, 1, TextosIdiomas.msg_falha_carregar_canal);
                    return;
                }
                // Mantém o canal já escolhido; senão o primeiro (um só canal ou configuração da loja)
                Canal escolhido = null;
                for (Canal canal : canais) {
                    if (canal.codigo == Constantes.GLCodigoCanal) escolhido = canal;
                }
                if (escolhido == null) escolhido = canais.get(0);
                Constantes.GLCodigoCanal = escolhido.codigo;
                Constantes.codigo_tipo_produto = escolhido.codigo_tipo_produto;
                if (mapTabelaPreco.get(escolhido.codigo) != null) {
                    codTabelaPrecoSelecionada = mapTabelaPreco.get(escolhido.codigo);
                }
                carregarTiposProdutos(escolhido.codigo, escolhido.codigo_tipo_produto, escolhido.flag_canal_sorveteiro);
            });
        }).start();
    }

    /**
     * Mostra (1) ou esconde (0) a área de aviso da grade de tipos de produto; tipoProgress 1 mostra
     * só a mensagem, 0 mostra o progresso girando junto.
     */
    public void ativarProgressGridTipoProdutos(int ativar, int tipoProgress, String mensagem) {
        runOnUiThread(() -> {
            if (progressGridTipoProdutos == null) return;
            progressGridTipoProdutos.setVisibility(ativar == 1 && tipoProgress == 0 ? View.VISIBLE : View.GONE);
            lblMsgGridTipoProdutos.setText(mensagem == null ? "" : mensagem);
            lblMsgGridTipoProdutos.setVisibility(mensagem == null || mensagem.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Carrega na gridTipoProdutos os tipos de produto do canal (lista "1,2,3" em
     * codigosTipoProduto; vazia = todos os tipos com produto na tabela de preço do canal).
     */
    public void carregarTiposProdutos(int codigoCanal, String codigosTipoProduto, int flagCanalSorveteiro) {
        codigoCanalAtual = codigoCanal;
        ativarProgressGridTipoProdutos(1, 0, TextosIdiomas.msg_carregando);
        new Thread(() -> {
            final ArrayList<TipoProduto> tipos = new ArrayList<>();
            SQLiteDatabase db = null;
            try {
                db = BD.AbreBanco();
                ArrayList<String> args = new ArrayList<>();
                StringBuilder sql = new StringBuilder("SELECT DISTINCT t.codigo_tipo_produto, t.desc_tipo_produto FROM tipo_produto t WHERE t.situacao = 1");
                if (codigosTipoProduto != null && !codigosTipoProduto.trim().isEmpty()) {
                    StringBuilder in = new StringBuilder();
                    for (String cod : codigosTipoProduto.split(",")) {
                        if (cod.trim().isEmpty()) continue;
                        in.append(in.length() == 0 ? "?" : ",?");
                        args.add(cod.trim());
                    }
                    if (in.length() > 0) sql.append(" AND t.codigo_tipo_produto IN (").append(in).append(")");
                }
                sql.append(" AND EXISTS (SELECT 1 FROM produto p WHERE p.codigo_tipo_produto = t.codigo_tipo_produto AND p.situacao = 1");
                if (codTabelaPrecoSelecionada != null && !codTabelaPrecoSelecionada.isEmpty()) {
                    sql.append(" AND p.codigo_tabela_preco = ?");
                    args.add(codTabelaPrecoSelecionada);
                }
                sql.append(") ORDER BY t.ordenacao, t.desc_tipo_produto");
                Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                while (c.moveToNext()) {
                    TipoProduto tipo = new TipoProduto();
                    tipo.codTipoProduto = c.getInt(0);
                    tipo.descTipoProduto = c.getString(1);
                    tipos.add(tipo);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) BD.FechaBanco(db);
            }
            runOnUiThread(() -> {
                listTiposProdutos.clear();
                listTiposProdutos.addAll(tipos);
                gridTipoProdutos.setAdapter(new TiposProdutosGridAdapter());
                CanalAdapter.buscandoTipoProduto = false;
                ativarProgressGridTipoProdutos(0, 1, tipos.isEmpty() ? TextosIdiomas.msg_nenhum_registro : "");
            });
        }).start();
    }

    /** Grade dos tipos de produto (TipoProdutosAdapter é o holder de cada célula). */
    private class TiposProdutosGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listTiposProdutos.size();
        }

        @Override
        public Object getItem(int position) {
            return listTiposProdutos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return listTiposProdutos.get(position).codTipoProduto;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            raj.adapter.TipoProdutosAdapter holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CaixaActivity.this).inflate(R.layout.caixa_item_tipo_produto, parent, false);
                holder = new raj.adapter.TipoProdutosAdapter();
                holder.imageView = convertView.findViewById(R.id.imgTipoProduto);
                holder.textView = convertView.findViewById(R.id.lblTipoProduto);
                convertView.setTag(holder);
            } else {
                holder = (raj.adapter.TipoProdutosAdapter) convertView.getTag();
            }
            TipoProduto tipo = listTiposProdutos.get(position);
            holder.textView.setText(tipo.descTipoProduto);
            FuncoesGlobal.desfocarImageView(CaixaActivity.this, 0, holder.imageView, Constantes.getPathImagemTipoProduto() + "/res_" + tipo.codTipoProduto + ".png");
            return convertView;
        }
    }

    /** Monta um Produto de uma linha da tabela produto (SELECT *). */
    private static Produto produtoDoCursor(Cursor c) {
        Produto p = new Produto();
        p.codProduto = str(c, "codigo_produto");
        p.nomeProduto = str(c, "nome_produto");
        p.descricao_produto = str(c, "descricao_produto");
        if (p.descricao_produto.isEmpty()) p.descricao_produto = p.nomeProduto;
        p.valorVenda = (float) dbl(c, "valor_venda");
        p.flagValorVendaFixo = dbl(c, "valor_venda_fixo") > 0 ? 1 : 0;
        p.codigo_tipo_produto = (int) dbl(c, "codigo_tipo_produto");
        p.permite_cupom = (int) dbl(c, "permite_cupom");
        p.descricao_produto_associado = str(c, "descricao_produto_associado");
        p.codigo_barra = str(c, "codigo_barra");
        p.codigo_barra_dun = str(c, "codigo_barra_dun");
        p.utiliza_estoque = (int) dbl(c, "utiliza_estoque");
        p.flag_cpf_obrigatorio = (int) dbl(c, "flag_cpf_obrigatorio");
        p.qtd_estoque = str(c, "qtd_estoque");
        p.codigo_tabela_preco = str(c, "codigo_tabela_preco");
        p.codigo_tabela_preco_produto = str(c, "codigo_tabela_preco_produto");
        p.situacao = (int) dbl(c, "situacao");
        p.input_decimal = (int) dbl(c, "input_decimal");
        p.flag_balanca = (int) dbl(c, "flag_balanca");
        p.produtos_indicados = str(c, "produtos_indicados");
        p.codigo_promocao = (int) dbl(c, "codigo_promocao");
        p.perc_promocao = dbl(c, "perc_promocao");
        p.flag_limite_vendas = (int) dbl(c, "flag_limite_vendas");
        p.qtd_limite_vendas = (int) dbl(c, "qtd_limite_vendas");
        p.flag_bloqueado = (int) dbl(c, "flag_bloqueado");
        p.quantidade_atacado = (float) dbl(c, "quantidade_atacado");
        p.valor_venda_atacado = (float) dbl(c, "valor_venda_atacado");
        p.quantidade_itens_carrinho_preco_atacado = (float) dbl(c, "quantidade_itens_carrinho_preco_atacado");
        p.Quantidade_itens_bonificar = (float) dbl(c, "Quantidade_itens_bonificar");
        p.Quantidade_bonificada = (float) dbl(c, "Quantidade_bonificada");
        p.quantidade_desconto_proximo = (float) dbl(c, "quantidade_desconto_proximo");
        p.quantidade_proximo_para_desconto = (float) dbl(c, "quantidade_proximo_para_desconto");
        p.percentual_desconto_proximo = (float) dbl(c, "percentual_desconto_proximo");
        p.qtd_atacado_tipo_produto = (float) dbl(c, "qtd_atacado_tipo_produto");
        p.pr_unitario_atacado_tipo_produto = (float) dbl(c, "pr_unitario_atacado_tipo_produto");
        p.valor_produto_pontos = (float) dbl(c, "valor_produto_pontos");
        p.foto_produto_alta_res_web = str(c, "foto_produto_alta_res_web");
        p.foto_produto_web = str(c, "foto_produto_web");
        p.Cd_grupo = str(c, "Cd_grupo");
        p.Cd_sub_grupo = str(c, "Cd_sub_grupo");
        return p;
    }

    private static String str(Cursor c, String coluna) {
        int i = c.getColumnIndex(coluna);
        if (i < 0 || c.isNull(i)) return "";
        return c.getString(i);
    }

    private static double dbl(Cursor c, String coluna) {
        int i = c.getColumnIndex(coluna);
        if (i < 0 || c.isNull(i)) return 0;
        try {
            return c.getDouble(i);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Grupos de complementos do produto (grupo_produto_pdv + itens) do canal atual. */
    private static void carregarComplementosProduto(SQLiteDatabase db, Produto produto) {
        Cursor cg = db.rawQuery("SELECT * FROM grupo_produto_pdv WHERE codigo_produto = ? AND situacao = 1 AND (codigo_canal = ? OR codigo_canal IS NULL OR codigo_canal = '' OR codigo_canal = '0') ORDER BY ordem",
                new String[]{produto.codProduto, Integer.toString(Constantes.GLCodigoCanal)});
        while (cg.moveToNext()) {
            GrupoComplemento grupo = new GrupoComplemento();
            grupo.setCodigoGrupo((int) dbl(cg, "codigo_grupo"));
            grupo.setProdutoPai(produto.codProduto);
            grupo.setDescricao(str(cg, "descricao"));
            grupo.setQtdMin(dbl(cg, "qtd_minima"));
            grupo.setQtdMax(dbl(cg, "qtd_maxima"));
            grupo.setObrigatorio((int) dbl(cg, "flag_obrigatorio"));
            grupo.setQtdMaximaGrupos((int) dbl(cg, "qtd_maxima_grupos"));
            grupo.setQtdMaximaOpcoesItens((int) dbl(cg, "qtd_maxima_opcoes_itens"));
            grupo.setMultiploOpcoes((int) dbl(cg, "multiplo_opcoes"));
            grupo.setPercentualNfce(dbl(cg, "percentual_nfce"));
            produto.arrGrupoComplemento.add(grupo);

            ArrayList<ItemGrupoComplemento> itens = new ArrayList<>();
            Cursor ci = db.rawQuery("SELECT * FROM grupo_produto_pdv_itens WHERE codigo_grupo = ? AND situacao = 1 ORDER BY ordem",
                    new String[]{str(cg, "codigo_grupo")});
            while (ci.moveToNext()) {
                ItemGrupoComplemento item = new ItemGrupoComplemento();
                item.setCodigoGrupoItem((int) dbl(ci, "codigo_grupo_item"));
                item.setCodigoGrupo(grupo.getCodigoGrupo());
                item.setCodigoProduto(str(ci, "codigo_produto"));
                item.setDescricao(str(ci, "descricao_produto"));
                item.setProdutoAvulso(str(ci, "produto_avulso"));
                item.setAvulso("1".equals(str(ci, "produto_avulso")));
                item.setValor(dbl(ci, "valor"));
                itens.add(item);
            }
            ci.close();
            produto.mapSubItensGrupo.put(grupo.getCodigoGrupo(), itens);
        }
        cg.close();
    }

    /** Lê produtos do banco local com o filtro dado (where sem o "WHERE", com parâmetros). */
    private static ArrayList<Produto> consultarProdutosBanco(String where, String[] args) {
        ArrayList<Produto> lista = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = BD.AbreBanco();
            Cursor c = db.rawQuery("SELECT * FROM produto WHERE situacao = 1 AND " + where + " ORDER BY nome_produto", args);
            while (c.moveToNext()) {
                lista.add(produtoDoCursor(c));
            }
            c.close();
            for (Produto p : lista) {
                carregarComplementosProduto(db, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) BD.FechaBanco(db);
        }
        for (Produto p : lista) {
            p.codsProdutosRecomendados = FachadaCaixa.getProdutosRecomendadosVirgula(p.codProduto);
        }
        return lista;
    }

    private static final String FILTRO_TABELA = " AND (codigo_tabela_preco = ? OR ? = '')";

    /** Abre o catálogo (ProdutosAdapter) com os produtos do tipo escolhido na grade. */
    private void abrirCatalogoTipoProduto(TipoProduto tipo) {
        new Thread(() -> {
            String tabela = codTabelaPrecoSelecionada == null ? "" : codTabelaPrecoSelecionada;
            ArrayList<Produto> produtos = consultarProdutosBanco("codigo_tipo_produto = ?" + FILTRO_TABELA,
                    new String[]{Integer.toString(tipo.codTipoProduto), tabela, tabela});
            runOnUiThread(() -> abrirCatalogo(tipo.descTipoProduto, produtos));
        }).start();
    }

    /**
     * Diálogo do catálogo: a grade ProdutosAdapter guarda a seleção em produtosSelecionadosList e o
     * botão "Adicionar" (btnAdicionarProdutosStatic) leva a seleção ao carrinho.
     */
    private void abrirCatalogo(String titulo, List<Produto> produtos) {
        if (produtos == null || produtos.isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_produto_nao_encontrado, 0, 0);
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_catalogo, null);
        TextView lblTitulo = view.findViewById(R.id.lblTituloCatalogo);
        TextView lblValorTotal = view.findViewById(R.id.lblValorTotalCatalogo);
        RecyclerView recycler = view.findViewById(R.id.recyclerProdutosCatalogo);
        Button btnAdicionar = view.findViewById(R.id.btnAdicionarProdutos);
        Button btnFechar = view.findViewById(R.id.btnFecharCatalogo);
        lblTitulo.setText(titulo);
        lblValorTotal.setText(FuncoesGlobal.doubleToReal(0));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        ProdutosAdapter.produtosSelecionadosList = new ArrayList<>();
        for (Produto p : produtos) {
            p.qtd_catalogo = 0;
            p.arrSubProdutos = new ArrayList<>();
        }
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.setAdapter(new ProdutosAdapter(produtos, this, dialog, lblValorTotal, this));

        btnAdicionarProdutosStatic = btnAdicionar;
        btnAdicionar.setOnClickListener(v -> {
            RelacaoProdutos[] relacao = montarRelacaoProdutosSelecionados();
            if (relacao.length == 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_produto, 0, 0);
                return;
            }
            dialog.dismiss();
            validarAdicionarProdutos(relacao);
        });
        btnFechar.setOnClickListener(v -> {
            ProdutosAdapter.produtosSelecionadosList = new ArrayList<>();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d -> flagDialogProdutoRecomendado = false);
        dialog.show();
    }

    /** Converte a seleção do catálogo em itens de venda (com os complementos como filhos). */
    private RelacaoProdutos[] montarRelacaoProdutosSelecionados() {
        ArrayList<RelacaoProdutos> itens = new ArrayList<>();
        if (ProdutosAdapter.produtosSelecionadosList == null) return new RelacaoProdutos[0];
        for (Produto produto : ProdutosAdapter.produtosSelecionadosList) {
            if (produto == null || produto.qtd_catalogo <= 0) continue;
            RelacaoProdutos item = relacaoDoProduto(produto, produto.qtd_catalogo);
            if (produto.arrSubProdutos != null && !produto.arrSubProdutos.isEmpty()) {
                item.arrProdutosFilhos = new ArrayList<>();
                for (SubItemProduto sub : produto.arrSubProdutos) {
                    ItemGrupoComplemento comp = sub.getItemGrupoComplemento();
                    if (comp == null) continue;
                    RelacaoProdutos filho = new RelacaoProdutos();
                    filho.codigoProduto = comp.getCodigoProduto() == null ? "0" : comp.getCodigoProduto();
                    filho.descricaoProduto = comp.getDescricao();
                    filho.qtd = sub.getQuantidade() > 0 ? sub.getQuantidade() : 1;
                    filho.vlUnitario = sub.getFlagIsItemBonificacao() ? 0 : (float) comp.getValor();
                    filho.flag_filho = 1;
                    filho.flag_avulso = comp.isAvulso() ? 1 : 0;
                    filho.codigo_grupo_adicional = comp.getCodigoGrupo();
                    item.arrProdutosFilhos.add(filho);
                }
            }
            itens.add(item);
        }
        return itens.toArray(new RelacaoProdutos[0]);
    }

    private static RelacaoProdutos relacaoDoProduto(Produto produto, double qtd) {
        RelacaoProdutos item = new RelacaoProdutos();
        item.codigoProduto = produto.codProduto;
        item.descricaoProduto = produto.descricao_produto == null || produto.descricao_produto.isEmpty() ? produto.nomeProduto : produto.descricao_produto;
        item.qtd = qtd;
        item.vlUnitario = produto.valorVenda;
        item.permiteVendaCrmBonus = produto.permite_cupom;
        item.flag_cpf_obrigatorio = produto.flag_cpf_obrigatorio;
        item.codTabelaPreco = produto.codigo_tabela_preco;
        item.codTabelaPrecoProduto = produto.codigo_tabela_preco_produto;
        item.codigo_canal = Constantes.GLCodigoCanal;
        item.codigo_promocao = produto.codigo_promocao;
        item.perc_promocao = produto.perc_promocao;
        item.codigo_tipo_produto = produto.codigo_tipo_produto;
        item.qtd_atacado_tipo_produto = produto.qtd_atacado_tipo_produto;
        item.pr_unitario_atacado_tipo_produto = produto.pr_unitario_atacado_tipo_produto;
        item.valor_produto_pontos = produto.valor_produto_pontos;
        item.codigos_cashback_estorno = produto.codigos_cashback_estorno;
        item.flag_aplicou_desconto_produto_proximo = produto.flag_aplicou_desconto_produto_proximo;
        item.foto_produto_web = produto.foto_produto_web;
        item.foto_produto_alta_res_web = produto.foto_produto_alta_res_web;
        item.Cd_grupo = produto.Cd_grupo;
        item.Cd_sub_grupo = produto.Cd_sub_grupo;
        item.flag_offline = 1;
        return item;
    }

    /** Produtos recomendados (lista "1,2,3") abertos no catálogo a partir de um produto. */
    public void ConsultarProdutosCatalogo(String codsProdutos) {
        if (codsProdutos == null || codsProdutos.trim().isEmpty()) return;
        flagDialogProdutoRecomendado = true;
        new Thread(() -> {
            ArrayList<String> args = new ArrayList<>();
            StringBuilder in = new StringBuilder();
            for (String cod : codsProdutos.split(",")) {
                if (cod.trim().isEmpty()) continue;
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(cod.trim());
            }
            if (in.length() == 0) return;
            String tabela = codTabelaPrecoSelecionada == null ? "" : codTabelaPrecoSelecionada;
            args.add(tabela);
            args.add(tabela);
            ArrayList<Produto> produtos = consultarProdutosBanco("codigo_produto IN (" + in + ")" + FILTRO_TABELA, args.toArray(new String[0]));
            runOnUiThread(() -> {
                abrirCatalogo("Produtos recomendados", produtos);
                flagDialogProdutoRecomendado = true;
            });
        }).start();
    }

    // **************************************************************************
    // Código de barras e balança
    // **************************************************************************
    private void pesquisarCodigoBarrasHeader() {
        String codigo = edtCodigoBarraHeader.getText().toString().trim();
        if (codigo.isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_produto, 0, 0);
            return;
        }
        edtCodigoBarraHeader.setText("");
        verificarCodigoBarrasProduto(codigo, 1);
    }

    private void abrirLeitorCodigoBarras() {
        QrCodeActivity.caixaActivity = this;
        QrCodeActivity.titulo = "Código de barras do produto";
        Intent intent = new Intent(this, QrCodeActivity.class);
        intent.putExtra("tipoTela", "telaCodigoBarras");
        startActivityForResult(intent, REQ_CODIGO_BARRAS);
    }

    /**
     * Procura o produto pelo código de barras (EAN, DUN ou código do produto) no banco local e o
     * adiciona ao carrinho com a quantidade informada. Etiqueta de balança (EAN-13 iniciado em 2:
     * produto nas posições 2-6 e valor em centavos nas 7-11) vira o peso correspondente.
     * Produto com complementos abre o catálogo só com ele, para escolher os adicionais.
     */
    public void verificarCodigoBarrasProduto(String codigo, int qtd) {
        final String codigoLimpo = codigo == null ? "" : codigo.trim();
        if (codigoLimpo.isEmpty()) return;
        final int quantidade = qtd <= 0 ? 1 : qtd;
        new Thread(() -> {
            String tabela = codTabelaPrecoSelecionada == null ? "" : codTabelaPrecoSelecionada;
            ArrayList<Produto> produtos = consultarProdutosBanco("(codigo_barra = ? OR codigo_barra_dun = ? OR codigo_produto = ?)" + FILTRO_TABELA,
                    new String[]{codigoLimpo, codigoLimpo, codigoLimpo, tabela, tabela});
            double qtdFinal = quantidade;
            if (produtos.isEmpty() && codigoLimpo.length() == 13 && codigoLimpo.startsWith("2")) {
                String codProdutoBalanca = codigoLimpo.substring(1, 6).replaceFirst("^0+", "");
                produtos = consultarProdutosBanco("(codigo_produto = ? OR codigo_barra = ?)" + FILTRO_TABELA,
                        new String[]{codProdutoBalanca, codProdutoBalanca, tabela, tabela});
                if (!produtos.isEmpty() && produtos.get(0).valorVenda > 0) {
                    double valorEtiqueta = Integer.parseInt(codigoLimpo.substring(6, 11)) / 100.0;
                    qtdFinal = Math.round((valorEtiqueta / produtos.get(0).valorVenda) * 1000) / 1000.0;
                }
            }
            final ArrayList<Produto> encontrados = produtos;
            final double qtdItem = qtdFinal;
            runOnUiThread(() -> {
                if (encontrados.isEmpty()) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_produto_nao_encontrado + " (" + codigoLimpo + ")", 0, 0);
                    return;
                }
                Produto produto = encontrados.get(0);
                if (produto.flag_bloqueado == 1) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Produto bloqueado para venda: " + produto.nomeProduto, 0, 0);
                    return;
                }
                if (!produto.arrGrupoComplemento.isEmpty()) {
                    abrirCatalogo(produto.nomeProduto, encontrados.subList(0, 1));
                    return;
                }
                validarAdicionarProdutos(new RelacaoProdutos[]{relacaoDoProduto(produto, qtdItem)});
            });
        }).start();
    }

    /**
     * Peso do produto: o valor chega da balança pelo push (Constantes.observableBalanca) ou é
     * digitado; confirmado, vai para o campo de quantidade do card do catálogo (3 casas).
     */
    public static void dialogBalanca(final Produto produto, final EditText edtQtd, final ProdutosAdapter.ViewHolder holder) {
        final Activity activity = (Activity) Constantes.getCtxAtual();
        activity.runOnUiThread(() -> {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_caixa_balanca, null);
            TextView lblProduto = view.findViewById(R.id.lblProdutoBalanca);
            final EditText edtPeso = view.findViewById(R.id.edtPesoBalanca);
            Button btnConfirmar = view.findViewById(R.id.btnConfirmarPeso);
            Button btnCancelar = view.findViewById(R.id.btnCancelarPeso);
            lblProduto.setText(produto.nomeProduto);
            FuncoesGlobal.verificarTecladoVirtualEditText(edtPeso);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();

            if (Constantes.observableBalanca == null) {
                Constantes.observableBalanca = new raj.observable.ObservableBalanca();
            }
            final Observer observadorBalanca = (Observable o, Object arg) -> {
                String peso = Constantes.observableBalanca.getPeso();
                if (peso != null && !peso.trim().isEmpty()) {
                    activity.runOnUiThread(() -> edtPeso.setText(peso.trim()));
                }
            };
            Constantes.observableBalanca.addObserver(observadorBalanca);
            dialog.setOnDismissListener(d -> {
                if (Constantes.observableBalanca != null) Constantes.observableBalanca.deleteObserver(observadorBalanca);
            });

            btnConfirmar.setOnClickListener(v -> {
                double peso = FuncoesGlobal.realToDouble(edtPeso.getText().toString());
                if (peso <= 0) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_qtd, 0, 0);
                    return;
                }
                String pesoFormatado = String.format(Locale.US, "%.3f", peso).replace(".", ",");
                try {
                    if (holder != null && holder.getBindingAdapter() instanceof ProdutosAdapter) {
                        ((ProdutosAdapter) holder.getBindingAdapter()).updatePesoFromModal = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                produto.flag_qtd_peso_digitado_manualmente = true;
                edtQtd.requestFocus(); // o card só guarda o que muda com o campo em foco
                edtQtd.setText(pesoFormatado);
                dialog.dismiss();
            });
            btnCancelar.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        });
    }

    // **************************************************************************
    // Carrinho
    // **************************************************************************

    /**
     * Entrada dos itens escolhidos (catálogo, código de barras, resgate de pontos): confere a
     * venda e passa pelo preço de atacado de grupo/subgrupo (FachadaCaixa), que sempre termina em
     * inserirVendaItem.
     */
    public void validarAdicionarProdutos(RelacaoProdutos[] relacao) {
        if (relacao == null || relacao.length == 0) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_produto, 0, 0);
            return;
        }
        if (statusVenda == 2 || statusVenda == 3) {
            limparDadosVenda(false);
        }
        if (finalizandoVenda) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_permite_adiconar_item_na_venda_com_itens_finalizado, 0, 0);
            return;
        }
        ArrayList<RelacaoProdutos> lista = new ArrayList<>();
        for (RelacaoProdutos item : relacao) {
            if (item == null || item.qtd <= 0) continue;
            if (item.flag_cpf_obrigatorio == 1 && (clienteVenda == null || clienteVenda.CPF == null || clienteVenda.CPF.isEmpty())) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_cpf + " (" + item.descricaoProduto + ")", 0, 0);
                modalAssociarCliente(false);
                return;
            }
            lista.add(item);
        }
        if (lista.isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_qtd, 0, 0);
            return;
        }
        FachadaCaixa.validarDescontoSubgrupoAtacado(this, lista.toArray(new RelacaoProdutos[0]), lista);
    }

    /**
     * Guarda os itens no banco local (venda_item / venda_item_adicional, enviado_web 0) e no
     * carrinho, e os envia ao servidor (metodo inserirVendaItem, mesmo json_produtos dos
     * pagamentos). Sem conexão os itens ficam pendentes e seguem junto com o próximo pagamento.
     * A primeira inserção cria a venda (codigo_venda 0 -> código devolvido).
     */
    public void inserirVendaItem(final RelacaoProdutos[] relacaoProdutosArr) {
        if (relacaoProdutosArr == null || relacaoProdutosArr.length == 0) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_item, 0, 0);
        new Thread(() -> {
            SQLiteDatabase db = null;
            final ArrayList<RelacaoProdutos> inseridos = new ArrayList<>();
            try {
                String dataHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                db = BD.AbreBanco();
                for (RelacaoProdutos item : relacaoProdutosArr) {
                    if (item.protocolo_item == null || item.protocolo_item.isEmpty()) {
                        item.protocolo_item = UUID.randomUUID().toString();
                    }
                    item.codigo_venda = Integer.toString(codigoVenda);
                    item.codigoVendaItem = 0;
                    item.flag_offline = 1;
                    item.enviadoWeb = 0;
                    if (item.codigo_canal == 0) item.codigo_canal = Constantes.GLCodigoCanal;
                    double valorAdicionais = 0;
                    if (item.arrProdutosFilhos != null) {
                        int n = 1;
                        for (RelacaoProdutos filho : item.arrProdutosFilhos) {
                            filho.protocolo_item = item.protocolo_item + "-" + (n++);
                            valorAdicionais += filho.qtd * filho.vlUnitario;
                            db.execSQL("INSERT INTO venda_item_adicional (codigo_venda_item_adicional, codigo_venda, protocolo_venda_item, protocolo_item_adicional, codigo_produto, codigo_produto_pai, descricao, quantidade, valor, flag_avulso, situacao, enviado_web, codigo_loja, permite_remover, observacao, codigo_grupo_adicional, data_hora_inserido) "
                                            + "VALUES ('0', ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 0, ?, 1, '', ?, ?)",
                                    new Object[]{item.codigo_venda, item.protocolo_item, filho.protocolo_item, filho.codigoProduto, item.codigoProduto,
                                            filho.descricaoProduto, filho.qtd, Float.toString(filho.vlUnitario), filho.flag_avulso, Constantes.codigo_loja,
                                            filho.codigo_grupo_adicional, dataHora});
                        }
                    }
                    db.execSQL("INSERT INTO venda_item (codigo_venda_item, codigo_venda, codigo_produto, quantidade, valor, valor_total, codigo_loja, codigo_tabela_preco, codigo_tabela_preco_produto, codigo_canal_produto, flag_tarifa, observacao, protocolo_item, codigo_comanda, situacao, permite_remover, enviado_web, valor_adicionais, codigos_cashback_estorno, valor_produto_pontos, codigo_promocao, data_hora_inserido) "
                                    + "VALUES ('0', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 1, 0, ?, ?, ?, ?, ?)",
                            new Object[]{item.codigo_venda, item.codigoProduto, item.qtd, Float.toString(item.vlUnitario), item.qtd * item.vlUnitario,
                                    Constantes.codigo_loja, item.codTabelaPreco, item.codTabelaPrecoProduto, item.codigo_canal, item.flag_tarifa,
                                    item.observacaoProduto, item.protocolo_item, Integer.toString(codigoComanda), valorAdicionais,
                                    item.codigos_cashback_estorno, item.valor_produto_pontos, item.codigo_promocao, dataHora});
                    inseridos.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) BD.FechaBanco(db);
            }
            if (statusVenda == 0) statusVenda = 1;
            executarNaTelaEEsperar(() -> {
                arrRelacaoProdutos.addAll(inseridos);
                atualizarTelaVenda();
            });
            if (Constantes.flag_som_produto_carrinho == 1) {
                try {
                    FuncoesGlobal.playSound(R.raw.bipagem_nfc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            enviarItensPendentes(true);
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);

            if (Constantes.flag_usar_motor_promocao_grupo_subgrupo == 1) {
                statusValidacaoDescontoGrupoSubGrupo = 1;
                FachadaCaixa.validarMotorPromoDescontoGrupoSubgrupo(this);
            }
        }).start();
    }

    /**
     * Envia ao servidor os itens ainda pendentes (metodo inserirVendaItem). Roda na thread de
     * quem chama. Devolve true quando o servidor aceitou.
     */
    private boolean enviarItensPendentes(boolean mostrarErro) {
        String jsonProdutos = enviarProdutosOfflineVenda(codigoVenda);
        if (jsonProdutos == null || jsonProdutos.isEmpty()) return jsonProdutos != null;
        List<Pair<String, String>> params = parametrosPadrao("inserirVendaItem");
        params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
        params.add(new Pair<>("codigo_comanda", Integer.toString(codigoComanda)));
        params.add(new Pair<>("codigo_mesa", Integer.toString(codigoMesa)));
        params.add(new Pair<>("codigo_cliente", clienteVenda == null ? "" : clienteVenda.codigo_cliente));
        params.add(new Pair<>("json_produtos", jsonProdutos));
        JSONObject resposta = enviarWS(params, 30000, mostrarErro);
        if (resposta == null) return false;
        try {
            if (resposta.getInt("valido") != 1) {
                if (mostrarErro) {
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, resposta.optString("mensagem", TextosIdiomas.msg_erro_inserir_item), 0, 0);
                }
                return false;
            }
            int codigoRetorno = resposta.optInt("codigo_venda", codigoVenda);
            if (codigoVenda <= 0 && codigoRetorno > 0) {
                definirCodigoVendaItensLocais(codigoRetorno);
            }
            atualizarStatusProdutosOffline(resposta);
            runOnUiThread(this::atualizarTelaVenda);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A venda criada pelo servidor passa a ser a da tela; os itens locais sem venda a recebem. */
    private static void definirCodigoVendaItensLocais(int novoCodigoVenda) {
        int anterior = codigoVenda;
        codigoVenda = novoCodigoVenda;
        if (statusVenda == 0) statusVenda = 1;
        for (RelacaoProdutos item : arrRelacaoProdutos) {
            item.codigo_venda = Integer.toString(novoCodigoVenda);
        }
        SQLiteDatabase db = null;
        try {
            db = BD.AbreBanco();
            db.execSQL("UPDATE venda_item SET codigo_venda = ? WHERE codigo_venda = ?", new Object[]{Integer.toString(novoCodigoVenda), Integer.toString(anterior)});
            db.execSQL("UPDATE venda_item_adicional SET codigo_venda = ? WHERE codigo_venda = ?", new Object[]{Integer.toString(novoCodigoVenda), Integer.toString(anterior)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) BD.FechaBanco(db);
        }
    }

    /**
     * JSON (texto) dos itens da venda ainda não enviados ao servidor, com os adicionais, para ir
     * junto de um pagamento; "" quando não há pendentes e null quando o banco e o carrinho não
     * conferem (o pagamento então não é enviado).
     */
    public static String enviarProdutosOfflineVenda(int codigo_venda) {
        JSONArray arrProdutosEnviarWeb = new JSONArray();
        SQLiteDatabase bd = null;
        try {
            bd = BD.AbreBanco();
            Map<String, JSONArray> adicionais = new HashMap<>();
            Cursor ca = bd.rawQuery("SELECT * FROM venda_item_adicional WHERE codigo_venda = ? AND enviado_web = '0' AND situacao = '1' ORDER BY protocolo_venda_item ASC",
                    new String[]{Integer.toString(codigo_venda)});
            while (ca.moveToNext()) {
                JSONObject adc = new JSONObject();
                adc.put("codigo_produto", str(ca, "codigo_produto"));
                adc.put("quantidade", dbl(ca, "quantidade"));
                adc.put("valor", dbl(ca, "valor"));
                adc.put("protocolo_item_adicional", str(ca, "protocolo_item_adicional"));
                adc.put("flag_avulso", (int) dbl(ca, "flag_avulso"));
                adc.put("descricao", str(ca, "descricao"));
                String protPai = str(ca, "protocolo_venda_item");
                JSONArray lista = adicionais.get(protPai);
                if (lista == null) {
                    lista = new JSONArray();
                    adicionais.put(protPai, lista);
                }
                lista.put(adc);
            }
            ca.close();

            Cursor cursor = bd.rawQuery("SELECT vi.*, (SELECT p.flag_cpf_obrigatorio FROM produto p WHERE p.codigo_produto = vi.codigo_produto LIMIT 1) AS flag_cpf_obrigatorio "
                            + "FROM venda_item vi WHERE vi.situacao = '1' AND vi.codigo_venda = ? AND vi.codigo_venda_item = '0' AND vi.enviado_web = '0'",
                    new String[]{Integer.toString(codigo_venda)});
            while (cursor.moveToNext()) {
                JSONObject jPai = new JSONObject();
                String protocolo = str(cursor, "protocolo_item");
                jPai.put("protocolo", protocolo);
                jPai.put("codigo_venda", codigo_venda);
                jPai.put("codigo_produto", str(cursor, "codigo_produto"));
                jPai.put("quantidade", dbl(cursor, "quantidade"));
                jPai.put("valor", dbl(cursor, "valor"));
                jPai.put("flag_tarifa", (int) dbl(cursor, "flag_tarifa"));
                jPai.put("flag_cpf_obrigatorio", (int) dbl(cursor, "flag_cpf_obrigatorio"));
                jPai.put("codigo_tab_preco", str(cursor, "codigo_tabela_preco"));
                jPai.put("codigo_tab_preco_prod", str(cursor, "codigo_tabela_preco_produto"));
                jPai.put("codigo_canal_prod", str(cursor, "codigo_canal_produto"));
                jPai.put("observacao", str(cursor, "observacao"));
                jPai.put("codigo_loja", Constantes.codigo_loja);
                if (adicionais.containsKey(protocolo)) {
                    jPai.put("produtos_adicionais", adicionais.get(protocolo));
                }
                arrProdutosEnviarWeb.put(jPai);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Falha ao validar produtos do carrinho.", 0, 0);
            return null;
        } finally {
            if (bd != null) BD.FechaBanco(bd);
        }

        // O carrinho e o banco têm de concordar no número de itens pendentes
        int pendentesMemoria = 0;
        for (RelacaoProdutos x : new ArrayList<>(arrRelacaoProdutos)) {
            if (x != null && x.codigoVendaItem <= 0 && x.flag_offline == 1) pendentesMemoria++;
        }
        if (pendentesMemoria != arrProdutosEnviarWeb.length()) {
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Produtos não foi possível validar os produtos adicionados.", 0, 0);
            return null;
        }
        return arrProdutosEnviarWeb.length() == 0 ? "" : arrProdutosEnviarWeb.toString();
    }

    /**
     * Aplica a resposta do servidor (produtos_inseridos): cada item recebe o codigo_venda_item e
     * deixa de ser pendente, no banco local e no carrinho, junto com os adicionais.
     */
    public static void atualizarStatusProdutosOffline(JSONObject json) {
        if (json == null || !json.has("produtos_inseridos")) return;
        SQLiteDatabase bd = null;
        try {
            bd = BD.AbreBanco();
            JSONArray inseridos = new JSONArray(json.getString("produtos_inseridos"));
            for (int i = 0; i < inseridos.length(); i++) {
                JSONObject jItem = new JSONObject(inseridos.getString(i));
                String protocolo = jItem.getString("protocolo_item");
                String codigoItem = jItem.getString("codigo_venda_item");
                bd.execSQL("UPDATE venda_item SET codigo_venda_item = ?, enviado_web = '1' WHERE protocolo_item = ?", new Object[]{codigoItem, protocolo});
                for (RelacaoProdutos x : arrRelacaoProdutos) {
                    if (x != null && protocolo.equals(x.protocolo_item) && x.codigoVendaItem <= 0) {
                        x.codigoVendaItem = Integer.parseInt(codigoItem);
                        x.flag_offline = 0;
                        x.enviadoWeb = 1;
                    }
                }
                if (jItem.has("protocolos_adicionais")) {
                    JSONArray adcs = new JSONArray(jItem.getString("protocolos_adicionais"));
                    for (int j = 0; j < adcs.length(); j++) {
                        JSONObject adc = new JSONObject(adcs.getString(j));
                        bd.execSQL("UPDATE venda_item_adicional SET codigo_venda_item_adicional = ?, enviado_web = '1' WHERE protocolo_item_adicional = ?",
                                new Object[]{adc.getString("codigo_venda_subitem"), adc.getString("protocolo")});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bd != null) BD.FechaBanco(bd);
        }
    }

    /** Pergunta e remove um item do carrinho (com login do gerente quando a loja exige). */
    private void acaoRemoverItem(final RelacaoProdutos item) {
        for (RelacaoFormaPagamento rfp : arrRelacaoFormaPagamento) {
            if (rfp.flagCancelado == 0 && rfp.codigoFormaPagamento != 4) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_permite_remover_item_na_venda_com_itens_finalizado, 0, 0);
                return;
            }
        }
        final EditText edtJustificativa = new EditText(this);
        edtJustificativa.setHint(TextosIdiomas.str_motivo);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_aviso)
                .setMessage(TextosIdiomas.msg_confirma_remover_linha + "\n" + item.descricaoProduto)
                .setNegativeButton(TextosIdiomas.str_nao, null)
                .setPositiveButton(TextosIdiomas.str_sim, (d, w) -> {
                    String justificativa = edtJustificativa.getText().toString().trim();
                    if (Constantes.flag_justificativa_remover_item == 1 && justificativa.isEmpty()) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_observacao, 0, 0);
                        return;
                    }
                    item.observacaoProduto = justificativa;
                    if (Constantes.flag_login_remover_item == 1) {
                        montarDialogConfirmaGerencia(ACAO_GERENCIA_REMOVER_ITEM, item);
                    } else {
                        removerItemVenda(item);
                    }
                });
        if (Constantes.flag_justificativa_remover_item == 1) builder.setView(edtJustificativa);
        builder.show();
    }

    /** Remove o item: no servidor (removerVendaItem) se já enviado, e do banco local e do carrinho. */
    private void removerItemVenda(final RelacaoProdutos item) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_deletando_item, 0, 0);
        new Thread(() -> {
            if (item.codigoVendaItem > 0) {
                List<Pair<String, String>> params = parametrosPadrao("removerVendaItem");
                params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
                params.add(new Pair<>("codigo_venda_item", Integer.toString(item.codigoVendaItem)));
                params.add(new Pair<>("protocolo_item", item.protocolo_item));
                params.add(new Pair<>("justificativa", item.observacaoProduto));
                if (enviarWSValido(params, 30000) == null) return;
            }
            SQLiteDatabase db = null;
            try {
                db = BD.AbreBanco();
                db.execSQL("UPDATE venda_item SET situacao = 0 WHERE protocolo_item = ?", new Object[]{item.protocolo_item});
                db.execSQL("UPDATE venda_item_adicional SET situacao = 0 WHERE protocolo_venda_item = ?", new Object[]{item.protocolo_item});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) BD.FechaBanco(db);
            }
            executarNaTelaEEsperar(() -> {
                arrRelacaoProdutos.remove(item);
                atualizarTelaVenda();
            });
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            // O desconto do item sai junto
            for (RelacaoFormaPagamento rfp : new ArrayList<>(arrRelacaoFormaPagamento)) {
                if (rfp.tipo_desconto_fp == 20 && rfp.flagCancelado == 0 && item.protocolo_item.equals(rfp.protocolo_item)) {
                    FachadaCaixa.removerDescontoNoItem(this, item);
                }
            }
            runOnUiThread(this::atualizarTelaVenda);
        }).start();
    }

    /** Opções de uma linha do carrinho: desconto no item, remover desconto, remover item. */
    private void opcoesItemCarrinho(final RelacaoProdutos item) {
        String[] opcoes = {"Desconto no item", "Remover desconto do item", "Remover item"};
        new AlertDialog.Builder(this)
                .setTitle(item.descricaoProduto)
                .setItems(opcoes, (d, which) -> {
                    if (which == 0) FachadaCaixa.aplicarDescontoNoItem(this, item);
                    else if (which == 1) FachadaCaixa.removerDescontoNoItem(this, item);
                    else acaoRemoverItem(item);
                })
                .setNegativeButton(TextosIdiomas.str_voltar, null)
                .show();
    }

    /** Linhas do carrinho (arrRelacaoProdutos). */
    private class ProdutosCarrinhoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrRelacaoProdutos.size();
        }

        @Override
        public Object getItem(int position) {
            return arrRelacaoProdutos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CaixaActivity.this).inflate(R.layout.caixa_item_produto_carrinho, parent, false);
            }
            final RelacaoProdutos item = arrRelacaoProdutos.get(position);
            TextView lblDescricao = convertView.findViewById(R.id.lblDescricaoItem);
            TextView lblQtd = convertView.findViewById(R.id.lblQtdItem);
            TextView lblValor = convertView.findViewById(R.id.lblValorItem);
            TextView lblAdicionais = convertView.findViewById(R.id.lblAdicionaisItem);
            StringBuilder adicionais = new StringBuilder();
            if (item.arrProdutosFilhos != null) {
                for (RelacaoProdutos filho : item.arrProdutosFilhos) {
                    adicionais.append(adicionais.length() == 0 ? "+ " : ", ").append(filho.descricaoProduto);
                }
            }
            lblDescricao.setText(item.descricaoProduto);
            lblQtd.setText(item.qtd % 1 == 0 ? Integer.toString((int) item.qtd) : String.format(Locale.US, "%.3f", item.qtd).replace(".", ","));
            lblValor.setText(FuncoesGlobal.doubleToReal(valorItem(item)));
            lblAdicionais.setText(adicionais.toString());
            lblAdicionais.setVisibility(adicionais.length() == 0 ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.btnRemoverItem).setOnClickListener(v -> acaoRemoverItem(item));
            convertView.setOnClickListener(v -> opcoesItemCarrinho(item));
            return convertView;
        }
    }

    private static double valorItem(RelacaoProdutos item) {
        double total = item.qtd * item.vlUnitario;
        if (item.arrProdutosFilhos != null) {
            for (RelacaoProdutos filho : item.arrProdutosFilhos) {
                total += filho.qtd * filho.vlUnitario;
            }
        }
        return total;
    }

    /** Total dos itens, descontos (forma 4, valores negativos), pagos e saldo a pagar. */
    private void atualizarTotais() {
        double total = 0;
        for (RelacaoProdutos item : arrRelacaoProdutos) {
            total += valorItem(item);
        }
        total += vlTotalFrete + vlTotalTarifa;
        double pago = 0, descontos = 0;
        for (RelacaoFormaPagamento rfp : arrRelacaoFormaPagamento) {
            if (rfp.flagCancelado != 0) continue;
            if (rfp.codigoFormaPagamento == 4) descontos += -rfp.valorPago;
            else pago += rfp.valorPago;
        }
        vlTotalVenda = (float) (Math.round(total * 100) / 100.0);
        vlSaldoAPagar = (float) (Math.round((total - descontos - pago) * 100) / 100.0);
    }

    /** Atualiza totais, carrinho, pagamentos e cabeçalho da venda (qualquer thread). */
    private void atualizarTelaVenda() {
        runOnUiThread(() -> {
            if (lblTotalVenda == null) return;
            atualizarTotais();
            double pago = vlTotalVenda - vlSaldoAPagar;
            lblTotalVenda.setText(FuncoesGlobal.doubleToReal(vlTotalVenda));
            lblTotalPago.setText(FuncoesGlobal.doubleToReal(pago));
            lblSaldoPagar.setText(FuncoesGlobal.doubleToReal(Math.max(vlSaldoAPagar, 0)));
            lblQtdItens.setText(Integer.toString(arrRelacaoProdutos.size()));
            String titulo = codigoVenda > 0 ? TextosIdiomas.str_venda_numero + " " + codigoVenda : "";
            if (codigoComanda > 0) titulo += " - " + TextosIdiomas.str_comanda + " " + codigoComanda;
            if (codigoMesa > 0) titulo += " - Mesa " + codigoMesa;
            lblCodigoVenda.setText(titulo);
            lblClienteVenda.setText(clienteVenda == null ? "" : (clienteVenda.nome + (clienteVenda.CPF == null || clienteVenda.CPF.isEmpty() ? "" : " - " + clienteVenda.CPF)));
            produtosCarrinhoAdapter.notifyDataSetChanged();
            recyclerPagamentosVenda.setAdapter(new PagamentoVendaAdapter(this, pagamentosAtivos()));
        });
    }

    private static ArrayList<RelacaoFormaPagamento> pagamentosAtivos() {
        ArrayList<RelacaoFormaPagamento> ativos = new ArrayList<>();
        for (RelacaoFormaPagamento rfp : arrRelacaoFormaPagamento) {
            if (rfp != null && rfp.flagCancelado == 0) ativos.add(rfp);
        }
        return ativos;
    }

    // **************************************************************************
    // Pagamentos
    // **************************************************************************

    /**
     * Botão "Pagamento": recusa venda sem itens; aplica o compre-e-ganhe (FachadaCaixa, que
     * termina em funcaoBtnAdicionarPagamento) ou abre direto a escolha de pagamento.
     */
    private void acaoBtnPagamento() {
        if (arrRelacaoProdutos.isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_produto, 0, 0);
            return;
        }
        pularValidacaoDialogCuponsCliente = false;
        statusInserindoPagPromoVolta = 0;
        if (Constantes.flag_usa_motor_promocao == 1 && Constantes.modelMotorPromoCompreGanhe != null) {
            FachadaCaixa.calcularPromoCompreGanhe(this, !FachadaCaixa.promoCompreGanheValida(this));
            return;
        }
        funcaoBtnAdicionarPagamento();
    }

    /**
     * Abre a escolha de pagamento para o saldo da venda (chamado também pelas promoções da
     * FachadaCaixa, de qualquer thread). Com saldo zerado, finaliza a venda.
     */
    public void funcaoBtnAdicionarPagamento() {
        runOnUiThread(() -> {
            if (arrRelacaoProdutos.isEmpty()) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_produto, 0, 0);
                return;
            }
            atualizarTotais();
            if (vlSaldoAPagar <= 0) {
                verificarFinalizarVenda();
                return;
            }
            if (!pularValidacaoDialogCuponsCliente && Constantes.flag_verificar_existe_cupom_fidelidade == 1 && clienteVenda != null
                    && clienteVenda.listCuponsCliente != null && !clienteVenda.listCuponsCliente.isEmpty() && !temDescontoAtivo(17)) {
                FachadaCaixa.dialogCuponsClientePromo(this);
                return;
            }
            montarDialogPagamento();
        });
    }

    private static boolean temDescontoAtivo(int tipo) {
        for (RelacaoFormaPagamento rfp : arrRelacaoFormaPagamento) {
            if (rfp.tipo_desconto_fp == tipo && rfp.flagCancelado == 0) return true;
        }
        return false;
    }

    private AlertDialog dialogPagamentoAberto;

    private void montarDialogPagamento() {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pagamento, null);
        TextView lblSaldo = view.findViewById(R.id.lblSaldoPagamento);
        final EditTextMoeda edtValor = view.findViewById(R.id.edtValorPagamento);
        final EditText edtParcelas = view.findViewById(R.id.edtParcelasPagamento);
        RecyclerView recycler = view.findViewById(R.id.recyclerPagamentosDialog);
        Button btnDinheiro = view.findViewById(R.id.btnPagDinheiro);
        Button btnCredito = view.findViewById(R.id.btnPagCredito);
        Button btnDebito = view.findViewById(R.id.btnPagDebito);
        Button btnPix = view.findViewById(R.id.btnPagPix);
        Button btnVoucher = view.findViewById(R.id.btnPagVoucher);
        Button btnDesconto = view.findViewById(R.id.btnPagDesconto);
        Button btnPos = view.findViewById(R.id.btnPagPosManual);
        Button btnFechar = view.findViewById(R.id.btnFecharPagamento);

        lblSaldo.setText(TextosIdiomas.str_salda_pagar + ": " + FuncoesGlobal.doubleToReal(vlSaldoAPagar));
        edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(vlSaldoAPagar));
        edtParcelas.setText("1");
        FuncoesGlobal.verificarTecladoVirtualEditTextMoeda(edtValor);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtParcelas);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new PagamentoVendaAdapter(this, pagamentosAtivos()));

        // Formas habilitadas no login; sem nenhuma configurada, todas aparecem
        boolean semConfig = Constantes.forma_pag_dinheiro == 0 && Constantes.forma_pag_cartao == 0 && Constantes.forma_pag_desconto == 0
                && Constantes.forma_pag_voucher == 0 && Constantes.forma_pag_cartao_manual == 0 && Constantes.bt_forma_pag_pos == 0;
        btnDinheiro.setVisibility(semConfig || Constantes.forma_pag_dinheiro == 1 ? View.VISIBLE : View.GONE);
        int cartao = semConfig || Constantes.forma_pag_cartao == 1 ? View.VISIBLE : View.GONE;
        btnCredito.setVisibility(cartao);
        btnDebito.setVisibility(cartao);
        btnPix.setVisibility(cartao);
        btnVoucher.setVisibility(semConfig || Constantes.forma_pag_voucher == 1 || Constantes.forma_pag_cartao == 1 ? View.VISIBLE : View.GONE);
        btnDesconto.setVisibility(semConfig || Constantes.forma_pag_desconto == 1 ? View.VISIBLE : View.GONE);
        btnPos.setVisibility(semConfig || Constantes.forma_pag_cartao_manual == 1 || Constantes.bt_forma_pag_pos == 1 ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialogPagamentoAberto = dialog;

        btnDinheiro.setOnClickListener(v -> {
            float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString());
            if (valor <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_valor_pagar, 0, 0);
                return;
            }
            dialog.dismiss();
            pagarDinheiro(valor);
        });
        View.OnClickListener cartaoListener = v -> {
            float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString());
            int parcelas = 1;
            try {
                parcelas = Math.max(1, Integer.parseInt(edtParcelas.getText().toString().trim()));
            } catch (Exception e) {
                parcelas = 1;
            }
            int tipo = v.getId() == R.id.btnPagCredito ? 0 : v.getId() == R.id.btnPagDebito ? 1 : v.getId() == R.id.btnPagVoucher ? 2 : 3;
            if (tipo != 0) parcelas = 1;
            if (!validarValorCartao(valor, parcelas)) return;
            dialog.dismiss();
            pagarCartao(tipo, valor, parcelas);
        };
        btnCredito.setOnClickListener(cartaoListener);
        btnDebito.setOnClickListener(cartaoListener);
        btnPix.setOnClickListener(cartaoListener);
        btnVoucher.setOnClickListener(cartaoListener);
        btnDesconto.setOnClickListener(v -> {
            dialog.dismiss();
            dialogDescontoVenda();
        });
        btnPos.setOnClickListener(v -> {
            float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString());
            if (!validarValorCartao(valor, 1)) return;
            dialog.dismiss();
            dialogPagamentoPosManual(valor);
        });
        btnFechar.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> dialogPagamentoAberto = null);
        dialog.show();
    }

    /** Valor do cartão entre 0 e o saldo, parcelas dentro da faixa configurada (ou liberadas). */
    private boolean validarValorCartao(float valor, int parcelas) {
        if (valor <= 0) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_valor_pagar, 0, 0);
            return false;
        }
        if (valor > vlSaldoAPagar + 0.001) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_valor_pagar_maior_que_saldo, 0, 0);
            return false;
        }
        if (parcelas > 1 && !liberarQualquerParcela && Constantes.arrayConfigParcelaCartaoPdv != null && !Constantes.arrayConfigParcelaCartaoPdv.isEmpty()) {
            int maxParcelas = 1;
            for (raj.model.ModelConfigParcelaCartao config : Constantes.arrayConfigParcelaCartaoPdv) {
                boolean naFaixa = valor >= config.valor_inicial_intervalo && (config.valor_final_intervalo <= 0 || valor <= config.valor_final_intervalo);
                if (naFaixa) maxParcelas = Math.max(maxParcelas, config.qtd_parcelas);
            }
            if (parcelas > maxParcelas) {
                FuncoesGlobal.showToast(TextosIdiomas.str_parcelas + " máx.: " + maxParcelas);
                FachadaCaixa.dialogConfigParcelasCartao(this);
                return false;
            }
        }
        return true;
    }

    /** Percentual de desconto da loja para a forma de pagamento (0 dinheiro, 1..4 cartão). */
    private static double percentualDescontoForma(int forma) {
        switch (forma) {
            case 0: return Constantes.desc_form_pag_dinheiro;
            case 1: return Constantes.desc_form_pag_credito;
            case 2: return Constantes.desc_form_pag_debito;
            case 3: return Constantes.desc_form_pag_cart_ref;
            case 4: return Constantes.desc_form_pag_pix;
            default: return 0;
        }
    }

    /**
     * Desconto da forma de pagamento sobre a parte do saldo paga: fica pendente em
     * valorDescontoPendenteSalvarBanco e é lançado depois do pagamento
     * (inserirDescontoPendenteFormaPagamento). Devolve o valor que resta cobrar.
     */
    private float aplicarDescontoForma(int forma, float valor, String descricao) {
        double perc = percentualDescontoForma(forma);
        if (perc <= 0) return valor;
        double desconto = Math.round(valor * perc) / 100.0;
        DescontoFormaPagHelper helper = new DescontoFormaPagHelper();
        helper.valorDesconto = desconto;
        helper.percDesconto = perc;
        helper.observacao = "Desconto " + descricao;
        valorDescontoPendenteSalvarBanco = helper;
        return (float) (valor - desconto);
    }

    private void pagarDinheiro(float valorRecebido) {
        float saldo = vlSaldoAPagar;
        float aplicado = Math.min(valorRecebido, saldo);
        float cobrar = aplicarDescontoForma(0, aplicado, TextosIdiomas.str_dinheiro);
        float desconto = aplicado - cobrar;
        RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
        rfp.codigoFormaPagamento = 0;
        rfp.descricaoFormaPagamento = TextosIdiomas.str_dinheiro;
        rfp.qtdParcelas = 1;
        rfp.valorPago = cobrar;
        rfp.valorRecebido = valorRecebido;
        rfp.valorTroco = (float) (Math.round(Math.max(0, valorRecebido - saldo + desconto) * 100) / 100.0);
        rfp.flagCancelado = 0;
        preencherDadosFiscais(rfp);
        inserirVendaFormaPagamentoWeb(rfp);
    }

    private static void preencherDadosFiscais(RelacaoFormaPagamento rfp) {
        Date agora = new Date();
        rfp.data_fiscal = new SimpleDateFormat("yyyyMMdd", Locale.US).format(agora);
        rfp.horario = new SimpleDateFormat("HHmmss", Locale.US).format(agora);
        rfp.DATA_HORA_TRANSACAO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(agora);
        rfp.operador = Constantes.getLoginUsuario();
        rfp.codigoVenda = codigoVenda;
        rfp.codigoLoja = Constantes.codigo_loja;
    }

    /** Desconto na venda (valor ou %), com liberação do gerente acima do limite do usuário. */
    private void dialogDescontoVenda() {
        atualizarTotais();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_desconto, null);
        ImageView btnFecharDialog = dialogView.findViewById(R.id.btnFecharDialog);
        LinearLayout btnDesconto = dialogView.findViewById(R.id.btnDesconto);
        TextView lblValorSemDesconto = dialogView.findViewById(R.id.lblValorSemDesconto);
        TextView lblValorComDesconto = dialogView.findViewById(R.id.lblValorComDesconto);
        final EditTextMoeda edtPerc = dialogView.findViewById(R.id.edt_perc);
        final EditTextMoeda edtValor = dialogView.findViewById(R.id.edt_valor);
        final EditText edtObservacao = dialogView.findViewById(R.id.edtObservacao);
        TextView txtHeader = dialogView.findViewById(R.id.txtHeader);
        txtHeader.setText(TextosIdiomas.str_desconto);
        final float base = vlSaldoAPagar;
        lblValorSemDesconto.setText(FuncoesGlobal.doubleToReal(base));
        lblValorComDesconto.setText(FuncoesGlobal.doubleToReal(base));
        vlDescontoAplicado = 0;

        twValor = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString());
                vlDescontoAplicado = valor;
                lblValorComDesconto.setText(FuncoesGlobal.doubleToReal(base - valor));
                edtPerc.removeTextChangedListener(twPerc);
                edtPerc.setText(FuncoesGlobal.doubleToFormatBrazil(base > 0 ? valor * 100 / base : 0));
                edtPerc.addTextChangedListener(twPerc);
            }
        };
        twPerc = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                float perc = (float) FuncoesGlobal.realToDouble(edtPerc.getText().toString());
                float valor = base * perc / 100;
                vlDescontoAplicado = valor;
                lblValorComDesconto.setText(FuncoesGlobal.doubleToReal(base - valor));
                edtValor.removeTextChangedListener(twValor);
                edtValor.setText(FuncoesGlobal.doubleToFormatBrazil(valor));
                edtValor.addTextChangedListener(twValor);
            }
        };
        edtPerc.addTextChangedListener(twPerc);
        edtValor.addTextChangedListener(twValor);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnFecharDialog.setOnClickListener(v -> dialog.dismiss());
        btnDesconto.setOnClickListener(v -> {
            float valor = (float) (Math.round(vlDescontoAplicado * 100) / 100.0);
            if (valor <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_desconto_zero, 0, 0);
                return;
            }
            if (valor > base) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_desconto_maior_permitido, 0, 0);
                return;
            }
            float perc = base > 0 ? valor * 100 / base : 0;
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
            rfp.codigoFormaPagamento = 4;
            rfp.descricaoFormaPagamento = TextosIdiomas.str_desconto;
            rfp.qtdParcelas = 1;
            rfp.valorPago = rfp.valorRecebido = -valor;
            rfp.percDesconto = perc;
            rfp.observacao = edtObservacao.getText().toString();
            preencherDadosFiscais(rfp);
            dialog.dismiss();
            if (Math.round(perc * 100) / 100.0 > Constantes.percentual_desconto) {
                // Acima do limite do usuário (percentual em 2 casas, como digitado): precisa do login do gerente
                montarDialogConfirmaGerencia(ACAO_GERENCIA_DESCONTO_VENDA, rfp);
            } else {
                inserirVendaFormaPagamentoWeb(rfp);
            }
        });
        dialog.show();
    }

    /** Pagamento feito numa maquineta avulsa (POS): só registra os dados informados. */
    private void dialogPagamentoPosManual(final float valor) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pos_manual, null);
        final EditText edtNumeroTransacao = view.findViewById(R.id.edtNumeroTransacaoPos);
        final EditText edtBandeira = view.findViewById(R.id.edtBandeiraPos);
        final EditText edtParcelas = view.findViewById(R.id.edtParcelasPos);
        final Spinner spinnerTipo = view.findViewById(R.id.spinnerTipoPos);
        spinnerTipo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{TextosIdiomas.str_credito, TextosIdiomas.str_debito, "PIX", "Voucher"}));
        edtParcelas.setText("1");
        new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_maquineta + " - " + FuncoesGlobal.doubleToReal(valor))
                .setView(view)
                .setNegativeButton(TextosIdiomas.str_cancelar, null)
                .setPositiveButton(TextosIdiomas.str_ok, (d, w) -> {
                    if (Constantes.obrigatorio_pos_num_transacao == 1 && edtNumeroTransacao.getText().toString().trim().isEmpty()) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_numero_transacao_obrigatorio, 0, 0);
                        return;
                    }
                    if (Constantes.obrigatorio_pos_bandeira == 1 && edtBandeira.getText().toString().trim().isEmpty()) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_bandeira_obrigatorio, 0, 0);
                        return;
                    }
                    RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
                    rfp.codigoFormaPagamento = 2;
                    rfp.descricaoFormaPagamento = "POS " + spinnerTipo.getSelectedItem();
                    try {
                        rfp.qtdParcelas = Math.max(1, Integer.parseInt(edtParcelas.getText().toString().trim()));
                    } catch (Exception e) {
                        rfp.qtdParcelas = 1;
                    }
                    rfp.valorPago = rfp.valorRecebido = valor;
                    rfp.numeroTransacaoPOS = edtNumeroTransacao.getText().toString().trim();
                    rfp.sNomeCartao = edtBandeira.getText().toString().trim();
                    rfp.tipo_cartao_pos = spinnerTipo.getSelectedItemPosition() + 1;
                    rfp.flag_pix = spinnerTipo.getSelectedItemPosition() == 2 ? 1 : 0;
                    preencherDadosFiscais(rfp);
                    inserirVendaFormaPagamentoWeb(rfp);
                })
                .show();
    }

    /** Tipo do cartão como os Transacao* esperam: crédito 11/12, débito 2, voucher 3, pix 4. */
    public static int tipoCartaoMaquineta(int tipo, int parcelas) {
        switch (tipo) {
            case 0: return parcelas > 1 ? 12 : 11;
            case 1: return 2;
            case 2: return 3;
            default: return 4;
        }
    }

    public static String descricaoTipoCartao(int tipo) {
        switch (tipo) {
            case 0: return "Credito";
            case 1: return "Debito";
            case 2: return "Voucher";
            default: return "PIX";
        }
    }

    // Pagamento de cartão em andamento (para os retornos por onActivityResult)
    private int tipoCartaoEmAndamento = 0;
    private int parcelasEmAndamento = 1;
    private float valorCartaoEmAndamento = 0;

    /** Aplica o desconto da forma e leva o valor à maquineta escolhida nas configurações. */
    private void pagarCartao(int tipo, float valor, int parcelas) {
        flag_pagamento_fiado_maquinetas = false; // é da venda, não das contas de um fiado recusado ou com o diálogo fechado
        float cobrar = aplicarDescontoForma(tipo == 0 ? 1 : tipo == 1 ? 2 : tipo == 2 ? 3 : 4, valor, descricaoTipoCartao(tipo));
        iniciarPagamentoCartao(tipo, cobrar, parcelas);
    }

    /**
     * Cobra o valor na maquineta de Constantes.flagCartao (tipo 0 crédito, 1 débito, 2 voucher,
     * 3 pix). Cada integração grava o pagamento pelo seu Transacao* e volta em
     * atualizarDadosTabelaRelacaoFormaPagamento.
     */
    public void iniciarPagamentoCartao(int tipo, float valor, int parcelas) {
        tipoCartaoEmAndamento = tipo;
        parcelasEmAndamento = parcelas;
        valorCartaoEmAndamento = valor;
        vlAPagarCartaoCredito = valor;
        long centavos = Math.round(valor * 100.0);
        String operadora = Constantes.flagCartao == null ? "" : Constantes.flagCartao.toLowerCase(Locale.ROOT);
        try {
            switch (operadora) {
                case "stone": {
                    Intent intent = new Intent(this, StonePaymentActivity.class);
                    intent.putExtra("vlSaldoAPagar", valor);
                    startActivityForResult(intent, REQ_PAGAMENTO_STONE);
                    break;
                }
                case "pagseguro": {
                    Intent intent = new Intent(this, TransacaoPagSeguro.class);
                    Bundle b = new Bundle();
                    b.putInt("acao", 1);
                    b.putInt("tipo_cartao", tipo);
                    b.putInt("qtd_parcelas", parcelas);
                    b.putFloat("valor_pagamento", valor);
                    b.putString("str_valor_pagamento", FuncoesGlobal.doubleToFormatBrazil(valor));
                    b.putInt("aux_codigo_venda", codigoVenda);
                    b.putInt("flag_pagamento_fiado", flag_pagamento_fiado_maquinetas ? 1 : 0);
                    if (codigo_venda_forma_pagamento_pendente_global > 0) {
                        b.putInt("codigo_venda_forma_pagamento_pendente", codigo_venda_forma_pagamento_pendente_global);
                        b.putInt("codigo_loja", Constantes.codigo_loja);
                        b.putInt("vendaCodigo", parseIntSeguro(codigoVendaDinamicoGlobal, codigoVenda));
                        b.putInt("codigoUsuario", Constantes.getCodUsuario());
                    }
                    intent.putExtras(b);
                    startActivityForResult(intent, REQ_PAGAMENTO_PAGSEGURO);
                    break;
                }
                case "getnet": {
                    String callerId = UUID.randomUUID().toString();
                    Bundle b = new Bundle();
                    b.putString("amount", String.format(Locale.US, "%012d", centavos));
                    b.putString("paymentType", tipo == 0 ? "credit" : tipo == 1 ? "debit" : tipo == 2 ? "voucher" : "pix");
                    b.putString("callerId", callerId);
                    b.putString("installments", Integer.toString(parcelas));
                    b.putString("creditType", parcelas > 1 ? "creditMerchant" : "creditNoInstallment");
                    b.putString("orderId", Integer.toString(codigoVenda));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("getnet://pagamento/v1/payment"));
                    intent.putExtras(b);
                    FachadaCaixa.salvarUltimaSolicitacaoPagamentoGetnet(parcelas, tipo, codigoVenda, callerId, codigo_venda_forma_pagamento_pendente_global, 0);
                    startActivityForResult(intent, REQ_PAGAMENTO_GETNET);
                    break;
                }
                case "cielo": {
                    JSONObject pedido = new JSONObject();
                    pedido.put("reference", Integer.toString(codigoVenda));
                    pedido.put("value", centavos);
                    pedido.put("installments", tipo == 0 ? parcelas : 0);
                    pedido.put("paymentCode", tipo == 0 ? (parcelas > 1 ? "CREDITO_PARCELADO_LOJA" : "CREDITO_AVISTA") : tipo == 1 ? "DEBITO_AVISTA" : tipo == 2 ? "VOUCHER_ALIMENTACAO" : "PIX");
                    JSONArray itens = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put("name", TextosIdiomas.str_venda_numero + " " + codigoVenda);
                    item.put("quantity", 1);
                    item.put("sku", Integer.toString(codigoVenda));
                    item.put("unitOfMeasure", "unidade");
                    item.put("unitPrice", centavos);
                    itens.put(item);
                    pedido.put("items", itens);
                    String base64 = Base64.encodeToString(pedido.toString().getBytes("UTF-8"), Base64.NO_WRAP);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lio://payment?request=" + base64 + "&urlCallback=order://response"));
                    startActivityForResult(intent, REQ_PAGAMENTO_CIELO);
                    break;
                }
                case "rede":
                    RedeTerminalHelper.pagamentoCartao(this, centavos, tipo, tipo == 3 ? 1 : 0);
                    break;
                case "mercadopago":
                    MercadoPagoTerminalHelper.pagamentoCartao(this, valor, tipo, 1);
                    break;
                case "justa":
                    JustaTerminalHelper.pagamentoCartao(this, centavos, tipo, parcelas);
                    break;
                case "paygo":
                    new TransacaoPayGo(Operacoes.VENDA, Long.toString(centavos), this);
                    break;
                default: // "sitef" e "caixa": m-SiTef do terminal
                    iniciarPagamentoSitef(tipo, centavos, parcelas);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_tef_nao_ativado_loja + " (" + operadora + ")", 0, 0);
        }
    }

    private static final int REQ_PAGAMENTO_SITEF = 37;
    public static final int REQ_ESTORNO_CARTAO_REDE = 38;

    /** Pagamento pelo aplicativo m-SiTef do terminal (SiTef e maquineta Caixa). */
    private void iniciarPagamentoSitef(int tipo, long centavos, int parcelas) {
        startActivityForResult(intentMSitef(tipo, centavos, parcelas, codigoVenda), REQ_PAGAMENTO_SITEF);
    }

    /** O pedido ao m-SiTef (tipo 0 crédito, 1 débito, 3 pix; o cupom é o código da venda, ou do pagamento pendente no modo TEF rápido). */
    public static Intent intentMSitef(int tipo, long centavos, int parcelas, int cupom) {
        Date agora = new Date();
        Intent intent = new Intent("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF");
        intent.putExtra("empresaSitef", Constantes.empresaSitef);
        intent.putExtra("enderecoSitef", Constantes.enderecoSitef);
        intent.putExtra("operador", Constantes.getLoginUsuario());
        intent.putExtra("data", new SimpleDateFormat("yyyyMMdd", Locale.US).format(agora));
        intent.putExtra("hora", new SimpleDateFormat("HHmmss", Locale.US).format(agora));
        intent.putExtra("numeroCupom", Integer.toString(cupom));
        intent.putExtra("valor", Long.toString(centavos));
        intent.putExtra("modalidade", tipo == 0 ? "3" : tipo == 1 ? "2" : tipo == 3 ? "122" : "0");
        intent.putExtra("numParcelas", Integer.toString(parcelas));
        intent.putExtra("CNPJ_CPF", Constantes.cnpjCpfEstabelecimentoSitef);
        intent.putExtra("cnpj_automacao", Constantes.cnpjCpfEmpresaSitef);
        intent.putExtra("comExterna", Constantes.comExternaSitef);
        intent.putExtra("otp", Constantes.otpGsurfSitef);
        intent.putExtra("tokenRegistroTls", Constantes.tokenRegistroTls);
        return intent;
    }

    public static int parseIntSeguro(String valor, int padrao) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return padrao;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Constantes.setCtxAtual(this);
        try {
            switch (requestCode) {
                case REQ_CODIGO_BARRAS:
                    if (resultCode == RESULT_OK && data != null) {
                        verificarCodigoBarrasProduto(data.getStringExtra("qrCode"), data.getIntExtra("qtdProdutoCodigoBarras", 1));
                    }
                    break;
                case REQ_QRCODE_COMANDA:
                    if (resultCode == RESULT_OK && data != null) {
                        verificarQrCodeComanda(data.getStringExtra("qrCode"), 0);
                    }
                    break;
                case REQ_FOTO_SANGRIA:
                    if (resultCode == RESULT_OK && data != null) {
                        caminhoFotoSangria = data.getStringExtra("data_string");
                        if (imgFotoSangriaAberta != null && caminhoFotoSangria != null) {
                            imgFotoSangriaAberta.setImageBitmap(BitmapFactory.decodeFile(caminhoFotoSangria));
                        }
                    }
                    break;
                case REQ_PAGAMENTO_STONE:
                    resultadoPagamentoStone(resultCode, data);
                    break;
                case REQ_PAGAMENTO_PAGSEGURO:
                    atualizarDadosTabelaRelacaoFormaPagamento();
                    inserirDescontoPendenteFormaPagamento();
                    break;
                case REQ_PAGAMENTO_GETNET:
                case REQ_STATUS_GETNET:
                    resultadoPagamentoGetnet(data);
                    break;
                case REQ_PAGAMENTO_CIELO:
                    if (data != null && data.getData() != null) resultadoPagamentoCielo(data);
                    break;
                case REQ_PAGAMENTO_REDE:
                    if (resultCode == RESULT_OK && data != null) {
                        RedeTerminalHelper.enviarPagamentoSucessoRetaguarda(this, data);
                    } else {
                        valorDescontoPendenteSalvarBanco = null;
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, data != null && data.hasExtra("mensagem") ? data.getStringExtra("mensagem") : TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
                    }
                    atualizarDadosTabelaRelacaoFormaPagamento();
                    break;
                case REQ_ESTORNO_REDE:
                    if (resultCode == RESULT_OK && data != null) RedeTerminalHelper.enviarEstornoFormaPagSucessoRetaguarda(this, data);
                    atualizarDadosTabelaRelacaoFormaPagamento();
                    break;
                case REQ_PAGAMENTO_SITEF:
                    resultadoPagamentoSitef(resultCode, data);
                    break;
                case REQ_ESTORNO_CARTAO_REDE:
                    if (resultCode == RESULT_OK && data != null) RedeTerminalHelper.enviarEstornoSucessoRetaguarda(this, data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Retorno do app de pagamento Stone (13 aprovado, 14 recusado). */
    private void resultadoPagamentoStone(int resultCode, Intent data) {
        if (resultCode != RequestCode.PAGAMENTO_CARTAO_STONE || data == null) {
            valorDescontoPendenteSalvarBanco = null;
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
            return;
        }
        final PaymentResponse response = new PaymentDeeplink(this).receiveDeeplinkResponse(data);
        if (response == null) {
            valorDescontoPendenteSalvarBanco = null;
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
            return;
        }
        String tipoTexto = response.getType() == null ? "" : response.getType();
        int tipo = tipoTexto.equals("DÉBITO") ? 1 : tipoTexto.equals("VOUCHER") ? 2 : tipoTexto.equals("PIX") ? 3 : 0;
        String parcelas = response.getInstallmentCount() == null || response.getInstallmentCount() == 0 ? "1" : String.valueOf(response.getInstallmentCount());
        String dataHora = response.getAuthorizationDateTime() == null ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date())
                : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(response.getAuthorizationDateTime());
        float valor = (float) (response.getAmount() * 0.01);
        if (pagamentoFiadoMaquineta(() -> TransacaoStone.guardarDadosPagamentoFiado(mClienteConexao, parcelas, descricaoTipoCartao(tipo), valor, dataHora, "", nulo(response.getAtk()),
                String.valueOf(valor), nulo(response.getBrand()), descricaoTipoCartao(tipo), tipoCartaoMaquineta(tipo, Integer.parseInt(parcelas)),
                nulo(response.getAtk()), "", nulo(response.getAuthorizationCode()), "", "", "", "", nulo(response.getCardholderName()), "", "", "", "", "",
                tipo == 3 ? 1 : 0, codigoVenda))) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
        new Thread(() -> {
            if (codigo_venda_forma_pagamento_pendente_global > 0) {
                int pendente = codigo_venda_forma_pagamento_pendente_global;
                codigo_venda_forma_pagamento_pendente_global = 0;
                TransacaoStone.salvarVendaFormaPagamentoMaquinetaDinamica(mClienteConexao, parcelas, descricaoTipoCartao(tipo), valor, dataHora, "", nulo(response.getAtk()),
                        String.valueOf(vlSaldoAPagar), nulo(response.getBrand()), descricaoTipoCartao(tipo), tipoCartaoMaquineta(tipo, Integer.parseInt(parcelas)),
                        nulo(response.getAtk()), "", nulo(response.getAuthorizationCode()), "", "", "", "", nulo(response.getCardholderName()), "", "", "", "", "",
                        tipo == 3 ? 1 : 0, parseIntSeguro(codigoVendaDinamicoGlobal, codigoVenda), nulo(response.getPan()), pendente);
                codigoVendaDinamicoGlobal = "";
            } else {
                TransacaoStone.salvarVendaFormaPagamento(mClienteConexao, parcelas, descricaoTipoCartao(tipo), valor, dataHora, "", nulo(response.getAtk()),
                        String.valueOf(vlSaldoAPagar), nulo(response.getBrand()), descricaoTipoCartao(tipo), tipoCartaoMaquineta(tipo, Integer.parseInt(parcelas)),
                        nulo(response.getAtk()), "", nulo(response.getAuthorizationCode()), "", "", "", "", nulo(response.getCardholderName()), "", "", "", "", "",
                        tipo == 3 ? 1 : 0, codigoVenda, nulo(response.getPan()));
            }
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            atualizarDadosTabelaRelacaoFormaPagamento();
            inserirDescontoPendenteFormaPagamento();
        }).start();
    }

    private static String nulo(String s) {
        return s == null ? "" : s;
    }

    /** Roda a ação na thread da tela e espera ela terminar (chamado de thread de fundo). */
    private void executarNaTelaEEsperar(Runnable acao) {
        final CountDownLatch feito = new CountDownLatch(1);
        runOnUiThread(() -> {
            try {
                acao.run();
            } finally {
                feito.countDown();
            }
        });
        try {
            feito.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Cartão passado para pagar fiado (flag_pagamento_fiado_maquinetas): guardarDados é o
     * guardarDadosPagamentoFiado do Transacao* da maquineta, que deixa o pagamento em
     * rfpFiadoMaquinetas; ele segue para pagarFiado com as contas guardadas em PASS_*, como no
     * JustaPaymentResponseCallback. Os retornos da Rede e do Mercado Pago (nos seus helpers) também
     * passam por aqui.
     */
    public boolean pagamentoFiadoMaquineta(Runnable guardarDados) {
        if (!flag_pagamento_fiado_maquinetas) return false;
        flag_pagamento_fiado_maquinetas = false;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            guardarDados.run();
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            if (rfpFiadoMaquinetas != null) pagarFiado(PASS_codsContas, PASS_fCodFormaPagamento, PASS_dialog1, PASS_alertDialogConsultaFiado, "", "", 0, 0, 0, rfpFiadoMaquinetas);
        }).start();
        return true;
    }

    /** Cielo e SiTef não têm guardarDadosPagamentoFiado no seu Transacao*: o pagamento do fiado é montado aqui. */
    private static void guardarDadosPagamentoFiadoSemTransacao(int tipo, float valor, String parcelas, String nsu, String bandeira, String autorizacao, String provedor) {
        final RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
        rfp.codigoFormaPagamento = 1;
        rfp.descricaoFormaPagamento = descricaoTipoCartao(tipo);
        rfp.qtdParcelas = parseIntSeguro(parcelas, 1);
        rfp.valorPago = rfp.valorRecebido = valor;
        rfp.NSU_SITEF = rfp.NSU_HOST_AUTORIZADOR = nulo(nsu);
        rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = nulo(autorizacao);
        rfp.sNomeCartao = nulo(bandeira);
        rfp.sNomeProvedor = provedor;
        rfp.flag_pix = tipo == 3 ? 1 : 0;
        rfp.flag_fiado = 1;
        preencherDadosFiscais(rfp);
        rfpFiadoMaquinetas = rfp;
    }

    /**
     * Retorno do app de pagamento GetNet (deep link getnet://pagamento): os dados vão para o
     * runnable do resultado, que grava o pagamento numa thread.
     */
    public void resultadoPagamentoGetnet(Intent data) {
        if (data == null || data.getExtras() == null) {
            valorDescontoPendenteSalvarBanco = null;
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
            return;
        }
        Bundle extras = data.getExtras();
        String resultado = extras.getString("result", "");
        if (!"0".equals(resultado)) {
            valorDescontoPendenteSalvarBanco = null;
            String msg = extras.getString("resultDetails", extras.getString("message", TextosIdiomas.msg_operacao_nao_realizada));
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, msg, 0, 0);
            return;
        }
        String tipoTexto = extras.getString("type", "");
        int tipo = tipoTexto.toLowerCase(Locale.ROOT).startsWith("deb") ? 1 : tipoTexto.toLowerCase(Locale.ROOT).startsWith("vou") ? 2
                : tipoTexto.toLowerCase(Locale.ROOT).startsWith("pix") ? 3 : tipoTexto.isEmpty() ? tipoCartaoEmAndamento : 0;
        String parcelas = extras.getString("installments", "1");
        if (parcelas == null || parcelas.trim().isEmpty() || parcelas.equals("0")) parcelas = "1";
        long centavos = parseIntSeguro(extras.getString("amount", "0"), Math.round(valorCartaoEmAndamento * 100));
        String gmt = extras.getString("gmtDateTime", "");
        String dataTrans = gmt.length() >= 8 ? FuncoesGlobal.gmtDateGetnetFormat(gmt) : new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        String horaTrans = gmt.length() >= 14 ? FuncoesGlobal.gmtTimeGetnetFormat(gmt) : new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        final String parcelasFiado = parcelas;
        if (pagamentoFiadoMaquineta(() -> TransacaoGetNet.guardarDadosPagamentoFiado(mClienteConexao, parcelasFiado, descricaoTipoCartao(tipo), centavos / 100f, dataTrans, horaTrans,
                extras.getString("nsu", ""), String.valueOf(centavos / 100f), extras.getString("brand", ""), descricaoTipoCartao(tipo), tipoCartaoMaquineta(tipo, parseIntSeguro(parcelasFiado, 1)),
                "", extras.getString("authorizationCode", ""), extras.getString("nsu", ""), "", "", "", "", extras.getString("cardholderName", ""), extras.getString("cardholderName", ""),
                "", "", "", "", tipo == 3 ? 1 : 0, codigoVenda))) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
        new Thread(new CaixaActivityResultadoPagamentoGetnetRunnable(this, descricaoTipoCartao(tipo), centavos / 100f, parcelas, dataTrans, horaTrans,
                extras.getString("nsu", ""), extras.getString("brand", ""), extras.getString("authorizationCode", ""),
                extras.getString("cardholderName", ""), tipoCartaoMaquineta(tipo, parseIntSeguro(parcelas, 1)), extras.getString("cvNumber", ""), tipo == 3 ? 1 : 0)).start();
    }

    /**
     * Grava o pagamento GetNet aprovado (thread de fundo): descrição, valor, parcelas, data, hora,
     * NSU, bandeira, autorização, portador, tipo, CV e pix.
     */
    public void _lambda$resultadoPagamentoGetnet$79$raj_view_CaixaActivity(String descricao, float valor, String parcelas, String data, String hora, String nsu,
                                                                         String bandeira, String autorizacao, String portador, int tipo, String cvNumber, int flagPix) {
        if (codigo_venda_forma_pagamento_pendente_global > 0) {
            int pendente = codigo_venda_forma_pagamento_pendente_global;
            codigo_venda_forma_pagamento_pendente_global = 0;
            TransacaoGetNet.salvarVendaFormaPagamentoMaquinetaDinamica(mClienteConexao, parcelas, descricao, valor, data, hora, nsu, String.valueOf(valor), bandeira,
                    descricao, tipo, "", autorizacao, nsu, "", "", "", "", portador, portador, "", "", "", "", flagPix,
                    parseIntSeguro(codigoVendaDinamicoGlobal, codigoVenda), cvNumber, pendente);
            codigoVendaDinamicoGlobal = "";
        } else {
            TransacaoGetNet.salvarVendaFormaPagamento(mClienteConexao, parcelas, descricao, valor, data, hora, nsu, String.valueOf(valor), bandeira,
                    descricao, tipo, "", autorizacao, nsu, "", "", "", "", portador, portador, "", "", "", "", flagPix, codigoVenda, cvNumber);
        }
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
        atualizarDadosTabelaRelacaoFormaPagamento();
        inserirDescontoPendenteFormaPagamento();
    }

    /**
     * Retorno da Cielo LIO (deep link order://response?response=base64): o pagamento aprovado vai
     * para o runnable onPayment, gravado numa thread.
     */
    private void resultadoPagamentoCielo(Intent data) {
        try {
            String base64 = data.getData().getQueryParameter("response");
            JSONObject pedido = new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8"));
            JSONArray pagamentos = pedido.optJSONArray("payments");
            if (pagamentos == null || pagamentos.length() == 0) {
                valorDescontoPendenteSalvarBanco = null;
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
                return;
            }
            JSONObject pag = pagamentos.getJSONObject(pagamentos.length() - 1);
            JSONObject campos = pag.optJSONObject("paymentFields");
            if (campos == null) campos = new JSONObject();
            String produto = campos.optString("primaryProductName", "");
            int tipo = produto.toUpperCase(Locale.ROOT).contains("DEBITO") ? 1 : produto.toUpperCase(Locale.ROOT).contains("VOUCHER") ? 2
                    : produto.toUpperCase(Locale.ROOT).contains("PIX") ? 3 : 0;
            String parcelas = campos.optString("numberOfQuotas", "1");
            if (parcelas.isEmpty() || parcelas.equals("0")) parcelas = "1";
            Date agora = new Date();
            float valor = pag.optLong("amount", Math.round(valorCartaoEmAndamento * 100)) / 100f;
            String nsu = pag.optString("cieloCode", campos.optString("nsu", ""));
            final String parcelasFiado = parcelas;
            if (pagamentoFiadoMaquineta(() -> guardarDadosPagamentoFiadoSemTransacao(tipo, valor, parcelasFiado, nsu, pag.optString("brand", ""), pag.optString("authCode", ""), "CIELO"))) return;
            new Thread(new CaixaActivityOnPaymentRunnable(this, parcelas, descricaoTipoCartao(tipo), valor,
                    new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(agora), new SimpleDateFormat("HH:mm:ss", Locale.US).format(agora), nsu,
                    String.valueOf(valor), pag.optString("brand", campos.optString("cardLabelApplication", "")), tipoCartaoMaquineta(tipo, parseIntSeguro(parcelas, 1)),
                    pag.optString("terminal", ""), pag.optString("authCode", ""), pag.optString("id", ""), campos.optString("clientName", ""),
                    campos.optString("cardCaptureType", ""), pedido.optString("id", ""), pag.optString("authCode", ""))).start();
        } catch (Exception e) {
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada, 0, 0);
        }
    }

    /**
     * Grava o pagamento Cielo aprovado (chamado pelo CaixaActivityOnPaymentRunnable, em thread):
     * parcelas, descrição, valor, data, hora, NSU, valor total, bandeira, tipo, terminal,
     * autorização, id do pagamento, portador, CV, id do pedido e código de autorização.
     */
    public void onPaymentCielo(String parcelas, String descricao, float valor, String data, String hora, String nsu, String valorTotal, String bandeira,
                               int tipo, String terminal, String autorizacao, String idPagamento, String portador, String cvNumber, String orderId, String authCode) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
        TransacaoCielo.salvarVendaFormaPagamento(mClienteConexao, parcelas, descricao, valor, data, hora, nsu, valorTotal, bandeira, descricao, tipo, terminal,
                autorizacao, idPagamento, "", "", "", "", portador, portador, "", "", "", "", tipo == 4 ? 1 : 0, codigoVenda, cvNumber, orderId, authCode);
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
        atualizarDadosTabelaRelacaoFormaPagamento();
        inserirDescontoPendenteFormaPagamento();
    }

    /** Retorno do m-SiTef (CODRESP 0 = aprovado): maquineta Caixa pelo TransacaoCaixa, SiTef direto. */
    private void resultadoPagamentoSitef(int resultCode, Intent data) {
        String codResp = data == null ? "-1" : nulo(data.getStringExtra("CODRESP"));
        boolean caixa = "caixa".equalsIgnoreCase(Constantes.flagCartao);
        if (resultCode != RESULT_OK || !"0".equals(codResp)) {
            valorDescontoPendenteSalvarBanco = null;
            if (caixa) ExibirMsgRetornoPagCaixa.exbibirMsg(codResp.isEmpty() ? "-1" : codResp);
            else FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_operacao_nao_realizada + " (" + codResp + ")", 0, 0);
            return;
        }
        final String parcelas = data.getStringExtra("NUM_PARC") == null || data.getStringExtra("NUM_PARC").isEmpty() ? "1" : data.getStringExtra("NUM_PARC");
        final String nsu = nulo(data.getStringExtra("NSU_SITEF"));
        final String nsuHost = nulo(data.getStringExtra("NSU_HOST"));
        final String bandeira = nulo(data.getStringExtra("BANDEIRA"));
        final String autorizacao = nulo(data.getStringExtra("COD_AUTORIZACAO"));
        final int tipo = tipoCartaoEmAndamento;
        final float valor = valorCartaoEmAndamento;
        if (pagamentoFiadoMaquineta(() -> {
            int tipoMaquineta = tipo == 0 ? 1 : tipo == 1 ? 2 : tipo == 2 ? 3 : 4;
            Date agora = new Date();
            if (caixa) raj.caixa.TransacaoCaixa.guardarDadosPagamentoFiado(mClienteConexao, parcelas, descricaoTipoCartao(tipo), valor, new SimpleDateFormat("yyyyMMdd", Locale.US).format(agora),
                    new SimpleDateFormat("HHmmss", Locale.US).format(agora), nsu, String.valueOf(valor), bandeira, descricaoTipoCartao(tipo), tipoMaquineta, "", autorizacao, nsuHost,
                    "", "", "", "", "", "", "", "", "", "", tipo == 3 ? 1 : 0, codigoVenda);
            else guardarDadosPagamentoFiadoSemTransacao(tipo, valor, parcelas, nsu, bandeira, autorizacao, "SITEF");
        })) return;
        if (caixa) {
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
            new Thread(() -> {
                Date agora = new Date();
                salvarPagamentoCaixa(parcelas, tipo, valor, new SimpleDateFormat("yyyyMMdd", Locale.US).format(agora), new SimpleDateFormat("HHmmss", Locale.US).format(agora),
                        nsu, bandeira, autorizacao, nsuHost);
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                atualizarDadosTabelaRelacaoFormaPagamento();
                inserirDescontoPendenteFormaPagamento();
            }).start();
        } else {
            RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
            rfp.codigoFormaPagamento = 1;
            rfp.descricaoFormaPagamento = descricaoTipoCartao(tipo);
            rfp.qtdParcelas = parseIntSeguro(parcelas, 1);
            rfp.valorPago = rfp.valorRecebido = valor;
            rfp.NSU_SITEF = rfp.NSU_SITEF_ORIGINAL = nsu;
            rfp.NSU_HOST_AUTORIZADOR = nsuHost;
            rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO = autorizacao;
            rfp.sNomeCartao = bandeira;
            rfp.sNomeProvedor = "SITEF";
            rfp.COMPROVANTE_CLIENTE = nulo(data.getStringExtra("VIA_CLIENTE"));
            rfp.COMPROVANTE_ESTAB = nulo(data.getStringExtra("VIA_ESTABELECIMENTO"));
            rfp.CODIGO_REDE_AUTORIZADORA_SERVICO = nulo(data.getStringExtra("REDE_AUT"));
            rfp.NUMERO_PARCELAS = parcelas;
            rfp.TEXTO_MODALIDADE_PAGAMENTO = rfp.qtdParcelas > 1 ? "A_PRAZO" : "A_VISTA";
            rfp.flag_pix = tipo == 3 ? 1 : 0;
            preencherDadosFiscais(rfp);
            inserirVendaFormaPagamentoWeb(rfp);
        }
    }

    private void salvarPagamentoCaixa(String parcelas, int tipo, float valor, String data, String hora, String nsu, String bandeira, String autorizacao, String nsuHost) {
        int tipoMaquineta = tipo == 0 ? 1 : tipo == 1 ? 2 : tipo == 2 ? 3 : 4;
        if (codigo_venda_forma_pagamento_pendente_global > 0) {
            int pendente = codigo_venda_forma_pagamento_pendente_global;
            codigo_venda_forma_pagamento_pendente_global = 0;
            raj.caixa.TransacaoCaixa.salvarVendaFormaPagamentoMaquinetaDinamica(mClienteConexao, parcelas, descricaoTipoCartao(tipo), valor, data, hora, nsu, String.valueOf(valor),
                    bandeira, descricaoTipoCartao(tipo), tipoMaquineta, "", autorizacao, nsuHost, "", "", "", "", "", "", "", "", "", "", tipo == 3 ? 1 : 0,
                    parseIntSeguro(codigoVendaDinamicoGlobal, codigoVenda), "", pendente);
            codigoVendaDinamicoGlobal = "";
        } else {
            raj.caixa.TransacaoCaixa.salvarVendaFormaPagamento(mClienteConexao, parcelas, descricaoTipoCartao(tipo), valor, data, hora, nsu, String.valueOf(valor),
                    bandeira, descricaoTipoCartao(tipo), tipoMaquineta, "", autorizacao, nsuHost, "", "", "", "", "", "", "", "", "", "", tipo == 3 ? 1 : 0, codigoVenda, "");
        }
    }

    /**
     * Grava um pagamento (dinheiro, desconto, POS, cupom, promoções...) no servidor pelo metodo
     * inserirVendaFormaPagamento, levando os itens pendentes; aceito, entra em
     * arrRelacaoFormaPagamento e a tabela de pagamentos é atualizada.
     */
    public void inserirVendaFormaPagamentoWeb(final RelacaoFormaPagamento rfp) {
        if (rfp == null) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_inserindo_forma_pagamento, 0, 0);
        new Thread(() -> {
            String jsonProdutos = enviarProdutosOfflineVenda(codigoVenda);
            if (jsonProdutos == null) return;
            if (rfp.data_fiscal == null || rfp.data_fiscal.isEmpty()) preencherDadosFiscais(rfp);
            List<Pair<String, String>> params = parametrosPadrao("inserirVendaFormaPagamento");
            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
            params.add(new Pair<>("codigo_venda_aux", Integer.toString(codigoVenda)));
            params.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
            params.add(new Pair<>("descricao_forma_pagamento", rfp.descricaoFormaPagamento));
            params.add(new Pair<>("qtd_parcelas", Integer.toString(Math.max(1, rfp.qtdParcelas))));
            params.add(new Pair<>("valor_pago", Float.toString(rfp.valorPago)));
            params.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
            params.add(new Pair<>("valor_troco", Float.toString(rfp.valorTroco)));
            params.add(new Pair<>("flag_cancelado", "0"));
            params.add(new Pair<>("perc_desconto", Float.toString(rfp.percDesconto)));
            params.add(new Pair<>("tipo_desconto_fp", Integer.toString(rfp.tipo_desconto_fp)));
            params.add(new Pair<>("codigo_cupom", rfp.codigo_cupom));
            params.add(new Pair<>("protocolo_item", rfp.protocolo_item));
            params.add(new Pair<>("codigo_motor_promocao", Integer.toString(rfp.codigo_motor_promocao)));
            params.add(new Pair<>("codigo_venda_forma_pagamento_pai", Integer.toString(rfp.codigoVendaFormaPagPai)));
            params.add(new Pair<>("observacao", rfp.observacao));
            params.add(new Pair<>("tipo_campanha", Integer.toString(rfp.tipo_campanha)));
            params.add(new Pair<>("codigo_cliente_carteira_campanha", rfp.codigo_cliente_carteira_campanha));
            params.add(new Pair<>("id_bonus_crm_bonus", Integer.toString(rfp.idBonusCrmBonus)));
            params.add(new Pair<>("id_customer_crm_bonus", rfp.idCustomerCrmBonus));
            params.add(new Pair<>("numero_transacao_pos", rfp.numeroTransacaoPOS));
            params.add(new Pair<>("codigo_adm_cartao", Integer.toString(rfp.codigo_adm_cartao)));
            params.add(new Pair<>("codigo_pos", Integer.toString(rfp.codigo_pos)));
            params.add(new Pair<>("tipo_cartao_pos", Integer.toString(rfp.tipo_cartao_pos)));
            params.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));
            params.add(new Pair<>("flag_fiado", Integer.toString(rfp.flag_fiado)));
            params.add(new Pair<>("codigo_cliente_fiado", rfp.codigo_cliente_fiado));
            params.add(new Pair<>("CODIGO_MODALIDADE_PAGAMENTO", rfp.CODIGO_MODALIDADE_PAGAMENTO));
            params.add(new Pair<>("TEXTO_MODALIDADE_PAGAMENTO", rfp.TEXTO_MODALIDADE_PAGAMENTO));
            params.add(new Pair<>("DATA_HORA_TRANSACAO", rfp.DATA_HORA_TRANSACAO));
            params.add(new Pair<>("COMPROVANTE_CLIENTE", rfp.COMPROVANTE_CLIENTE));
            params.add(new Pair<>("COMPROVANTE_ESTAB", rfp.COMPROVANTE_ESTAB));
            params.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
            params.add(new Pair<>("NSU_HOST_AUTORIZADOR", rfp.NSU_HOST_AUTORIZADOR));
            params.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
            params.add(new Pair<>("CODIGO_REDE_AUTORIZADORA_SERVICO", rfp.CODIGO_REDE_AUTORIZADORA_SERVICO));
            params.add(new Pair<>("NUMERO_PARCELAS", rfp.NUMERO_PARCELAS));
            params.add(new Pair<>("NSU_SITEF_ORIGINAL", rfp.NSU_SITEF_ORIGINAL));
            params.add(new Pair<>("NSU_CORRESPONDENTE_BANCARIO", rfp.NSU_CORRESPONDENTE_BANCARIO));
            params.add(new Pair<>("cupom_fiscal", rfp.cupom_fiscal));
            params.add(new Pair<>("data_fiscal", rfp.data_fiscal));
            params.add(new Pair<>("horario", rfp.horario));
            params.add(new Pair<>("operador", rfp.operador));
            params.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
            params.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
            params.add(new Pair<>("json_produtos", jsonProdutos));

            JSONObject resposta = enviarWSValido(params, 60000);
            if (resposta == null) {
                if (rfp.tipo_desconto_fp == 18) statusInserindoPagPromoVolta = -1;
                if (rfp.codigoFormaPagamento != 4) valorDescontoPendenteSalvarBanco = null;
                return;
            }
            try {
                rfp.codigoVendaFormaPagamento = resposta.optInt("codigo_venda_forma_pagamento", 0);
                int codigoRetorno = resposta.optInt("codigo_venda", codigoVenda);
                if (codigoVenda <= 0 && codigoRetorno > 0) definirCodigoVendaItensLocais(codigoRetorno);
                rfp.codigoVenda = codigoVenda;
                atualizarStatusProdutosOffline(resposta);
                if (valorDescontoPendenteSalvarBanco != null && rfp.codigoFormaPagamento != 4) {
                    valorDescontoPendenteSalvarBanco.codigo_venda_forma_pagamento_pai = rfp.codigoVendaFormaPagamento;
                }
                executarNaTelaEEsperar(() -> {
                    arrRelacaoFormaPagamento.add(rfp);
                    atualizarTelaVenda();
                });
                if (rfp.tipo_desconto_fp == 18) statusInserindoPagPromoVolta = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean abrirPagamentos = rfp.flagInserirFormaPagAbrirPagamentos;
            final float troco = rfp.valorTroco;
            runOnUiThread(() -> {
                if (troco > 0) {
                    new AlertDialog.Builder(CaixaActivity.this)
                            .setTitle(TextosIdiomas.str_troco)
                            .setMessage(TextosIdiomas.str_troco + ": " + FuncoesGlobal.doubleToReal(troco))
                            .setPositiveButton(TextosIdiomas.str_ok, null)
                            .show();
                }
                if (valorDescontoPendenteSalvarBanco != null && rfp.codigoFormaPagamento != 4) {
                    inserirDescontoPendenteFormaPagamento();
                } else if (abrirPagamentos) {
                    atualizarTelaVenda();
                    funcaoBtnAdicionarPagamento();
                } else {
                    atualizarDadosTabelaRelacaoFormaPagamento();
                }
            });
        }).start();
    }

    /**
     * Atualiza a lista de pagamentos e os totais (qualquer thread: as maquinetas chamam de suas
     * threads). Saldo zerado com itens e pagamentos finaliza a venda.
     */
    public void atualizarDadosTabelaRelacaoFormaPagamento() {
        runOnUiThread(() -> {
            atualizarTelaVenda();
            atualizarTotais();
            if (dialogPagamentoAberto != null && dialogPagamentoAberto.isShowing()) {
                RecyclerView recycler = dialogPagamentoAberto.findViewById(R.id.recyclerPagamentosDialog);
                TextView lblSaldo = dialogPagamentoAberto.findViewById(R.id.lblSaldoPagamento);
                if (recycler != null) recycler.setAdapter(new PagamentoVendaAdapter(this, pagamentosAtivos()));
                if (lblSaldo != null) lblSaldo.setText(TextosIdiomas.str_salda_pagar + ": " + FuncoesGlobal.doubleToReal(vlSaldoAPagar));
            }
            if (vlSaldoAPagar <= 0.001 && !arrRelacaoProdutos.isEmpty() && !pagamentosAtivos().isEmpty() && valorDescontoPendenteSalvarBanco == null) {
                verificarFinalizarVenda();
            }
        });
    }

    /** Lança o desconto da forma de pagamento guardado antes do pagamento (ligado ao pagamento pai). */
    public void inserirDescontoPendenteFormaPagamento() {
        DescontoFormaPagHelper pendente = valorDescontoPendenteSalvarBanco;
        if (pendente == null) return;
        valorDescontoPendenteSalvarBanco = null;
        if (pendente.valorDesconto <= 0) {
            atualizarDadosTabelaRelacaoFormaPagamento();
            return;
        }
        RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
        rfp.codigoFormaPagamento = 4;
        rfp.descricaoFormaPagamento = pendente.observacao == null || pendente.observacao.isEmpty() ? TextosIdiomas.str_desconto : pendente.observacao;
        rfp.qtdParcelas = 1;
        rfp.valorPago = rfp.valorRecebido = (float) -pendente.valorDesconto;
        rfp.percDesconto = (float) pendente.percDesconto;
        rfp.codigoVendaFormaPagPai = pendente.codigo_venda_forma_pagamento_pai;
        rfp.isValorDescontoPendenteSalvarBanco = true;
        rfp.observacao = pendente.observacao;
        preencherDadosFiscais(rfp);
        inserirVendaFormaPagamentoWeb(rfp);
    }

    /**
     * Remove um pagamento: descontos de promoção pela FachadaCaixa, cartão pelo estorno da
     * maquineta de origem, os demais pelo metodo cancelarVendaFormaPagamento.
     */
    public void acaoBtnRemoverPagamento(final RelacaoFormaPagamento rfp) {
        if (rfp == null || rfp.flagCancelado != 0) return;
        new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_aviso)
                .setMessage(TextosIdiomas.msg_confirma_remover_linha + "\n" + rfp.descricaoFormaPagamento + " " + FuncoesGlobal.doubleToReal(rfp.valorPago))
                .setNegativeButton(TextosIdiomas.str_nao, null)
                .setPositiveButton(TextosIdiomas.str_sim, (d, w) -> removerPagamento(rfp))
                .show();
    }

    private void removerPagamento(final RelacaoFormaPagamento rfp) {
        rfpTemp = rfp;
        if (rfp.codigoFormaPagamento == 4 && rfp.tipo_desconto_fp == 20) {
            for (RelacaoProdutos item : arrRelacaoProdutos) {
                if (item.protocolo_item.equals(rfp.protocolo_item)) {
                    FachadaCaixa.removerDescontoNoItem(this, item);
                    return;
                }
            }
        } else if (rfp.codigoFormaPagamento == 4 && rfp.tipo_desconto_fp == 19) {
            FachadaCaixa.removerDescontoProgessivo(this);
            return;
        } else if (rfp.codigoFormaPagamento == 4 && rfp.tipo_desconto_fp == 15) {
            FachadaCaixa.removerDescontosGrupoSubgrupoOnline(this);
            return;
        }
        if (rfp.codigoFormaPagamento == 1) {
            String provedor = (rfp.sNomeProvedor == null || rfp.sNomeProvedor.isEmpty() ? nulo(Constantes.flagCartao) : rfp.sNomeProvedor).toUpperCase(Locale.ROOT);
            switch (provedor) {
                case "JUSTA":
                    JustaTerminalHelper.estornarPagamento(this, rfp.NSU_SITEF, rfp.valorPago, 0);
                    return;
                case "MERCADOPAGO":
                    MercadoPagoTerminalHelper.estornarCartao(this, rfp.transaction_id, rfp.valorPago, 0);
                    return;
                case "PAGSEGURO": {
                    Intent intent = new Intent(this, TransacaoPagSeguro.class);
                    intent.putExtra("acao", 2);
                    intent.putExtra("flag_estorno_manual", 0);
                    startActivityForResult(intent, REQ_PAGAMENTO_PAGSEGURO);
                    return;
                }
                case "PAYGO":
                    new TransacaoPayGo(Operacoes.CANCELAMENTO, null, this);
                    return;
                case "REDE":
                    RedeTerminalHelper.estornarCartaoFormaPagamento(this);
                    return;
                default:
                    // Estorno feito no menu da maquineta: registra o cancelamento no servidor
                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_deletando_forma_pagamento, 0, 0);
                    new Thread(() -> {
                        if (provedor.equals("STONE")) TransacaoStone.salvarEstornoPagamento(rfp.codigoVendaFormaPagamento, 0);
                        else if (provedor.equals("GETNET")) TransacaoGetNet.salvarEstornoPagamento(rfp.codigoVendaFormaPagamento, 0);
                        else if (provedor.equals("CIELO")) TransacaoCielo.salvarEstornoPagamento(rfp.codigoVendaFormaPagamento, 0);
                        else if (provedor.equals("CAIXA")) raj.caixa.TransacaoCaixa.salvarEstornoPagamento(rfp.codigoVendaFormaPagamento, 0);
                        else cancelarPagamentoServidor(rfp);
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        atualizarDadosTabelaRelacaoFormaPagamento();
                    }).start();
                    return;
            }
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_deletando_forma_pagamento, 0, 0);
        new Thread(() -> {
            cancelarPagamentoServidor(rfp);
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            atualizarDadosTabelaRelacaoFormaPagamento();
        }).start();
    }

    /** Cancela no servidor (cancelarVendaFormaPagamento) o pagamento e os descontos ligados a ele. */
    private boolean cancelarPagamentoServidor(RelacaoFormaPagamento rfp) {
        List<Pair<String, String>> params = parametrosPadrao("cancelarVendaFormaPagamento");
        params.add(new Pair<>("codigo_venda_forma_pagamento", Integer.toString(rfp.codigoVendaFormaPagamento)));
        params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
        params.add(new Pair<>("codigo_forma_pagamento", Integer.toString(rfp.codigoFormaPagamento)));
        params.add(new Pair<>("valor_recebido", Float.toString(rfp.valorRecebido)));
        params.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
        params.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
        params.add(new Pair<>("observacaoCanceladoAposPrazoSefaz", observacaoCanceladoAposPrazoSefaz));
        if (enviarWSValido(params, 30000) == null) return false;
        rfp.flagCancelado = 1;
        for (RelacaoFormaPagamento filho : arrRelacaoFormaPagamento) {
            if (filho.codigoVendaFormaPagPai == rfp.codigoVendaFormaPagamento && rfp.codigoVendaFormaPagamento > 0) filho.flagCancelado = 1;
        }
        return true;
    }

    // **************************************************************************
    // Finalização e impressão
    // **************************************************************************

    /** Saldo pago: confirma e finaliza; com saldo pendente, recusa. */
    private void verificarFinalizarVenda() {
        atualizarTotais();
        if (finalizandoVenda) return;
        if (arrRelacaoProdutos.isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_permite_finalizar_itens_sem_item_na_lista, 0, 0);
            return;
        }
        if (vlSaldoAPagar > 0.001) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_finaliza_venda_com_saldo_pendente, 0, 0);
            return;
        }
        finalizarVenda();
    }

    /**
     * Fecha a venda no servidor (metodo finalizarVenda), imprime o comprovante (ou oferece
     * e-mail) e prepara a tela para a próxima venda.
     */
    private void finalizarVenda() {
        finalizandoVenda = true;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_finalizando_venda, 0, 0);
        new Thread(() -> {
            try {
                if (!enviarItensPendentes(true)) {
                    String pendentes = enviarProdutosOfflineVenda(codigoVenda);
                    if (pendentes == null || !pendentes.isEmpty()) return;
                }
                double pago = 0, troco = 0;
                for (RelacaoFormaPagamento rfp : arrRelacaoFormaPagamento) {
                    if (rfp.flagCancelado != 0 || rfp.codigoFormaPagamento == 4) continue;
                    pago += rfp.valorPago;
                    troco += rfp.valorTroco;
                }
                List<Pair<String, String>> params = parametrosPadrao("finalizarVenda");
                params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
                params.add(new Pair<>("valor_total", Float.toString(vlTotalVenda)));
                params.add(new Pair<>("valor_pago", Double.toString(pago)));
                params.add(new Pair<>("valor_troco", Double.toString(troco)));
                params.add(new Pair<>("valor_frete", Float.toString(vlTotalFrete)));
                params.add(new Pair<>("codigo_tipo_frete", tipoFreteSelecionado == null ? "0" : Integer.toString(tipoFreteSelecionado.getCodigo())));
                params.add(new Pair<>("codigo_cliente", clienteVenda == null ? "" : clienteVenda.codigo_cliente));
                params.add(new Pair<>("cpf_nota", cpfNotaVenda.isEmpty() && clienteVenda != null ? nulo(clienteVenda.CPF) : cpfNotaVenda));
                params.add(new Pair<>("codigo_comanda", Integer.toString(codigoComanda)));
                params.add(new Pair<>("codigo_mesa", Integer.toString(codigoMesa)));
                params.add(new Pair<>("qtd_itens", Integer.toString(arrRelacaoProdutos.size())));
                params.add(new Pair<>("flag_gerar_nota_fiscal", Integer.toString(Constantes.flag_gerar_nota_fiscal)));
                JSONObject resposta = enviarWSValido(params, 60000);
                if (resposta == null) return;
                final int codigoFinalizado = codigoVenda;
                ultimoCodigoVendaFinalizada = codigoFinalizado;
                statusVenda = 3;
                FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.msg_confirma_finalizar_venda));
                // Loja que imprime sempre (sem e-mail) imprime direto; senão pergunta: imprimir, não imprimir ou e-mail
                imprimirVendaServidor(Integer.toString(codigoFinalizado), null, Constantes.flag_imprimir_comprovante == 1 && Constantes.permiteEnvioEmailImpressao == 0 ? 1 : 0, true);
                runOnUiThread(() -> {
                    limparDadosVenda(false);
                    atualizarTelaVenda();
                });
            } finally {
                finalizandoVenda = false;
            }
        }).start();
    }

    /**
     * Comprovante de uma venda (fechada ou de comanda/mesa): texto montado pelo servidor
     * (gerarResumoVenda), impresso na impressora/maquineta configurada ou enviado por e-mail.
     */
    public void imprimirVendaPDV(final String codigoVendaImprimir, final AlertDialog dialog) {
        imprimirVendaServidor(codigoVendaImprimir, dialog, 1, false);
    }

    /** Imprime um pedido (delivery, iFood, sorveteiro); flagForcar 1 imprime sem oferecer e-mail. */
    public void imprimirVenda(final String codigoVendaImprimir, final AlertDialog dialog, final int flagForcar) {
        imprimirVendaServidor(codigoVendaImprimir, dialog, flagForcar == 1 ? 1 : 0, false);
    }

    /**
     * flagForcarImpressao 1 imprime direto; 0 mostra o diálogo imprimir / não imprimir / e-mail
     * quando a loja permite e-mail ou quando perguntar é pedido (fim da venda).
     */
    private void imprimirVendaServidor(final String codigoVendaImprimir, final AlertDialog dialog, final int flagForcarImpressao, final boolean perguntar) {
        if (codigoVendaImprimir == null || codigoVendaImprimir.trim().isEmpty()) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("gerarResumoVenda");
            params.add(new Pair<>("codigo_venda", codigoVendaImprimir.trim()));
            params.add(new Pair<>("tipo_ambiente", "A"));
            params.add(new Pair<>("flag_gerar_nota_fiscal", Integer.toString(Constantes.flag_gerar_nota_fiscal)));
            params.add(new Pair<>("flag_request_mesa", "0"));
            params.add(new Pair<>("flag_desbloqueia_nf", "0"));
            params.add(new Pair<>("flag_forcar_impressao", Integer.toString(flagForcarImpressao)));
            params.add(new Pair<>("flag_obrigatorio_informar_pessoas_mesa", "0"));
            params.add(new Pair<>("flag_cancelar_mesa", "0"));
            JSONObject resposta = enviarWSValido(params, 60000);
            if (resposta == null) return;
            try {
                String texto = resposta.getString("textoImprimir");
                String qrCode = resposta.optString("QrCodeImprimir", "");
                boolean logo = resposta.optInt("logoImprimir", 1) != 0;
                runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    if (flagForcarImpressao == 0 && (Constantes.permiteEnvioEmailImpressao == 1 || perguntar)) {
                        new CaixaActivityDialogImpressaoRunnable(this, texto, logo, qrCode, resposta, logo, qrCode).run();
                    } else {
                        // fora da thread da tela: a impressão Epson espera o fim do trabalho
                        new Thread(() -> imprimirTexto(texto, logo, qrCode, resposta)).start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_imprimir, 0, 0);
            }
        }).start();
    }

    /** Imprime o texto na impressora da maquineta de Constantes.flagCartao (ou na de rede / TecToy). */
    private void imprimirTexto(String texto, boolean logo, String qrCode, JSONObject json) {
        String operadora = Constantes.flagCartao == null ? "" : Constantes.flagCartao.toLowerCase(Locale.ROOT);
        switch (operadora) {
            case "pagseguro":
                FuncoesGlobal.impressaoPagseguro(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "stone":
                FuncoesGlobal.impressaoStone(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "getnet":
                FuncoesGlobal.impressaoGetnet(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "cielo":
                FuncoesGlobal.impressaoCielo(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "caixa":
                FuncoesGlobal.impressaoCaixa(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "rede":
                FuncoesGlobal.impressaoRede(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "justa":
                FuncoesGlobal.impressaoJusta(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            case "mercadopago":
                FuncoesGlobal.impressaoMercadoPago(this, "EasyPDV", texto, -1, logo, qrCode, json);
                break;
            default:
                if (Constantes.flagUsarImpressaoEmbarcadaTecToy || Constantes.flag_equipamento_tectoy > 0) {
                    FuncoesGlobal.impressaoTerminalTecToy(this, "EasyPDV", texto, -1, logo, qrCode, json);
                } else {
                    FuncoesGlobal.impressaoAndroidBOX(this, texto, logo, qrCode, json);
                }
                break;
        }
    }

    /**
     * Zera o estado da venda (antes de abrir a tela e depois de finalizar/cancelar). Com
     * limparTudo, esquece também a venda que ficou aberta (itens pendentes no banco local).
     */
    public static void limparDadosVenda(boolean limparTudo) {
        if (limparTudo) {
            SQLiteDatabase db = null;
            try {
                db = BD.AbreBanco();
                db.execSQL("UPDATE venda_item SET situacao = 0 WHERE enviado_web = 0", new Object[]{});
                db.execSQL("UPDATE venda_item_adicional SET situacao = 0 WHERE enviado_web = 0", new Object[]{});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) BD.FechaBanco(db);
            }
        }
        arrRelacaoProdutos = new ArrayList<>();
        arrRelacaoFormaPagamento = new ArrayList<>();
        codigoVenda = 0;
        statusVenda = 0;
        codigoComanda = 0;
        codigoMesa = 0;
        clienteVenda = null;
        listCampanhasEscolhidas = new ArrayList<>();
        rfpTemp = null;
        rfpFiadoMaquinetas = null;
        valorDescontoPendenteSalvarBanco = null;
        observacaoCanceladoAposPrazoSefaz = "";
        vlAPagarCartaoCredito = 0;
        flag_pagamento_fiado_maquinetas = false;
        codigoVendaEcom = "";
        Constantes.mesaSelecionada = null;
        ProdutosAdapter.produtosSelecionadosList = new ArrayList<>();
        if (Constantes.getCtxAtual() instanceof CaixaActivity) {
            CaixaActivity ca = (CaixaActivity) Constantes.getCtxAtual();
            ca.vlSaldoAPagar = 0;
            ca.vlTotalVenda = 0;
            ca.vlTotalFrete = 0;
            ca.vlTotalTarifa = 0;
            ca.vlDescontoAplicado = 0;
            ca.tipoFreteSelecionado = null;
            ca.pularValidacaoDialogCuponsCliente = false;
            ca.liberarQualquerParcela = false;
            ca.cpfNotaVenda = "";
            ca.codigo_venda_forma_pagamento_pendente_global = 0;
            ca.codigoVendaDinamicoGlobal = "";
        }
        if (Constantes.flag_rodar_atualizar_prod_prox_venda == 1 && Constantes.getCtxAtual() instanceof CaixaActivity) {
            Constantes.flag_rodar_atualizar_prod_prox_venda = 0;
            FuncoesGlobal.metodoAtualizarDadosPDV(mClienteConexao, 1, Constantes.getCtxAtual());
        }
    }

    /**
     * Cancela a venda aberta (status 2) no servidor; não permite com pagamento de cartão ativo.
     */
    private void acaoBtnCancelarVenda() {
        if (codigoVenda <= 0 && arrRelacaoProdutos.isEmpty()) {
            limparDadosVenda(true);
            atualizarTelaVenda();
            return;
        }
        for (RelacaoFormaPagamento rfp : arrRelacaoFormaPagamento) {
            if (rfp.flagCancelado == 0 && rfp.codigoFormaPagamento == 1) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nao_permite_cancelar_venda_com_cartao_credito_na_forma_pagamento, 0, 0);
                return;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_cancelar_venda)
                .setMessage(TextosIdiomas.msg_confirmar_cancelar_venda)
                .setNegativeButton(TextosIdiomas.str_nao, null)
                .setPositiveButton(TextosIdiomas.str_sim, (d, w) -> {
                    if (Constantes.flag_login_gerente_cancelar_comanda == 1 && codigoComanda > 0) {
                        montarDialogConfirmaGerencia(ACAO_GERENCIA_CANCELAR_VENDA, null);
                    } else {
                        atualizarStatusVenda(codigoVenda, 2);
                    }
                })
                .show();
    }

    /** Muda o status da venda no servidor (2 = cancelada), sem dados do cliente. */
    public void atualizarStatusVenda(int codigoVendaAtualizar, int status) {
        if (codigoVendaAtualizar <= 0) {
            limparDadosVenda(true);
            atualizarTelaVenda();
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, status == 2 ? TextosIdiomas.msg_cancelando_venda : TextosIdiomas.msg_processando, 0, 0);
        new Thread(new CaixaActivityAtualizarStatusVendaRunnable(this, codigoVendaAtualizar, status, "", "", "", "", "", "", "", UsuarioAtendimentoFilaHelper.observacaoMotivoNaoVenda, vlTotalVenda, "")).start();
    }

    /**
     * Diálogo de atualizar status da venda pedindo os dados do cliente para a nota (nome,
     * CPF/CNPJ, endereço, CEP).
     */
    public void dialogAtualizarStatusVendaCliente(int codigoVendaAtualizar, int status) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_status_venda, null);
        EditText edtNome = view.findViewById(R.id.edtNomeStatusVenda);
        EditTextCPF_CNPJ edtCpf = view.findViewById(R.id.edtCpfStatusVenda);
        EditText edtLogradouro = view.findViewById(R.id.edtLogradouroStatusVenda);
        EditText edtNumero = view.findViewById(R.id.edtNumeroStatusVenda);
        EditText edtBairro = view.findViewById(R.id.edtBairroStatusVenda);
        EditText edtCidade = view.findViewById(R.id.edtCidadeStatusVenda);
        EditTextCep edtCep = view.findViewById(R.id.edtCepStatusVenda);
        if (clienteVenda != null) {
            edtNome.setText(clienteVenda.nome);
            edtCpf.setText(clienteVenda.CPF);
        }
        new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_cpf)
                .setView(view)
                .setNegativeButton(TextosIdiomas.str_cancelar, null)
                .setPositiveButton(TextosIdiomas.str_ok, new CaixaActivityAtualizarStatusVendaDialogListener(this, edtNome, edtCpf, edtLogradouro, edtNumero, edtBairro, edtCidade, edtCep,
                        "", codigoVendaAtualizar, status, "", vlTotalVenda, ""))
                .show();
    }

    /** OK do diálogo acima: valida o CPF/CNPJ e manda atualizar o status numa thread. */
    public void _lambda$atualizarStatusVenda$587$raj_view_CaixaActivity(EditText edtNome, EditTextCPF_CNPJ edtCpf, EditText edtLogradouro, EditText edtNumero, EditText edtBairro,
                                                                       EditText edtCidade, EditTextCep edtCep, String observacao, int codigoVendaAtualizar, int status,
                                                                       String motivo, double valor, String extra, DialogInterface dialog, int which) {
        String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
        if (!cpf.isEmpty() && !FuncoesGlobal.isCPF(cpf) && !FuncoesGlobal.isCNPJ(cpf)) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_preencher_cpf, 0, 0);
            return;
        }
        cpfNotaVenda = cpf;
        if (codigoVendaAtualizar <= 0) {
            // Venda ainda não criada: o CPF vai junto na finalização
            dialog.dismiss();
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(new CaixaActivityAtualizarStatusVendaRunnable(this, codigoVendaAtualizar, status, cpf, edtNome.getText().toString().trim(),
                edtLogradouro.getText().toString().trim(), edtNumero.getText().toString().trim(), edtBairro.getText().toString().trim(),
                edtCidade.getText().toString().trim(), edtCep.getText().toString().replaceAll("[^0-9]", ""), observacao, valor, motivo)).start();
        dialog.dismiss();
    }

    /**
     * Envia o novo status da venda (metodo atualizarStatusVenda) com os dados do cliente; venda
     * cancelada (2) limpa a tela e, na fila de atendimento, registra a "não venda".
     */
    public void _lambda$atualizarStatusVenda$586$raj_view_CaixaActivity(int codigoVendaAtualizar, int status, String cpf, String nome, String logradouro, String numero,
                                                                       String bairro, String cidade, String cep, String observacao, double valor, String motivo) {
        List<Pair<String, String>> params = parametrosPadrao("atualizarStatusVenda");
        params.add(new Pair<>("codigo_venda", Integer.toString(codigoVendaAtualizar)));
        params.add(new Pair<>("status", Integer.toString(status)));
        params.add(new Pair<>("cpf_cnpj", cpf));
        params.add(new Pair<>("nome_cliente", nome));
        params.add(new Pair<>("logradouro", logradouro));
        params.add(new Pair<>("numero", numero));
        params.add(new Pair<>("bairro", bairro));
        params.add(new Pair<>("cidade", cidade));
        params.add(new Pair<>("cep", cep));
        params.add(new Pair<>("observacao", observacao));
        params.add(new Pair<>("valor_total", Double.toString(valor)));
        params.add(new Pair<>("motivo", motivo));
        params.add(new Pair<>("codigo_motivo_nao_venda", Integer.toString(UsuarioAtendimentoFilaHelper.codigoMotivoUsuarioAtendFila)));
        JSONObject resposta = enviarWSValido(params, 30000);
        if (resposta == null) return;
        FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.msg_processando));
        if (status == 2 && codigoVendaAtualizar == codigoVenda) {
            if (UsuarioAtendimentoFilaHelper.codigoMotivoUsuarioAtendFila > 0 && uafh != null) {
                final int motivoFila = UsuarioAtendimentoFilaHelper.codigoMotivoUsuarioAtendFila;
                final String obsFila = UsuarioAtendimentoFilaHelper.observacaoMotivoNaoVenda;
                UsuarioAtendimentoFilaHelper.codigoMotivoUsuarioAtendFila = 0;
                runOnUiThread(() -> uafh.atualizarStatusUsuario(uafh.dialogUsuariosFilaAtend, 6, obsFila, motivoFila, Constantes.getCodUsuario()));
            }
            limparDadosVenda(false);
        }
        atualizarTelaVenda();
    }

    // **************************************************************************
    // Gerente, sangria, menu de opções, saída
    // **************************************************************************
    private static final int ACAO_GERENCIA_SAIR = 20;
    private static final int ACAO_GERENCIA_PARCELAS = 23;
    private static final int ACAO_GERENCIA_FILA = 24;
    private static final int ACAO_GERENCIA_REMOVER_ITEM = 25;
    private static final int ACAO_GERENCIA_DESCONTO_VENDA = 27;
    private static final int ACAO_GERENCIA_CANCELAR_VENDA = 28;
    private static final int ACAO_GERENCIA_SANGRIA = 29;
    private static final int ACAO_GERENCIA_EDITAR_SANGRIA = 30;
    private static final int ACAO_GERENCIA_CANCELAR_COMANDA = 31;
    private static final int ACAO_GERENCIA_ABRIR_GAVETA = 32;

    /**
     * Login do gerente (verificarLoginGerencia) para a ação pedida: 23 libera qualquer parcela,
     * 24 mudar status de outro atendente na fila, 20 sair para o menu, 25 remover item, 27
     * desconto da venda acima do limite, 28 cancelar venda, 29 sangria, 30 editar sangrias,
     * 31 cancelar comanda, 32 abrir gaveta. dadosAcao leva o objeto da ação (item, pagamento...).
     */
    public void montarDialogConfirmaGerencia(final int acaoLogin, final Object dadosAcao) {
        runOnUiThread(() -> {
            View view = getLayoutInflater().inflate(R.layout.dialog_login_gerencia, null);
            ImageView btnFecharDialog = view.findViewById(R.id.btnFecharDialog);
            final EditText edtLogin = view.findViewById(R.id.edtLoginGerente);
            final EditText edtSenha = view.findViewById(R.id.edtSenhaGerente);
            LinearLayout btnLogar = view.findViewById(R.id.btnLogar);
            FuncoesGlobal.verificarTecladoVirtualEditText(edtLogin, edtSenha);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            btnFecharDialog.setOnClickListener(v -> dialog.dismiss());
            btnLogar.setOnClickListener(v -> {
                String login = edtLogin.getText().toString().trim();
                String senha = edtSenha.getText().toString();
                if (login.isEmpty()) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_login_obrigatorio, 0, 0);
                    return;
                }
                if (senha.isEmpty()) {
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_senha_obrigatorio, 0, 0);
                    return;
                }
                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_validar_usuario, 0, 0);
                new Thread(() -> {
                    List<Pair<String, String>> params = parametrosPadrao("verificarLoginGerencia");
                    params.add(new Pair<>("login", login));
                    params.add(new Pair<>("senha", senha));
                    params.add(new Pair<>("acao_login", Integer.toString(acaoLogin)));
                    JSONObject resposta = enviarWSValido(params, 20000);
                    if (resposta == null) return;
                    final int codigoGerente = resposta.optInt("codigo_usuario_gerencia", 0);
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        executarAcaoGerencia(acaoLogin, dadosAcao, codigoGerente);
                    });
                }).start();
            });
            dialog.show();
        });
    }

    private void executarAcaoGerencia(int acaoLogin, Object dadosAcao, int codigoGerente) {
        switch (acaoLogin) {
            case ACAO_GERENCIA_PARCELAS:
                liberarQualquerParcela = true;
                FuncoesGlobal.showToast(TextosIdiomas.str_parcelas + ": OK");
                break;
            case ACAO_GERENCIA_FILA:
                if (uafh != null) {
                    uafh.permissaoElevadaUsuarioFilaTemp = true;
                    uafh.funcaoCliqueUsuarioFilaAtend();
                }
                break;
            case ACAO_GERENCIA_SAIR:
                voltarMenu();
                break;
            case ACAO_GERENCIA_REMOVER_ITEM:
                if (dadosAcao instanceof RelacaoProdutos) removerItemVenda((RelacaoProdutos) dadosAcao);
                break;
            case ACAO_GERENCIA_DESCONTO_VENDA:
                if (dadosAcao instanceof RelacaoFormaPagamento) {
                    ((RelacaoFormaPagamento) dadosAcao).observacao += " (gerente " + codigoGerente + ")";
                    inserirVendaFormaPagamentoWeb((RelacaoFormaPagamento) dadosAcao);
                }
                break;
            case ACAO_GERENCIA_CANCELAR_VENDA:
                atualizarStatusVenda(codigoVenda, 2);
                break;
            case ACAO_GERENCIA_SANGRIA:
                dialogSangria(codigoGerente);
                break;
            case ACAO_GERENCIA_EDITAR_SANGRIA:
                FachadaCaixa.editarSangria(this, codigoGerente);
                break;
            case ACAO_GERENCIA_CANCELAR_COMANDA:
                if (dadosAcao instanceof Comanda) cancelarComandaServidor((Comanda) dadosAcao, null);
                break;
            case ACAO_GERENCIA_ABRIR_GAVETA:
                gavetaUSB.abrirGaveta();
                break;
            default:
                break;
        }
    }

    /** Volta ao menu; com venda em andamento pede o gerente. */
    private void acaoBtnVoltarMenu() {
        if (!arrRelacaoProdutos.isEmpty() || !pagamentosAtivos().isEmpty()) {
            montarDialogConfirmaGerencia(ACAO_GERENCIA_SAIR, null);
        } else {
            voltarMenu();
        }
    }

    private void voltarMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /** Outras funções da tela (conforme os botões liberados no login). */
    private void montarDialogOpcoes() {
        final ArrayList<String> opcoes = new ArrayList<>();
        final ArrayList<Runnable> acoes = new ArrayList<>();
        opcoes.add(TextosIdiomas.str_sangria);
        acoes.add(() -> {
            if (Constantes.gerente_permissao_sangria == 1) montarDialogConfirmaGerencia(ACAO_GERENCIA_SANGRIA, null);
            else dialogSangria(0);
        });
        opcoes.add("Editar sangrias");
        acoes.add(() -> montarDialogConfirmaGerencia(ACAO_GERENCIA_EDITAR_SANGRIA, null));
        opcoes.add("CPF na nota");
        acoes.add(() -> dialogAtualizarStatusVendaCliente(codigoVenda, 1));
        opcoes.add("Histórico cashback/pontos");
        acoes.add(() -> FachadaCaixa.funcaoConsultarHistoricoCashbackPontos(this));
        opcoes.add("Campanhas");
        acoes.add(this::dialogCampanhasPdv);
        opcoes.add("Fiado");
        acoes.add(() -> modalAssociarCliente(true));
        opcoes.add("Fila de atendimento");
        acoes.add(() -> uafh.montarDialogUsuariosFilaAtend());
        opcoes.add("Reimprimir última venda");
        acoes.add(() -> {
            if (ultimoCodigoVendaFinalizada > 0) imprimirVendaPDV(Integer.toString(ultimoCodigoVendaFinalizada), null);
            else FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nenhum_registro, 0, 0);
        });
        opcoes.add("Abrir gaveta");
        acoes.add(() -> {
            if (Constantes.senha_gerente_abrir_gaveta == 1) montarDialogConfirmaGerencia(ACAO_GERENCIA_ABRIR_GAVETA, null);
            else gavetaUSB.abrirGaveta();
        });
        opcoes.add("Cardápio digital");
        acoes.add(this::montarDialogCardapioVirtual);
        opcoes.add("Pausar produtos e-commerce");
        acoes.add(this::montarDialogPausarProdutosEcommerce);
        opcoes.add("Autoatendimento (comandas)");
        acoes.add(this::dialogAutoatendimentoComandas);
        opcoes.add("Atualizar dados");
        acoes.add(() -> FuncoesGlobal.metodoAtualizarDadosPDV(mClienteConexao, 1, this));
        if (Constantes.bt_gerenciar_tef == 1) {
            opcoes.add("Gerenciar TEF");
            acoes.add(this::montarDialogGerenciarTef);
        }
        new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_selecione_acao)
                .setItems(opcoes.toArray(new String[0]), (d, which) -> acoes.get(which).run())
                .setNegativeButton(TextosIdiomas.str_voltar, null)
                .show();
    }

    /** Funções do terminal de Constantes.flagCartao liberadas no login (flag_bt_tef_*). */
    private void montarDialogGerenciarTef() {
        final ArrayList<String> opcoes = new ArrayList<>();
        final ArrayList<Runnable> acoes = new ArrayList<>();
        String operadora = nulo(Constantes.flagCartao).toLowerCase(Locale.ROOT);
        if (operadora.equals("pagseguro")) {
            // TransacaoPagSeguro acao 3..8; a 4 pede antes o código de ativação
            int[] flags = {Constantes.flag_bt_tef_verificar_autenticacao, Constantes.flag_bt_tef_solicitar_autenticacao, Constantes.flag_bt_tef_solicitar_desativacao,
                    Constantes.flag_bt_tef_reimpressao_via_cliente, Constantes.flag_bt_tef_reimpressao_via_estabelecimento, Constantes.flag_usar_reenvio_pag_perdido};
            String[] nomes = {"Verificar autenticação", "Solicitar autenticação", "Solicitar desativação", "Reimprimir via cliente", "Reimprimir via estabelecimento", "Reenviar último pagamento"};
            for (int i = 0; i < flags.length; i++) {
                if (flags[i] != 1) continue;
                final int acao = i + 3;
                opcoes.add(nomes[i]);
                acoes.add(() -> {
                    if (acao == 4) openModalCodigoAtivacaoPagseguro(4);
                    else startActivityForResult(new Intent(this, TransacaoPagSeguro.class).putExtra("acao", acao), REQ_PAGAMENTO_PAGSEGURO);
                });
            }
        } else if (operadora.equals("getnet")) {
            if (Constantes.flag_usar_reenvio_pag_perdido == 1) {
                opcoes.add("Reenviar último pagamento");
                acoes.add(() -> FachadaCaixa.reenviarUltimoPagamentoGetnet(this));
            }
        } else if (operadora.equals("paygo")) {
            opcoes.add("Menu administrativo");
            acoes.add(() -> new TransacaoPayGo(Operacoes.ADMINISTRATIVA, null, this));
        } else if (operadora.equals("justa")) {
            if (Constantes.flag_bt_tef_reimpressao_via_cliente == 1) {
                opcoes.add("Reimprimir via cliente");
                acoes.add(() -> JustaTerminalHelper.reimpressaoViaCliente(this));
            }
            if (Constantes.flag_bt_tef_reimpressao_via_estabelecimento == 1) {
                opcoes.add("Reimprimir via estabelecimento");
                acoes.add(() -> JustaTerminalHelper.reimpressaoViaEstabelecimento(this));
            }
        } else if (operadora.equals("rede")) {
            if (Constantes.flag_bt_tef_reimpressao_via_cliente == 1) {
                opcoes.add("Reimprimir via cliente");
                acoes.add(() -> RedeTerminalHelper.reimpressaoVias(this));
            }
            if (Constantes.flag_bt_tef_reimpressao_via_estabelecimento == 1) {
                opcoes.add("Reimprimir via estabelecimento");
                acoes.add(() -> RedeTerminalHelper.reimpressaoVias(this));
            }
            if (Constantes.flag_bt_tef_estornar_pagamento == 1) {
                opcoes.add("Estornar pagamento");
                acoes.add(() -> RedeTerminalHelper.estornarCartao(this));
            }
        }
        if (Constantes.flag_bt_tef_ultimas_transacoes == 1) {
            opcoes.add("Últimas transações");
            acoes.add(this::montarDialogUltimasTransacoes);
        }
        new AlertDialog.Builder(this)
                .setTitle("Gerenciar TEF")
                .setItems(opcoes.toArray(new String[0]), (d, which) -> acoes.get(which).run())
                .setNegativeButton(TextosIdiomas.str_voltar, null)
                .show();
    }

    /** Últimas transações de cartão do caixa (consultarUltimasTransacoes) em dialogAlertPagamentosTemp; o toque no card copia o NSU. */
    private void montarDialogUltimasTransacoes() {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            final JSONObject resposta = enviarWSValido(parametrosPadrao("consultarUltimasTransacoes"), 30000);
            if (resposta == null) return;
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pedidos, null);
                ((TextView) view.findViewById(R.id.lblTituloPedidos)).setText("Últimas transações");
                RecyclerView recycler = view.findViewById(R.id.recyclerPedidos);
                recycler.setLayoutManager(new LinearLayoutManager(this));
                recycler.setAdapter(new PagamentosAdapter(this, listaDaResposta(resposta, "pagamentos", RelacaoFormaPagamento.class)));
                dialogAlertPagamentosTemp = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).show();
            });
        }).start();
    }

    private int ultimoCodigoVendaFinalizada = 0;

    /**
     * Sangria (retirada de dinheiro do caixa): valor, motivo e observação, com foto do
     * comprovante (CameraActivityNative) quando a loja exige; metodo registrarSangria.
     */
    private void dialogSangria(final int codigoGerente) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_sangria, null);
        final EditTextMoeda edtValor = view.findViewById(R.id.edtValorSangria);
        final EditText edtObservacao = view.findViewById(R.id.edtObservacaoSangria);
        final Spinner spinnerMotivo = view.findViewById(R.id.spinnerMotivoSangria);
        final ImageView imgFoto = view.findViewById(R.id.imgFotoSangria);
        Button btnFoto = view.findViewById(R.id.btnFotoSangria);
        Button btnSalvar = view.findViewById(R.id.btnSalvarSangria);
        Button btnFechar = view.findViewById(R.id.btnFecharSangria);
        final ArrayList<MotivoCancelamento> motivos = Constantes.arrMotivoSangria == null ? new ArrayList<>() : Constantes.arrMotivoSangria;
        spinnerMotivo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, motivos));
        spinnerMotivo.setVisibility(motivos.isEmpty() ? View.GONE : View.VISIBLE);
        caminhoFotoSangria = "";
        imgFotoSangriaAberta = imgFoto;
        btnFoto.setVisibility(Constantes.flag_obrigatorio_foto_sangria == 1 || Constantes.flag_usar_camera_nativa == 1 ? View.VISIBLE : View.GONE);
        btnFoto.setOnClickListener(v -> {
            CameraActivityNative.titulo = TextosIdiomas.str_sangria;
            startActivityForResult(new Intent(this, CameraActivityNative.class), REQ_FOTO_SANGRIA);
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnFechar.setOnClickListener(v -> dialog.dismiss());
        btnSalvar.setOnClickListener(v -> {
            final float valor = (float) FuncoesGlobal.realToDouble(edtValor.getText().toString());
            final String observacao = FuncoesGlobal.tratarApostrofe(edtObservacao.getText().toString().trim());
            if (valor <= 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_valor, 0, 0);
                return;
            }
            if (Constantes.sangria_obs_obrigatorio == 1 && observacao.isEmpty()) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_observacao, 0, 0);
                return;
            }
            if (Constantes.flag_obrigatorio_foto_sangria == 1 && (caminhoFotoSangria == null || caminhoFotoSangria.isEmpty())) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Tire a foto do comprovante da sangria.", 0, 0);
                return;
            }
            final int codigoMotivo = motivos.isEmpty() ? 0 : motivos.get(Math.max(0, spinnerMotivo.getSelectedItemPosition())).getCodigo();
            final String foto = caminhoFotoSangria;
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
            new Thread(() -> {
                List<Pair<String, String>> params = parametrosPadrao("registrarSangria");
                params.add(new Pair<>("valor_sangria", Float.toString(valor)));
                params.add(new Pair<>("observacao", observacao));
                params.add(new Pair<>("codigo_motivo", Integer.toString(codigoMotivo)));
                params.add(new Pair<>("codigo_usuario_gerente", Integer.toString(codigoGerente)));
                params.add(new Pair<>("imagem", fotoBase64(foto)));
                JSONObject resposta = enviarWSValido(params, 60000);
                if (resposta == null) return;
                FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.str_sangria));
                runOnUiThread(dialog::dismiss);
                String texto = resposta.optString("textoImprimir", "");
                if (!texto.isEmpty()) imprimirTexto(texto, false, "", resposta);
            }).start();
        });
        dialog.setOnDismissListener(d -> imgFotoSangriaAberta = null);
        dialog.show();
    }

    private static String fotoBase64(String caminho) {
        if (caminho == null || caminho.isEmpty() || !new File(caminho).exists()) return "";
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(caminho);
            if (bitmap == null) return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Pagamento pendente pedido pelo servidor (push tefnovo): consulta e cobra na maquineta. */
    public void montarDialogPagamentosPendentes(final int codigoVendaFormaPagamento) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("carregarPagamentoPendente");
            params.add(new Pair<>("codigo_venda_forma_pagamento", Integer.toString(codigoVendaFormaPagamento)));
            final JSONObject resposta = enviarWSValido(params, 20000);
            if (resposta == null) return;
            final float valor = (float) resposta.optDouble("valor", 0);
            final int codigoVendaPendente = resposta.optInt("codigo_venda", 0);
            final int tipo = resposta.optInt("tipo_cartao", 0);
            final int parcelas = Math.max(1, resposta.optInt("parcelas", 1));
            runOnUiThread(() -> new AlertDialog.Builder(this)
                    .setTitle("Pagamento pendente")
                    .setMessage(TextosIdiomas.str_venda_numero + " " + codigoVendaPendente + "\n" + descricaoTipoCartao(tipo) + " " + FuncoesGlobal.doubleToReal(valor)
                            + (parcelas > 1 ? " (" + parcelas + "x)" : ""))
                    .setNegativeButton(TextosIdiomas.str_cancelar, null)
                    .setPositiveButton(TextosIdiomas.str_ok, (d, w) -> {
                        flag_pagamento_fiado_maquinetas = false; // é do pagamento pendente, não das contas de um fiado recusado
                        codigo_venda_forma_pagamento_pendente_global = codigoVendaFormaPagamento;
                        codigoVendaDinamicoGlobal = codigoVendaPendente > 0 ? Integer.toString(codigoVendaPendente) : "";
                        iniciarPagamentoCartao(tipo, valor, parcelas);
                    })
                    .show());
        }).start();
    }

    /** Código de ativação da PagSeguro para a operação pedida (TransacaoPagSeguro, acao). */
    public void openModalCodigoAtivacaoPagseguro(final int acao) {
        final EditText edtCodigo = new EditText(this);
        edtCodigo.setHint("Código de ativação");
        FuncoesGlobal.verificarTecladoVirtualEditText(edtCodigo);
        new AlertDialog.Builder(this)
                .setTitle("PagSeguro")
                .setMessage(edtNSUTemp == null || edtNSUTemp.isEmpty() ? "" : "NSU " + edtNSUTemp + " - " + edtDataTransacaoTemp + " - " + edtValorTransacaoTemp)
                .setView(edtCodigo)
                .setNegativeButton(TextosIdiomas.str_cancelar, null)
                .setPositiveButton(TextosIdiomas.str_ok, (d, w) -> {
                    String codigo = edtCodigo.getText().toString().trim();
                    if (codigo.isEmpty()) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_senha, 0, 0);
                        return;
                    }
                    codigoAtivacaoPagseguro = codigo;
                    Intent intent = new Intent(this, TransacaoPagSeguro.class);
                    intent.putExtra("acao", acao);
                    intent.putExtra("chave_ativacao", codigo);
                    startActivityForResult(intent, REQ_PAGAMENTO_PAGSEGURO);
                })
                .show();
    }

    // **************************************************************************
    // Chamadas ao servidor
    // **************************************************************************

    /** Pares comuns de todas as chamadas desta tela (o metodo vai primeiro). */
    private static List<Pair<String, String>> parametrosPadrao(String metodo) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("metodo", metodo));
        params.add(new Pair<>("cliente_conexao", mClienteConexao));
        params.add(new Pair<>("imei_dispositivo", Constantes.imei));
        params.add(new Pair<>("cartao_tipo_pdv", Constantes.flagCartao));
        params.add(new Pair<>("idioma_cliente", Constantes.IdiomaCliente));
        params.add(new Pair<>("impressora_utilizada", Integer.toString(Constantes.impressora_utilizada)));
        params.add(new Pair<>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
        params.add(new Pair<>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
        params.add(new Pair<>("codigo_caixa_venda", Integer.toString(Constantes.codigo_caixa_venda)));
        params.add(new Pair<>("versao_app", "4.0.25"));
        return params;
    }

    /**
     * POST ao web service (fora da thread de UI). Devolve o objeto da resposta ou null depois de
     * mostrar o aviso (sem conexão #004/#005, URL inexistente, resposta inválida #001).
     */
    private static JSONObject enviarWS(List<Pair<String, String>> params, int tempo, boolean mostrarErro) {
        if (!FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
            if (mostrarErro) {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
            }
            return null;
        }
        String resposta = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), params, tempo, tempo);
        String erro = null;
        if (resposta == null) {
            erro = TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #004";
        } else if (resposta.trim().isEmpty() || resposta.trim().equalsIgnoreCase("null")) {
            erro = TextosIdiomas.msg_falha_conexao_servidor + " " + TextosIdiomas.msg_verifique_internet + " #005";
        } else if (resposta.contains("<h1>Object not found!</h1>")) {
            erro = TextosIdiomas.msg_url_inexistente;
        } else {
            try {
                JSONArray arr = new JSONArray(resposta);
                return new JSONObject(arr.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
                erro = TextosIdiomas.msg_erro_webservice + " #001.";
            }
        }
        if (mostrarErro) {
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, erro, 0, 0);
        }
        return null;
    }

    /** Como enviarWS, mas só devolve a resposta com valido 1 (senão mostra a mensagem). Fecha o "aguarde". */
    private static JSONObject enviarWSValido(List<Pair<String, String>> params, int tempo) {
        JSONObject resposta = enviarWS(params, tempo, true);
        if (resposta == null) return null;
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
        if (resposta.optInt("valido", 0) != 1) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, resposta.optString("mensagem", TextosIdiomas.msg_operacao_nao_realizada), 0, 0);
            return null;
        }
        return resposta;
    }

    /** Lista de objetos (Gson) de um campo da resposta que é array ou texto de array. */
    private static <T> ArrayList<T> listaDaResposta(JSONObject resposta, String campo, Class<T> tipo) {
        ArrayList<T> lista = new ArrayList<>();
        try {
            if (resposta == null || !resposta.has(campo)) return lista;
            JSONArray arr = new JSONArray(resposta.getString(campo));
            Gson gson = new Gson();
            for (int i = 0; i < arr.length(); i++) {
                lista.add(gson.fromJson(arr.getString(i), tipo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lista;
    }

    // **************************************************************************
    // Clientes da venda (consulta, cadastro, endereços)
    // **************************************************************************

    /** Cliente encontrado na consulta do diálogo aberto, ainda não associado. */
    private Cliente clienteConsultaTemp = null;

    private ArrayAdapter<TipoCliente> adapterTipoCliente() {
        ArrayList<TipoCliente> tipos = Constantes.arrTipoCliente == null ? new ArrayList<>() : Constantes.arrTipoCliente;
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, tipos);
    }

    private static int codigoTipoSelecionado(Spinner spinner) {
        Object item = spinner == null ? null : spinner.getSelectedItem();
        return item instanceof TipoCliente ? ((TipoCliente) item).getCodigo() : 0;
    }

    /**
     * Consulta e associa o cliente da venda (CPF/CNPJ, telefone, nome ou cartão). Com fiado, o
     * cliente escolhido abre as contas em aberto para pagar.
     */
    public void modalAssociarCliente(final boolean fiado) {
        if (fiado) {
            dialogClientesFiado();
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_cliente, null);
        final EditTextCPF_CNPJ edtCpf = view.findViewById(R.id.edtCpfCliente);
        final EditTextTelefone edtTelefone = view.findViewById(R.id.edtTelefoneCliente);
        final EditText edtNome = view.findViewById(R.id.edtNomeCliente);
        final EditText edtEmail = view.findViewById(R.id.edtEmailCliente);
        final EditText edtDataNasc = view.findViewById(R.id.edtDataNascCliente);
        final EditText edtIdCartao = view.findViewById(R.id.edtIdCartaoCliente);
        final EditText edtObservacao = view.findViewById(R.id.edtObservacaoCliente);
        final Spinner spinnerTipo = view.findViewById(R.id.spinnerTipoCliente);
        final RecyclerView recyclerEnderecos = view.findViewById(R.id.recyclerEnderecosCliente);
        final LinearLayout areaCarteira = view.findViewById(R.id.areaCarteiraCliente);
        Button btnBuscar = view.findViewById(R.id.btnBuscarCliente);
        Button btnBuscarCampanha = view.findViewById(R.id.btnBuscarClienteCarteira);
        Button btnFiltrar = view.findViewById(R.id.btnFiltrarCliente);
        Button btnCadastrar = view.findViewById(R.id.btnCadastrarCliente);
        Button btnAssociar = view.findViewById(R.id.btnAssociarCliente);
        Button btnFechar = view.findViewById(R.id.btnFecharCliente);
        spinnerTipo.setAdapter(adapterTipoCliente());
        recyclerEnderecos.setLayoutManager(new LinearLayoutManager(this));
        FuncoesGlobal.verificarTecladoVirtualEditTextCPFCNPJ(edtCpf);
        FuncoesGlobal.verificarTecladoVirtualEditTextTelefone(edtTelefone);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtNome, edtEmail, edtDataNasc, edtIdCartao, edtObservacao);
        clienteConsultaTemp = null;
        if (clienteVenda != null) {
            clienteConsultaTemp = clienteVenda;
            preencherCamposCliente(clienteVenda, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone, edtIdCartao, spinnerTipo, recyclerEnderecos);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        btnBuscar.setOnClickListener(v -> {
            String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
            String tel = edtTelefone.getText().toString().replaceAll("[^0-9]", "");
            String nome = edtNome.getText().toString().trim();
            String cartao = edtIdCartao.getText().toString().trim();
            int tipoBusca = !cpf.isEmpty() ? 1 : !tel.isEmpty() ? 2 : !cartao.isEmpty() ? 4 : !nome.isEmpty() ? 3 : 0;
            if (tipoBusca == 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_cliente_obrigatorio, 0, 0);
                return;
            }
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
            new Thread(new CaixaActivityConsultarClienteVendaRunnable(this, tipoBusca, cpf, tel, nome, cartao, edtNome, edtTelefone, edtCpf, edtEmail, edtDataNasc,
                    edtIdCartao, edtObservacao, spinnerTipo, recyclerEnderecos)).start();
        });
        btnBuscarCampanha.setOnClickListener(v -> {
            String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
            String tel = edtTelefone.getText().toString().replaceAll("[^0-9]", "");
            String nome = edtNome.getText().toString().trim();
            String cartao = edtIdCartao.getText().toString().trim();
            int tipoBusca = !cpf.isEmpty() ? 1 : !tel.isEmpty() ? 2 : !cartao.isEmpty() ? 4 : !nome.isEmpty() ? 3 : 0;
            if (tipoBusca == 0) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_cliente_obrigatorio, 0, 0);
                return;
            }
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
            new Thread(new CaixaActivityConsultarClienteVendaCampanhaRunnable(this, tipoBusca, cpf, tel, nome, cartao, edtNome, edtTelefone, edtCpf, edtEmail, edtDataNasc,
                    edtIdCartao, edtObservacao, spinnerTipo, recyclerEnderecos, areaCarteira)).start();
        });
        btnFiltrar.setOnClickListener(v -> modalFiltrarAssociarCliente(dialog, false));
        btnCadastrar.setOnClickListener(v -> modalCadastrarCliente(dialog, false));
        btnAssociar.setOnClickListener(new CaixaActivityModalAssociarClienteListener(this, false, edtTelefone, edtCpf, edtNome, edtEmail, edtIdCartao, spinnerTipo, dialog, null, false, false));
        btnFechar.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Preenche o diálogo com o cliente e mostra seus endereços (RadioEnderecoAdapter). */
    private void preencherCamposCliente(Cliente cliente, EditTextCPF_CNPJ edtCpf, EditText edtNome, EditText edtEmail, EditText edtDataNasc, EditTextTelefone edtTelefone,
                                        EditText edtIdCartao, Spinner spinnerTipo, RecyclerView recyclerEnderecos) {
        if (cliente == null) return;
        if (edtCpf != null) edtCpf.setText(nulo(cliente.CPF));
        if (edtNome != null) edtNome.setText(nulo(cliente.nome));
        if (edtEmail != null) edtEmail.setText(nulo(cliente.email));
        if (edtDataNasc != null) edtDataNasc.setText(nulo(cliente.data_nasc));
        if (edtTelefone != null) edtTelefone.setText(nulo(cliente.telefone));
        if (edtIdCartao != null) edtIdCartao.setText(nulo(cliente.idCartaoCliente));
        if (spinnerTipo != null && Constantes.arrTipoCliente != null) {
            for (int i = 0; i < Constantes.arrTipoCliente.size(); i++) {
                if (Constantes.arrTipoCliente.get(i).getCodigo() == cliente.tipo_cliente_pdv) spinnerTipo.setSelection(i);
            }
        }
        if (recyclerEnderecos != null) {
            if (cliente.listEnderecos == null) cliente.listEnderecos = new ArrayList<>();
            recyclerEnderecos.setLayoutManager(new LinearLayoutManager(this));
            recyclerEnderecos.setAdapter(new RadioEnderecoAdapter(this, cliente, cliente.listEnderecos, mClienteConexao));
        }
    }

    /** Consulta no servidor (consultarClienteVenda); devolve a lista ou null (erro já mostrado). */
    private ArrayList<Cliente> consultarClientesServidor(int tipoBusca, String cpf, String telefone, String nome, String idCartao, String email, String dataNasc,
                                                        String codigoTipo, String codigoGrupo, String filtroTexto, boolean fiado) {
        List<Pair<String, String>> params = parametrosPadrao("consultarClienteVenda");
        params.add(new Pair<>("tipo_busca", Integer.toString(tipoBusca)));
        params.add(new Pair<>("cpf", cpf));
        params.add(new Pair<>("telefone", telefone));
        params.add(new Pair<>("nome", FuncoesGlobal.tratarApostrofe(nome)));
        params.add(new Pair<>("id_cartao", idCartao));
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("data_nasc", dataNasc));
        params.add(new Pair<>("codigo_tipo_cliente", codigoTipo));
        params.add(new Pair<>("codigo_grupo_cliente", codigoGrupo));
        params.add(new Pair<>("filtro", filtroTexto));
        params.add(new Pair<>("flag_fiado", fiado ? "1" : "0"));
        params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
        JSONObject resposta = enviarWSValido(params, 30000);
        if (resposta == null) return null;
        return listaDaResposta(resposta, "clientes", Cliente.class);
    }

    /** Busca do diálogo de cliente (thread): um resultado preenche o diálogo, vários abrem a lista. */
    public void _lambda$consultarClienteVenda$1188$raj_view_CaixaActivity(int tipoBusca, String cpf, String telefone, String nome, String idCartao, EditText edtNome,
                                                                         EditTextTelefone edtTelefone, EditTextCPF_CNPJ edtCpf, EditText edtEmail, EditText edtDataNasc,
                                                                         EditText edtIdCartao, EditText edtObservacao, Spinner spinnerTipo, RecyclerView recyclerEnderecos) {
        consultarClienteVenda(tipoBusca, cpf, telefone, nome, idCartao, edtNome, edtTelefone, edtCpf, edtEmail, edtDataNasc, edtIdCartao, edtObservacao, spinnerTipo, recyclerEnderecos, null);
    }

    /** Igual à busca acima, mostrando também a carteira de campanhas (cashback/pontos) do cliente. */
    public void _lambda$consultarClienteVendaCampanha$1197$raj_view_CaixaActivity(int tipoBusca, String cpf, String telefone, String nome, String idCartao, EditText edtNome,
                                                                                 EditTextTelefone edtTelefone, EditTextCPF_CNPJ edtCpf, EditText edtEmail, EditText edtDataNasc,
                                                                                 EditText edtIdCartao, EditText edtObservacao, Spinner spinnerTipo, RecyclerView recyclerEnderecos,
                                                                                 LinearLayout areaCarteira) {
        consultarClienteVenda(tipoBusca, cpf, telefone, nome, idCartao, edtNome, edtTelefone, edtCpf, edtEmail, edtDataNasc, edtIdCartao, edtObservacao, spinnerTipo, recyclerEnderecos,
                areaCarteira == null ? new LinearLayout(this) : areaCarteira);
    }

    private void consultarClienteVenda(int tipoBusca, String cpf, String telefone, String nome, String idCartao, EditText edtNome, EditTextTelefone edtTelefone,
                                       EditTextCPF_CNPJ edtCpf, EditText edtEmail, EditText edtDataNasc, EditText edtIdCartao, EditText edtObservacao, Spinner spinnerTipo,
                                       RecyclerView recyclerEnderecos, LinearLayout areaCarteira) {
        final ArrayList<Cliente> clientes = consultarClientesServidor(tipoBusca, cpf, telefone, nome, idCartao, "", "", "", "", "", false);
        if (clientes == null) return;
        runOnUiThread(() -> {
            if (clientes.isEmpty()) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_nenhum_registro, 0, 0);
                return;
            }
            if (clientes.size() == 1) {
                clienteConsultaTemp = clientes.get(0);
                preencherCamposCliente(clienteConsultaTemp, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone, edtIdCartao, spinnerTipo, recyclerEnderecos);
                if (areaCarteira != null) mostrarCarteiraCliente(clienteConsultaTemp, areaCarteira);
                return;
            }
            View view = getLayoutInflater().inflate(R.layout.dialog_caixa_lista_clientes, null);
            ListView listView = view.findViewById(R.id.listClientes);
            AlertDialog dialogLista = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
            String json = new Gson().toJson(clientes);
            if (areaCarteira != null) {
                new CaixaActivityConsultarClienteVendaCampanhaListaRunnable(this, json, clientes, dialogLista, listView, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone,
                        edtIdCartao, spinnerTipo, recyclerEnderecos, edtObservacao, areaCarteira).run();
            } else {
                new CaixaActivityConsultarClienteVendaListaRunnable(this, json, clientes, dialogLista, listView, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone,
                        edtIdCartao, spinnerTipo, recyclerEnderecos, edtObservacao, null).run();
            }
        });
    }

    /** Lista de clientes encontrados (UI): ClienteListAdapter, o toque escolhe o cliente. */
    public void _lambda$consultarClienteVenda$1185$raj_view_CaixaActivity(String json, ArrayList lista, AlertDialog dialogLista, ListView listView, EditTextCPF_CNPJ edtCpf,
                                                                         EditText edtNome, EditText edtEmail, EditText edtDataNasc, EditTextTelefone edtTelefone, EditText edtIdCartao,
                                                                         Spinner spinnerTipo, RecyclerView recyclerEnderecos, EditText edtObservacao, LinearLayout areaCarteira) {
        @SuppressWarnings("unchecked") ArrayList<Cliente> clientes = (ArrayList<Cliente>) lista;
        listView.setAdapter(new ClienteListAdapter(this, R.layout.caixa_item_cliente, clientes, dialogLista, true));
        listView.setOnItemClickListener(new CaixaActivityConsultarClienteVendaItemClickListener(this, listView, lista, dialogLista, edtCpf, edtNome, edtEmail, edtDataNasc,
                edtTelefone, edtIdCartao, spinnerTipo, recyclerEnderecos, edtObservacao));
        dialogLista.show();
    }

    /** Mesma lista para a busca com carteira de campanhas. */
    public void _lambda$consultarClienteVendaCampanha$1194$raj_view_CaixaActivity(String json, ArrayList lista, AlertDialog dialogLista, ListView listView, EditTextCPF_CNPJ edtCpf,
                                                                                 EditText edtNome, EditText edtEmail, EditText edtDataNasc, EditTextTelefone edtTelefone,
                                                                                 EditText edtIdCartao, Spinner spinnerTipo, RecyclerView recyclerEnderecos, EditText edtObservacao,
                                                                                 LinearLayout areaCarteira) {
        @SuppressWarnings("unchecked") ArrayList<Cliente> clientes = (ArrayList<Cliente>) lista;
        listView.setAdapter(new ClienteListAdapter(this, R.layout.caixa_item_cliente, clientes, dialogLista, true));
        listView.setOnItemClickListener(new CaixaActivityConsultarClienteVendaCampanhaItemClickListener(this, listView, lista, dialogLista, edtCpf, edtNome, edtEmail, edtDataNasc,
                edtTelefone, edtIdCartao, spinnerTipo, recyclerEnderecos, edtObservacao));
        areaCarteiraListaTemp = areaCarteira;
        dialogLista.show();
    }

    private LinearLayout areaCarteiraListaTemp;

    /** Cliente escolhido na lista: preenche o diálogo de cliente. */
    public void _lambda$consultarClienteVenda$1183$raj_view_CaixaActivity(ListView listView, ArrayList lista, AlertDialog dialogLista, EditTextCPF_CNPJ edtCpf, EditText edtNome,
                                                                         EditText edtEmail, EditText edtDataNasc, EditTextTelefone edtTelefone, EditText edtIdCartao, Spinner spinnerTipo,
                                                                         RecyclerView recyclerEnderecos, EditText edtObservacao, AdapterView parent, View view, int position, long id) {
        clienteConsultaTemp = (Cliente) lista.get(position);
        preencherCamposCliente(clienteConsultaTemp, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone, edtIdCartao, spinnerTipo, recyclerEnderecos);
        dialogLista.dismiss();
    }

    /** Cliente escolhido na lista da busca com carteira: preenche e mostra a carteira. */
    public void _lambda$consultarClienteVendaCampanha$1192$raj_view_CaixaActivity(ListView listView, ArrayList lista, AlertDialog dialogLista, EditTextCPF_CNPJ edtCpf, EditText edtNome,
                                                                                 EditText edtEmail, EditText edtDataNasc, EditTextTelefone edtTelefone, EditText edtIdCartao,
                                                                                 Spinner spinnerTipo, RecyclerView recyclerEnderecos, EditText edtObservacao, AdapterView parent,
                                                                                 View view, int position, long id) {
        _lambda$consultarClienteVenda$1183$raj_view_CaixaActivity(listView, lista, dialogLista, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone, edtIdCartao, spinnerTipo,
                recyclerEnderecos, edtObservacao, parent, view, position, id);
        if (areaCarteiraListaTemp != null) mostrarCarteiraCliente(clienteConsultaTemp, areaCarteiraListaTemp);
    }

    /** Saldo de cashback, pontos e crédito do cliente na área de carteira do diálogo. */
    private void mostrarCarteiraCliente(Cliente cliente, LinearLayout area) {
        if (cliente == null || area == null) return;
        area.removeAllViews();
        TextView txt = new TextView(this);
        txt.setText("Cashback: " + FuncoesGlobal.doubleToReal(cliente.saldo_cashback) + "\nPontos: " + cliente.saldo_cashback_pontos
                + "\nCrédito: " + FuncoesGlobal.doubleToReal(cliente.saldo_credito_raj));
        area.addView(txt);
        area.setVisibility(View.VISIBLE);
        cliente.mostrarAreaCashbackPontos = true;
    }

    /**
     * Botão "Associar" do diálogo de cliente: usa o cliente consultado ou, só com CPF/CNPJ
     * válido, um cliente avulso para a nota; grava na venda (associarClienteVenda).
     */
    public void _lambda$modalAssociarCliente$651$raj_view_CaixaActivity(boolean fiado, EditTextTelefone edtTelefone, EditTextCPF_CNPJ edtCpf, EditText edtNome, EditText edtEmail,
                                                                       EditText edtIdCartao, Spinner spinnerTipo, AlertDialog dialog, AlertDialog dialogOrigem,
                                                                       boolean cpfObrigatorio, boolean cashback, View view) {
        String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
        Cliente cliente = clienteConsultaTemp;
        if (cliente == null || (!cpf.isEmpty() && !cpf.equals(nulo(cliente.CPF).replaceAll("[^0-9]", "")))) {
            if (cpf.isEmpty()) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_cliente_obrigatorio, 0, 0);
                return;
            }
            if (!FuncoesGlobal.isCPF(cpf) && !FuncoesGlobal.isCNPJ(cpf)) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_preencher_cpf, 0, 0);
                return;
            }
            cliente = new Cliente();
            cliente.CPF = cpf;
            cliente.nome = edtNome.getText().toString().trim();
            cliente.telefone = edtTelefone.getText().toString().replaceAll("[^0-9]", "");
            cliente.email = edtEmail.getText().toString().trim();
            cliente.idCartaoCliente = edtIdCartao.getText().toString().trim();
            cliente.tipo_cliente_pdv = codigoTipoSelecionado(spinnerTipo);
        }
        if (cpfObrigatorio && (cliente.CPF == null || cliente.CPF.isEmpty())) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_cpf, 0, 0);
            return;
        }
        associarClienteVenda(cliente);
        dialog.dismiss();
        if (dialogOrigem != null && dialogOrigem.isShowing()) dialogOrigem.dismiss();
        if (fiado) modalPagamentoFiado(cliente, null);
        if (cashback) FachadaCaixa.funcaoConsultarHistoricoCashbackPontos(this);
    }

    /** Põe o cliente na venda (e no servidor, se a venda já existe). */
    private void associarClienteVenda(final Cliente cliente) {
        clienteVenda = cliente;
        cpfNotaVenda = nulo(cliente.CPF).replaceAll("[^0-9]", "");
        atualizarTelaVenda();
        if (codigoVenda <= 0) return;
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("associarClienteVenda");
            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
            params.add(new Pair<>("codigo_cliente", nulo(cliente.codigo_cliente)));
            params.add(new Pair<>("cpf", cpfNotaVenda));
            params.add(new Pair<>("nome", nulo(cliente.nome)));
            enviarWSValido(params, 20000);
        }).start();
    }

    /** Filtro de clientes (tipo, grupo, CPF, telefone, nome, e-mail, nascimento, cartão). */
    private void modalFiltrarAssociarCliente(final AlertDialog dialogOrigem, final boolean cashback) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_filtrar_cliente, null);
        Spinner spinnerTipo = view.findViewById(R.id.spinnerTipoFiltroCliente);
        Spinner spinnerGrupo = view.findViewById(R.id.spinnerGrupoFiltroCliente);
        EditTextCPF_CNPJ edtCpf = view.findViewById(R.id.edtCpfFiltroCliente);
        EditTextTelefone edtTelefone = view.findViewById(R.id.edtTelefoneFiltroCliente);
        EditText edtNome = view.findViewById(R.id.edtNomeFiltroCliente);
        EditText edtEmail = view.findViewById(R.id.edtEmailFiltroCliente);
        EditText edtDataNasc = view.findViewById(R.id.edtDataNascFiltroCliente);
        EditText edtIdCartao = view.findViewById(R.id.edtIdCartaoFiltroCliente);
        EditText edtFiltroTexto = view.findViewById(R.id.edtTextoFiltroCliente);
        ListView listView = view.findViewById(R.id.listClientesFiltro);
        Button btnFiltrar = view.findViewById(R.id.btnFiltrarClientes);
        spinnerTipo.setAdapter(adapterTipoCliente());
        spinnerGrupo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                Constantes.arrGrupoCliente == null ? new ArrayList<raj.model.GrupoCliente>() : Constantes.arrGrupoCliente));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
        filtroDialogOrigemTemp = dialogOrigem;
        if (cashback) {
            btnFiltrar.setOnClickListener(new CaixaActivityModalFiltrarAssociarClienteCashbackPontosListener(this, dialog, spinnerTipo, spinnerGrupo, edtCpf, edtTelefone, edtNome,
                    edtEmail, edtDataNasc, edtIdCartao, listView, true, edtFiltroTexto));
        } else {
            btnFiltrar.setOnClickListener(new CaixaActivityModalFiltrarAssociarClienteListener(this, dialog, spinnerTipo, spinnerGrupo, edtCpf, edtTelefone, edtNome, edtEmail,
                    edtDataNasc, edtIdCartao, listView, edtFiltroTexto));
        }
        dialog.show();
    }

    private AlertDialog filtroDialogOrigemTemp;

    /** Botão "Filtrar": pelo menos um filtro, a busca roda numa thread (buscarClientesVenda). */
    public void _lambda$modalFiltrarAssociarCliente$662$raj_view_CaixaActivity(AlertDialog dialog, Spinner spinnerTipo, Spinner spinnerGrupo, EditTextCPF_CNPJ edtCpf,
                                                                              EditTextTelefone edtTelefone, EditText edtNome, EditText edtEmail, EditText edtDataNasc,
                                                                              EditText edtIdCartao, ListView listView, EditText edtFiltroTexto, View view) {
        filtrarClientes(dialog, spinnerTipo, spinnerGrupo, edtCpf, edtTelefone, edtNome, edtEmail, edtDataNasc, edtIdCartao, listView, edtFiltroTexto, false);
    }

    /** O mesmo filtro, para consultar cashback/pontos do cliente escolhido. */
    public void _lambda$modalFiltrarAssociarClienteCashbackPontos$671$raj_view_CaixaActivity(AlertDialog dialog, Spinner spinnerTipo, Spinner spinnerGrupo, EditTextCPF_CNPJ edtCpf,
                                                                                            EditTextTelefone edtTelefone, EditText edtNome, EditText edtEmail, EditText edtDataNasc,
                                                                                            EditText edtIdCartao, ListView listView, boolean cashback, EditText edtFiltroTexto,
                                                                                            View view) {
        filtrarClientes(dialog, spinnerTipo, spinnerGrupo, edtCpf, edtTelefone, edtNome, edtEmail, edtDataNasc, edtIdCartao, listView, edtFiltroTexto, cashback);
    }

    private void filtrarClientes(AlertDialog dialog, Spinner spinnerTipo, Spinner spinnerGrupo, EditTextCPF_CNPJ edtCpf, EditTextTelefone edtTelefone, EditText edtNome,
                                 EditText edtEmail, EditText edtDataNasc, EditText edtIdCartao, ListView listView, EditText edtFiltroTexto, boolean cashback) {
        String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
        String tel = edtTelefone.getText().toString().replaceAll("[^0-9]", "");
        String nome = edtNome.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String data = edtDataNasc.getText().toString().trim();
        String cartao = edtIdCartao.getText().toString().trim();
        String texto = edtFiltroTexto.getText().toString().trim();
        String tipo = Integer.toString(codigoTipoSelecionado(spinnerTipo));
        Object grupoSel = spinnerGrupo.getSelectedItem();
        String grupo = grupoSel instanceof raj.model.GrupoCliente ? Integer.toString(((raj.model.GrupoCliente) grupoSel).getCodigoGrupoCliente()) : "0";
        if (cpf.isEmpty() && tel.isEmpty() && nome.isEmpty() && email.isEmpty() && data.isEmpty() && cartao.isEmpty() && texto.isEmpty() && tipo.equals("0") && grupo.equals("0")) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_cliente_obrigatorio, 0, 0);
            return;
        }
        if (!data.isEmpty() && !FuncoesGlobal.validarCampoData(data)) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_data_invalida, 0, 0);
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_filtrando_dados, 0, 0);
        new Thread(new CaixaActivityBuscarClientesVendaRunnable(this, false, 0, cpf, tel, nome, email, data, cartao, tipo, grupo, texto, dialog, listView, cashback)).start();
    }

    /** Busca filtrada (thread) e lista na ListView; o toque associa o cliente. */
    public void _lambda$buscarClientesVenda$1233$raj_view_CaixaActivity(boolean fiado, int tipoBusca, String cpf, String telefone, String nome, String email, String dataNasc,
                                                                       String idCartao, String codigoTipo, String codigoGrupo, String filtroTexto, AlertDialog dialog,
                                                                       ListView listView, boolean cashback) {
        final ArrayList<Cliente> clientes = consultarClientesServidor(tipoBusca, cpf, telefone, nome, idCartao, email, dataNasc, codigoTipo, codigoGrupo, filtroTexto, fiado);
        if (clientes == null) return;
        runOnUiThread(() -> {
            if (clientes.isEmpty()) FuncoesGlobal.showToast(TextosIdiomas.msg_nenhum_registro);
            listView.setAdapter(new ClienteListAdapter(this, R.layout.caixa_item_cliente, clientes, dialog, !fiado));
            listView.setOnItemClickListener((parent, v, position, id) -> {
                Cliente cliente = clientes.get(position);
                associarClienteVenda(cliente);
                dialog.dismiss();
                if (filtroDialogOrigemTemp != null && filtroDialogOrigemTemp.isShowing()) filtroDialogOrigemTemp.dismiss();
                if (fiado) modalPagamentoFiado(cliente, null);
                if (cashback) FachadaCaixa.funcaoConsultarHistoricoCashbackPontos(this);
            });
        });
    }

    /** Cadastro de cliente (com endereços); fiado cadastra o cliente de crediário. */
    private void modalCadastrarCliente(final AlertDialog dialogOrigem, final boolean fiado) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_cadastro_cliente, null);
        final EditText edtNome = view.findViewById(R.id.edtNomeCadastro);
        final EditTextCPF_CNPJ edtCpf = view.findViewById(R.id.edtCpfCadastro);
        final EditTextTelefone edtTelefone = view.findViewById(R.id.edtTelefoneCadastro);
        final EditText edtEmail = view.findViewById(R.id.edtEmailCadastro);
        final EditText edtDataNasc = view.findViewById(R.id.edtDataNascCadastro);
        final EditText edtIdCartao = view.findViewById(R.id.edtIdCartaoCadastro);
        final Spinner spinnerTipo = view.findViewById(R.id.spinnerTipoCadastro);
        final RecyclerView recyclerEnderecos = view.findViewById(R.id.recyclerEnderecosCadastro);
        Button btnEndereco = view.findViewById(R.id.btnAdicionarEnderecoCadastro);
        Button btnSalvar = view.findViewById(R.id.btnSalvarCadastro);
        Button btnFechar = view.findViewById(R.id.btnFecharCadastro);
        spinnerTipo.setAdapter(adapterTipoCliente());
        FuncoesGlobal.verificarTecladoVirtualEditTextCPFCNPJ(edtCpf);
        FuncoesGlobal.verificarTecladoVirtualEditTextTelefone(edtTelefone);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtNome, edtEmail, edtDataNasc, edtIdCartao);
        final Cliente novo = new Cliente();
        novo.listEnderecos = new ArrayList<>();
        enderecosDoCadastro = novo.listEnderecos;
        recyclerEnderecos.setLayoutManager(new LinearLayoutManager(this));
        recyclerEnderecos.setAdapter(new RadioEnderecoAdapter(this, novo, novo.listEnderecos, mClienteConexao));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnEndereco.setOnClickListener(v -> modalCadastrarEndereco(novo, recyclerEnderecos, dialog));
        if (fiado) {
            btnSalvar.setOnClickListener(new CaixaActivityModalCadastrarClienteFiadoListener(this, edtNome, recyclerEnderecos, edtEmail, edtCpf, edtTelefone, edtDataNasc, edtIdCartao,
                    spinnerTipo, novo.listEnderecos, dialog, dialogOrigem));
        } else {
            btnSalvar.setOnClickListener(new CaixaActivityModalCadastrarClienteListener(this, edtNome, recyclerEnderecos, edtEmail, edtCpf, edtTelefone, edtDataNasc, edtIdCartao,
                    spinnerTipo, dialog));
        }
        btnFechar.setOnClickListener(v -> dialog.dismiss());
        cadastroDialogOrigemTemp = dialogOrigem;
        dialog.show();
    }

    private AlertDialog cadastroDialogOrigemTemp;

    /** Valida os campos obrigatórios do cadastro (configuração da loja); null = ok. */
    private String validarCamposCliente(String nome, String cpf, String telefone, String email, String dataNasc, int tipo, List<?> enderecos) {
        if (Constantes.obrigatorio_cliente_nome == 1 && nome.isEmpty()) return TextosIdiomas.msg_preencher_nome;
        if (Constantes.obrigatorio_cliente_cpf == 1 && cpf.isEmpty()) return TextosIdiomas.msg_preencher_cpf;
        if (!cpf.isEmpty() && !FuncoesGlobal.isCPF(cpf) && !FuncoesGlobal.isCNPJ(cpf)) return TextosIdiomas.msg_preencher_cpf;
        if (Constantes.obrigatorio_cliente_telefone == 1 && telefone.isEmpty()) return TextosIdiomas.msg_preencher_telefone;
        if (Constantes.flag_validar_telefone == 1 && !telefone.isEmpty() && telefone.length() < 10) return TextosIdiomas.msg_preencher_telefone;
        if (Constantes.obrigatorio_cliente_email == 1 && email.isEmpty()) return TextosIdiomas.msg_preencher_email;
        if (!email.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) return TextosIdiomas.msg_preencher_email;
        if (Constantes.obrigatorio_cliente_data_nasc == 1 && dataNasc.isEmpty()) return TextosIdiomas.msg_data_invalida;
        if (!dataNasc.isEmpty() && !FuncoesGlobal.validarCampoData(dataNasc)) return TextosIdiomas.msg_data_invalida;
        if (Constantes.obrigatorio_cliente_tipo == 1 && tipo == 0) return TextosIdiomas.msg_tipo_obrigatorio;
        if (Constantes.endereco_cliente_obrigatorio == 1 && (enderecos == null || enderecos.isEmpty())) return TextosIdiomas.str_endereco + "?";
        return null;
    }

    public void _lambda$modalCadastrarCliente$684$raj_view_CaixaActivity(EditText edtNome, RecyclerView recyclerEnderecos, EditText edtEmail, EditTextCPF_CNPJ edtCpf,
                                                                        EditTextTelefone edtTelefone, EditText edtDataNasc, EditText edtIdCartao, Spinner spinnerTipo,
                                                                        AlertDialog dialog, View view) {
        salvarCadastroCliente(edtNome, recyclerEnderecos, edtEmail, edtCpf, edtTelefone, edtDataNasc, edtIdCartao, spinnerTipo, null, dialog, cadastroDialogOrigemTemp, 0);
    }

    public void _lambda$modalCadastrarClienteFiado$1237$raj_view_CaixaActivity(EditText edtNome, RecyclerView recyclerEnderecos, EditText edtEmail, EditTextCPF_CNPJ edtCpf,
                                                                              EditTextTelefone edtTelefone, EditText edtDataNasc, EditText edtIdCartao, Spinner spinnerTipo,
                                                                              ArrayList enderecos, AlertDialog dialog, AlertDialog dialogOrigem, View view) {
        salvarCadastroCliente(edtNome, recyclerEnderecos, edtEmail, edtCpf, edtTelefone, edtDataNasc, edtIdCartao, spinnerTipo, enderecos, dialog, dialogOrigem, 1);
    }

    private void salvarCadastroCliente(EditText edtNome, RecyclerView recyclerEnderecos, EditText edtEmail, EditTextCPF_CNPJ edtCpf, EditTextTelefone edtTelefone,
                                       EditText edtDataNasc, EditText edtIdCartao, Spinner spinnerTipo, ArrayList enderecos, AlertDialog dialog, AlertDialog dialogOrigem, int fiado) {
        String nome = FuncoesGlobal.tratarApostrofe(edtNome.getText().toString().trim());
        String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
        String telefone = edtTelefone.getText().toString().replaceAll("[^0-9]", "");
        String email = edtEmail.getText().toString().trim();
        String dataNasc = edtDataNasc.getText().toString().trim();
        int tipo = codigoTipoSelecionado(spinnerTipo);
        ArrayList lista = enderecos != null ? enderecos : enderecosDoCadastro;
        String erro = validarCamposCliente(nome, cpf, telefone, email, dataNasc, tipo, lista);
        if (erro != null) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, erro, 0, 0);
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(new CaixaActivityCadastrarClientePDVRunnable(this, nome, cpf, telefone, email, dataNasc, tipo, edtIdCartao.getText().toString().trim(), fiado, 0,
                lista == null ? new ArrayList<>() : lista, recyclerEnderecos, dialog, dialogOrigem)).start();
    }

    private ArrayList<Endereco> enderecosDoCadastro = new ArrayList<>();

    /** Grava o cliente novo (cadastrarClientePDV) com os endereços e o associa à venda. */
    public void _lambda$cadastrarClientePDV$1121$raj_view_CaixaActivity(String nome, String cpf, String telefone, String email, String dataNasc, int tipoCliente, String idCartao,
                                                                       int fiado, int codigoGrupo, ArrayList enderecos, RecyclerView recyclerEnderecos, AlertDialog dialog,
                                                                       AlertDialog dialogOrigem) {
        List<Pair<String, String>> params = parametrosPadrao("cadastrarClientePDV");
        params.add(new Pair<>("nome", nome));
        params.add(new Pair<>("cpf", cpf));
        params.add(new Pair<>("telefone", telefone));
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("data_nasc", dataNasc));
        params.add(new Pair<>("codigo_tipo_cliente", Integer.toString(tipoCliente)));
        params.add(new Pair<>("id_cartao", idCartao));
        params.add(new Pair<>("flag_fiado", Integer.toString(fiado)));
        params.add(new Pair<>("codigo_grupo_cliente", Integer.toString(codigoGrupo)));
        params.add(new Pair<>("json_enderecos", new Gson().toJson(enderecos == null ? new ArrayList<>() : enderecos)));
        params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
        JSONObject resposta = enviarWSValido(params, 30000);
        if (resposta == null) return;
        final Cliente cliente = new Cliente();
        cliente.codigo_cliente = resposta.optString("codigo_cliente", "");
        cliente.nome = nome;
        cliente.CPF = cpf;
        cliente.telefone = telefone;
        cliente.email = email;
        cliente.data_nasc = dataNasc;
        cliente.tipo_cliente_pdv = tipoCliente;
        cliente.idCartaoCliente = idCartao;
        cliente.listEnderecos = listaDaResposta(resposta, "enderecos", Endereco.class);
        FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.str_salvar));
        runOnUiThread(() -> {
            associarClienteVenda(cliente);
            if (dialog != null) dialog.dismiss();
            if (dialogOrigem != null && dialogOrigem.isShowing()) dialogOrigem.dismiss();
            if (fiado == 1) modalPagamentoFiado(cliente, null);
        });
    }

    /** Edição do cliente (ClienteListAdapter). */
    public void modalAtualizarCliente(final Cliente cliente) {
        if (cliente == null) return;
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_cadastro_cliente, null);
        final EditText edtNome = view.findViewById(R.id.edtNomeCadastro);
        final EditTextCPF_CNPJ edtCpf = view.findViewById(R.id.edtCpfCadastro);
        final EditTextTelefone edtTelefone = view.findViewById(R.id.edtTelefoneCadastro);
        final EditText edtEmail = view.findViewById(R.id.edtEmailCadastro);
        final EditText edtDataNasc = view.findViewById(R.id.edtDataNascCadastro);
        final EditText edtIdCartao = view.findViewById(R.id.edtIdCartaoCadastro);
        final Spinner spinnerTipo = view.findViewById(R.id.spinnerTipoCadastro);
        final RecyclerView recyclerEnderecos = view.findViewById(R.id.recyclerEnderecosCadastro);
        Button btnEndereco = view.findViewById(R.id.btnAdicionarEnderecoCadastro);
        Button btnSalvar = view.findViewById(R.id.btnSalvarCadastro);
        Button btnFechar = view.findViewById(R.id.btnFecharCadastro);
        spinnerTipo.setAdapter(adapterTipoCliente());
        preencherCamposCliente(cliente, edtCpf, edtNome, edtEmail, edtDataNasc, edtTelefone, edtIdCartao, spinnerTipo, recyclerEnderecos);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnEndereco.setOnClickListener(v -> modalCadastrarEndereco(cliente, recyclerEnderecos, dialog));
        btnSalvar.setOnClickListener(new CaixaActivityModalAtualizarClienteListener(this, edtNome, recyclerEnderecos, cliente, edtEmail, edtCpf, edtTelefone, edtDataNasc, edtIdCartao,
                spinnerTipo, dialog));
        btnFechar.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Salvar da edição: valida e grava (atualizarClientePDV). */
    public void _lambda$modalAtualizarCliente$698$raj_view_CaixaActivity(EditText edtNome, RecyclerView recyclerEnderecos, Cliente cliente, EditText edtEmail, EditTextCPF_CNPJ edtCpf,
                                                                        EditTextTelefone edtTelefone, EditText edtDataNasc, EditText edtIdCartao, Spinner spinnerTipo,
                                                                        AlertDialog dialog, View view) {
        final String nome = FuncoesGlobal.tratarApostrofe(edtNome.getText().toString().trim());
        final String cpf = edtCpf.getText().toString().replaceAll("[^0-9]", "");
        final String telefone = edtTelefone.getText().toString().replaceAll("[^0-9]", "");
        final String email = edtEmail.getText().toString().trim();
        final String dataNasc = edtDataNasc.getText().toString().trim();
        final String idCartao = edtIdCartao.getText().toString().trim();
        final int tipo = codigoTipoSelecionado(spinnerTipo);
        String erro = validarCamposCliente(nome, cpf, telefone, email, dataNasc, tipo, cliente.listEnderecos);
        if (erro != null) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, erro, 0, 0);
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("atualizarClientePDV");
            params.add(new Pair<>("codigo_cliente", nulo(cliente.codigo_cliente)));
            params.add(new Pair<>("nome", nome));
            params.add(new Pair<>("cpf", cpf));
            params.add(new Pair<>("telefone", telefone));
            params.add(new Pair<>("email", email));
            params.add(new Pair<>("data_nasc", dataNasc));
            params.add(new Pair<>("id_cartao", idCartao));
            params.add(new Pair<>("codigo_tipo_cliente", Integer.toString(tipo)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            cliente.nome = nome;
            cliente.CPF = cpf;
            cliente.telefone = telefone;
            cliente.email = email;
            cliente.data_nasc = dataNasc;
            cliente.idCartaoCliente = idCartao;
            cliente.tipo_cliente_pdv = tipo;
            FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.str_salvar));
            runOnUiThread(() -> {
                dialog.dismiss();
                atualizarTelaVenda();
            });
        }).start();
    }

    /** Novo endereço do cliente, com busca do CEP ao sair do campo (consultarCEP). */
    private void modalCadastrarEndereco(final Cliente cliente, final RecyclerView recyclerEnderecos, final AlertDialog dialogCliente) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_endereco, null);
        final EditTextCep edtCep = view.findViewById(R.id.edtCepEndereco);
        final EditText edtLogradouro = view.findViewById(R.id.edtLogradouroEndereco);
        final EditText edtNumero = view.findViewById(R.id.edtNumeroEndereco);
        final EditText edtComplemento = view.findViewById(R.id.edtComplementoEndereco);
        final EditText edtBairro = view.findViewById(R.id.edtBairroEndereco);
        final EditText edtCidade = view.findViewById(R.id.edtCidadeEndereco);
        final Spinner spinnerUf = view.findViewById(R.id.spinnerUfEndereco);
        Button btnSalvar = view.findViewById(R.id.btnSalvarEndereco);
        Button btnFechar = view.findViewById(R.id.btnFecharEndereco);
        final ArrayList<String> ufs = new ArrayList<>(Constantes.getMapEstados().keySet());
        spinnerUf.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ufs));
        FuncoesGlobal.verificarTecladoVirtualEditTextCEP(edtCep);
        edtCep.setOnFocusChangeListener((v, temFoco) -> {
            if (temFoco) return;
            final String cep = edtCep.getText().toString().replaceAll("[^0-9]", "");
            if (cep.length() != 8) return;
            new Thread(() -> {
                List<Pair<String, String>> params = parametrosPadrao("consultarCEP");
                params.add(new Pair<>("CEP", cep));
                JSONObject resposta = enviarWS(params, 20000, false);
                if (resposta == null || resposta.optInt("valido", 0) != 1) return;
                runOnUiThread(() -> {
                    edtLogradouro.setText(resposta.optString("logradouro", ""));
                    edtBairro.setText(resposta.optString("bairro", ""));
                    edtCidade.setText(resposta.optString("cidade", ""));
                    int pos = ufs.indexOf(resposta.optString("estado", ""));
                    if (pos >= 0) spinnerUf.setSelection(pos);
                });
            }).start();
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnSalvar.setOnClickListener(new CaixaActivityModalCadastrarEnderecoListener(this, edtCep, edtLogradouro, edtNumero, edtComplemento, edtBairro, edtCidade, spinnerUf, cliente,
                recyclerEnderecos, dialog, dialogCliente));
        btnFechar.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Salvar do endereço: campos obrigatórios; cliente já gravado -> cadastrarEnderecoCliente. */
    public void _lambda$modalCadastrarEndereco$1116$raj_view_CaixaActivity(EditTextCep edtCep, EditText edtLogradouro, EditText edtNumero, EditText edtComplemento, EditText edtBairro,
                                                                          EditText edtCidade, Spinner spinnerUf, Cliente cliente, RecyclerView recyclerEnderecos,
                                                                          AlertDialog dialog, AlertDialog dialogCliente, View view) {
        final Endereco endereco = new Endereco();
        endereco.setCEP(edtCep.getText().toString().replaceAll("[^0-9]", ""));
        endereco.setLogradouro(FuncoesGlobal.tratarApostrofe(edtLogradouro.getText().toString().trim()));
        endereco.setNumero(edtNumero.getText().toString().trim());
        endereco.setComplemento(FuncoesGlobal.tratarApostrofe(edtComplemento.getText().toString().trim()));
        endereco.setBairro(FuncoesGlobal.tratarApostrofe(edtBairro.getText().toString().trim()));
        endereco.setCidade(FuncoesGlobal.tratarApostrofe(edtCidade.getText().toString().trim()));
        endereco.setEstado(spinnerUf.getSelectedItem() == null ? "" : spinnerUf.getSelectedItem().toString());
        endereco.setCodigoCliente(nulo(cliente.codigo_cliente));
        if ((Constantes.obrigatorio_cliente_cep == 1 && endereco.getCEP().length() != 8) || (Constantes.obrigatorio_cliente_logradouro == 1 && endereco.getLogradouro().isEmpty())
                || (Constantes.obrigatorio_cliente_num_endereco == 1 && endereco.getNumero().isEmpty()) || (Constantes.obrigatorio_cliente_bairro == 1 && endereco.getBairro().isEmpty())
                || (Constantes.obrigatorio_cliente_complemento_endereco == 1 && endereco.getComplemento().isEmpty()) || endereco.getCidade().isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.str_endereco + ": " + TextosIdiomas.msg_operacao_nao_permitida, 0, 0);
            return;
        }
        if (cliente.listEnderecos == null) cliente.listEnderecos = new ArrayList<>();
        if (cliente.codigo_cliente == null || cliente.codigo_cliente.isEmpty()) {
            cliente.listEnderecos.add(endereco);
            enderecosDoCadastro = cliente.listEnderecos;
            recyclerEnderecos.setAdapter(new RadioEnderecoAdapter(this, cliente, cliente.listEnderecos, mClienteConexao));
            dialog.dismiss();
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("cadastrarEnderecoCliente");
            params.add(new Pair<>("codigo_cliente", cliente.codigo_cliente));
            params.add(new Pair<>("json_endereco", new Gson().toJson(endereco)));
            JSONObject resposta = enviarWSValido(params, 20000);
            if (resposta == null) return;
            endereco.setCodigoEndereco(resposta.optInt("codigo_endereco", 0));
            runOnUiThread(() -> {
                cliente.listEnderecos.add(endereco);
                recyclerEnderecos.setAdapter(new RadioEnderecoAdapter(this, cliente, cliente.listEnderecos, mClienteConexao));
                dialog.dismiss();
            });
        }).start();
    }

    /** Edição de endereço (RadioEnderecoAdapter): grava numa thread e atualiza os rótulos do card. */
    public void editarEnderecoCliente(Endereco endereco, Cliente cliente, String cep, String logradouro, String numero, String complemento, String bairro, String cidade,
                                      String estado, AlertDialog dialog, TextView lblLogradouro, TextView lblCep, TextView lblNumero, TextView lblCidade, TextView lblComplemento) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(new CaixaActivityEditarEnderecoClienteRunnable(this, cliente, endereco, cep, logradouro, numero, complemento, bairro, cidade, estado, lblLogradouro, lblCep,
                lblNumero, lblCidade, lblComplemento, dialog)).start();
    }

    public void _lambda$editarEnderecoCliente$1109$raj_view_CaixaActivity(Cliente cliente, Endereco endereco, String cep, String logradouro, String numero, String complemento,
                                                                         String bairro, String cidade, String estado, TextView lblLogradouro, TextView lblCep, TextView lblNumero,
                                                                         TextView lblCidade, TextView lblComplemento, AlertDialog dialog) {
        if (cliente != null && cliente.codigo_cliente != null && !cliente.codigo_cliente.isEmpty() && endereco.getCodigoEndereco() > 0) {
            List<Pair<String, String>> params = parametrosPadrao("editarEnderecoCliente");
            params.add(new Pair<>("codigo_cliente", cliente.codigo_cliente));
            params.add(new Pair<>("codigo_endereco", Integer.toString(endereco.getCodigoEndereco())));
            params.add(new Pair<>("cep", cep));
            params.add(new Pair<>("logradouro", logradouro));
            params.add(new Pair<>("numero", numero));
            params.add(new Pair<>("complemento", complemento));
            params.add(new Pair<>("bairro", bairro));
            params.add(new Pair<>("cidade", cidade));
            params.add(new Pair<>("estado", estado));
            if (enviarWSValido(params, 20000) == null) return;
        }
        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
        endereco.setCEP(cep);
        endereco.setLogradouro(logradouro);
        endereco.setNumero(numero);
        endereco.setComplemento(complemento);
        endereco.setBairro(bairro);
        endereco.setCidade(cidade);
        endereco.setEstado(estado);
        runOnUiThread(() -> {
            if (lblLogradouro != null) lblLogradouro.setText(logradouro);
            if (lblCep != null) lblCep.setText(cep);
            if (lblNumero != null) lblNumero.setText(numero);
            if (lblCidade != null) lblCidade.setText(cidade + " - " + estado);
            if (lblComplemento != null) lblComplemento.setText(complemento);
            if (dialog != null) dialog.dismiss();
        });
    }

    /** Remove o endereço (removerEnderecoCliente) e some com o card. */
    public void removerEnderecoCliente(final Endereco endereco, final Cliente cliente, final CardView card) {
        new Thread(() -> {
            if (cliente != null && cliente.codigo_cliente != null && !cliente.codigo_cliente.isEmpty() && endereco.getCodigoEndereco() > 0) {
                List<Pair<String, String>> params = parametrosPadrao("removerEnderecoCliente");
                params.add(new Pair<>("codigo_cliente", cliente.codigo_cliente));
                params.add(new Pair<>("codigo_endereco", Integer.toString(endereco.getCodigoEndereco())));
                if (enviarWSValido(params, 20000) == null) return;
            }
            runOnUiThread(() -> {
                if (cliente != null && cliente.listEnderecos != null) cliente.listEnderecos.remove(endereco);
                if (card != null) card.setVisibility(View.GONE);
            });
        }).start();
    }

    /**
     * Validação do cliente antes de usar cashback/pontos (CPF do cliente da venda); tipo 2 resgata
     * o produto de pontos pelo ProdutosAdapter.
     */
    public void dialogValidacaoUsuarioCashbackPontos(final int tipo, final DialogInterface dialogOrigem, final float pontos, final Produto produto, final int flag) {
        if (clienteVenda == null) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_cliente_obrigatorio, 0, 0);
            return;
        }
        final EditText edtSenha = new EditText(this);
        edtSenha.setHint("CPF ou senha do cliente");
        new AlertDialog.Builder(this)
                .setTitle(clienteVenda.nome)
                .setView(edtSenha)
                .setNegativeButton(TextosIdiomas.str_cancelar, null)
                .setPositiveButton(TextosIdiomas.str_ok, (d, w) -> {
                    final String senha = edtSenha.getText().toString().trim();
                    if (senha.isEmpty()) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_senha, 0, 0);
                        return;
                    }
                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_validar_usuario, 0, 0);
                    new Thread(() -> {
                        List<Pair<String, String>> params = parametrosPadrao("validarClienteCashbackPontos");
                        params.add(new Pair<>("cpf_cliente_cashback", nulo(clienteVenda.CPF)));
                        params.add(new Pair<>("codigo_cliente", nulo(clienteVenda.codigo_cliente)));
                        params.add(new Pair<>("senha_cliente", senha));
                        params.add(new Pair<>("tipo", Integer.toString(tipo)));
                        if (enviarWSValido(params, 20000) == null) return;
                        if (tipo == 2 && produto != null) ProdutosAdapter.atualizarSaldoPontosResgate(dialogOrigem, pontos, produto);
                    }).start();
                })
                .show();
    }

    // **************************************************************************
    // Fiado (crediário da loja)
    // **************************************************************************
    private static List<Fiado> fiadosSelecionados = new ArrayList<>();

    /** Clientes com fiado (ClienteFiadoAdapter: o toque abre as contas do cliente). */
    private void dialogClientesFiado() {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("consultarClientesFiado");
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            final ArrayList<Cliente> clientes = listaDaResposta(resposta, "clientes", Cliente.class);
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_clientes_fiado, null);
                RecyclerView recycler = view.findViewById(R.id.recyclerClientesFiado);
                Button btnCadastrar = view.findViewById(R.id.btnCadastrarClienteFiado);
                Button btnFechar = view.findViewById(R.id.btnFecharClientesFiado);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                recycler.setLayoutManager(new LinearLayoutManager(this));
                recycler.setAdapter(new ClienteFiadoAdapter(this, clientes, dialog));
                btnCadastrar.setOnClickListener(v -> modalCadastrarCliente(dialog, true));
                btnFechar.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            });
        }).start();
    }

    /**
     * Contas de fiado em aberto do cliente (consultarFiadoCliente); marcadas, são pagas em
     * dinheiro (pagarFiado) ou na maquineta (o retorno chama pagarFiado com o pagamento).
     */
    public void modalPagamentoFiado(final Cliente cliente, final AlertDialog alertDialogClientes) {
        if (cliente == null) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("consultarFiadoCliente");
            params.add(new Pair<>("codigo_cliente", nulo(cliente.codigo_cliente)));
            params.add(new Pair<>("status", "0"));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            final ArrayList<Fiado> contas = listaDaResposta(resposta, "contas", Fiado.class);
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_fiado, null);
                TextView lblCliente = view.findViewById(R.id.lblClienteFiado);
                RecyclerView recycler = view.findViewById(R.id.recyclerFiado);
                final Spinner spinnerForma = view.findViewById(R.id.spinnerFormaPagFiado);
                Button btnPagar = view.findViewById(R.id.btnPagarFiado);
                Button btnFiltrar = view.findViewById(R.id.btnFiltrarFiado);
                Button btnFechar = view.findViewById(R.id.btnFecharFiado);
                lblCliente.setText(nulo(cliente.nome));
                lblTotalFiadoStatic = view.findViewById(R.id.lblTotalFiado);
                calcularTotalFiado(new ArrayList<>());
                spinnerForma.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                        new String[]{TextosIdiomas.str_dinheiro, TextosIdiomas.str_credito, TextosIdiomas.str_debito, "PIX"}));
                recycler.setLayoutManager(new LinearLayoutManager(this));
                recycler.setAdapter(new FiadoCardAdapter(contas, this, mClienteConexao));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                btnFechar.setOnClickListener(v -> dialog.dismiss());
                btnFiltrar.setOnClickListener(v -> dialogFiltroFiado(cliente, dialog));
                btnPagar.setOnClickListener(v -> {
                    if (fiadosSelecionados.isEmpty() || totalFiadoSelecionado <= 0) {
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_acao_venda, 0, 0);
                        return;
                    }
                    StringBuilder cods = new StringBuilder();
                    for (Fiado f : fiadosSelecionados) cods.append(cods.length() == 0 ? "" : ",").append(f.codigo_contas);
                    int forma = spinnerForma.getSelectedItemPosition();
                    if (forma == 0) {
                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
                        new Thread(() -> pagarFiado(cods.toString(), 0, dialog, alertDialogClientes, TextosIdiomas.str_dinheiro, nulo(cliente.codigo_cliente), 1, 0, 0, null)).start();
                    } else {
                        PASS_codsContas = cods.toString();
                        PASS_fCodFormaPagamento = 1;
                        PASS_dialog1 = dialog;
                        PASS_alertDialogConsultaFiado = alertDialogClientes;
                        rfpFiadoMaquinetas = null;
                        flag_pagamento_fiado_maquinetas = true;
                        iniciarPagamentoCartao(forma - 1 == 2 ? 3 : forma - 1, totalFiadoSelecionado, 1);
                    }
                });
                dialog.show();
            });
        }).start();
    }

    /** Soma das contas de fiado marcadas (FiadoCardAdapter), mostrada no diálogo. */
    public static void calcularTotalFiado(List<Fiado> selecionados) {
        fiadosSelecionados = selecionados == null ? new ArrayList<>() : new ArrayList<>(selecionados);
        double total = 0;
        for (Fiado f : fiadosSelecionados) total += f.valor;
        totalFiadoSelecionado = (float) (Math.round(total * 100) / 100.0);
        if (lblTotalFiadoStatic != null) {
            final String texto = FuncoesGlobal.doubleToReal(totalFiadoSelecionado);
            ((Activity) lblTotalFiadoStatic.getContext()).runOnUiThread(() -> lblTotalFiadoStatic.setText(texto));
        }
    }

    /**
     * Paga as contas de fiado (metodo pagarFiado) com a forma escolhida; rfp traz os dados do
     * cartão quando pago na maquineta. Fecha os diálogos ao terminar. Roda fora da UI.
     */
    public static void pagarFiado(String codsContas, int codFormaPagamento, AlertDialog dialog1, AlertDialog alertDialogConsultaFiado, String descricao, String codigoCliente,
                                  int parcelas, int flagImprimir, int codigoAdmCartao, RelacaoFormaPagamento rfp) {
        List<Pair<String, String>> params = parametrosPadrao("pagarFiado");
        params.add(new Pair<>("codigos_contas", codsContas));
        params.add(new Pair<>("codigo_forma_pagamento", Integer.toString(codFormaPagamento)));
        params.add(new Pair<>("descricao_forma_pagamento", rfp != null ? rfp.descricaoFormaPagamento : descricao));
        params.add(new Pair<>("codigo_cliente", codigoCliente));
        params.add(new Pair<>("valor", Float.toString(rfp != null ? rfp.valorPago : totalFiadoSelecionado)));
        params.add(new Pair<>("qtd_parcelas", Integer.toString(rfp != null ? Math.max(1, rfp.qtdParcelas) : Math.max(1, parcelas))));
        params.add(new Pair<>("codigo_adm_cartao", Integer.toString(codigoAdmCartao)));
        if (rfp != null) {
            params.add(new Pair<>("NSU_SITEF", rfp.NSU_SITEF));
            params.add(new Pair<>("CODIGO_AUTORIZACAO_CARTAO_CREDITO", rfp.CODIGO_AUTORIZACAO_CARTAO_CREDITO));
            params.add(new Pair<>("sNomeCartao", rfp.sNomeCartao));
            params.add(new Pair<>("sNomeProvedor", rfp.sNomeProvedor));
            params.add(new Pair<>("transaction_id", rfp.transaction_id));
            params.add(new Pair<>("flag_pix", Integer.toString(rfp.flag_pix)));
        }
        flag_pagamento_fiado_maquinetas = false;
        JSONObject resposta = enviarWSValido(params, 60000);
        rfpFiadoMaquinetas = null;
        if (resposta == null) return;
        FuncoesGlobal.showToast(resposta.optString("mensagem", "Fiado pago"));
        Activity activity = (Activity) Constantes.getCtxAtual();
        activity.runOnUiThread(() -> {
            if (dialog1 != null && dialog1.isShowing()) dialog1.dismiss();
            if (alertDialogConsultaFiado != null && alertDialogConsultaFiado.isShowing()) alertDialogConsultaFiado.dismiss();
            String texto = resposta.optString("textoImprimir", "");
            if (!texto.isEmpty() && activity instanceof CaixaActivity) ((CaixaActivity) activity).imprimirTexto(texto, true, "", resposta);
        });
    }

    private void dialogFiltroFiado(Cliente cliente, AlertDialog dialogFiado) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_filtro_fiado, null);
        EditText edtDataInicial = view.findViewById(R.id.edtDataInicialFiado);
        EditText edtDataFinal = view.findViewById(R.id.edtDataFinalFiado);
        Spinner spinnerStatus = view.findViewById(R.id.spinnerStatusFiado);
        Spinner spinnerCliente = view.findViewById(R.id.spinnerClienteFiado);
        Spinner spinnerData = view.findViewById(R.id.spinnerTipoDataFiado);
        Button btnAplicar = view.findViewById(R.id.btnAplicarFiltroFiado);
        spinnerStatus.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Em aberto", "Pagas", "Todas"}));
        ArrayList<Cliente> clientes = new ArrayList<>();
        clientes.add(cliente);
        ArrayList<String> nomes = new ArrayList<>();
        nomes.add(nulo(cliente.nome));
        spinnerCliente.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nomes));
        spinnerData.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Vencimento", "Lançamento"}));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
        btnAplicar.setOnClickListener(new CaixaActivityFiltrarFiadoListener(edtDataInicial, edtDataFinal, spinnerStatus, spinnerCliente, clientes, spinnerData,
                new int[]{0, 1, -1}, new int[]{100}, new int[]{0, 1}, nulo(cliente.codigo_cliente), nulo(cliente.nome), dialog, dialogFiado));
        dialog.show();
    }

    /**
     * Aplica o filtro das contas de fiado (período, status, cliente, tipo de data) e recarrega a
     * lista do diálogo de fiado.
     */
    public static void _lambda$filtrarFiado$409(EditText edtDataInicial, EditText edtDataFinal, Spinner spinnerStatus, Spinner spinnerCliente, List clientes, Spinner spinnerTipoData,
                                               int[] codigosStatus, int[] limite, int[] codigosTipoData, String codigoCliente, String nomeCliente, AlertDialog dialogFiltro,
                                               AlertDialog dialogFiado, View view) {
        final String dataInicial = edtDataInicial.getText().toString().trim();
        final String dataFinal = edtDataFinal.getText().toString().trim();
        if ((!dataInicial.isEmpty() && !FuncoesGlobal.validarCampoData(dataInicial)) || (!dataFinal.isEmpty() && !FuncoesGlobal.validarCampoData(dataFinal))) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_data_invalida, 0, 0);
            return;
        }
        int posStatus = Math.max(0, spinnerStatus.getSelectedItemPosition());
        int posData = Math.max(0, spinnerTipoData.getSelectedItemPosition());
        final String status = Integer.toString(posStatus < codigosStatus.length ? codigosStatus[posStatus] : 0);
        final String tipoData = Integer.toString(posData < codigosTipoData.length ? codigosTipoData[posData] : 0);
        int posCliente = spinnerCliente.getSelectedItemPosition();
        final String cliente = clientes != null && posCliente >= 0 && posCliente < clientes.size() && clientes.get(posCliente) instanceof Cliente
                ? nulo(((Cliente) clientes.get(posCliente)).codigo_cliente) : codigoCliente;
        final Activity activity = (Activity) Constantes.getCtxAtual();
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_filtrando_dados, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("consultarFiadoCliente");
            params.add(new Pair<>("codigo_cliente", cliente));
            params.add(new Pair<>("status", status));
            params.add(new Pair<>("tipo_data", tipoData));
            params.add(new Pair<>("data_inicial", dataInicial));
            params.add(new Pair<>("data_final", dataFinal));
            params.add(new Pair<>("limite", Integer.toString(limite != null && limite.length > 0 ? limite[0] : 100)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            final ArrayList<Fiado> contas = listaDaResposta(resposta, "contas", Fiado.class);
            activity.runOnUiThread(() -> {
                RecyclerView recycler = dialogFiado == null ? null : dialogFiado.findViewById(R.id.recyclerFiado);
                if (recycler != null) recycler.setAdapter(new FiadoCardAdapter(contas, activity, mClienteConexao));
                calcularTotalFiado(new ArrayList<>());
                if (dialogFiltro != null) dialogFiltro.dismiss();
            });
        }).start();
    }

    // **************************************************************************
    // Campanhas e CRM Bonus
    // **************************************************************************

    /** Campanhas da loja para a venda (consultarCampanhasPdv); o toque aplica a campanha. */
    private void dialogCampanhasPdv() {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("consultarCampanhasPdv");
            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
            params.add(new Pair<>("codigo_cliente", clienteVenda == null ? "" : nulo(clienteVenda.codigo_cliente)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            final ArrayList<CampanhaPdv> campanhas = listaDaResposta(resposta, "campanhas", CampanhaPdv.class);
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_campanhas, null);
                ListView listDisponiveis = view.findViewById(R.id.listCampanhasDisponiveis);
                ListView listEscolhidas = view.findViewById(R.id.listCampanhasEscolhidas);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
                listDisponiveis.setAdapter(new CampanhasPdvListAdapter(this, R.layout.caixa_item_campanha_pdv, campanhas, dialog, false));
                listEscolhidas.setAdapter(new CampanhasPdvListAdapter(this, R.layout.caixa_item_campanha_pdv, new ArrayList<>(listCampanhasEscolhidas), dialog, true));
                listDisponiveis.setOnItemClickListener((parent, v, position, id) -> {
                    dialog.dismiss();
                    funcaoAtualizarCampanhaVenda(campanhas.get(position), 1, "Campanha aplicada com sucesso!", true);
                });
                dialog.show();
            });
        }).start();
    }

    /** Aplica (acao 1) ou remove (acao 2) a campanha na venda (atualizarCampanhaVenda). */
    public void funcaoAtualizarCampanhaVenda(final CampanhaPdv campanha, final int acao, final String mensagem, final boolean atualizarTela) {
        if (campanha == null) return;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            if (codigoVenda > 0 || !arrRelacaoProdutos.isEmpty()) {
                if (codigoVenda <= 0 && !enviarItensPendentes(true)) return;
                List<Pair<String, String>> params = parametrosPadrao("atualizarCampanhaVenda");
                params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
                params.add(new Pair<>("codigo_campanha", Integer.toString(campanha.codigo_campanha)));
                params.add(new Pair<>("acao", Integer.toString(acao)));
                params.add(new Pair<>("codigo_cliente", clienteVenda == null ? "" : nulo(clienteVenda.codigo_cliente)));
                if (enviarWSValido(params, 30000) == null) return;
            } else {
                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            }
            if (acao == 2) {
                for (CampanhaPdv c : new ArrayList<>(listCampanhasEscolhidas)) {
                    if (c.codigo_campanha == campanha.codigo_campanha) listCampanhasEscolhidas.remove(c);
                }
            } else {
                listCampanhasEscolhidas.clear();
                listCampanhasEscolhidas.add(campanha);
            }
            FuncoesGlobal.showToast(mensagem);
            if (atualizarTela) atualizarTelaVenda();
        }).start();
    }

    /** Bônus do CRM do cliente (consultarCRMBonus) para resgatar na venda. */
    public void consultaCRMBonus(final String telefone, final String codigoCliente) {
        atualizarTotais();
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("consultarCRMBonus");
            params.add(new Pair<>("telefone", nulo(telefone).replaceAll("[^0-9]", "")));
            params.add(new Pair<>("codigo_cliente", nulo(codigoCliente)));
            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
            params.add(new Pair<>("valor_venda", Float.toString(vlSaldoAPagar)));
            final JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            final ArrayList<CRMBonus> bonus = listaDaResposta(resposta, "bonus", CRMBonus.class);
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_crm_bonus, null);
                ListView list = view.findViewById(R.id.listCrmBonus);
                AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
                list.setAdapter(new CampanhaListAdapter(this, R.layout.caixa_item_campanha_crm, bonus, (float) resposta.optDouble("saldo_resgatado", 0),
                        resposta.optString("customer_id", ""), resposta.optString("ids_bonus", ""), vlSaldoAPagar, resposta.optInt("acumula_bonus", 0) == 1, dialog));
                dialog.show();
            });
        }).start();
    }

    /** Fecha o resgate do CRM Bonus (finalizarVendaCRM) e lança o valor resgatado como desconto. */
    public void finalizarVendaCRM(final String customerId, final String idsBonus, final float saldoResgatado, final int codigoCampanha, final float totalLiquido,
                                  final boolean acumulaBonus) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("finalizarVendaCRM");
            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVenda)));
            params.add(new Pair<>("customer_id", customerId));
            params.add(new Pair<>("ids_bonus", idsBonus));
            params.add(new Pair<>("saldo_resgatado", Float.toString(saldoResgatado)));
            params.add(new Pair<>("codigo_campanha", Integer.toString(codigoCampanha)));
            params.add(new Pair<>("total_liquido", Float.toString(totalLiquido)));
            params.add(new Pair<>("acumula_bonus", acumulaBonus ? "1" : "0"));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            float valor = (float) Math.min(resposta.optDouble("valor_bonus", saldoResgatado), vlSaldoAPagar);
            if (valor > 0) {
                RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
                rfp.codigoFormaPagamento = 4;
                rfp.descricaoFormaPagamento = TextosIdiomas.str_crmbonus;
                rfp.qtdParcelas = 1;
                rfp.valorPago = rfp.valorRecebido = -valor;
                rfp.idBonusCrmBonus = resposta.optInt("id_bonus", codigoCampanha);
                rfp.idCustomerCrmBonus = customerId;
                rfp.tipo_campanha = 2;
                runOnUiThread(() -> inserirVendaFormaPagamentoWeb(rfp));
            } else {
                FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.str_crmbonus));
            }
        }).start();
    }

    // **************************************************************************
    // Abrir uma venda existente (mesa, comanda, pedido, reinício da tela)
    // **************************************************************************

    /** Chamado uma vez na thread da tela depois que carregarVendaPDV põe a venda na tela. */
    private Runnable aposCarregarVendaPDV;

    /**
     * Carrega do servidor (carregarVendaPDV) os itens e pagamentos da venda e a põe na tela.
     * codigoVendaAbrir 0 com mesa ou comanda pede ao servidor a venda aberta delas.
     */
    public void carregarVendaPDV(final int codigoVendaAbrir, final int codigoMesaAbrir, final int codigoComandaAbrir) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando_info_venda, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("carregarVendaPDV");
            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVendaAbrir)));
            params.add(new Pair<>("codigo_mesa", Integer.toString(codigoMesaAbrir)));
            params.add(new Pair<>("codigo_comanda", Integer.toString(codigoComandaAbrir)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) {
                aposCarregarVendaPDV = null;
                return;
            }
            // as listas da venda são as dos adapters da tela: mudam na thread da tela
            runOnUiThread(() -> {
                try {
                    limparDadosVenda(true);
                    codigoVenda = resposta.optInt("codigo_venda", codigoVendaAbrir);
                    codigoMesa = resposta.optInt("codigo_mesa", codigoMesaAbrir);
                    codigoComanda = resposta.optInt("codigo_comanda", codigoComandaAbrir);
                    statusVenda = codigoComanda > 0 ? 11 : codigoMesa > 0 ? 10 : 1;
                    vlTotalTarifa = (float) resposta.optDouble("valor_tarifa", 0);
                    JSONArray itens = resposta.has("itens") ? new JSONArray(resposta.getString("itens")) : new JSONArray();
                    for (int i = 0; i < itens.length(); i++) {
                        JSONObject j = new JSONObject(itens.getString(i));
                        RelacaoProdutos item = new RelacaoProdutos();
                        item.codigoVendaItem = j.optInt("codigo_venda_item", 0);
                        item.codigoProduto = j.optString("codigo_produto", "0");
                        item.descricaoProduto = j.optString("descricao", j.optString("descricao_produto", ""));
                        item.qtd = j.optDouble("quantidade", 1);
                        item.vlUnitario = (float) j.optDouble("valor", 0);
                        item.protocolo_item = j.optString("protocolo", j.optString("protocolo_item", ""));
                        item.codTabelaPreco = j.optString("codigo_tab_preco", "");
                        item.codTabelaPrecoProduto = j.optString("codigo_tab_preco_prod", "");
                        item.codigo_canal = j.optInt("codigo_canal_prod", 0);
                        item.observacaoProduto = j.optString("observacao", "");
                        item.codigo_venda = Integer.toString(codigoVenda);
                        item.flag_offline = 0;
                        item.enviadoWeb = 1;
                        JSONArray adicionais = j.optJSONArray("produtos_adicionais");
                        if (adicionais != null && adicionais.length() > 0) {
                            item.arrProdutosFilhos = new ArrayList<>();
                            for (int k = 0; k < adicionais.length(); k++) {
                                JSONObject a = adicionais.getJSONObject(k);
                                RelacaoProdutos filho = new RelacaoProdutos();
                                filho.codigoProduto = a.optString("codigo_produto", "0");
                                filho.descricaoProduto = a.optString("descricao", "");
                                filho.qtd = a.optDouble("quantidade", 1);
                                filho.vlUnitario = (float) a.optDouble("valor", 0);
                                filho.flag_filho = 1;
                                item.arrProdutosFilhos.add(filho);
                            }
                        }
                        arrRelacaoProdutos.add(item);
                    }
                    JSONArray pagamentos = resposta.has("pagamentos") ? new JSONArray(resposta.getString("pagamentos")) : new JSONArray();
                    for (int i = 0; i < pagamentos.length(); i++) {
                        JSONObject j = new JSONObject(pagamentos.getString(i));
                        RelacaoFormaPagamento rfp = new RelacaoFormaPagamento();
                        rfp.codigoVenda = codigoVenda;
                        rfp.codigoVendaFormaPagamento = j.optInt("codigo_venda_forma_pagamento", 0);
                        rfp.codigoFormaPagamento = j.optInt("codigo_forma_pagamento", 0);
                        rfp.descricaoFormaPagamento = j.optString("descricao_forma_pagamento", "");
                        rfp.qtdParcelas = j.optInt("qtd_parcelas", 1);
                        rfp.valorPago = (float) j.optDouble("valor_pago", 0);
                        rfp.valorRecebido = (float) j.optDouble("valor_recebido", rfp.valorPago);
                        rfp.valorTroco = (float) j.optDouble("valor_troco", 0);
                        rfp.flagCancelado = j.optInt("flag_cancelado", 0);
                        rfp.tipo_desconto_fp = j.optInt("tipo_desconto_fp", 0);
                        rfp.protocolo_item = j.optString("protocolo_item", "");
                        rfp.codigoVendaFormaPagPai = j.optInt("codigo_venda_forma_pagamento_pai", 0);
                        rfp.NSU_SITEF = j.optString("NSU_SITEF", "");
                        rfp.sNomeProvedor = j.optString("sNomeProvedor", "");
                        rfp.transaction_id = j.optString("transaction_id", "");
                        arrRelacaoFormaPagamento.add(rfp);
                    }
                    if (resposta.has("cliente") && !resposta.isNull("cliente")) {
                        clienteVenda = new Gson().fromJson(resposta.getString("cliente"), Cliente.class);
                    }
                    if (codigoMesa > 0) {
                        Mesa mesa = new Mesa();
                        mesa.setCodigoMesa(codigoMesa);
                        mesa.setCodigoVenda(codigoVenda);
                        mesa.setStatusMesa(resposta.optString("status_mesa", "1"));
                        mesa.setDescricaoMesa(resposta.optString("descricao_mesa", ""));
                        Constantes.mesaSelecionada = mesa;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_montar_dados_venda, 0, 0);
                }
                atualizarTelaVenda();
                Runnable aposCarregar = aposCarregarVendaPDV;
                aposCarregarVendaPDV = null;
                if (aposCarregar != null) aposCarregar.run();
            });
        }).start();
    }

    // **************************************************************************
    // Mesas
    // **************************************************************************

    private void consultarMesas(final java.util.function.Consumer<ArrayList<Mesa>> aoCarregar) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            JSONObject resposta = enviarWSValido(parametrosPadrao("carregarMesas"), 30000);
            if (resposta == null) return;
            ArrayList<Mesa> mesas = listaDaResposta(resposta, "mesas", Mesa.class);
            runOnUiThread(() -> aoCarregar.accept(mesas));
        }).start();
    }

    /** Mesas da loja (MesaListAdapter): toque abre a mesa, toque longo transfere. */
    private void montarDialogMesas() {
        consultarMesas(mesas -> {
            View view = getLayoutInflater().inflate(R.layout.dialog_caixa_mesas, null);
            ListView list = view.findViewById(R.id.listMesas);
            RecyclerView recyclerSenhas = view.findViewById(R.id.recyclerMesasSenha);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
            list.setAdapter(new MesaListAdapter(this, R.layout.caixa_item_mesa, mesas, 0, dialog, mClienteConexao));
            list.setOnItemClickListener((parent, v, position, id) -> {
                dialog.dismiss();
                abrirMesa(mesas.get(position));
            });
            list.setOnItemLongClickListener((parent, v, position, id) -> {
                FachadaCaixa.opcoesLongClickMesa(this, position, dialog, mesas);
                return true;
            });
            recyclerSenhas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            new Thread(() -> {
                JSONObject resposta = enviarWS(parametrosPadrao("carregarMesasSenha"), 20000, false);
                if (resposta == null || resposta.optInt("valido", 0) != 1) return;
                ArrayList<RelacaoMesas> senhas = listaDaResposta(resposta, "mesas", RelacaoMesas.class);
                runOnUiThread(() -> recyclerSenhas.setAdapter(new MesasAdapter(this, senhas)));
            }).start();
            dialog.show();
        });
    }

    /** Mesa livre (status 0) abre venda nova (abrirMesa); ocupada carrega a venda dela. */
    private void abrirMesa(final Mesa mesa) {
        Constantes.mesaSelecionada = mesa;
        if (mesa.getCodigoVenda() > 0 && !"0".equals(mesa.getStatusMesa())) {
            carregarVendaPDV(mesa.getCodigoVenda(), mesa.getCodigoMesa(), 0);
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("abrirMesa");
            params.add(new Pair<>("codigo_mesa", Integer.toString(mesa.getCodigoMesa())));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            limparDadosVenda(true);
            codigoVenda = resposta.optInt("codigo_venda", 0);
            codigoMesa = mesa.getCodigoMesa();
            statusVenda = 10;
            mesa.setCodigoVenda(codigoVenda);
            mesa.setStatusMesa("1");
            Constantes.mesaSelecionada = mesa;
            atualizarTelaVenda();
        }).start();
    }

    /** Mesa da lista de senhas virtuais (MesasAdapter). */
    public void acaoBtnMesaSenha(RelacaoMesas mesas) {
        if (mesas == null) return;
        Mesa mesa = new Mesa();
        mesa.setCodigoMesa(parseIntSeguro(mesas.codigo_mesa, 0));
        mesa.setDescricaoMesa(mesas.descricao);
        mesa.setCodigoVenda(mesas.codigo_venda);
        mesa.setStatusMesa(mesas.codigo_venda > 0 ? "1" : "0");
        abrirMesa(mesa);
    }

    /** Quantidade de pessoas da mesa antes de imprimir a conta (gerarResumoVenda pediu). */
    public void consultarQtdPessoas(final int codigoVendaMesa, final boolean cancelarMesa) {
        runOnUiThread(() -> {
            final EditText edtQtd = new EditText(this);
            edtQtd.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            new AlertDialog.Builder(this)
                    .setTitle("Quantidade de pessoas")
                    .setView(edtQtd)
                    .setNegativeButton(TextosIdiomas.str_cancelar, null)
                    .setPositiveButton(TextosIdiomas.str_ok, (d, w) -> {
                        final int qtd = parseIntSeguro(edtQtd.getText().toString(), 0);
                        if (qtd <= 0) {
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_qtd, 0, 0);
                            return;
                        }
                        new Thread(() -> {
                            List<Pair<String, String>> params = parametrosPadrao("atualizarQtdPessoasMesa");
                            params.add(new Pair<>("codigo_venda", Integer.toString(codigoVendaMesa)));
                            params.add(new Pair<>("qtd_pessoas", Integer.toString(qtd)));
                            if (enviarWSValido(params, 20000) == null) return;
                            RelatorioActivity.gerarResumoVenda(codigoVendaMesa, mClienteConexao, 1, true, 0, 0, cancelarMesa ? 1 : 0);
                        }).start();
                    })
                    .show();
        });
    }

    /** Transfere a venda da mesa (ou só os itens informados) para outra mesa. */
    public void montarDialogTransferirMesas(final Mesa mesaOrigem, final String codigosItens) {
        consultarMesas(mesas -> {
            final ArrayList<Mesa> destinos = new ArrayList<>();
            ArrayList<String> nomes = new ArrayList<>();
            for (Mesa m : mesas) {
                if (m.getCodigoMesa() == mesaOrigem.getCodigoMesa()) continue;
                destinos.add(m);
                nomes.add("#" + m.getCodigoMesa() + " - " + nulo(m.getDescricaoMesa()) + (m.getStatusDescricao() == null ? "" : " (" + m.getStatusDescricao() + ")"));
            }
            new AlertDialog.Builder(this)
                    .setTitle("Transferir para a mesa")
                    .setItems(nomes.toArray(new String[0]), (d, which) -> {
                        Mesa destino = destinos.get(which);
                        if (codigosItens != null && !codigosItens.isEmpty()) {
                            FachadaCaixa.transferirItensMesaRequisicao(mesaOrigem, destino, codigosItens, this);
                            return;
                        }
                        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
                        new Thread(() -> {
                            List<Pair<String, String>> params = parametrosPadrao("transferirMesa");
                            params.add(new Pair<>("codigo_venda", Integer.toString(mesaOrigem.getCodigoVenda())));
                            params.add(new Pair<>("codigo_mesa_origem", Integer.toString(mesaOrigem.getCodigoMesa())));
                            params.add(new Pair<>("codigo_mesa_destino", Integer.toString(destino.getCodigoMesa())));
                            JSONObject resposta = enviarWSValido(params, 30000);
                            if (resposta == null) return;
                            FuncoesGlobal.showToast(resposta.optString("mensagem", "Mesa transferida"));
                            if (codigoVenda == mesaOrigem.getCodigoVenda()) {
                                runOnUiThread(() -> carregarVendaPDV(resposta.optInt("codigo_venda", mesaOrigem.getCodigoVenda()), destino.getCodigoMesa(), 0));
                            }
                        }).start();
                    })
                    .setNegativeButton(TextosIdiomas.str_voltar, null)
                    .show();
        });
    }

    // **************************************************************************
    // Comandas
    // **************************************************************************

    /**
     * Comandas abertas (ComandaListAdapter). modo 0 abre a comanda tocada; modo 1 é o destino da
     * transferência de itens (comandaOrigemTemp / codigoVendaItemVirgulaTemp).
     */
    public void montarDialogComandas(final int modo) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando_comanda, 0, 0);
        new Thread(() -> {
            JSONObject resposta = enviarWSValido(parametrosPadrao("carregarComandas"), 30000);
            if (resposta == null) return;
            final ArrayList<Comanda> comandas = listaDaResposta(resposta, "comandas", Comanda.class);
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_comandas, null);
                ListView list = view.findViewById(R.id.listComandas);
                Button btnNova = view.findViewById(R.id.btnNovaComanda);
                Button btnPesquisar = view.findViewById(R.id.btnPesquisarComanda);
                Button btnFinalizar = view.findViewById(R.id.btnFinalizarComandas);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
                final ComandaListAdapter adapter = new ComandaListAdapter(this, R.layout.caixa_item_comanda, comandas, 0, dialog, false);
                list.setAdapter(adapter);
                list.setOnItemClickListener((parent, v, position, id) -> {
                    Comanda comanda = comandas.get(position);
                    dialog.dismiss();
                    if (modo == 1 && comandaOrigemTemp != null) {
                        FachadaCaixa.transferirItensComandaRequisicao(comandaOrigemTemp, comanda, codigoVendaItemVirgulaTemp, this);
                        comandaOrigemTemp = null;
                        codigoVendaItemVirgulaTemp = "";
                    } else {
                        abrirComanda(comanda);
                    }
                });
                list.setOnItemLongClickListener((parent, v, position, id) -> {
                    FachadaCaixa.opcoesLongClickComanda(this, position, dialog, comandas, adapter);
                    return true;
                });
                btnNova.setVisibility(modo == 1 ? View.GONE : View.VISIBLE);
                btnPesquisar.setVisibility(modo == 1 ? View.GONE : View.VISIBLE);
                btnFinalizar.setVisibility(modo == 1 ? View.GONE : View.VISIBLE);
                btnNova.setOnClickListener(v -> {
                    dialog.dismiss();
                    dialogNovaComanda();
                });
                btnPesquisar.setOnClickListener(v -> {
                    dialog.dismiss();
                    montarDialogPesquisarComandas();
                });
                btnFinalizar.setOnClickListener(v -> {
                    dialog.dismiss();
                    montarDialogFinalizarComandas(comandas);
                });
                dialog.show();
            });
        }).start();
    }

    private void abrirComanda(Comanda comanda) {
        carregarVendaPDV(comanda.getCodigoVenda(), 0, comanda.getCodigoComanda());
    }

    /** Nova comanda por número digitado ou cartão NFC lido na maquineta (cadastrarComanda). */
    private void dialogNovaComanda() {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_nova_comanda, null);
        final EditText edtDescriComanda = view.findViewById(R.id.edtDescriComanda);
        final EditText edtResponsavel = view.findViewById(R.id.edtResponsavelComanda);
        final LinearLayout btnSalvarComanda = view.findViewById(R.id.btnSalvarComanda);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtDescriComanda, edtResponsavel);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(TextosIdiomas.str_nova_comanda).setView(view)
                .setNegativeButton(TextosIdiomas.str_voltar, null).create();
        btnSalvarComanda.setOnClickListener(v -> {
            final String numero = edtDescriComanda.getText().toString().trim();
            final String responsavel = FuncoesGlobal.tratarApostrofe(edtResponsavel.getText().toString().trim());
            if (numero.isEmpty()) {
                dialogNovaComandaAberto = true;
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, getString(R.string.caixa_numero_comanda), 0, 0);
                return;
            }
            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_cadastrando_comanda, 0, 0);
            new Thread(() -> {
                List<Pair<String, String>> params = parametrosPadrao("cadastrarComanda");
                params.add(new Pair<>("numero_comanda", numero));
                params.add(new Pair<>("nome_responsavel", responsavel));
                JSONObject resposta = enviarWSValido(params, 30000);
                if (resposta == null) {
                    dialogNovaComandaAberto = dialog.isShowing();
                    return;
                }
                Comanda comanda = comandaDaResposta(resposta, numero);
                runOnUiThread(() -> {
                    dialog.dismiss();
                    abrirComanda(comanda);
                });
            }).start();
        });
        dialog.setOnDismissListener(d -> dialogNovaComandaAberto = false);
        dialogNovaComandaAberto = true;
        dialog.show();
        if (Constantes.flag_usar_nfc == 1) {
            String operadora = nulo(Constantes.flagCartao).toLowerCase(Locale.ROOT);
            if (operadora.equals("stone")) cadastrarComandaNFCStone(edtDescriComanda, btnSalvarComanda);
            else if (operadora.equals("getnet")) cadastrarComandaNFCGetnet(edtDescriComanda, btnSalvarComanda);
            else if (operadora.equals("caixa")) iniciarLeituraMifareCaixa(new CaixaActivityMifareDetectedCadastrarComanda(this, edtDescriComanda, btnSalvarComanda));
            else if (operadora.equals("rede")) RedeTerminalHelper.cadastrarComandaNFCRede(edtDescriComanda, btnSalvarComanda);
        }
    }

    private static Comanda comandaDaResposta(JSONObject resposta, String numero) {
        Comanda comanda = null;
        try {
            if (resposta.has("comanda")) comanda = new Gson().fromJson(resposta.getString("comanda"), Comanda.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (comanda == null) {
            comanda = new Comanda();
            comanda.setCodigoComanda(resposta.optInt("codigo_comanda", 0));
            comanda.setCodigoVenda(resposta.optInt("codigo_venda", 0));
            comanda.setNumeroComanda(numero);
        }
        return comanda;
    }

    /** Leitura NFC (Stone) para cadastrar a comanda: o callback preenche e salva. */
    public void cadastrarComandaNFCStone(EditText edtDescriComanda, LinearLayout btnSalvarComanda) {
        if (!dialogNovaComandaAberto) return;
        try {
            mifareProvider = new PosMifareProvider(this);
            mifareProvider.setConnectionCallback(new CaixaActivityCadastrarComandaStoneCallback(this, edtDescriComanda, btnSalvarComanda));
            mifareProvider.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Leitura NFC (GetNet) para cadastrar a comanda. */
    public void cadastrarComandaNFCGetnet(EditText edtDescriComanda, LinearLayout btnSalvarComanda) {
        if (!dialogNovaComandaAberto) return;
        try {
            PosDigital.getInstance().getCard().search(30, new CaixaActivityCardCallbackCadastrarComanda(this, edtDescriComanda, btnSalvarComanda));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Pesquisa de comanda por número, QR code ou cartão NFC. */
    private void montarDialogPesquisarComandas() {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pesquisar_comanda, null);
        final EditText edtNumero = view.findViewById(R.id.edtNumeroPesquisaComanda);
        Button btnPesquisar = view.findViewById(R.id.btnPesquisarComandaNumero);
        Button btnQr = view.findViewById(R.id.btnLerQrCodeComanda);
        FuncoesGlobal.verificarTecladoVirtualEditText(edtNumero);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(TextosIdiomas.str_comanda).setView(view)
                .setNegativeButton(TextosIdiomas.str_voltar, null).create();
        dialogPesquisarComandas = dialog;
        btnPesquisar.setOnClickListener(v -> {
            String numero = edtNumero.getText().toString().trim();
            if (numero.isEmpty()) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_comanda_finalizar, 0, 0);
                return;
            }
            dialog.dismiss();
            verificarQrCodeComanda(numero, 0);
        });
        btnQr.setOnClickListener(v -> {
            dialog.dismiss();
            QrCodeActivity.titulo = TextosIdiomas.str_comanda;
            startActivityForResult(new Intent(this, QrCodeActivity.class), REQ_QRCODE_COMANDA);
        });
        dialog.show();
        if (Constantes.flag_usar_nfc == 1) {
            String operadora = nulo(Constantes.flagCartao).toLowerCase(Locale.ROOT);
            if (operadora.equals("stone")) pesquisarComandaNFCStone();
            else if (operadora.equals("getnet")) pesquisarComandaNFCGetnet();
            else if (operadora.equals("caixa")) iniciarLeituraMifareCaixa(new CaixaActivityMifareDetectedPesquisarComanda(this));
        }
    }

    /** Leitura NFC (Stone) para pesquisar a comanda, enquanto o diálogo de pesquisa estiver aberto. */
    public void pesquisarComandaNFCStone() {
        if (dialogPesquisarComandas != null && !dialogPesquisarComandas.isShowing()) return;
        try {
            mifareProvider = new PosMifareProvider(this);
            mifareProvider.setConnectionCallback(new CaixaActivityPesquisarComandaStoneCallback(this));
            mifareProvider.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Leitura NFC (GetNet) para pesquisar a comanda. */
    public void pesquisarComandaNFCGetnet() {
        if (dialogPesquisarComandas != null && !dialogPesquisarComandas.isShowing()) return;
        try {
            PosDigital.getInstance().getCard().search(30, new CaixaActivityCardCallbackPesquisarComanda(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Abre a comanda do número lido (digitado, QR com o link verifica_comanda.php?...&comanda=N
     * ou NFC, origem 1). Comanda desconhecida é recusada pelo servidor (verificarComanda).
     */
    public void verificarQrCodeComanda(String codigo, final int origem) {
        if (codigo == null || codigo.trim().isEmpty()) return;
        String numero = codigo.trim();
        try {
            Uri uri = Uri.parse(numero);
            if (uri.getQueryParameter("comanda") != null) numero = uri.getQueryParameter("comanda");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String numeroFinal = numero;
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando_comanda, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("verificarComanda");
            params.add(new Pair<>("numero_comanda", numeroFinal));
            params.add(new Pair<>("origem", Integer.toString(origem)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            Comanda comanda = comandaDaResposta(resposta, numeroFinal);
            runOnUiThread(() -> {
                if (dialogAutoatendimento != null && dialogAutoatendimento.isShowing()) {
                    adicionarComandaAutoatendimento(comanda);
                } else {
                    abrirComanda(comanda);
                }
            });
        }).start();
    }

    /** Renomeia a comanda (alterarNomeComanda) e atualiza a lista. */
    public void alterarNomeComanda(final String nome, final Comanda comanda, final ComandaListAdapter adapter) {
        if (nome == null || nome.trim().isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_preencher_nome, 0, 0);
            return;
        }
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_salvando_comanda, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("alterarNomeComanda");
            params.add(new Pair<>("codigo_comanda", Integer.toString(comanda.getCodigoComanda())));
            params.add(new Pair<>("nome_responsavel", FuncoesGlobal.tratarApostrofe(nome.trim())));
            if (enviarWSValido(params, 20000) == null) return;
            comanda.setNomeResponsavel(nome.trim());
            runOnUiThread(() -> {
                if (adapter != null) adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /** Cancela a comanda (com gerente quando a loja exige). */
    public void modalCancelarComanda(final Comanda comanda, final AlertDialog dialog) {
        new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_comanda + " " + comanda.getNumeroComanda())
                .setMessage(TextosIdiomas.msg_confirmar_cancelar_venda)
                .setNegativeButton(TextosIdiomas.str_nao, null)
                .setPositiveButton(TextosIdiomas.str_sim, (d, w) -> {
                    if (Constantes.flag_login_gerente_cancelar_comanda == 1) {
                        if (dialog != null) dialog.dismiss();
                        montarDialogConfirmaGerencia(ACAO_GERENCIA_CANCELAR_COMANDA, comanda);
                    } else {
                        cancelarComandaServidor(comanda, dialog);
                    }
                })
                .show();
    }

    private void cancelarComandaServidor(final Comanda comanda, final AlertDialog dialog) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("cancelarComanda");
            params.add(new Pair<>("codigo_comanda", Integer.toString(comanda.getCodigoComanda())));
            params.add(new Pair<>("codigo_venda", Integer.toString(comanda.getCodigoVenda())));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.msg_cancelando_venda));
            runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (codigoComanda == comanda.getCodigoComanda()) {
                    limparDadosVenda(true);
                    atualizarTelaVenda();
                }
            });
        }).start();
    }

    /**
     * Finalizar comandas: escolhe várias na grade (toque, número digitado ou cartão NFC) e junta
     * numa venda para pagar (finalizarComandas).
     */
    private void montarDialogFinalizarComandas(final ArrayList<Comanda> comandas) {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_finalizar_comandas, null);
        final GridView grid = view.findViewById(R.id.gridComandasFinalizar);
        final EditText edtNumero = view.findViewById(R.id.edtNumeroComandaFinalizar);
        final EditTextMoeda edtTaxa = view.findViewById(R.id.edtTaxaFinalizarComandas);
        Button btnAdicionar = view.findViewById(R.id.btnAdicionarComandaFinalizar);
        Button btnFinalizar = view.findViewById(R.id.btnConfirmarFinalizarComandas);
        final ArrayList<String> nomes = new ArrayList<>();
        for (Comanda c : comandas) nomes.add(nulo(c.getNumeroComanda()));
        final ArrayList<Comanda> selecionadas = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nomes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setBackgroundColor(selecionadas.contains(comandas.get(position)) ? 0xFF72C761 : 0x00000000);
                return v;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, v, position, id) -> {
            Comanda c = comandas.get(position);
            if (selecionadas.contains(c)) selecionadas.remove(c);
            else selecionadas.add(c);
            adapter.notifyDataSetChanged();
        });
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(TextosIdiomas.str_finalizar_comanda).setView(view)
                .setNegativeButton(TextosIdiomas.str_voltar, null).create();
        btnAdicionar.setOnClickListener(new CaixaActivityMontarDialogFinalizarComandasGridListener(this, edtNumero, comandas, nomes, grid, selecionadas));
        btnFinalizar.setOnClickListener(new CaixaActivityMontarDialogFinalizarComandasListener(this, dialog, grid, selecionadas, edtTaxa));
        dialog.setOnDismissListener(d -> dialogFinalizarComandaAberto = false);
        dialogFinalizarComandaAberto = true;
        dialog.show();
        if (Constantes.flag_usar_nfc == 1) {
            String operadora = nulo(Constantes.flagCartao).toLowerCase(Locale.ROOT);
            if (operadora.equals("stone")) selecionarComandasDeListaNFCStone(comandas, nomes, grid);
            else if (operadora.equals("getnet")) selecionarComandasDeListaNFCGetnet(comandas, nomes, grid);
            else if (operadora.equals("caixa")) selecionarComandasDeListaNFCCaixa(comandas, nomes, grid, true);
        }
    }

    /** Número digitado no finalizar comandas: marca a comanda na grade. */
    public void _lambda$montarDialogFinalizarComandas$299$raj_view_CaixaActivity(EditText edtNumero, ArrayList comandas, ArrayList nomes, GridView grid, ArrayList selecionadas,
                                                                                View view) {
        String numero = edtNumero.getText().toString().trim();
        int indice = nomes.indexOf(numero);
        if (indice < 0) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_consulta_comanda + " (" + numero + ")", 0, 0);
            return;
        }
        if (!selecionadas.contains(comandas.get(indice))) {
            grid.performItemClick(grid.getAdapter().getView(indice, null, grid), indice, grid.getItemIdAtPosition(indice));
        }
        edtNumero.setText("");
    }

    /** Confirma: junta as comandas marcadas numa venda (com a taxa informada) e abre o pagamento. */
    public void _lambda$montarDialogFinalizarComandas$310$raj_view_CaixaActivity(AlertDialog dialog, GridView grid, ArrayList selecionadas, EditTextMoeda edtTaxa, View view) {
        if (selecionadas == null || selecionadas.isEmpty()) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_comanda_finalizar, 0, 0);
            return;
        }
        StringBuilder codigos = new StringBuilder();
        for (Object o : selecionadas) codigos.append(codigos.length() == 0 ? "" : ",").append(((Comanda) o).getCodigoComanda());
        final String codigosComandas = codigos.toString();
        final float taxa = (float) FuncoesGlobal.realToDouble(edtTaxa.getText().toString());
        dialog.dismiss();
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_finalizando_comanda, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("finalizarComandas");
            params.add(new Pair<>("codigos_comandas", codigosComandas));
            params.add(new Pair<>("valor_taxa", Float.toString(taxa)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            int codigoVendaComandas = resposta.optInt("codigo_venda", 0);
            runOnUiThread(() -> {
                aposCarregarVendaPDV = () -> {
                    statusVenda = 1;
                    codigoComanda = 0;
                    funcaoBtnAdicionarPagamento();
                };
                carregarVendaPDV(codigoVendaComandas, 0, 0);
            });
        }).start();
    }

    /** NFC (Stone) no finalizar comandas: cada cartão lido marca a comanda na grade. */
    public void selecionarComandasDeListaNFCStone(ArrayList comandas, ArrayList nomes, GridView grid) {
        if (!dialogFinalizarComandaAberto) return;
        try {
            mifareProvider = new PosMifareProvider(this);
            mifareProvider.setConnectionCallback(new CaixaActivitySelecionarComandasStoneCallback(this, comandas, nomes, grid));
            mifareProvider.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** NFC (GetNet) no finalizar comandas. */
    public void selecionarComandasDeListaNFCGetnet(ArrayList comandas, ArrayList nomes, GridView grid) {
        if (!dialogFinalizarComandaAberto) return;
        try {
            PosDigital.getInstance().getCard().search(30, new CaixaActivityCardCallbackSelecionarComandas(this, comandas, nomes, grid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** NFC (maquineta Caixa) no finalizar comandas; reabre a leitura a cada cartão. */
    public void selecionarComandasDeListaNFCCaixa(ArrayList comandas, ArrayList nomes, GridView grid, boolean primeiraLeitura) {
        if (!dialogFinalizarComandaAberto) return;
        iniciarLeituraMifareCaixa(new CaixaActivityMifareDetectedSelecionarComandas(this, comandas, nomes, grid));
    }

    /**
     * Leitor NFC da maquineta Caixa guardado em Constantes.mifareServiceCaixa: open() liga o leitor
     * do SmartPos e procura o cartão, que chega ao callback atual; close() desliga o leitor.
     */
    public static class LeitorMifareCaixa implements Constantes.ServicoMifareCaixa {
        private IOnMifareDetected callback;

        @Override
        public void open() throws Exception {
            if (SmartPosHelper.getInstance() == null || !SmartPosHelper.getInstance().getConnectivity().isConnected()) {
                SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
            }
            MifareService leitor = SmartPosHelper.getInstance().getMifare();
            leitor.open();
            leitor.searchCard(callback);
        }

        @Override
        public void close() throws Exception {
            SmartPosHelper.getInstance().getMifare().close();
        }
    }

    private void iniciarLeituraMifareCaixa(IOnMifareDetected callback) {
        if (leitorMifareCaixa == null) leitorMifareCaixa = new LeitorMifareCaixa();
        leitorMifareCaixa.callback = callback;
        Constantes.mifareServiceCaixa = leitorMifareCaixa;
        try {
            Constantes.mifareServiceCaixa.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** UID do cartão em hexadecimal maiúsculo, na ordem lida (número da comanda). */
    public static String formatSerialNumberNFCFromByte(byte[] uid) {
        if (uid == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : uid) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Comandas do autoatendimento: o cliente junta as suas e paga no cartão. */
    private void dialogAutoatendimentoComandas() {
        View view = getLayoutInflater().inflate(R.layout.dialog_caixa_autoatendimento, null);
        ListView list = view.findViewById(R.id.listComandasAuto);
        final EditText edtNumero = view.findViewById(R.id.edtNumeroComandaAuto);
        Button btnAdicionar = view.findViewById(R.id.btnAdicionarComandaAuto);
        Button btnPagar = view.findViewById(R.id.btnPagarComandasAuto);
        comandasListAutoatendimento = new ArrayList<>();
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
        dialogAutoatendimento = dialog;
        list.setAdapter(new ComandaListAutoAdapter(this, R.layout.caixa_item_comanda, (ArrayList<Comanda>) comandasListAutoatendimento, 1, dialog));
        btnAdicionar.setOnClickListener(v -> {
            String numero = edtNumero.getText().toString().trim();
            if (numero.isEmpty()) return;
            edtNumero.setText("");
            verificarQrCodeComanda(numero, 2);
        });
        btnPagar.setOnClickListener(v -> {
            if (comandasListAutoatendimento.isEmpty()) {
                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_selecione_comanda_finalizar, 0, 0);
                return;
            }
            EditTextMoeda semTaxa = new EditTextMoeda(this);
            _lambda$montarDialogFinalizarComandas$310$raj_view_CaixaActivity(dialog, null, new ArrayList<>(comandasListAutoatendimento), semTaxa, v);
        });
        dialog.setOnDismissListener(d -> dialogAutoatendimento = null);
        dialog.show();
        atualizarSaldoAutoatendimento();
    }

    private void adicionarComandaAutoatendimento(Comanda comanda) {
        for (Comanda c : comandasListAutoatendimento) {
            if (c.getCodigoComanda() == comanda.getCodigoComanda()) return;
        }
        comandasListAutoatendimento.add(comanda);
        if (dialogAutoatendimento != null) {
            ListView list = dialogAutoatendimento.findViewById(R.id.listComandasAuto);
            if (list != null && list.getAdapter() instanceof BaseAdapter) ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
        atualizarSaldoAutoatendimento();
    }

    private void atualizarSaldoAutoatendimento() {
        if (dialogAutoatendimento == null) return;
        double total = 0;
        for (Comanda c : comandasListAutoatendimento) total += c.getValor();
        TextView lblSaldo = dialogAutoatendimento.findViewById(R.id.lblSaldoPagarCartao);
        TextView lblVazia = dialogAutoatendimento.findViewById(R.id.lblComandasVazia);
        if (lblSaldo != null) lblSaldo.setText(FuncoesGlobal.doubleToReal(total));
        if (lblVazia != null) lblVazia.setVisibility(comandasListAutoatendimento.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // **************************************************************************
    // Pedidos de delivery, e-commerce, cardápio digital e sorveteiros
    // **************************************************************************
    private static final String[] PLATAFORMAS_DELIVERY = {"ifood", "uber", "neemo", "raj_ecommerce", "delivery", "sorveteiro"};

    /** Escolhe a plataforma e lista os pedidos dela (carregarPedidosDelivery). */
    private void montarDialogPedidosDelivery() {
        String[] nomes = {"iFood", "Uber Eats", "Neemo", Constantes.descricaoRAJEcommerce == null || Constantes.descricaoRAJEcommerce.isEmpty() ? "E-commerce" : Constantes.descricaoRAJEcommerce,
                "Delivery", "Sorveteiros"};
        new AlertDialog.Builder(this)
                .setTitle("Pedidos")
                .setItems(nomes, (d, which) -> carregarPedidosDelivery(PLATAFORMAS_DELIVERY[which]))
                .setNegativeButton(TextosIdiomas.str_voltar, null)
                .show();
    }

    /** Vendas em aberto do caixa (consultarVendas): troco e pagamentos editados no card (VendasCardAdapter, tela 1). */
    private void montarDialogVendasAbertas() {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_filtrando_dados + "...", 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("consultarVendas");
            params.add(new Pair<>("flag_relatorio_caixa", "0"));
            final JSONObject resposta = enviarWSValido(params, 60000);
            if (resposta == null) return;
            final ArrayList<Venda> vendas = new ArrayList<>();
            try {
                JSONArray lista = new JSONArray(resposta.getString("json_venda"));
                for (int i = 0; i < lista.length(); i++) {
                    JSONObject j = new JSONObject(lista.getString(i));
                    Venda venda = new Venda();
                    venda.setCodigoVenda(j.getString("codigo_venda"));
                    venda.setData(j.getString("data_hora"));
                    venda.setValor(j.getDouble("valor"));
                    venda.setDescricaoStatus(j.getString("status_exb"));
                    venda.setDescricaoTipoVenda(j.getString("descricao_tipo_venda"));
                    venda.setNf(j.getString("numero_nf"));
                    venda.setDescricaoStatusNf(j.getString("status_nf_descricao"));
                    venda.setCorStatus(j.getString("cor_label"));
                    venda.setCorStatusNF(j.getString("cor_status_nf"));
                    venda.setStatus(j.getInt("status"));
                    venda.setPermiteEditar(j.getInt("permite_editar"));
                    venda.setBloqueiaGerarNF(j.getInt("bloqueia_gerar_nf"));
                    vendas.add(venda);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pedidos, null);
                ((TextView) view.findViewById(R.id.lblTituloPedidos)).setText(R.string.caixa_vendas_abertas);
                RecyclerView recycler = view.findViewById(R.id.recyclerPedidos);
                recycler.setLayoutManager(new LinearLayoutManager(this));
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
                recycler.setAdapter(new VendasCardAdapter(vendas, this, 1, mClienteConexao, dialog));
                dialog.show();
            });
        }).start();
    }

    private void carregarPedidosDelivery(final String plataforma) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("carregarPedidosDelivery");
            params.add(new Pair<>("plataforma", plataforma));
            final JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pedidos, null);
                TextView lblTitulo = view.findViewById(R.id.lblTituloPedidos);
                RecyclerView recycler = view.findViewById(R.id.recyclerPedidos);
                recycler.setLayoutManager(new LinearLayoutManager(this));
                lblTitulo.setText(plataforma);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
                switch (plataforma) {
                    case "ifood":
                        recycler.setAdapter(new IFoodAdapter(listaDaResposta(resposta, "pedidos", PedidoIFood.class), this, dialog));
                        break;
                    case "uber":
                        recycler.setAdapter(new UberAdapter(listaDaResposta(resposta, "pedidos", PedidoUber.class), this, dialog));
                        break;
                    case "neemo":
                        recycler.setAdapter(new NeemoAdapter(listaDaResposta(resposta, "pedidos", PedidoNeemo.class), this, dialog));
                        break;
                    case "raj_ecommerce":
                        recycler.setAdapter(new RajEcommerceAdapter(this, listaDaResposta(resposta, "pedidos", PedidoRajEcommerce.class), dialog));
                        break;
                    case "sorveteiro":
                        recycler.setAdapter(new PedidoSorveteiroAdapter(listaDaResposta(resposta, "pedidos", PedidoSorveteiro.class), this, dialog));
                        break;
                    default:
                        recycler.setAdapter(new DeliveryAdapter(listaDaResposta(resposta, "pedidos", PedidoDelivery.class), this, dialog));
                        break;
                }
                dialog.show();
            });
        }).start();
    }

    /** Ação sobre um pedido de plataforma (atualizarStatusPedidoDelivery) e recarga da lista. */
    private void atualizarStatusPedidoDelivery(final AlertDialog dialog, final String plataforma, final String codigoVendaPedido, final String acao, final String motivo,
                                               final String observacao) {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando, 0, 0);
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("atualizarStatusPedidoDelivery");
            params.add(new Pair<>("plataforma", plataforma));
            params.add(new Pair<>("codigo_venda", nulo(codigoVendaPedido)));
            params.add(new Pair<>("acao", acao));
            params.add(new Pair<>("codigo_motivo", nulo(motivo)));
            params.add(new Pair<>("observacao", nulo(observacao)));
            JSONObject resposta = enviarWSValido(params, 30000);
            if (resposta == null) return;
            FuncoesGlobal.showToast(resposta.optString("mensagem", TextosIdiomas.msg_processando));
            runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                carregarPedidosDelivery(plataforma);
            });
        }).start();
    }

    private void rejeitarPedido(AlertDialog dialog, String plataforma, String codigoVendaPedido, String motivo, String observacao) {
        if (motivo == null || motivo.trim().isEmpty() || motivo.trim().equals("0")) {
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_informe_observacao + " (" + TextosIdiomas.str_motivo + ")", 0, 0);
            return;
        }
        atualizarStatusPedidoDelivery(dialog, plataforma, codigoVendaPedido, "rejeitar", motivo, observacao);
    }

    /** Abre o pedido como venda na tela. */
    private void abrirPedido(AlertDialog dialog, String codigoVendaPedido) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        carregarVendaPDV(parseIntSeguro(nulo(codigoVendaPedido), 0), 0, 0);
    }

    public void onClickIFoodCard(AlertDialog dialog, PedidoIFood pedido) {
        abrirPedido(dialog, pedido.codigo_venda);
    }

    public void onClickUberCard(AlertDialog dialog, PedidoUber pedido) {
        abrirPedido(dialog, pedido.codigo_venda);
    }

    public void onClickNeemoCard(AlertDialog dialog, PedidoNeemo pedido) {
        abrirPedido(dialog, pedido.codigo_venda);
    }

    public void onClickRajEcommerceCard(AlertDialog dialog, PedidoRajEcommerce pedido) {
        codigoVendaEcom = nulo(pedido.codigo_venda);
        abrirPedido(dialog, pedido.codigo_venda);
    }

    public void onClickPedidoSorveteiroCard(PedidoSorveteiro pedido) {
        abrirPedido(null, pedido.getCodigoVenda());
    }

    public void confirmarEntregaIFood(AlertDialog dialog, PedidoIFood pedido) {
        atualizarStatusPedidoDelivery(dialog, "ifood", pedido.codigo_venda, "confirmar_entrega", "", "");
    }

    public void confirmarEntregaPropriaIFood(AlertDialog dialog, PedidoIFood pedido) {
        atualizarStatusPedidoDelivery(dialog, "ifood", pedido.codigo_venda, "entrega_propria", "", "");
    }

    public void confirmarEntregaUber(AlertDialog dialog, PedidoUber pedido) {
        atualizarStatusPedidoDelivery(dialog, "uber", pedido.codigo_venda, "confirmar_entrega", "", "");
    }

    public void confirmarEntregaNeemo(AlertDialog dialog, PedidoNeemo pedido) {
        atualizarStatusPedidoDelivery(dialog, "neemo", pedido.codigo_venda, "confirmar_entrega", "", "");
    }

    public void confirmarEntregaPropriaNeemo(AlertDialog dialog, PedidoNeemo pedido) {
        atualizarStatusPedidoDelivery(dialog, "neemo", pedido.codigo_venda, "entrega_propria", "", "");
    }

    public void confirmarEntregaRajEcommerce(AlertDialog dialog, PedidoRajEcommerce pedido) {
        atualizarStatusPedidoDelivery(dialog, "raj_ecommerce", pedido.codigo_venda, "confirmar_entrega", "", "");
    }

    public void confirmarEntregaPropriaRajEcommerce(AlertDialog dialog, PedidoRajEcommerce pedido) {
        atualizarStatusPedidoDelivery(dialog, "raj_ecommerce", pedido.codigo_venda, "entrega_propria", "", "");
    }

    public void confirmarProntoRajEcommerce(AlertDialog dialog, PedidoRajEcommerce pedido) {
        atualizarStatusPedidoDelivery(dialog, "raj_ecommerce", pedido.codigo_venda, "pronto", "", "");
    }

    public void confirmarRetiradaPagOnlineRajEcommerce(AlertDialog dialog, PedidoRajEcommerce pedido) {
        atualizarStatusPedidoDelivery(dialog, "raj_ecommerce", pedido.codigo_venda, "retirada_pag_online", "", "");
    }

    public void rejeitarPedidoIFoodCard(AlertDialog dialog, PedidoIFood pedido, int flag, String motivo) {
        rejeitarPedido(dialog, "ifood", pedido.codigo_venda, motivo, "");
    }

    public void rejeitarPedidoUberCard(AlertDialog dialog, PedidoUber pedido, int flag, String motivo, String observacao) {
        rejeitarPedido(dialog, "uber", pedido.codigo_venda, motivo, observacao);
    }

    public void rejeitarPedidoNeemoCard(AlertDialog dialog, PedidoNeemo pedido, int flag, String motivo, String observacao) {
        rejeitarPedido(dialog, "neemo", pedido.codigo_venda, motivo, observacao);
    }

    public void rejeitarPedidoRajEcommerceCard(AlertDialog dialog, PedidoRajEcommerce pedido, int flag, String motivo, String descricaoStatus) {
        rejeitarPedido(dialog, "raj_ecommerce", pedido.codigo_venda, motivo, descricaoStatus);
    }

    /** Pedidos do cardápio digital (CardapioVirtualAdapter) e consultas (PedidoCardapioListAdapter). */
    private void montarDialogCardapioVirtual() {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            final JSONObject resposta = enviarWSValido(parametrosPadrao("carregarPedidosCardapio"), 30000);
            if (resposta == null) return;
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pedidos, null);
                TextView lblTitulo = view.findViewById(R.id.lblTituloPedidos);
                RecyclerView recycler = view.findViewById(R.id.recyclerPedidos);
                ListView listConsultas = view.findViewById(R.id.listConsultasPedidos);
                lblTitulo.setText("Cardápio digital");
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).create();
                recycler.setLayoutManager(new LinearLayoutManager(this));
                recycler.setAdapter(new CardapioVirtualAdapter(listaDaResposta(resposta, "pedidos", CardapioVirtual.class), this, dialog));
                final ArrayList<PedidoCardapioConsulta> consultas = listaDaResposta(resposta, "consultas", PedidoCardapioConsulta.class);
                listConsultas.setVisibility(consultas.isEmpty() ? View.GONE : View.VISIBLE);
                listConsultas.setAdapter(new PedidoCardapioListAdapter(this, R.layout.caixa_item_pedido_cardapio, consultas));
                listConsultas.setOnItemClickListener((parent, v, position, id) -> abrirPedido(dialog, consultas.get(position).codigo_venda));
                dialog.show();
            });
        }).start();
    }

    /** Produtos e adicionais do e-commerce para pausar/retomar (PausarProdutoEcommerceAdapter). */
    private void montarDialogPausarProdutosEcommerce() {
        FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_carregando, 0, 0);
        new Thread(() -> {
            final JSONObject resposta = enviarWSValido(parametrosPadrao("carregarProdutosEcommerce"), 30000);
            if (resposta == null) return;
            final ArrayList<ProdutoEcommerce> produtos = new ArrayList<>();
            try {
                JSONArray arr = resposta.has("produtos") ? new JSONArray(resposta.getString("produtos")) : new JSONArray();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jp = new JSONObject(arr.getString(i));
                    ProdutoEcommerce produto = new ProdutoEcommerce();
                    produto.setCodigo(jp.optString("codigo", jp.optString("codigo_produto", "")));
                    produto.setNome(jp.optString("nome", jp.optString("nome_produto", "")));
                    produto.setPausado(jp.optInt("pausado", 0));
                    Map<GrupoComplemento, ArrayList<ItemGrupoComplemento>> mapa = new java.util.LinkedHashMap<>();
                    JSONArray grupos = jp.optJSONArray("grupos");
                    for (int g = 0; grupos != null && g < grupos.length(); g++) {
                        JSONObject jg = grupos.getJSONObject(g);
                        GrupoComplemento grupo = new GrupoComplemento();
                        grupo.setCodigoGrupo(jg.optInt("codigo_grupo", 0));
                        grupo.setDescricao(jg.optString("descricao", ""));
                        grupo.setProdutoPai(produto.getCodigo());
                        ArrayList<ItemGrupoComplemento> itens = new ArrayList<>();
                        JSONArray ji = jg.optJSONArray("itens");
                        for (int k = 0; ji != null && k < ji.length(); k++) {
                            JSONObject jItem = ji.getJSONObject(k);
                            ItemGrupoComplemento item = new ItemGrupoComplemento();
                            item.setCodigoGrupoItem(jItem.optInt("codigo_grupo_item", 0));
                            item.setCodigoGrupo(grupo.getCodigoGrupo());
                            item.setCodigoProduto(jItem.optString("codigo_produto", ""));
                            item.setDescricao(jItem.optString("descricao", ""));
                            item.setValor(jItem.optDouble("valor", 0));
                            item.setPausadoEcommerce(jItem.optInt("pausado", 0));
                            itens.add(item);
                        }
                        mapa.put(grupo, itens);
                    }
                    produto.setMapAdicionais(mapa);
                    produtos.add(produto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                View view = getLayoutInflater().inflate(R.layout.dialog_caixa_pedidos, null);
                TextView lblTitulo = view.findViewById(R.id.lblTituloPedidos);
                RecyclerView recycler = view.findViewById(R.id.recyclerPedidos);
                lblTitulo.setText("Produtos do e-commerce");
                recycler.setLayoutManager(new LinearLayoutManager(this));
                recycler.setAdapter(new PausarProdutoEcommerceAdapter(this, produtos));
                new AlertDialog.Builder(this).setView(view).setNegativeButton(TextosIdiomas.str_voltar, null).show();
            });
        }).start();
    }

    // Chat do pedido do e-commerce
    private static AlertDialog dialogChatAberto;
    private static ListView listChatAberto;

    /** Chat com o cliente do pedido do e-commerce (carregarChatEcommerce / enviarMsgChatEcommerce). */
    public static void dialogChatPedidoEcommerce(final String codigoVendaChat) {
        final Activity activity = (Activity) Constantes.getCtxAtual();
        codigoVendaEcom = nulo(codigoVendaChat);
        Constantes.codigo_venda_chat_ecomm_aberto = parseIntSeguro(codigoVendaEcom, 0);
        activity.runOnUiThread(() -> {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_caixa_chat, null);
            final ListView list = view.findViewById(R.id.listChat);
            final EditText edtMsg = view.findViewById(R.id.edtMsgChat);
            Button btnEnviar = view.findViewById(R.id.btnEnviarMsgChat);
            TextView lblTitulo = view.findViewById(R.id.lblTituloChat);
            lblTitulo.setText(TextosIdiomas.str_venda_numero + " " + codigoVendaChat);
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setNegativeButton(TextosIdiomas.str_fechar, null).create();
            dialogChatAberto = dialog;
            listChatAberto = list;
            btnEnviar.setOnClickListener(v -> {
                final String msg = FuncoesGlobal.tratarApostrofe(edtMsg.getText().toString().trim());
                if (msg.isEmpty()) return;
                edtMsg.setText("");
                new Thread(() -> {
                    List<Pair<String, String>> params = parametrosPadrao("enviarMsgChatEcommerce");
                    params.add(new Pair<>("codigo_venda", codigoVendaChat));
                    params.add(new Pair<>("mensagem", msg));
                    if (enviarWSValido(params, 20000) != null) atualizarChatEcomFCM();
                }).start();
            });
            dialog.setOnDismissListener(d -> {
                dialogChatAberto = null;
                listChatAberto = null;
                codigoVendaEcom = "";
                Constantes.codigo_venda_chat_ecomm_aberto = 0;
            });
            dialog.show();
            atualizarChatEcomFCM();
        });
    }

    /** Recarrega as mensagens do chat aberto (push de mensagem nova). */
    public static void atualizarChatEcomFCM() {
        final String codigo = codigoVendaEcom;
        if (dialogChatAberto == null || listChatAberto == null || codigo == null || codigo.isEmpty()) return;
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("carregarChatEcommerce");
            params.add(new Pair<>("codigo_venda", codigo));
            JSONObject resposta = enviarWS(params, 20000, false);
            if (resposta == null || resposta.optInt("valido", 0) != 1) return;
            final ArrayList<ChatMsgEcommerce> mensagens = listaDaResposta(resposta, "mensagens", ChatMsgEcommerce.class);
            Activity activity = (Activity) Constantes.getCtxAtual();
            activity.runOnUiThread(() -> {
                if (listChatAberto == null || dialogChatAberto == null) return;
                listChatAberto.setAdapter(new ChatMsgEcommerceListAdapter(activity, R.layout.caixa_item_chat, mensagens, dialogChatAberto));
                listChatAberto.setSelection(Math.max(0, mensagens.size() - 1));
            });
        }).start();
    }

    /** Avisa o servidor que as mensagens do chat foram vistas (para de apitar nos outros aparelhos). */
    public static void mandarFCMpararApitarMsgChat() {
        final String codigo = codigoVendaEcom;
        new Thread(() -> {
            List<Pair<String, String>> params = parametrosPadrao("pararApitarChatEcommerce");
            params.add(new Pair<>("codigo_venda", nulo(codigo)));
            enviarWS(params, 20000, false);
        }).start();
    }

    /**
     * Impressão do pedido na cozinha: confirma, busca o texto (carregarImpressaoCozinha),
     * imprime nas impressoras de rede da cozinha (ou na do caixa) e marca os itens impressos.
     */
    public static void getImpressaoVirtualCozinhaComDialog(final String codigoVendaCozinha) {
        final Activity activity = (Activity) Constantes.getCtxAtual();
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(TextosIdiomas.str_imprimir_comanda)
                .setMessage("Imprimir o pedido " + codigoVendaCozinha + " na cozinha?")
                .setNegativeButton(TextosIdiomas.str_nao, null)
                .setPositiveButton(TextosIdiomas.str_sim, (d, w) -> {
                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.str_imprimindo + "...", 0, 0);
                    new Thread(() -> {
                        List<Pair<String, String>> params = parametrosPadrao("carregarImpressaoCozinha");
                        params.add(new Pair<>("codigo_venda", codigoVendaCozinha));
                        JSONObject resposta = enviarWSValido(params, 30000);
                        if (resposta == null) return;
                        String texto = resposta.optString("textoImprimir", "");
                        String codigosItens = resposta.optString("codigos_venda_item", "");
                        int impressas = 0;
                        if (Constantes.impressorasDisponivies != null) {
                            for (raj.model.ImpressoraRede impressora : Constantes.impressorasDisponivies) {
                                if (Constantes.codigo_equipamento_cozinha_delivery > 0 && impressora.getcodigoEquipamento() != Constantes.codigo_equipamento_cozinha_delivery) continue;
                                FuncoesGlobal.impressaoVirtualCozinhaProdutos(impressora.getMac(), texto, false, "", 0, false, "");
                                impressas++;
                            }
                        }
                        if (impressas == 0 && activity instanceof CaixaActivity) {
                            activity.runOnUiThread(() -> ((CaixaActivity) activity).imprimirTexto(texto, false, "", resposta));
                        }
                        if (!codigosItens.isEmpty()) FuncoesGlobal.atualizarImpressaoCozinhaPDV(activity, mClienteConexao, codigosItens);
                    }).start();
                })
                .show());
    }

    // **************************************************************************
    // Fila de atendimento
    // **************************************************************************

    /** "Não venda" de outro atendente (motivo escolhido): confirma e muda o status dele na fila. */
    public void dialogAtualizarUsuarioOutroPdvMotivoNaoVenda(final String observacao, final int codigoMotivo, final int codigoUsuario) {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(TextosIdiomas.str_aviso)
                .setMessage("Registrar \"não venda\" para o atendente " + codigoUsuario + "?")
                .setNegativeButton(TextosIdiomas.str_nao, null)
                .setPositiveButton(TextosIdiomas.str_sim, (d, w) -> {
                    if (uafh != null) uafh.atualizarStatusUsuario(uafh.dialogUsuariosFilaAtend, 6, observacao, codigoMotivo, codigoUsuario);
                })
                .show());
    }
}
