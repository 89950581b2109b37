/*
 * Holds the app's process-wide state as static fields, with a few helpers around it: the
 * registered screen, the web service address, paths under the app's files folder, TecToy printing
 * and a table of Brazilian states. setCtxAtual stores the screen and calls definirCaminhos, which
 * caches the files folder in pastaArquivos and rebuilds the configuration, printer-list and logo
 * paths. Every path getter then resolves through caminhoNaPastaDoApp, which prefers pastaArquivos,
 * falls back to the registered screen's files folder and creates folders on demand.
 * setServidorLocal normalizes a base address and hands it to setURLWebService, which appends the
 * web service path at most once, and all TecToy calls share one lazily built TectoyHelper. The
 * fields are plain statics with no locking, only bancoUso is volatile, and until setCtxAtual runs,
 * paths resolve relative to the process working directory.
 */
package raj.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import br.com.prinolia.android.miniprinter.Printer;
import cielo.orders.domain.Credentials;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import raj.impressora.prinolia.model.ImpressoraPrinolia;
import raj.model.CancelamentoDelivery;
import raj.model.CategoriaCliente;
import raj.model.GrupoCliente;
import raj.model.ImpressoraRede;
import raj.model.Mesa;
import raj.model.ModelConfigParcelaCartao;
import raj.model.ModelHappyHourProduto;
import raj.model.ModelMotorPromoAniverMes;
import raj.model.ModelMotorPromoBrinde;
import raj.model.ModelMotorPromoCompraDinheiro;
import raj.model.ModelMotorPromoCompreGanhe;
import raj.model.ModelMotorPromoDescontoGrupoSubgrupo;
import raj.model.ModelMotorPromoDescontoLojista;
import raj.model.ModelMotorPromoDescontoProgressivo;
import raj.model.ModelMotorPromoValorVenda;
import raj.model.ModelProdutoBrinde;
import raj.model.MotivoCancelamento;
import raj.model.MotivoFilaPedidoAtend;
import raj.model.Municipio;
import raj.model.TipoCliente;
import raj.model.TipoDelivery;
import raj.model.TipoFrete;
import raj.observable.ObservableAtualizarDados;
import raj.observable.ObservableBalanca;
import raj.observable.ObservableCustomProgress;
import raj.observable.ObservableImpressaoVirtual;
import raj.observable.ObservableMesa;
import raj.observable.ObservableQtdPedidosDelivery;
import raj.tectoy.TectoyHelper;

/**
 * Estado compartilhado e configurações do app, tudo estático.
 *
 * Quase todos os flags são int 0/1 preenchidos pela resposta do login (LoginActivity); alguns vêm
 * do arquivo de configuração do aparelho (FuncoesGlobal.verificarTXTConfiguracoes), do FCM/Pushy
 * ou das telas. Onde um mesmo valor tem dois nomes (clienteConexao e get/setClienteConexao,
 * ultimoLogin e get/setLoginUsuario) os dois leem e gravam o mesmo campo.
 */
public class Constantes {

    // **************************************************************************
    // Contexto, sessão e identificação do aparelho
    // **************************************************************************
    public static String clienteConexao = ""; // mesmo valor de getClienteConexao()/setClienteConexao()
    public static int codigo_caixa_venda = 0;
    public static String codigo_canal_usuario = "";
    public static int codigo_loja = 0;
    public static int flag_logar_qualquer_versao = 0;
    public static int flag_novo_http_request = 0;
    public static int flag_permite_alterar_usuario_venda = 0;
    public static int flag_permite_login_mesmo_caixa = 0;
    public static int flag_user_reference_new = 0;
    public static boolean flagLogado = false;
    public static int flagLoginVoucherVale = 0;
    public static boolean flagPrimeiroLogin = false;
    /**
     * setIdioma writes only the trimmed language part here: setIdioma(" en ", "US") leaves "en",
     * not "en_US", while the default Locale becomes en_US. A blank language leaves this field
     * untouched.
     */
    public static String IdiomaCliente = "pt"; // idioma enviado como idioma_cliente; setIdioma() altera
    public static String imei = ""; // identificação do aparelho (ANDROID_ID ou "numserie")
    public static Context qrCodeCtx = null; // a QrCodeActivity aberta
    public static String tokenFirebase = ""; // token do aparelho no Pushy (enviado como token_firebase)
    public static String tokenRegistroTls = "";
    public static String ultimoLogin = ""; // mesmo valor de getLoginUsuario()/setLoginUsuario(); gravado no TXT como login_usuario

    /**
     * Set only by setCtxAtual. The screen-size getters read it, setIdioma uses it to refresh
     * resources and caminhoNaPastaDoApp uses it as a fallback folder. While it is null, those fall
     * back to the stored size, skip the refresh or use relative paths.
     */
    private static Context ctxAtual = null;
    private static Activity ctxVoltar = null;
    private static int codUsuario = 0;
    private static String nomeLoja = "";
    private static String nomeUsuario = "";
    /**
     * Zero means not recorded yet: the getters then ask the registered screen's display metrics on
     * every call instead of caching the answer.
     */
    private static int tamanhoTelaWidth = 0;
    private static int tamanhoTelaHeight = 0;

    /**
     * Tela (Activity) atual, registrada por setCtxAtual(this) no onCreate/onResume de cada tela.
     */
    public static Context getCtxAtual() {
        return ctxAtual;
    }

    /**
     * Registra a tela atual e refaz os caminhos que dependem da pasta de arquivos do app.
     */
    public static void setCtxAtual(Context ctx) {
        ctxAtual = ctx;
        // Runs on every registration, so each new screen refreshes pastaArquivos and the derived
        // paths. If the files folder is null or the call throws, the paths from the previous
        // registration remain.
        definirCaminhos(ctx);
    }

    /**
     * Tela para onde o botão voltar leva (BloqueioTeclasActivity usa a classe dela).
     */
    public static Activity getCtxVoltar() {
        return ctxVoltar;
    }

    public static void setCtxVoltar(Activity ctx) {
        ctxVoltar = ctx;
    }

    public static String getClienteConexao() {
        return clienteConexao;
    }

    /**
     * Stores the value as given, with no trimming or null check, so passing null makes
     * clienteConexao null for every reader.
     */
    public static void setClienteConexao(String cliente) {
        clienteConexao = cliente;
    }

    public static String getLoginUsuario() {
        return ultimoLogin;
    }

    public static void setLoginUsuario(String login) {
        ultimoLogin = login;
    }

    public static int getCodUsuario() {
        return codUsuario;
    }

    public static void setCodUsuario(int codigo) {
        codUsuario = codigo;
    }

    public static String getNomeLoja() {
        return nomeLoja;
    }

    public static void setNomeLoja(String nome) {
        nomeLoja = nome;
    }

    public static void setNomeUsuario(String nome) {
        nomeUsuario = nome;
    }

    /**
     * Largura da tela em pixels, gravada pela PermissionsActivity. Enquanto não foi gravada, usa a
     * da tela atual.
     */
    public static int getTamanhoTelaWidth() {
        // Falls back only when no size was stored (zero or negative) and a screen is registered.
        // For example, with nothing stored and a 1080-pixel-wide screen registered, it returns
        // 1080 but does not store it, so the next call reads the metrics again.
        if (tamanhoTelaWidth <= 0 && ctxAtual != null) {
            try {
                // DisplayMetrics.widthPixels follows the current orientation, so the same device
                // reports its longer side in landscape and its shorter side in portrait.
                return ctxAtual.getResources().getDisplayMetrics().widthPixels;
            } catch (Exception e) {
                // A failure reading the metrics is only printed; the method then returns the
                // stored value, which on this path is zero or negative.
                e.printStackTrace();
            }
        }
        // With no screen registered, this returns the stored value even when it is still 0.
        return tamanhoTelaWidth;
    }

    public static void setTamanhoTelaWidth(int largura) {
        tamanhoTelaWidth = largura;
    }

    /**
     * Altura da tela em pixels, gravada pela PermissionsActivity. Enquanto não foi gravada, usa a
     * da tela atual.
     */
    public static int getTamanhoTelaHeight() {
        // Same rule as the width: a stored value above zero wins; otherwise the registered
        // screen's current height is read on each call and never saved.
        if (tamanhoTelaHeight <= 0 && ctxAtual != null) {
            try {
                return ctxAtual.getResources().getDisplayMetrics().heightPixels;
            } catch (Exception e) {
                // A failure falls through to the stored value, which here is zero or negative.
                e.printStackTrace();
            }
        }
        return tamanhoTelaHeight;
    }

    public static void setTamanhoTelaHeight(int altura) {
        tamanhoTelaHeight = altura;
    }

    /**
     * Idioma do app: muda o Locale padrão e os recursos da tela atual e do aplicativo, e o idioma
     * enviado ao web service (IdiomaCliente). Os textos de TextosIdiomas são lidos na primeira vez
     * que a classe é usada, por isso é chamado antes de abrir o login.
     */
    public static void setIdioma(String linguagem, String pais) {
        // A null or blank language is ignored entirely: neither the default Locale, IdiomaCliente
        // nor any resources change.
        if (linguagem == null || linguagem.trim().equals("")) {
            return;
        }
        Locale locale;
        // The country is optional: ("pt", "BR") builds pt_BR, while ("pt", "") or ("pt", null)
        // builds plain pt.
        if (pais == null || pais.trim().equals("")) {
            locale = new Locale(linguagem.trim());
        } else {
            locale = new Locale(linguagem.trim(), pais.trim());
        }
        // Locale.setDefault changes the JVM-wide default, so later locale-sensitive formatting
        // that names no locale also follows the new language.
        Locale.setDefault(locale);
        IdiomaCliente = linguagem.trim();

        // With no registered screen, only the default Locale and IdiomaCliente change; no
        // Resources object is updated here.
        if (ctxAtual != null) {
            // Both the screen and the application context are updated because each can hold its
            // own Resources. Updating only one would leave texts read through the other in the old
            // language.
            atualizarLocale(ctxAtual, locale);
            atualizarLocale(ctxAtual.getApplicationContext(), locale);
        }
    }

    /**
     * Applies the locale to one context's resources. A null context is skipped, and a failure is
     * printed without reaching the caller, so the application context is still tried after the
     * screen fails.
     */
    private static void atualizarLocale(Context ctx, Locale locale) {
        if (ctx == null) {
            return;
        }
        try {
            Resources res = ctx.getResources();
            // Works on a copy of the current configuration, so only the locale differs from what
            // the resources already use.
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            // Keeps the current display metrics, so only the language part of the configuration
            // changes.
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // **************************************************************************
    // Endereço do servidor (web service)
    // **************************************************************************
    public static String flagTipoServidor = "7"; // "5", "7" ou "7e" escolhem o endereço no login; SERVIDOR_LOCAL usa urlServidorLocal

    /**
     * Caminho do web service dentro do endereço do servidor. Quem precisa do endereço base ou da
     * pasta do script (imagens, versão, link da comanda) retira este trecho de getURLWebService().
     */
    private static final String CAMINHO_WEBSERVICE = "/webservices/ws_pdv_raj.php";

    /**
     * Valor de flagTipoServidor que não está na tabela de endereços do login (5 / 7 / 7e): o login
     * então não troca o endereço e fica valendo o de urlServidorLocal.
     */
    private static final String SERVIDOR_LOCAL = "local";

    /**
     * Holds the full endpoint, never the bare base. It is written only by setURLWebService and
     * starts empty, so getURLWebService returns "" until a base is set.
     */
    private static String URLWebService = "";

    /**
     * Endereço base de um servidor escolhido na configuração do aparelho (ex.: http://127.0.0.1:8080).
     * Vazio = usa o servidor de flagTipoServidor.
     */
    public static String urlServidorLocal = "";

    /**
     * Endereço completo do web service: base + "/webservices/ws_pdv_raj.php".
     */
    public static String getURLWebService() {
        return URLWebService;
    }

    /**
     * Recebe o endereço base do servidor e guarda o endereço completo do web service.
     */
    public static void setURLWebService(String base) {
        // A null or blank base clears the endpoint instead of producing a bare
        // "/webservices/ws_pdv_raj.php".
        if (base == null || base.trim().equals("")) {
            URLWebService = "";
            return;
        }
        base = base.trim();
        if (base.endsWith(CAMINHO_WEBSERVICE)) {
            URLWebService = base;
        } else {
            URLWebService = base + CAMINHO_WEBSERVICE;
        }
    }

    /**
     * Aponta o app para o servidor do endereço base informado (urlServidorLocal). Com um endereço,
     * flagTipoServidor passa a SERVIDOR_LOCAL e o web service passa a ser base +
     * "/webservices/ws_pdv_raj.php"; vazio, volta ao servidor "7".
     */
    public static void setServidorLocal(String base) {
        // null counts as an empty address.
        String url = (base == null) ? "" : base.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        // urlServidorLocal is written on both branches, so clearing the address also clears this
        // field.
        urlServidorLocal = url;

        if (url.equals("")) {
            // On an empty address, the flag goes back to "7" only when it was null, empty or
            // SERVIDOR_LOCAL; a choice such as "5" or "7e" is kept. The web service address is not
            // touched on this branch, so it keeps whatever was last set.
            if (flagTipoServidor == null || flagTipoServidor.equals("") || flagTipoServidor.equals(SERVIDOR_LOCAL)) {
                flagTipoServidor = "7";
            }
        } else {
            // Marks the local server and then builds the endpoint, so flagTipoServidor and
            // URLWebService agree once the call returns.
            flagTipoServidor = SERVIDOR_LOCAL;
            setURLWebService(url);
        }
    }

    // **************************************************************************
    // Caminhos de arquivos e banco de dados local
    // **************************************************************************
    public static String dirConfigFile = ""; // arquivo JSON das configurações do aparelho; definido em setCtxAtual()
    public static String dirImpressorasListFile = ""; // arquivo das impressoras de rede; definido em setCtxAtual()
    public static File logoCliente = new File("logo_cliente.png"); // logo_cliente.png em getPathImagemCliente(); refeito a cada setCtxAtual()

    /**
     * volatile, so a value written by one thread is seen by another thread that reads
     * isBancoUso(). Checking and setting are separate calls, so the two together do not form one
     * atomic step.
     */
    private static volatile boolean bancoUso = false;
    /**
     * Cached files folder, null until definirCaminhos succeeds; caminhoNaPastaDoApp prefers it
     * over asking the registered screen.
     */
    private static File pastaArquivos = null;

    /**
     * Trava simples do banco local: BD.AbreBanco espera enquanto estiver em uso.
     */
    public static boolean isBancoUso() {
        return bancoUso;
    }

    public static void setBancoUso(boolean emUso) {
        bancoUso = emUso;
    }

    /**
     * Caminho completo do banco SQLite local (na pasta de arquivos do app).
     */
    public static String getCaminhoArquivoBD() {
        // Requested as a file, not a folder, so no directory is created, and the path is returned
        // whether or not the database exists yet.
        return caminhoNaPastaDoApp("banco_pdv.db", false);
    }

    /**
     * Pasta de arquivos do app (onde o apk de atualização é baixado).
     */
    public static String getPath() {
        // An empty name returns the base folder itself. With no folder known at all, it returns
        // the absolute form of ".", which is the process working directory.
        return caminhoNaPastaDoApp("", true);
    }

    /**
     * Imagens dos produtos (res_<codigo>.png).
     */
    public static String getPathImagemProduto() {
        // Creates the nested folders when they are missing, for example filesDir/imagens/produto.
        return caminhoNaPastaDoApp("imagens/produto", true);
    }

    /**
     * Imagens dos tipos (categorias) de produto.
     */
    public static String getPathImagemTipoProduto() {
        return caminhoNaPastaDoApp("imagens/tipo_produto", true);
    }

    /**
     * Imagens dos canais.
     */
    public static String getPathImagemCanal() {
        return caminhoNaPastaDoApp("imagens/canal", true);
    }

    /**
     * Imagens do cliente (logo_cliente.png) e imagens temporárias de impressão.
     */
    public static String getPathImagemCliente() {
        return caminhoNaPastaDoApp("imagens/cliente", true);
    }

    /**
     * Resolves a name under the app's files folder and returns its absolute path; when pasta is
     * true, it also creates the folder chain. Every getPath method and getCaminhoArquivoBD go
     * through here.
     */
    private static String caminhoNaPastaDoApp(String nome, boolean pasta) {
        File base = pastaArquivos;
        // Falls back to the registered screen's files folder without caching it into
        // pastaArquivos, so only definirCaminhos fills that cache.
        if (base == null && ctxAtual != null) {
            try {
                base = ctxAtual.getFilesDir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File arquivo;
        // With no folder known, the name stays relative, and getAbsolutePath resolves it against
        // the process working directory rather than the app's folder.
        if (base == null) {
            arquivo = new File(nome.equals("") ? "." : nome);
        } else if (nome.equals("")) {
            arquivo = base;
        } else {
            arquivo = new File(base, nome);
        }
        // The result of mkdirs isn't checked: if the folder can't be created, the path is still
        // returned.
        if (pasta && !arquivo.isDirectory()) {
            arquivo.mkdirs();
        }
        return arquivo.getAbsolutePath();
    }

    /**
     * Caminhos que dependem da pasta de arquivos do app: arquivo de configuração, lista de
     * impressoras de rede e logo do cliente.
     */
    private static void definirCaminhos(Context ctx) {
        // A null context or a null folder leaves every path from the previous call in place.
        if (ctx == null) {
            return;
        }
        try {
            File pasta = ctx.getFilesDir();
            if (pasta == null) {
                return;
            }
            // Cached before the logo path is built, so getPathImagemCliente resolves under this
            // folder and not under an older one.
            pastaArquivos = pasta;
            dirConfigFile = new File(pasta, "configuracoes_pdv.txt").getAbsolutePath();
            dirImpressorasListFile = new File(pasta, "impressoras_rede.txt").getAbsolutePath();
            // getPathImagemCliente also creates imagens/cliente as a side effect, so registering a
            // screen makes sure the logo's folder exists.
            logoCliente = new File(getPathImagemCliente(), "logo_cliente.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // **************************************************************************
    // Configurações do aparelho gravadas no arquivo de configuração (FuncoesGlobal.salvarTXTConfiguracoes / verificarTXTConfiguracoes)
    // **************************************************************************
    public static String balanca_padrao = "";
    public static int flag_modo_tef_rapido = 0;
    public static int flag_pagamento_autoatendimento = 0;
    public static int flag_pagamento_matricula = 0;
    public static String flagCartao = "sitef"; // "sitef", "paygo" ou "pagseguro" (enviado como cartao_tipo_pdv)
    public static int flagOrientacaoTela = 1; // 0 = paisagem, 1 = retrato
    public static boolean flagUsarImpressaoEmbarcadaTecToy = false;
    public static int impressora_utilizada = 0; // 0 padrão, 1 Prinolia em rede, 2 impressão virtual
    public static String ip_gaveta = ""; // vazio = gaveta USB
    public static String justa_activation_code = "";
    public static String macImpressora = "";
    public static int permiteEnvioEmailImpressao = 0;
    public static int tecladoVirtual = 1; // 0 = esconde o teclado virtual

    // **************************************************************************
    // Maquinetas, TEF e credenciais das adquirentes
    // **************************************************************************
    public static int bt_gerenciar_tef = 0;
    public static String cnpjCpfEmpresaSitef = "";
    public static String cnpjCpfEstabelecimentoSitef = "";
    public static String codigo_ativacao_pagseguro = "";
    public static int codigo_venda_forma_pagamento_pendente_ultima_transacao = 0; // mesma chave nas SharedPreferences pref_01
    public static String comExternaSitef = "";
    public static Credentials credenciaisCielo = null; // credenciais da Cielo LIO
    public static String empresaSitef = "";
    public static String enderecoSitef = "";
    public static String enderecoSitefVpnSitef = "";
    public static int flag_autoatendimento = 0;
    public static int flag_bt_tef_estornar_pagamento = 0;
    public static int flag_bt_tef_reimpressao_via_cliente = 0;
    public static int flag_bt_tef_reimpressao_via_estabelecimento = 0;
    public static int flag_bt_tef_solicitar_autenticacao = 0;
    public static int flag_bt_tef_solicitar_desativacao = 0;
    public static int flag_bt_tef_ultimas_transacoes = 0;
    public static int flag_bt_tef_verificar_autenticacao = 0;
    public static int flag_cancelamento_reversal_justa = 0;
    public static int flag_enviar_todos_itens_json_maquineta = 0;
    public static int flag_modo_tef_rapido_ultima_transacao = 0; // mesma chave nas SharedPreferences pref_01
    public static int flag_mostrar_header_pag_pendente_maquineta = 0;
    public static int flag_pag_credito_auto = 0;
    public static int flag_pag_debito_auto = 0;
    public static int flag_pag_pix_auto = 0;
    public static int flag_pag_voucher_auto = 0;
    public static int flag_pagseg_credito = 0;
    public static int flag_pagseg_debito = 0;
    public static int flag_pagseg_pix = 0;
    public static int flag_pagseg_voucher = 0;
    public static int flag_parcelas_dinamica_cartao = 0;
    /**
     * The default of 30000 ms is 30 seconds.
     */
    public static int flag_tempo_consulta_pagamento_auto = 30000; // ms (timeout da consulta do pagamento do autoatendimento)
    public static int flag_usar_bipagem_produto_maquineta = 0;
    public static int flag_usar_maquinetas_pagamento_android = 0;
    public static int flag_usar_reenvio_pag_perdido = 0;
    public static int flag_visualiza_estoque_maquineta = 0;
    public static String idLojaSitef = "";
    public static String idTerminalSitef = ""; // id_terminal_sitef (login) ou numero_pdv (login TEF)
    public static String ipSitef = "";
    public static String justa_aplication_token = "";
    public static int menuAdministrativoSitefCaixa = 0;
    public static ServicoMifareCaixa mifareServiceCaixa = null; // leitor NFC (Mifare) da maquineta Caixa, aberto pela CaixaActivity
    public static String nome_tefnovo_codigo_link = "";
    public static String otpGsurfSitef = "";
    public static int tefnovo_codigo_link = 0;
    public static int usar_reimpressao_antiga_stone = 0;
    public static double valor_taxa_autoatendimento = 0.0;

    /**
     * Leitor NFC (Mifare) da maquineta Caixa. A CaixaActivity guarda o leitor em mifareServiceCaixa
     * e inicia a leitura; os callbacks (CaixaActivityMifareDetected*) fecham e reabrem.
     */
    public interface ServicoMifareCaixa {
        /**
         * Both methods may throw any checked Exception, so every caller of open or close must
         * catch or declare it.
         */
        void open() throws Exception;

        void close() throws Exception;
    }

    // **************************************************************************
    // Cartão / POS informado manualmente
    // **************************************************************************
    public static ArrayList<ModelConfigParcelaCartao> arrayConfigParcelaCartaoPdv = new ArrayList<>();
    public static int bt_forma_pag_pos = 0;
    public static int obrigatorio_pos_bandeira = 0;
    public static int obrigatorio_pos_maquineta = 0;
    public static int obrigatorio_pos_num_transacao = 0;
    public static int obrigatorio_pos_qtd_parcela = 0;
    public static int obrigatorio_pos_tipo = 0;
    public static int posValorMaxParcelaMax = 0; // posição da última faixa com valor_final_intervalo > 0
    public static int qtd_max_parcelas_pos = 0;
    public static String relacao_adm = "";
    public static String relacao_pos = "";

    // **************************************************************************
    // Formas de pagamento, desconto por forma e nota fiscal por forma
    // **************************************************************************
    public static double desc_form_pag_boleto = 0.0;
    public static double desc_form_pag_cart_ref = 0.0;
    public static double desc_form_pag_credito = 0.0;
    public static double desc_form_pag_debito = 0.0;
    public static double desc_form_pag_dinheiro = 0.0;
    public static double desc_form_pag_pix = 0.0;
    public static double desc_form_pag_pix_manual = 0.0;
    public static double desc_form_pag_pos = 0.0;
    public static int flag_adicionar_tarifa = 0;
    public static int flag_alterar_tipo_pagamento = 0;
    public static int flag_cartao_gerar_nota_fiscal = 0;
    public static int flag_cartao_pagseguro_manual_gerar_nota_fiscal = 0;
    public static int flag_deposito_bancario_gerar_nota_fiscal = 0;
    public static int flag_desconto_gerar_nota_fiscal = 0;
    public static int flag_dialog_continuar_pag_cashback = 0;
    public static int flag_dinheiro_gerar_nota_fiscal = 0;
    public static int flag_emite_cupom_pdv = 0;
    public static int flag_esconder_dialog_finalizar_sem_tarifa = 0;
    public static int flag_forcar_gerar_nota_forma_pag = 0;
    public static int flag_gerar_nota_fiscal = 0;
    public static int flag_gerar_nota_pdv_nf = 0;
    public static int flag_pix_manual_gerar_nota_fiscal = 0;
    public static int flag_pos_gerar_nota_fiscal = 0;
    public static int flag_recebimento_na_entrega_gerar_nota_fiscal = 0;
    public static int flag_transferencia_bancaria_gerar_nota_fiscal = 0;
    public static int flag_voucher_cliente_vale_gerar_nota_fiscal = 0;
    public static int flag_voucher_crediario_gerar_nota_fiscal = 0;
    public static int flag_voucher_delivery_gerar_nota_fiscal = 0;
    public static int forma_pag_cartao = 0;
    public static int forma_pag_cartao_manual = 0;
    public static int forma_pag_crmBonus = 0;
    public static int forma_pag_desconto = 0;
    public static int forma_pag_dinheiro = 0;
    public static int forma_pag_recebimento_entrega = 0;
    public static int forma_pag_transferencia_deposito_bancaria = 0;
    public static int forma_pag_voucher = 0;
    public static int notaFiscalBloqueada = 0;
    public static int pagamento_boleto = 0;
    public static int pagamento_cliente_crediario = 0;
    public static int pagamento_pix_manual = 0;
    public static double perc_max_venda_usar_cashback = 0.0;
    public static double perc_max_venda_usar_credito_raj = 0.0;
    public static double perc_max_venda_usar_pontos = 0.0;
    public static double percentual_desconto = 0.0;
    public static int permiteBloqueioFiscal = 0;

    // **************************************************************************
    // Motor de promoções, cashback e cupons
    // **************************************************************************
    public static int flag_btn_atualizar_venda_presente = 0;
    public static int flag_debug_validar_somatorio_desconto_carrinho = 0;
    public static int flag_desc_max_dialog_liberacao = 0;
    public static int flag_exibir_btn_campanhas = 0;
    public static int flag_habilitar_desc_por_tipo_prod = 0;
    public static int flag_necessario_cliente_usar_cupom = 0;
    public static int flag_necessario_item_carrinho_cupom = 0;
    public static int flag_permite_desconto_no_item = 0;
    public static int flag_usa_motor_promocao = 0;
    public static int flag_usa_presente = 0;
    public static int flag_usar_desconto_grupo_cliente = 0;
    public static int flag_usar_motor_promocao_grupo_subgrupo = 0;
    public static int flag_usar_validacao_cliente_pontos_cashaback = 0;
    public static int flag_verificar_existe_cupom_fidelidade = 0;
    public static ArrayList<ModelMotorPromoDescontoGrupoSubgrupo> listaMotorPromoDescontoGrupoSubgrupo = new ArrayList<>();
    public static ArrayList<ModelMotorPromoDescontoLojista> listaMotorPromoDescontoLojista = new ArrayList<>();
    public static ArrayList<ModelMotorPromoDescontoProgressivo> listaMotorPromoDescontoProgressivo = new ArrayList<>();
    public static ArrayList<ModelProdutoBrinde> listaProdutoBrinde = new ArrayList<>();
    public static ModelHappyHourProduto modelHappyHourProduto = null;
    public static ModelMotorPromoAniverMes modelMotorPromoAniverMes = null;
    public static ModelMotorPromoBrinde modelMotorPromoBrinde = null;
    public static ModelMotorPromoCompraDinheiro modelMotorPromoCompraDinheiro = null;
    public static ModelMotorPromoCompreGanhe modelMotorPromoCompreGanhe = null;
    public static ModelMotorPromoValorVenda modelMotorPromoValorVenda = null;
    public static int novaFormaImprimirPresente = 0;
    public static int permite_acumular_desconto_compre_ganhe = 0;
    public static int permite_acumular_motor_promo_grupo_produto_desconto_atacado = 0;
    public static String uuid_cashback_raj = "";

    // **************************************************************************
    // Impressão (cupom, cozinha, logo/QR Code, TecToy, Prinolia, Flutter)
    // **************************************************************************
    public static ArrayList<ImpressoraPrinolia> arrPrinterPrinolia = null;
    public static MethodChannel channel = null;
    public static int codigo_equipamento_cozinha_delivery = 0;
    public static int codigo_equipamento_delivery = 0;
    public static int codigo_equipamento_nf_delivery = 0;
    /**
     * Kept as a "#RRGGBB" string; the default is black.
     */
    public static String corTextoBitmap = "#000000";
    public static int delay_milisegundos_impressao_delivery = 0; // ms
    public static ProgressDialog dialogProgressImpressaoMulti = null;
    public static int esconderDialogBloquearTelaPorTempoImpressao = 0;
    public static int flag_bloquear_impressao_venda_andamento = 0;
    public static int flag_cupom_fiscal_bold = 0;
    public static int flag_equipamento_tectoy = 0; // 1 = D2 mini, 2 = T2s
    public static int flag_impressao_cozinha = 0;
    public static int flag_imprimir_comprovante = 0;
    public static int flag_imprimir_detalhes_produto = 0;
    public static int flag_libera_todos_pedidos_impressao_cozinha = 0;
    public static int flag_reimpressao_abertura_caixa = 0;
    public static int flag_reimpressao_sangrias = 0;
    public static int flag_tem_multi_impressoras = 0;
    public static boolean flagComandaTextoMaior = false; // vale só para a próxima impressão
    public static int flagEscolheImpressao = 0;
    public static boolean flagImpressaoMaior = false; // vale só para a próxima impressão
    public static int flagImpressaoVirtual = 0;
    public static boolean flagIsTecToyBox = false;
    public static boolean flagQrCodeMaior = false; // vale só para a próxima impressão
    public static FlutterEngine flutterEngine = null;
    public static int heightImpressaoLogo = 200;
    public static String impressora_termica_txt_altura = "";
    public static String impressora_termica_txt_altura_delivery = "";
    public static String impressora_termica_txt_bold = "";
    public static String impressora_termica_txt_bold_delivery = "";
    public static String impressora_termica_txt_largura = "";
    public static String impressora_termica_txt_largura_delivery = "";
    public static ArrayList<ImpressoraRede> impressorasDisponivies = new ArrayList<>();
    public static int imprimeSegundaViaAutomatico = 0;
    public static boolean imprimindoComandasGeradas = false;
    public static int imprimir_segunda_via_cupom = 0;
    public static Printer printerPrinoliaRede = null;
    public static String qrCodeFilaPedidoGlobal = null;
    public static int qtd_vias_detalhe_produtos = 0;
    public static int tempo_impressao_multi_impressoras = 0;
    public static String txtFilaPedidoGlobal = null;
    public static int usarNovaBiblioQrCode = 0;
    public static int widthImpressaoLogo = 300;

    /**
     * Tamanho do QR Code impresso pela TecToy.
     */
    private static final int TAMANHO_QRCODE_TECTOY = 6;

    /**
     * Built lazily by getTectoyHelper and shared by every TecToy print method here.
     */
    private static TectoyHelper tectoyHelper = null;

    /**
     * A impressora da TecToy é criada conforme flag_equipamento_tectoy (1 D2 mini, 2 T2s) na
     * primeira impressão depois do login.
     */
    private static TectoyHelper getTectoyHelper() {
        // Rebuilt not only on first use but whenever TectoyHelper.tecToy is null, so while that
        // field stays null, each print call creates a new helper.
        if (tectoyHelper == null || TectoyHelper.tecToy == null) {
            tectoyHelper = new TectoyHelper();
        }
        return tectoyHelper;
    }

    /**
     * Texto / avanço de papel na impressora TecToy.
     */
    public static void imprimirTecToy(String texto) {
        getTectoyHelper().imprimir(texto);
    }

    /**
     * Same call as imprimirTecToy; both names print through the shared helper.
     */
    public static void imprimirTextoTectoy(String texto) {
        getTectoyHelper().imprimir(texto);
    }

    public static void imprimirTecToyBMP(String caminho) {
        getTectoyHelper().imprimirBMP(caminho);
    }

    /**
     * Retorna false quando a impressão falhou.
     */
    public static boolean imprimirImagemTecToy(String caminho, boolean acabamento) {
        // acabamento is passed through unchanged, and the boolean result comes from the helper.
        return getTectoyHelper().imprimirImagem(caminho, acabamento);
    }

    /**
     * Recebe o comando de alinhamento ESC a n seguido do conteúdo do QR Code.
     */
    public static void imprimirQrCodeTecToy(String comando) {
        // A null command prints nothing.
        if (comando == null) {
            return;
        }
        String conteudo = comando;
        // Strips the three-character alignment prefix (ESC, 'a' and its argument), so "ESC a n"
        // followed by "ABC" prints a QR code of "ABC". The alignment itself is not forwarded, and
        // text without that exact prefix is used as given.
        if (conteudo.length() >= 3 && conteudo.charAt(0) == '\u001b' && conteudo.charAt(1) == 'a') {
            conteudo = conteudo.substring(3);
        }
        // Content that is empty or only spaces after stripping prints nothing.
        if (conteudo.trim().equals("")) {
            return;
        }
        // The second argument is always empty and the size is always TAMANHO_QRCODE_TECTOY.
        getTectoyHelper().imprimirQrCode(conteudo, "", TAMANHO_QRCODE_TECTOY);
    }

    public static void cortarPapelTectoy() {
        getTectoyHelper().acionarGuilhotina();
    }

    // **************************************************************************
    // Delivery, e-commerce e chat
    // **************************************************************************
    public static ArrayList<CancelamentoDelivery> arrMotivoCancelamentoIFood = new ArrayList<>();
    public static ArrayList<CancelamentoDelivery> arrMotivoCancelamentoJames = new ArrayList<>();
    public static ArrayList<CancelamentoDelivery> arrMotivoCancelamentoNeemo = new ArrayList<>();
    public static ArrayList<CancelamentoDelivery> arrMotivoCancelamentoRajEcommerce = new ArrayList<>();
    public static ArrayList<CancelamentoDelivery> arrMotivoCancelamentoRappi = new ArrayList<>();
    public static ArrayList<CancelamentoDelivery> arrMotivoCancelamentoUber = new ArrayList<>();
    public static ArrayList<TipoDelivery> arrTipoDelivery = new ArrayList<>();
    public static ArrayList<TipoFrete> arrTipoFrete = new ArrayList<>();
    public static int cardapio_virtual = 0;
    public static int codigo_venda_chat_ecomm_aberto = 0;
    public static int delay_milli_btn_delivery = 0;
    public static int delivery_cornershop = 0;
    public static int delivery_ifood = 0;
    public static int delivery_james = 0;
    public static int delivery_neemo = 0;
    public static int delivery_querodelivery = 0;
    public static int delivery_raj_ecommerce = 0;
    public static int delivery_rappi = 0;
    public static int delivery_ubereats = 0;
    public static String descricaoRAJEcommerce = "";
    public static String descStatusLojaIfood = ""; // cópia do que vai em observableQtdPedidosDelivery
    public static int dialog_ecommerce_pedidos_aberto = 0;
    public static int esconderFormasPagamentoDialogConsultaPedido = 0;
    public static int flag_adicionar_frete = 0;
    public static int flag_adicionar_tipo_delivery = 0;
    public static int flag_executar_fila_delivery = 0;
    public static int flag_integracao_delivery = 0;
    public static int flag_rodar_consulta_chat_sempre = 0;
    public static int qtdAnteriorIFOOD = 0;
    public static int qtdAnteriorUBER = 0;
    public static boolean rodarLoopChatMsgNaoVisualizada = false;
    public static int statusLojaIfood = 0; // cópia do que vai em observableQtdPedidosDelivery

    // **************************************************************************
    // Mesas, comandas, fila e atendentes
    // **************************************************************************
    public static ArrayList<MotivoFilaPedidoAtend> arrayMotivoFilaPedidoAtend = new ArrayList<>();
    public static ArrayList<MotivoFilaPedidoAtend> arrayMotivoFilaPedidoAtendNaoVenda = new ArrayList<>();
    public static int canalComandaDefault = 0;
    public static int codigo_consulta_pedido = 0; // CaixaActivity.codigoVenda guardado ao reiniciar a tela
    public static int column_numbers_grid_comandas = 0;
    public static String descFinalizarItemComanda = "";
    public static String descicaoComandaDefault = "";
    public static AlertDialog dialogCancelarMesa = null;
    public static int flag_adicionar_comanda = 0;
    public static int flag_associar_cliente_comanda = 0;
    public static int flag_associar_comanda_venda = 0;
    public static int flag_bipar_qr_finalizar_comanda = 0;
    public static int flag_bt_pdv_senhas_mesas_pdv = 0;
    public static int flag_exibir_btn_notificacoes = 0;
    public static int flag_login_gerente_cancelar_comanda = 0;
    public static int flag_mesas = 0;
    public static int flag_obrigatorio_informar_pessoas_mesa = 0;
    public static int flag_permite_associar_comanda_mesa = 0;
    public static int flag_usa_usuario_atendimento_fila = 0;
    public static int flag_usar_vendedor_mesa = 0;
    public static int flagExibirCodMesa = 0;
    public static Mesa mesaSelecionada = null;
    public static int notificao_default = 0;
    public static boolean permiteUsarFila = false;
    public static boolean rodarLoopNotificacao = false;
    public static int usar_fila = 0;

    // **************************************************************************
    // Catálogo, produtos, atualização de dados, código de barras e câmera
    // **************************************************************************
    public static int atualizarImagens = 0;
    public static int baixar_imagens = 0;
    public static String codigo_tipo_produto = "";
    public static int codigobarras_adiciona_carrinho = 0;
    public static int flag_atualizacoes_produtos_pausada = 0;
    public static int flag_bipagem_estilo_mercado = 0;
    public static int flag_bipar_prod_camera_continuo = 0;
    public static int flag_btn_cod_barras_carrinho = 0;
    public static int flag_btn_pausar_atualizacao_produtos = 0;
    public static int flag_buscar_codigobarras = 0;
    public static int flag_consultar_preco_produto = 0;
    public static int flag_consultar_produto_base = 0;
    public static int flag_deletar_venda_item_offline_por_protocolo = 0;
    public static int flag_enter_bipagem_prod = 0;
    public static int flag_exibir_sugestao_produto = 0;
    public static int flag_flash_camera_continuo = 0;
    public static boolean flag_forcar_atualizar_dados = false;
    public static int flag_inativar_atualizacao_dados = 0;
    public static int flag_justificativa_remover_item = 0;
    public static int flag_login_remover_item = 0;
    public static int flag_menu_prod_carrinho = 0;
    public static int flag_menu_sorveteiro = 0;
    public static int flag_nao_carregar_imgs_clique_visualiza = 0;
    public static int flag_nao_limpar_qtd_bipagem = 0;
    public static int flag_permite_status_produto = 0;
    public static int flag_qtd_vem_preenchido = 0;
    public static int flag_rodar_atualizar_prod_prox_venda = 0;
    public static int flag_selecionar_primeiro_canal = 0;
    public static int flag_som_produto_carrinho = 0;
    public static int flag_tem_foto_canal = 0;
    public static int flag_tem_foto_logo = 0;
    public static int flag_tem_foto_produto = 0;
    public static int flag_tem_foto_tipo_produto = 0;
    public static int flag_tipo_teclado_codigo_barra = 0;
    public static int flag_usa_cartao_cliente_nfc = 0;
    public static int flag_usar_bipagem_onde_camera = 0;
    public static int flag_usar_camera_nativa = 0;
    public static int flag_usar_nfc = 0;
    public static int flag_usar_produtos_associado = 0;
    public static int flag_usar_views_nativa = 0;
    public static int flag_valida_estoque_adicao_produto = 0;
    public static int flag_validacao_produtos_offline_carrinho = 0;
    public static int flag_validar_adicionais_obrigatorio = 0;
    public static boolean flagAtualizandoDadosForcado = false;
    public static int GLCodigoCanal = 0; // canal selecionado
    public static boolean imagensBaixadasSucesso = false;
    public static int layoutQtdCarrinho = 0;
    public static int novaFormaConsultarBase = 0;
    public static boolean permiteAtualizarDadosFCM = false;
    public static int temAtualizacaoBanco = 0; // mesmo valor enviado em observableAtualizarDados.setValue()
    public static int tempo_flash_automomatico = 0; // ms
    public static int tempo_sleep_atualizar_dados = 0; // ms

    // **************************************************************************
    // Caixa: abertura/fechamento, sangria e permissões do gerente
    // **************************************************************************
    public static ArrayList<MotivoCancelamento> arrMotivoSangria = new ArrayList<>();
    public static int flag_editar_sangrias_nativo = 0;
    public static int flag_fechamento_gerente_automatico = 0;
    public static int flag_is_pdv_sem_caixa = 0;
    public static int flag_obrigatorio_foto_sangria = 0;
    public static int flag_obs_fechamento = 0;
    public static int flag_registra_sangria = 0;
    public static int flag_relatorio_faturamento_loja = 0;
    public static int flag_utiliza_caixa_unico = 0;
    public static int flag_valor_abertura_fechamento = 0;
    public static int flag_valor_dinheiro_fechamento = 0;
    public static int flag_valor_moeda_fechamento = 0;
    public static int flag_valor_pos_fechamento = 0;
    public static int flag_valor_sangria_fechamento = 0;
    public static int gerente_permissao_alterar_sangria = 0;
    public static int gerente_permissao_crediario_cliente = 0;
    public static int gerente_permissao_desconto = 0;
    public static int gerente_permissao_parcial_caixa = 0;
    public static int gerente_permissao_sangria = 0;
    public static int permite_saida_avulsa = 0;
    public static int sangria_obs_obrigatorio = 0;
    public static int senha_gerente_abrir_gaveta = 0;

    // **************************************************************************
    // Clientes (cadastro, endereços, fiado)
    // **************************************************************************
    public static ArrayList<CategoriaCliente> arrCategoriaCliente = new ArrayList<>();
    public static ArrayList<GrupoCliente> arrGrupoCliente = new ArrayList<>();
    public static ArrayList<Municipio> arrMunicipios = new ArrayList<>();
    public static ArrayList<TipoCliente> arrTipoCliente = new ArrayList<>();
    public static int cad_cli_campo_data_nasc = 0;
    public static int cad_cli_campo_email = 0;
    public static int cad_cli_campo_id_cartao = 0;
    public static int cad_cli_campo_tipo = 0;
    public static int endereco_cliente_obrigatorio = 0;
    public static int exibir_dialog_endereco_cliente = 0;
    public static int flag_associar_cliente = 0;
    public static int flag_btn_cpfnota = 0;
    public static int flag_desabilitar_selecao_automatica_cliente = 0;
    public static int flag_validar_telefone = 0;
    public static int obrigatorio_cliente_bairro = 0;
    public static int obrigatorio_cliente_cep = 0;
    public static int obrigatorio_cliente_complemento_endereco = 0;
    public static int obrigatorio_cliente_cpf = 0;
    public static int obrigatorio_cliente_data_nasc = 0;
    public static int obrigatorio_cliente_email = 0;
    public static int obrigatorio_cliente_logradouro = 0;
    public static int obrigatorio_cliente_nome = 0;
    public static int obrigatorio_cliente_num_endereco = 0;
    public static int obrigatorio_cliente_telefone = 0;
    public static int obrigatorio_cliente_tipo = 0;
    public static int permite_cliente_fiado = 0;
    public static int selecionar_cliente_fiado = 0;

    /**
     * LinkedHashMap keeps insertion order, and the position methods below rely on it: there are 27
     * entries, at positions 0 (AC) to 26 (TO).
     */
    private static final Map<String, String> mapEstados = new LinkedHashMap<>();

    static {
        mapEstados.put("AC", "Acre");
        mapEstados.put("AL", "Alagoas");
        mapEstados.put("AP", "Amapá");
        mapEstados.put("AM", "Amazonas");
        mapEstados.put("BA", "Bahia");
        mapEstados.put("CE", "Ceará");
        mapEstados.put("DF", "Distrito Federal");
        mapEstados.put("ES", "Espírito Santo");
        mapEstados.put("GO", "Goiás");
        mapEstados.put("MA", "Maranhão");
        mapEstados.put("MT", "Mato Grosso");
        mapEstados.put("MS", "Mato Grosso do Sul");
        mapEstados.put("MG", "Minas Gerais");
        mapEstados.put("PA", "Pará");
        mapEstados.put("PB", "Paraíba");
        mapEstados.put("PR", "Paraná");
        mapEstados.put("PE", "Pernambuco");
        mapEstados.put("PI", "Piauí");
        mapEstados.put("RJ", "Rio de Janeiro");
        mapEstados.put("RN", "Rio Grande do Norte");
        mapEstados.put("RS", "Rio Grande do Sul");
        mapEstados.put("RO", "Rondônia");
        mapEstados.put("RR", "Roraima");
        mapEstados.put("SC", "Santa Catarina");
        mapEstados.put("SP", "São Paulo");
        mapEstados.put("SE", "Sergipe");
        mapEstados.put("TO", "Tocantins");
    }

    /**
     * Estados (sigla -> nome), sempre na mesma ordem.
     */
    public static Map<String, String> getMapEstados() {
        // Returns the map itself, not a copy, so a caller that adds or removes an entry shifts the
        // positions for every other user.
        return mapEstados;
    }

    /**
     * Posição (a partir de 0) da sigla em getMapEstados(); -1 quando não existe.
     */
    public static int getPositionMapEstados(String sigla) {
        // A null sigla gives -1, the same as an unknown one.
        if (sigla == null) {
            return -1;
        }
        int posicao = 0;
        // Linear scan that counts positions in map order. The match ignores case and surrounding
        // spaces, so " sp " gives 24 and "df" gives 6.
        for (String chave : mapEstados.keySet()) {
            if (chave.equalsIgnoreCase(sigla.trim())) {
                return posicao;
            }
            posicao++;
        }
        // A sigla not in the table, such as "XX" or "", ends here with -1.
        return -1;
    }

    /**
     * Sigla da posição (a partir de 0) em getMapEstados(); vazio fora da lista.
     */
    public static String getSiglaMapEstados(int posicao) {
        // A negative position returns "" at once.
        if (posicao < 0) {
            return "";
        }
        int i = 0;
        // Walks the keys until the counter reaches the position: 6 gives "DF" and 24 gives "SP",
        // while 27 or more runs off the end and returns "". For any known sigla s,
        // getSiglaMapEstados(getPositionMapEstados(s)) gives back its upper-case form.
        for (String chave : mapEstados.keySet()) {
            if (i == posicao) {
                return chave;
            }
            i++;
        }
        return "";
    }

    // **************************************************************************
    // Rótulos do inventário
    // **************************************************************************
    public static String lbl_aberto_inventario = "";
    public static String lbl_cuba_aberto_inventario = "";
    public static String lbl_cuba_fechado_inventario = "";
    public static String lbl_fechado_inventario = "";

    // **************************************************************************
    // Observables (estado compartilhado pelo FCM/Pushy e pelos diálogos de progresso)
    // **************************************************************************
    public static ObservableAtualizarDados observableAtualizarDados = null;
    public static ObservableBalanca observableBalanca = null;
    public static ObservableCustomProgress observableCustomProgress = null;
    public static ObservableImpressaoVirtual observableImpressaoVirtual = null;
    public static ObservableMesa observableMesa = null;
    public static ObservableQtdPedidosDelivery observableQtdPedidosDelivery = null;

    // **************************************************************************
    // Visibilidade dos botões do menu principal e do PDV (0/1 vindos do login)
    // **************************************************************************
    public static int flag_bt_catalogo = 0;
    public static int flag_bt_pdv = 0;
    public static int flag_bt_pdv_abrir_gaveta = 0;
    public static int flag_bt_pdv_alterar_sangria = 0;
    public static int flag_bt_pdv_alterar_valor_abertura = 0;
    public static int flag_bt_pdv_calculadora = 0;
    public static int flag_bt_pdv_cancelar_venda = 0;
    public static int flag_bt_pdv_configuracao_raj_ecommerce = 0;
    public static int flag_bt_pdv_consultar_pedidos = 0;
    public static int flag_bt_pdv_faturamento_parcial_caixa = 0;
    public static int flag_bt_pdv_gestao_clientes = 0;
    public static int flag_bt_pdv_imprimir_venda = 0;
    public static int flag_bt_pdv_inutilizar_nf = 0;
    public static int flag_bt_pdv_pagar_fiado = 0;
    public static int flag_bt_pdv_recebimentos_entrega = 0;
    public static int flag_bt_pdv_reimpressao_delivery = 0;
    public static int flag_bt_pdv_reimpressao_ultima_venda = 0;
    public static int flag_bt_pdv_retirar_produto_ficha = 0;
    public static int flag_bt_pdv_saida_estoque_avulso = 0;
    public static int flag_bt_pdv_sangria = 0;
    public static int flag_bt_pdv_validar_cupom = 0;
    public static int flag_btn_atualizar_vendedor_pedido = 0;
    public static int flag_btn_troca = 0;
    public static int flag_btn_viagem = 0;
    public static int menu_caixa = 0;
    public static int menu_fechamento = 0;
    public static int menu_inventario = 0;
    public static int menu_relatorio = 0;
}
