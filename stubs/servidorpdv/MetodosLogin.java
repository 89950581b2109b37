/*
 * Stand-in do web service do fornecedor: login, autorizacao de gerente, senha, sessao do aparelho e carga do catalogo.
 * Metodos: VerificarLogin, VerificarCliente, VerificarLogiTef, verificarLoginPagamentoAutoatendimento,
 * VerificarLoginPagMatricula, verificarLoginGerencia, verificarLoginGerenteInventario, atualizarSenha,
 * deslogarPdvSemCaixaAssociado, atualizarDadosPDV, atualizarFlagImagensBaixadas.
 * A resposta do login leva as chaves que LoginActivity e BD.atualizarDados leem (arr_canais, arr_tabelapreco_canal,
 * arr_tipo_produto, arr_produtos com os 42 campos, arr_grupo_produto, arr_grupo_itens_produto, arrayProdutosRecomendados,
 * os escalares obrigatorios e os opcionais da "configuracao" dos dados iniciais, valido_caixa/codigo_caixa_venda).
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import servidorpdv.MetodosPdv.Envelope;
import servidorpdv.MetodosPdv.Falha;
import servidorpdv.MetodosPdv.Pedido;

class MetodosLogin {

    private final MetodosPdv m;
    private final BancoPdv banco;

    MetodosLogin(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
    }

    void registrar() {
        m.registrar("VerificarLogin", Envelope.A, this::login);
        m.registrar("VerificarCliente", Envelope.A, this::login);
        m.registrar("VerificarLogiTef", Envelope.A, p -> loginModo(p, "tef_rapido"));
        m.registrar("verificarLoginPagamentoAutoatendimento", Envelope.A, p -> loginModo(p, "autoatendimento"));
        m.registrar("VerificarLoginPagMatricula", Envelope.A, p -> loginModo(p, "pagamento_matricula"));
        m.registrar("verificarLoginGerencia", Envelope.A, this::loginGerencia);
        m.registrar("verificarLoginGerenteInventario", Envelope.A, this::loginGerenteInventario);
        m.registrar("atualizarSenha", Envelope.A, this::atualizarSenha);
        m.registrar("deslogarPdvSemCaixaAssociado", Envelope.A, this::deslogar);
        m.registrar("atualizarDadosPDV", Envelope.A, this::atualizarDadosPDV);
        m.registrar("atualizarFlagImagensBaixadas", Envelope.A, this::flagImagensBaixadas);
    }

    // ---------------------------------------------------------------- login principal

    private JSONObject login(Pedido p) throws JSONException {
        JSONObject u = m.autenticar(p.s("login"), p.s("senha"));
        int codLoja = u.optInt("codigo_loja");
        JSONObject loja = m.loja(codLoja);
        if (loja == null) throw new Falha("Loja do usuario nao cadastrada.");
        String imei = MetodosPdv.imei(p);
        JSONObject pdv = m.pdvDoAparelho(imei, codLoja);
        JSONObject config = banco.objeto("configuracao");

        JSONObject caixa = m.caixaAberto(codLoja, imei, config.optInt("flag_utiliza_caixa_unico") == 1);
        if (caixa != null && caixa.optInt("codigo_usuario") != u.optInt("codigo_usuario")
                && config.optInt("flag_permite_login_mesmo_caixa") != 1) {
            throw new Falha("O caixa " + caixa.optInt("codigo_caixa_venda") + " deste PDV esta aberto por "
                    + m.nomeUsuario(caixa.optInt("codigo_usuario")) + ". Feche o caixa antes de entrar com outro usuario.");
        }

        JSONObject r = base(u, loja, config);
        r.put("mensagem", "Bem-vindo(a), " + u.optString("nome") + ".");
        r.put("numero_pdv", pdv.optString("numero_pdv"));
        r.put("codigo_pdv", pdv.optInt("codigo_pdv"));
        r.put("baixar_imagens", baixarImagens(pdv, config));
        if (caixa != null) {
            r.put("valido_caixa", 1);
            r.put("codigo_caixa_venda", caixa.optInt("codigo_caixa_venda"));
        } else {
            r.put("valido_caixa", 0);
        }
        listas(r, codLoja);
        promocoes(r);
        catalogo(r, codLoja);

        pdv.put("codigo_usuario_logado", u.optInt("codigo_usuario"));
        pdv.put("data_ultimo_login", MetodosPdv.agora());
        pdv.put("modelo_terminal", p.s("modelo_terminal"));
        pdv.put("token_firebase", p.s("token_firebase"));
        pdv.put("modo", "pdv");
        return r;
    }

    /** Login dos modos especiais (TEF rapido, autoatendimento, matricula): sem catalogo e sem caixa. */
    private JSONObject loginModo(Pedido p, String modo) throws JSONException {
        JSONObject u = m.autenticar(p.s("login"), p.s("senha"));
        JSONObject loja = m.loja(u.optInt("codigo_loja"));
        if (loja == null) throw new Falha("Loja do usuario nao cadastrada.");
        JSONObject pdv = m.pdvDoAparelho(MetodosPdv.imei(p), u.optInt("codigo_loja"));
        JSONObject r = base(u, loja, banco.objeto("configuracao"));
        r.put("mensagem", "Modo " + modo.replace('_', ' ') + " liberado para " + u.optString("nome") + ".");
        r.put("numero_pdv", pdv.optString("numero_pdv"));
        pdv.put("codigo_usuario_logado", u.optInt("codigo_usuario"));
        pdv.put("data_ultimo_login", MetodosPdv.agora());
        pdv.put("modo", modo);
        return r;
    }

    /** Configuracao da loja + dados do usuario: os escalares que o login le. */
    private JSONObject base(JSONObject u, JSONObject loja, JSONObject config) throws JSONException {
        JSONObject r = MetodosPdv.copia(config);
        r.put("valido", 1);
        r.put("mensagem", "OK");
        r.put("versao_android", banco.texto("versao_android", "287"));
        if (!r.has("flag_logar_qualquer_versao")) r.put("flag_logar_qualquer_versao", 0);
        r.put("codigo_usuario", u.optInt("codigo_usuario"));
        r.put("nome_usuario", u.optString("nome"));
        r.put("codigo_loja", loja.optInt("codigo_loja"));
        r.put("nome_loja", loja.optString("nome_loja"));
        r.put("codigo_ativacao_pagseguro", banco.texto("codigo_ativacao_pagseguro", ""));
        r.put("uuid_cashback_raj", banco.texto("uuid_cashback", ""));
        r.put("flag_usuario_gerente", u.optInt("gerente"));
        return r;
    }

    private int baixarImagens(JSONObject pdv, JSONObject config) {
        boolean temFoto = config.optInt("flag_tem_foto_produto") == 1 || config.optInt("flag_tem_foto_tipo_produto") == 1
                || config.optInt("flag_tem_foto_canal") == 1;
        return temFoto && pdv.optInt("imagens_baixadas") != 1 ? 1 : 0;
    }

    // ---------------------------------------------------------------- listas do login

    private void listas(JSONObject r, int codLoja) throws JSONException {
        JSONArray impressoras = new JSONArray();
        for (JSONObject i : banco.linhas("impressoras")) {
            if (i.has("codigo_loja") && i.optInt("codigo_loja") != codLoja) continue;
            impressoras.put(campos(i, "descricao", "codigo_equipamento", "codigo_local_impressao", "imei"));
        }
        r.put("arr_impressoras", impressoras);

        r.put("relacao_pos", relacao("maquinas_pos"));
        r.put("relacao_adm", relacao("administradoras_cartao"));
        StringBuilder mun = new StringBuilder();
        for (JSONObject x : banco.linhas("municipios")) {
            if (mun.length() > 0) mun.append("*@@*");
            mun.append(x.optString("codigo")).append("*@*").append(x.optString("descricao")).append("*@*").append(x.optString("uf"));
        }
        r.put("string_municipios", mun.toString());

        r.put("arr_tipos_delivery", lista("tipos_delivery", "codigo_delivery", "descricao_delivery"));
        r.put("arr_motivo_sangria", lista("motivos_sangria", "codigo", "descricao"));
        r.put("arr_cluster", lista("clusters", "codigo_categoria_cliente", "nome", "situacao"));
        r.put("arr_grupo_cliente", lista("grupos_cliente", "codigo_grupo_cliente", "descricao_grupo_cliente", "situacao"));
        r.put("arr_tipo_cliente", lista("tipos_cliente", "codigo", "descricao"));
        r.put("arr_tipo_frete", lista("tipos_frete", "codigo", "descricao", "valor"));
        String[][] canais = {{"ifood", "arr_motivo_cancelamento_ifood", "motivo_ifood"}, {"uber", "arr_motivo_cancelamento_uber", "motivo_uber"},
                {"rappi", "arr_motivo_cancelamento_rappi", "motivo_rappi"}, {"james", "arr_motivo_cancelamento_james", "motivo_james"},
                {"neemo", "arr_motivo_cancelamento_neemo", "motivo_neemo"},
                {"raj_ecommerce", "arr_motivo_cancelamento_raj_ecommerce", "motivo_raj_ecommerce"}};
        for (String[] c : canais) {
            JSONArray a = new JSONArray();
            for (JSONObject x : banco.linhas("motivos_cancelamento_delivery")) {
                if (!x.optString("canal").equalsIgnoreCase(c[0])) continue;
                JSONObject o = new JSONObject();
                o.put("codigo_motivo", x.optInt("codigo_motivo"));
                o.put(c[2], x.optString("motivo"));
                o.put("descricao", x.optString("descricao"));
                o.put("exibir_observacao", x.optInt("exibir_observacao"));
                a.put(o);
            }
            r.put(c[1], a);
        }
        r.put("array_config_parcela_cartao_pdv", lista("parcelas_cartao", "codigo_config_parcela_cartao_pdv", "valor_inicial_intervalo",
                "valor_final_intervalo", "qtd_parcelas").toString());
        r.put("arrayMotivoFilaPedidoAtend", lista("motivos_fila_pausa", "codigo_motivos_fila_usuario_atend", "tipo_motivo", "descricao").toString());
        r.put("arrayMotivoFilaPedidoAtendNaoVenda", lista("motivos_fila_nao_venda", "codigo_motivos_fila_usuario_atend", "tipo_motivo", "descricao").toString());
    }

    /** Promocoes da configuracao: as listas vao como texto JSON (o app faz new JSONArray(getString)); os motores so se existirem. */
    private void promocoes(JSONObject r) throws JSONException {
        JSONObject pr = banco.objeto("promocoes");
        for (String k : new String[]{"arrayProdutosBrinde", "arrayMotorPromoDescontoLojista", "arrayMotorPromoDescontoGrupoSubgrupo",
                "arrayMotorPromoDescontoProgressivo"}) {
            JSONArray a = pr.optJSONArray(k);
            r.put(k, (a == null ? new JSONArray() : a).toString());
        }
        for (String k : new String[]{"motorPromoAniverMes", "motorPromoValorVenda", "motorPromoCompraDinheiro", "motorPromoCompreGanhe",
                "motorPromoBrinde", "happyHourProduto"}) {
            JSONObject o = pr.optJSONObject(k);
            if (o != null) r.put(k, o.toString());
        }
    }

    private String relacao(String tabela) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject x : banco.linhas(tabela)) {
            if (sb.length() > 0) sb.append("****");
            sb.append(x.optInt("codigo")).append("@@@@").append(x.optString("nome"));
        }
        return sb.toString();
    }

    private JSONArray lista(String tabela, String... nomes) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject x : banco.linhas(tabela)) a.put(campos(x, nomes));
        return a;
    }

    private static JSONObject campos(JSONObject x, String... nomes) throws JSONException {
        JSONObject o = new JSONObject();
        for (String n : nomes) o.put(n, x.has(n) ? x.get(n) : "");
        return o;
    }

    // ---------------------------------------------------------------- catalogo (BD.atualizarDados)

    /** Os arrays que BD.atualizarDados grava, para a loja: canais, tabelas, tipos, produtos x tabela de preco, adicionais, recomendados. */
    void catalogo(JSONObject r, int codLoja) throws JSONException {
        JSONArray tabelas = new JSONArray();
        java.util.Set<String> tabelasLoja = new java.util.HashSet<>();
        java.util.Set<String> canaisLoja = new java.util.HashSet<>();
        for (JSONObject t : banco.filtrar("tabelas_preco_canal", x -> x.optInt("codigo_loja") == codLoja)) {
            tabelas.put(campos(t, "codigo_loja_canal_tabela_preco", "codigo_canal", "codigo_tabela_preco", "situacao", "valor_desconto", "valor_acrescimo"));
            if (t.optInt("situacao", 1) == 1) {
                tabelasLoja.add(t.optString("codigo_tabela_preco"));
                canaisLoja.add(t.optString("codigo_canal"));
            }
        }
        JSONArray canais = new JSONArray();
        for (JSONObject c : banco.linhas("canais")) {
            JSONObject o = campos(c, "codigo_canal", "descricao_canal", "codigo_tipo_produto", "flag_exibe_cardapio_digital", "desfocar_foto",
                    "cor", "flag_canal_sorveteiro", "ordem", "situacao");
            o.put("codigo_canal", c.optString("codigo_canal"));
            o.put("situacao", canaisLoja.contains(c.optString("codigo_canal")) ? c.optInt("situacao", 1) : 0);
            canais.put(o);
        }
        JSONArray tipos = new JSONArray();
        for (JSONObject t : banco.linhas("tipos_produto")) tipos.put(campos(t, "codigo_tipo_produto", "desc_tipo_produto", "ordenacao", "situacao"));

        JSONArray produtos = new JSONArray();
        for (JSONObject p : banco.linhas("produtos")) {
            if (p.has("codigo_loja") && p.optInt("codigo_loja") != codLoja) continue;
            JSONArray precos = p.optJSONArray("precos");
            if (precos == null) continue;
            for (int i = 0; i < precos.length(); i++) {
                JSONObject pr = precos.optJSONObject(i);
                if (pr == null || !tabelasLoja.contains(pr.optString("codigo_tabela_preco"))) continue;
                produtos.put(linhaProduto(p, pr, codLoja));
            }
        }
        JSONArray grupos = new JSONArray();
        for (JSONObject g : banco.linhas("grupos_adicionais")) {
            grupos.put(campos(g, "codigo_grupo", "codigo_produto", "descricao", "qtd_minima", "qtd_maxima", "ordem", "flag_obrigatorio", "situacao",
                    "qtd_maxima_grupos", "qtd_maxima_opcoes_itens", "percentual_nfce", "multiplo_opcoes"));
        }
        JSONArray itens = new JSONArray();
        for (JSONObject g : banco.linhas("itens_grupo_adicionais")) {
            if (g.has("codigo_loja") && !BancoPdv.igual(g.optString("codigo_loja"), String.valueOf(codLoja))) continue;
            itens.put(campos(g, "codigo_grupo_item", "codigo_grupo", "codigo_produto", "produto_avulso", "descricao_produto", "valor", "codigo_loja", "situacao"));
        }
        JSONArray reco = new JSONArray();
        for (JSONObject x : banco.linhas("produtos_recomendados")) reco.put(campos(x, "id", "codigo_produto_pai", "codigo_produto_recomendado", "situacao"));

        r.put("arr_canais", canais);
        r.put("arr_tabelapreco_canal", tabelas);
        r.put("arr_tipo_produto", tipos);
        r.put("arr_produtos", produtos);
        r.put("arr_grupo_produto", grupos);
        r.put("arr_grupo_itens_produto", itens);
        r.put("arrayProdutosRecomendados", reco);
    }

    private static final String[] TEXTOS_PRODUTO = {"texto_cupom", "descricao_produto_associado", "descricao_produto", "codigo_barra",
            "produtos_indicados", "codigo_barra_dun", "Cd_grupo", "Cd_sub_grupo", "nome_produto", "codigo_tipo_produto"};
    private static final String[] INTEIROS_PRODUTO = {"permite_cupom", "necessita_cartao", "flag_desconta_valor_cartao", "utiliza_estoque",
            "flag_cpf_obrigatorio", "codigo_promocao", "input_decimal", "flag_balanca", "flag_limite_vendas", "qtd_limite_vendas", "flag_bloqueado",
            "is_destaque_pdv"};
    private static final String[] DECIMAIS_PRODUTO = {"valor_cartao", "perc_promocao", "quantidade_atacado", "valor_venda_atacado",
            "quantidade_itens_carrinho_preco_atacado", "Quantidade_itens_bonificar", "Quantidade_bonificada", "quantidade_desconto_proximo",
            "quantidade_proximo_para_desconto", "percentual_desconto_proximo", "qtd_atacado_tipo_produto", "pr_unitario_atacado_tipo_produto",
            "valor_produto_pontos"};

    private JSONObject linhaProduto(JSONObject p, JSONObject preco, int codLoja) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : TEXTOS_PRODUTO) o.put(k, p.optString(k, ""));
        for (String k : INTEIROS_PRODUTO) o.put(k, p.optInt(k, 0));
        for (String k : DECIMAIS_PRODUTO) o.put(k, p.optDouble(k, 0));
        o.put("codigo_produto", p.optString("codigo_produto"));
        o.put("codigo_tabela_preco", preco.optString("codigo_tabela_preco"));
        o.put("codigo_tabela_preco_produto", preco.optString("codigo_tabela_preco_produto"));
        o.put("valor_venda", preco.optDouble("valor_venda", 0));
        o.put("valor_venda_fixo", preco.optDouble("valor_venda_fixo", preco.optDouble("valor_venda", 0)));
        o.put("qtd_estoque", m.estoqueLoja(p.optString("codigo_produto"), codLoja));
        o.put("situacao", p.optInt("situacao", 1));
        return o;
    }

    // ---------------------------------------------------------------- gerente

    private JSONObject loginGerencia(Pedido p) throws JSONException {
        JSONObject g = m.autenticarGerente(p.s("login"), p.s("senha"));
        int acao = p.i("acao_login");
        registrarAutorizacao(p, g, acao);
        JSONObject r = MetodosPdv.ok("Acesso de gerente liberado para " + g.optString("nome") + ".");
        r.put("codigo_usuario_gerencia", g.optInt("codigo_usuario"));
        r.put("nome_usuario_gerencia", g.optString("nome"));
        if (acao != 19) return r;

        // Fechar o caixa a partir da tela de login: o caixa aberto deste aparelho.
        String imei = MetodosPdv.imei(p);
        int codLoja = g.optInt("codigo_loja");
        JSONObject caixa = m.caixaAberto(codLoja, imei, m.caixaUnico());
        if (caixa == null) throw new Falha("Nenhum caixa aberto neste PDV.");
        r.put("codigo_caixa_venda", String.valueOf(caixa.optInt("codigo_caixa_venda")));
        r.put("codigo_pdv", String.valueOf(caixa.optInt("codigo_pdv")));
        r.put("codigo_loja", String.valueOf(caixa.optInt("codigo_loja")));
        r.put("codigo_usuario", String.valueOf(caixa.optInt("codigo_usuario")));
        r.put("codigo_usuario_gerencia", String.valueOf(g.optInt("codigo_usuario")));
        String abertura = caixa.optString("data_abertura");
        if (abertura.length() >= 10 && !abertura.substring(0, 10).equals(MetodosPdv.agora().substring(0, 10))) {
            r.put("valido", 2);
            r.put("mensagem", "O caixa " + caixa.optInt("codigo_caixa_venda") + " de " + m.nomeUsuario(caixa.optInt("codigo_usuario"))
                    + " esta aberto desde " + MetodosPdv.dataBr(abertura) + " e precisa ser fechado.");
        } else {
            r.put("mensagem", "Caixa " + caixa.optInt("codigo_caixa_venda") + " de " + m.nomeUsuario(caixa.optInt("codigo_usuario"))
                    + " aberto em " + MetodosPdv.dataBr(abertura) + ".");
        }
        return r;
    }

    private JSONObject loginGerenteInventario(Pedido p) throws JSONException {
        JSONObject g = m.autenticarGerente(p.s("login"), p.s("senha"));
        registrarAutorizacao(p, g, -1);
        JSONObject r = MetodosPdv.ok("Exclusao da contagem liberada por " + g.optString("nome") + ".");
        r.put("codigo_usuario_gerencia", g.optInt("codigo_usuario"));
        return r;
    }

    private void registrarAutorizacao(Pedido p, JSONObject g, int acao) throws JSONException {
        JSONObject a = new JSONObject();
        a.put("codigo_autorizacao", banco.proximoCodigo("autorizacoes_gerencia", "codigo_autorizacao", 1));
        a.put("codigo_usuario_gerencia", g.optInt("codigo_usuario"));
        a.put("codigo_usuario", p.i("codigo_usuario"));
        a.put("acao_login", acao);
        a.put("imei", MetodosPdv.imei(p));
        a.put("data_hora", MetodosPdv.agora());
        banco.inserir("autorizacoes_gerencia", a);
    }

    // ---------------------------------------------------------------- sessao

    private JSONObject atualizarSenha(Pedido p) throws JSONException {
        JSONObject u = m.usuarioAtivo(p);
        String nova = p.s("senha");
        if (nova.trim().isEmpty()) throw new Falha("Informe a nova senha.");
        if (nova.trim().length() < 4) throw new Falha("A senha deve ter pelo menos 4 caracteres.");
        if (nova.contains("'") || nova.contains("\"")) throw new Falha("A senha nao pode conter aspas.");
        if (nova.equals(u.optString("senha"))) throw new Falha("A nova senha e igual a atual.");
        u.put("senha", nova);
        u.put("data_alteracao_senha", MetodosPdv.agora());
        return MetodosPdv.ok("Senha de " + u.optString("login") + " alterada com sucesso.");
    }

    private JSONObject deslogar(Pedido p) throws JSONException {
        JSONObject u = m.usuarioAtivo(p);
        JSONObject pdv = banco.buscar("pdvs", "imei", MetodosPdv.imei(p));
        if (pdv == null) throw new Falha("Aparelho nao cadastrado.");
        if (pdv.optInt("codigo_usuario_logado") != 0 && pdv.optInt("codigo_usuario_logado") != u.optInt("codigo_usuario")) {
            throw new Falha("Este PDV esta em uso por " + m.nomeUsuario(pdv.optInt("codigo_usuario_logado")) + ".");
        }
        pdv.put("codigo_usuario_logado", 0);
        pdv.put("data_ultimo_logout", MetodosPdv.agora());
        return MetodosPdv.ok("PDV " + pdv.optString("numero_pdv") + " liberado.");
    }

    private JSONObject atualizarDadosPDV(Pedido p) throws JSONException {
        JSONObject u = m.usuario(p.i("codigo_usuario"));
        if (u == null || u.optInt("situacao", 1) != 1) throw new Falha(3, "Usuario inativo: dados nao atualizados.", null);
        JSONObject pdv = banco.buscar("pdvs", "imei", MetodosPdv.imei(p));
        if (pdv == null) throw new Falha(3, "Aparelho nao cadastrado: faca o login novamente.", null);
        int codLoja = p.tem("codigo_loja") ? p.i("codigo_loja") : u.optInt("codigo_loja");
        if (m.loja(codLoja) == null) throw new Falha(3, "Loja " + codLoja + " nao cadastrada.", null);
        JSONObject config = banco.objeto("configuracao");
        JSONObject r = MetodosPdv.ok("Dados atualizados.");
        promocoes(r);
        catalogo(r, codLoja);
        r.put("flag_tem_foto_produto", config.optInt("flag_tem_foto_produto"));
        r.put("flag_tem_foto_tipo_produto", config.optInt("flag_tem_foto_tipo_produto"));
        r.put("flag_tem_foto_canal", config.optInt("flag_tem_foto_canal"));
        r.put("baixar_imagens", baixarImagens(pdv, config));
        pdv.put("data_ultima_atualizacao", MetodosPdv.agora());
        return r;
    }

    private JSONObject flagImagensBaixadas(Pedido p) throws JSONException {
        m.usuarioAtivo(p);
        JSONObject pdv = banco.buscar("pdvs", "imei", MetodosPdv.imei(p));
        if (pdv == null) throw new Falha("Aparelho nao cadastrado.");
        pdv.put("imagens_baixadas", 1);
        pdv.put("data_imagens_baixadas", MetodosPdv.agora());
        List<JSONObject> prods = banco.linhas("produtos");
        return MetodosPdv.ok("Imagens registradas como baixadas no PDV " + pdv.optString("numero_pdv") + " (" + prods.size() + " produtos).");
    }
}
