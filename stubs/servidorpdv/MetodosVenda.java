/*
 * Stand-in do web service do fornecedor: vendas, itens e pagamentos (cartao, TEF rapido, autoatendimento, matricula),
 * estornos e descontos/promocoes.
 * Metodos: inserirVendaFormaPagamento, atualizarVendaFormaPagamentoModoTefRapido, cancelarVendaFormaPagamento,
 * cancelarVendaFormaPagamentoModoTefRapido, cancelarVendaFormaPagamentoRede, estornoMercadoPagoMaquineta,
 * atualizarContasMatricula, consultarContasPendPagMatricula, carregarPagamentoPendenteAuto, cancelarPagamentoPendenteAuto,
 * inserirVendaFormaPagamentoAutoatendimento, atualizarVendaFormaPagamentoCompreGanhe, removerDescontoNoItem,
 * removerDescontoProgressivo, removerDescontosGrupoSubgrupoOnline.
 * Os pagamentos de cartao sao repetidos pelo app ate valido 1: a gravacao nao duplica (mesmo NSU/transacao/valor na venda,
 * mesmo protocolo de item; o pagamento guarda em "reenvios" quantas vezes chegou de novo). garantirVenda/inserirItens/inserirPagamento/cancelarPagamento servem tambem aos metodos da
 * tela de venda.
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import servidorpdv.MetodosPdv.Envelope;
import servidorpdv.MetodosPdv.Falha;
import servidorpdv.MetodosPdv.Pedido;

class MetodosVenda {

    static final int VENDA_ABERTA = 0;
    static final int VENDA_FINALIZADA = 1;
    static final int VENDA_CANCELADA = 2;

    /** Status das solicitacoes de pagamento pendentes. */
    static final int PEND_PENDENTE = 0;
    static final int PEND_PAGO = 2;
    static final int PEND_CANCELADO = 3;

    private final MetodosPdv m;
    private final BancoPdv banco;

    MetodosVenda(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
    }

    void registrar() {
        m.registrar("inserirVendaFormaPagamento", Envelope.A, this::inserirVendaFormaPagamento);
        m.registrar("atualizarVendaFormaPagamentoModoTefRapido", Envelope.A, this::pagamentoTefRapido);
        m.registrar("cancelarVendaFormaPagamento", Envelope.A, this::cancelarFormaPagamento);
        m.registrar("cancelarVendaFormaPagamentoModoTefRapido", Envelope.A, this::cancelarFormaPagamento);
        m.registrar("cancelarVendaFormaPagamentoRede", Envelope.A, this::cancelarPorNsu);
        m.registrar("estornoMercadoPagoMaquineta", Envelope.A, this::estornoMercadoPago);
        m.registrar("atualizarContasMatricula", Envelope.A, this::pagarContaMatricula);
        m.registrar("consultarContasPendPagMatricula", Envelope.A, this::contasMatricula);
        m.registrar("carregarPagamentoPendenteAuto", Envelope.O, this::pendentesAuto);
        m.registrar("cancelarPagamentoPendenteAuto", Envelope.O, this::cancelarPendenteAuto);
        m.registrar("inserirVendaFormaPagamentoAutoatendimento", Envelope.A, this::pagamentoAutoatendimento);
        m.registrar("atualizarVendaFormaPagamentoCompreGanhe", Envelope.A, this::compreGanhe);
        m.registrar("removerDescontoNoItem", Envelope.A, p -> removerDesconto(p, 20));
        m.registrar("removerDescontoProgressivo", Envelope.A, p -> removerDesconto(p, 19));
        m.registrar("removerDescontosGrupoSubgrupoOnline", Envelope.A, this::removerDescontosGrupo);
    }

    // ================================================================ nucleo: venda, itens, pagamentos

    /** A venda pelo codigo; se o codigo ainda nao existe aqui, a venda e criada com ele (aberta, no caixa aberto do aparelho). */
    JSONObject garantirVenda(Pedido p, int codigoVenda) throws JSONException {
        if (codigoVenda > 0) {
            JSONObject v = m.venda(codigoVenda);
            if (v != null) return v;
        }
        int codLoja = p.i("codigo_loja");
        if (m.loja(codLoja) == null) throw new Falha("Loja " + p.s("codigo_loja") + " nao cadastrada.");
        JSONObject v = new JSONObject();
        v.put("codigo_venda", codigoVenda > 0 ? codigoVenda : banco.proximoCodigo("vendas", "codigo_venda", 1));
        v.put("codigo_loja", codLoja);
        v.put("codigo_usuario", p.i("codigo_usuario"));
        v.put("imei", MetodosPdv.imei(p));
        JSONObject caixa = m.caixaAberto(codLoja, MetodosPdv.imei(p), m.caixaUnico());
        int cx = p.i("codigo_caixa_venda");
        v.put("codigo_caixa_venda", caixa != null ? caixa.optInt("codigo_caixa_venda") : cx);
        v.put("data_hora", MetodosPdv.agora());
        v.put("status", VENDA_ABERTA);
        v.put("tipo_venda", "Balcao");
        banco.inserir("vendas", v);
        log(v, "Venda aberta");
        return v;
    }

    void log(JSONObject venda, String evento) throws JSONException {
        JSONArray l = venda.optJSONArray("log");
        if (l == null) {
            l = new JSONArray();
            venda.put("log", l);
        }
        JSONObject e = new JSONObject();
        e.put("evento", evento);
        e.put("data_hora", MetodosPdv.agora());
        l.put(e);
    }

    /**
     * Grava os itens de json_produtos (texto JSON, "" = nenhum) na venda, sem repetir protocolos ja gravados,
     * baixa o estoque e devolve produtos_inseridos no formato que o app le.
     */
    JSONArray inserirItens(JSONObject venda, String jsonProdutos) throws JSONException {
        JSONArray inseridos = new JSONArray();
        if (jsonProdutos == null || jsonProdutos.trim().isEmpty() || jsonProdutos.trim().equals("null")) return inseridos;
        JSONArray itens;
        try {
            itens = new JSONArray(jsonProdutos);
        } catch (JSONException e) {
            throw new Falha("json_produtos invalido: " + e.getMessage());
        }
        // confere os produtos antes de gravar
        for (int i = 0; i < itens.length(); i++) {
            JSONObject it = new JSONObject(itens.getString(i));
            if (m.produto(it.optString("codigo_produto")) == null) throw new Falha("Produto " + it.optString("codigo_produto") + " nao cadastrado.");
            if (it.optDouble("quantidade", 0) <= 0) throw new Falha("Quantidade invalida para o produto " + it.optString("codigo_produto") + ".");
        }
        int codVenda = venda.optInt("codigo_venda");
        int armazem = m.armazemPrincipal(venda.optInt("codigo_loja"));
        for (int i = 0; i < itens.length(); i++) {
            JSONObject it = new JSONObject(itens.getString(i));
            String protocolo = it.optString("protocolo");
            JSONObject existente = protocolo.isEmpty() ? null : banco.buscar("venda_itens", "protocolo", protocolo);
            if (existente == null) {
                JSONObject prod = m.produto(it.optString("codigo_produto"));
                existente = new JSONObject();
                existente.put("codigo_venda_item", banco.proximoCodigo("venda_itens", "codigo_venda_item", 1));
                existente.put("codigo_venda", codVenda);
                existente.put("protocolo", protocolo);
                existente.put("codigo_produto", prod.optString("codigo_produto"));
                existente.put("descricao_produto", prod.optString("nome_produto"));
                existente.put("quantidade", it.optDouble("quantidade", 0));
                existente.put("valor", it.optDouble("valor", m.preco(prod, it.optString("codigo_tab_preco"))));
                existente.put("observacao", it.optString("observacao"));
                existente.put("codigo_tab_preco", it.optString("codigo_tab_preco"));
                existente.put("codigo_tab_preco_prod", it.optString("codigo_tab_preco_prod"));
                existente.put("codigo_canal_prod", it.optString("codigo_canal_prod"));
                existente.put("flag_tarifa", it.optInt("flag_tarifa"));
                existente.put("situacao", 1);
                existente.put("impresso_cozinha", 0);
                existente.put("data_hora", MetodosPdv.agora());
                JSONArray ads = new JSONArray();
                JSONArray adsPedido = it.optJSONArray("produtos_adicionais");
                if (adsPedido == null && !it.optString("produtos_adicionais").isEmpty()) {
                    try {
                        adsPedido = new JSONArray(it.optString("produtos_adicionais"));
                    } catch (JSONException ignorada) {
                        adsPedido = null;
                    }
                }
                if (adsPedido != null) {
                    for (int j = 0; j < adsPedido.length(); j++) {
                        JSONObject a = new JSONObject(adsPedido.getString(j));
                        JSONObject ad = new JSONObject();
                        ad.put("codigo_venda_subitem", banco.proximoCodigoLivre("venda_itens.codigo_venda_item", existente.optInt("codigo_venda_item")));
                        ad.put("protocolo", a.optString("protocolo_item_adicional"));
                        ad.put("codigo_produto", a.optString("codigo_produto"));
                        ad.put("descricao", a.optString("descricao"));
                        ad.put("quantidade", a.optDouble("quantidade", 1));
                        ad.put("valor", a.optDouble("valor", 0));
                        ad.put("flag_avulso", a.optInt("flag_avulso"));
                        ad.put("situacao", 1);
                        ads.put(ad);
                    }
                }
                existente.put("produtos_adicionais", ads);
                banco.inserir("venda_itens", existente);
                if (prod.optInt("utiliza_estoque") == 1 && armazem > 0) m.moverEstoque(prod.optString("codigo_produto"), armazem, -existente.optDouble("quantidade", 0));
            } else if (existente.optInt("codigo_venda") != codVenda) {
                throw new Falha("O item de protocolo " + protocolo + " pertence a outra venda.");
            }
            JSONObject r = new JSONObject();
            r.put("protocolo_item", existente.optString("protocolo"));
            r.put("codigo_venda_item", String.valueOf(existente.optInt("codigo_venda_item")));
            JSONArray pa = new JSONArray();
            JSONArray ads = existente.optJSONArray("produtos_adicionais");
            for (int j = 0; ads != null && j < ads.length(); j++) {
                JSONObject a = ads.getJSONObject(j);
                JSONObject x = new JSONObject();
                x.put("protocolo", a.optString("protocolo"));
                x.put("codigo_venda_subitem", String.valueOf(a.optInt("codigo_venda_subitem")));
                pa.put(x);
            }
            r.put("protocolos_adicionais", pa);
            inseridos.put(r);
        }
        return inseridos;
    }

    private static final String[] CAMPOS_FORA = {"metodo", "cliente_conexao", "idioma_cliente", "json_produtos", "senha"};

    /** Procura um pagamento ja gravado igual (repeticao do app): mesma venda, forma, valor e NSU/transacao. */
    JSONObject pagamentoRepetido(int codVenda, Pedido p) {
        String nsu = nsu(p);
        String trans = p.s("transaction_id").trim();
        if (nsu.isEmpty() && trans.isEmpty()) return null;
        double valor = p.d("valor_pago");
        for (JSONObject f : banco.filtrar("venda_pagamentos", x -> x.optInt("codigo_venda") == codVenda)) {
            if (f.optInt("codigo_forma_pagamento") != p.i("codigo_forma_pagamento")) continue;
            if (Math.abs(f.optDouble("valor_pago", 0) - valor) > 0.005) continue;
            if (f.optString("nsu").equals(nsu) && f.optString("transaction_id").equals(trans)) return f;
        }
        return null;
    }

    static String nsu(Pedido p) {
        for (String k : new String[]{"NSU_SITEF", "NSU_HOST_AUTORIZADOR", "NSU_SITEF_ORIGINAL", "NSU_CORRESPONDENTE_BANCARIO", "numero_transacao_pos"}) {
            String v = p.s(k).trim();
            if (!v.isEmpty() && !v.equals("0")) return v;
        }
        return "";
    }

    /** Grava um pagamento (todos os campos do pedido + os normalizados) e finaliza a venda quando o saldo zera. */
    JSONObject inserirPagamento(JSONObject venda, Pedido p) throws JSONException {
        if (venda.optInt("status") == VENDA_CANCELADA) {
            log(venda, "Pagamento recebido em venda cancelada");
        }
        JSONObject f = new JSONObject();
        for (java.util.Map.Entry<String, String> e : p.form.entrySet()) {
            boolean fora = false;
            for (String k : CAMPOS_FORA) fora |= k.equals(e.getKey());
            if (!fora) f.put(e.getKey(), e.getValue());
        }
        int cod = banco.proximoCodigo("venda_pagamentos", "codigo_venda_forma_pagamento", 1);
        f.put("codigo_venda_forma_pagamento", cod);
        f.put("codigo_venda", venda.optInt("codigo_venda"));
        f.put("codigo_caixa_venda", venda.optInt("codigo_caixa_venda"));
        f.put("codigo_forma_pagamento", p.i("codigo_forma_pagamento"));
        f.put("descricao_forma_pagamento", p.s("descricao_forma_pagamento"));
        f.put("qtd_parcelas", Math.max(1, p.i("qtd_parcelas")));
        double pago = MetodosPdv.arred(p.d("valor_pago"));
        f.put("valor_pago", pago);
        f.put("valor_recebido", MetodosPdv.arred(p.tem("valor_recebido") ? p.d("valor_recebido") : pago));
        f.put("valor_troco", MetodosPdv.arred(p.d("valor_troco")));
        f.put("flag_cancelado", 0);
        f.put("flag_pix", p.i("flag_pix"));
        f.put("nsu", nsu(p));
        f.put("transaction_id", p.s("transaction_id").trim());
        f.put("codigo_usuario", p.i("codigo_usuario"));
        f.put("codigo_venda_forma_pagamento_pai", p.i("codigo_venda_forma_pagamento_pai"));
        f.put("tipo_desconto_fp", p.i("tipo_desconto_fp"));
        f.put("data_hora", MetodosPdv.agora());
        banco.inserir("venda_pagamentos", f);
        log(venda, "Pagamento " + MetodosCaixa.nomeForma(f) + " R$ " + MetodosPdv.dinheiro(pago));
        atualizarSituacao(venda);
        return f;
    }

    /** Venda aberta com saldo zerado vira finalizada; finalizada com saldo em aberto volta a aberta. */
    void atualizarSituacao(JSONObject venda) throws JSONException {
        int st = venda.optInt("status");
        if (st == VENDA_CANCELADA) return;
        double total = MetodosPdv.totalVenda(banco, venda);
        double saldo = MetodosPdv.saldoVenda(banco, venda);
        if (st == VENDA_ABERTA && total > 0 && saldo <= 0.005) {
            venda.put("status", VENDA_FINALIZADA);
            venda.put("data_finalizacao", MetodosPdv.agora());
            log(venda, "Venda finalizada");
        } else if (st == VENDA_FINALIZADA && saldo > 0.005) {
            venda.put("status", VENDA_ABERTA);
            log(venda, "Venda reaberta (saldo R$ " + MetodosPdv.dinheiro(saldo) + ")");
        }
    }

    /** Estorna o pagamento e os que dependem dele (descontos ligados pelo pai). Devolve quantos foram estornados. */
    int cancelarPagamento(JSONObject f, Pedido p, String motivo) throws JSONException {
        int n = 0;
        if (f.optInt("flag_cancelado") == 0) {
            f.put("flag_cancelado", 1);
            f.put("data_cancelamento", MetodosPdv.agora());
            f.put("codigo_usuario_cancelamento", p.i("codigo_usuario"));
            f.put("motivo_cancelamento", motivo == null ? "" : motivo);
            n++;
        }
        int id = f.optInt("codigo_venda_forma_pagamento");
        for (JSONObject filho : banco.filtrar("venda_pagamentos", x -> x.optInt("codigo_venda_forma_pagamento_pai") == id && x.optInt("flag_cancelado") == 0)) {
            n += cancelarPagamento(filho, p, "Estorno do pagamento " + id);
        }
        JSONObject v = m.venda(f.optInt("codigo_venda"));
        if (v != null && n > 0) {
            log(v, "Estorno " + MetodosCaixa.nomeForma(f) + " R$ " + MetodosPdv.dinheiro(f.optDouble("valor_pago", 0)));
            atualizarSituacao(v);
        }
        return n;
    }

    JSONObject pagamento(int codigo) {
        return banco.buscar("venda_pagamentos", "codigo_venda_forma_pagamento", codigo);
    }

    private JSONObject respostaPagamento(JSONObject venda, JSONObject f, JSONArray inseridos, String msg) throws JSONException {
        JSONObject r = MetodosPdv.ok(msg);
        r.put("codigo_venda_forma_pagamento", f.optInt("codigo_venda_forma_pagamento"));
        r.put("codigo_venda", venda.optInt("codigo_venda"));
        r.put("produtos_inseridos", inseridos);
        r.put("saldo_a_pagar", Math.max(0, MetodosPdv.saldoVenda(banco, venda)));
        r.put("status_venda", venda.optInt("status"));
        return r;
    }

    // ================================================================ pagamentos de cartao

    private JSONObject inserirVendaFormaPagamento(Pedido p) throws JSONException {
        int codVenda = p.i("codigo_venda");
        if (codVenda <= 0) codVenda = p.i("codigo_venda_aux");
        if (p.d("valor_pago") <= 0 && p.i("codigo_forma_pagamento") != 4) throw new Falha("Valor do pagamento invalido.");
        JSONObject venda = garantirVenda(p, codVenda);
        JSONArray inseridos = inserirItens(venda, p.s("json_produtos"));
        JSONObject f = pagamentoRepetido(venda.optInt("codigo_venda"), p);
        boolean repetido = f != null;
        if (f == null) f = inserirPagamento(venda, p);
        else f.put("reenvios", f.optInt("reenvios") + 1);
        int pend = p.i("codigo_venda_forma_pagamento_pendente");
        if (pend > 0) marcarPendentePago("pagamentos_pendentes", "codigo_venda_forma_pagamento", pend, f);
        return respostaPagamento(venda, f, inseridos, repetido ? "Pagamento ja registrado." : "Pagamento registrado.");
    }

    private void marcarPendentePago(String tabela, String campo, int codigo, JSONObject f) throws JSONException {
        JSONObject s = banco.buscar(tabela, campo, codigo);
        if (s == null) return;
        s.put("status", PEND_PAGO);
        s.put("codigo_venda_forma_pagamento_pago", f.optInt("codigo_venda_forma_pagamento"));
        s.put("data_pagamento", MetodosPdv.agora());
    }

    private JSONObject pagamentoTefRapido(Pedido p) throws JSONException {
        int pend = p.i("codigo_venda_forma_pagamento_pendente");
        JSONObject sol = pend > 0 ? banco.buscar("pagamentos_pendentes", "codigo_venda_forma_pagamento", pend) : null;
        int codVenda = p.i("codigo_venda");
        if (codVenda <= 0 && sol != null) codVenda = sol.optInt("codigo_venda");
        if (codVenda <= 0) throw new Falha("Solicitacao de pagamento " + pend + " nao encontrada.");
        if (sol != null && sol.optInt("status") == PEND_CANCELADO) throw new Falha("A solicitacao de pagamento " + pend + " foi cancelada.");
        JSONObject venda = garantirVenda(p, codVenda);
        JSONObject f = pagamentoRepetido(venda.optInt("codigo_venda"), p);
        if (f == null) {
            // "atualizar": a solicitacao pendente vira o lancamento e guarda o codigo dela, que o app envia no estorno.
            boolean codigoLivre = sol != null && pagamento(pend) == null;
            f = inserirPagamento(venda, p);
            if (codigoLivre) f.put("codigo_venda_forma_pagamento", pend);
        }
        if (pend > 0) marcarPendentePago("pagamentos_pendentes", "codigo_venda_forma_pagamento", pend, f);
        return respostaPagamento(venda, f, new JSONArray(), "Pagamento TEF registrado.");
    }

    private JSONObject cancelarFormaPagamento(Pedido p) throws JSONException {
        JSONObject f = pagamento(p.i("codigo_venda_forma_pagamento"));
        if (f == null && p.i("codigo_venda") > 0) {
            // sem o id: pela venda + NSU
            String n = nsu(p);
            if (!n.isEmpty()) {
                int cv = p.i("codigo_venda");
                List<JSONObject> l = banco.filtrar("venda_pagamentos", x -> x.optInt("codigo_venda") == cv && x.optString("nsu").equals(n));
                if (!l.isEmpty()) f = l.get(l.size() - 1);
            }
        }
        if (f == null) throw new Falha("Pagamento " + p.s("codigo_venda_forma_pagamento") + " nao encontrado.");
        if (p.i("codigo_venda") > 0 && f.optInt("codigo_venda") != p.i("codigo_venda")) throw new Falha("O pagamento nao pertence a venda " + p.s("codigo_venda") + ".");
        boolean jaEstava = f.optInt("flag_cancelado") == 1;
        String obs = p.s("observacaoCanceladoAposPrazoSefaz");
        int n = cancelarPagamento(f, p, obs.isEmpty() ? "Estorno no terminal" : obs);
        JSONObject r = MetodosPdv.ok(jaEstava ? "O pagamento ja estava estornado." : "Pagamento estornado (" + n + " lancamento(s)).");
        JSONObject v = m.venda(f.optInt("codigo_venda"));
        if (v != null) r.put("saldo_a_pagar", Math.max(0, MetodosPdv.saldoVenda(banco, v)));
        return r;
    }

    private JSONObject cancelarPorNsu(Pedido p) throws JSONException {
        String n = p.s("nsuEstorno").trim();
        if (n.isEmpty()) throw new Falha("Informe o NSU do pagamento.");
        int cv = p.i("codigo_venda");
        List<JSONObject> l = banco.filtrar("venda_pagamentos", x -> (cv <= 0 || x.optInt("codigo_venda") == cv) && x.optInt("flag_cancelado") == 0
                && (x.optString("nsu").equals(n) || x.optString("NSU_HOST_AUTORIZADOR").equals(n) || x.optString("NSU_SITEF").equals(n)));
        if (l.isEmpty()) throw new Falha("Nenhum pagamento ativo com o NSU " + n + (cv > 0 ? " na venda " + cv : "") + ".");
        cancelarPagamento(l.get(0), p, "Estorno por NSU " + n);
        return MetodosPdv.ok("Pagamento de NSU " + n + " estornado.");
    }

    private JSONObject estornoMercadoPago(Pedido p) throws JSONException {
        String id = p.s("paymentId").trim();
        if (id.isEmpty()) throw new Falha("Pagamento Mercado Pago nao informado.");
        int cv = p.i("codigo_venda");
        List<JSONObject> l = banco.filtrar("venda_pagamentos", x -> (cv <= 0 || x.optInt("codigo_venda") == cv) && x.optInt("flag_cancelado") == 0
                && (x.optString("transaction_id").equals(id) || x.optString("transaction_code").equals(id) || x.optString("nsu").equals(id)));
        if (l.isEmpty()) throw new Falha("Pagamento Mercado Pago " + id + " nao encontrado na venda " + cv + ".");
        JSONObject f = l.get(0);
        double valor = p.d("valor_estorno");
        if (valor <= 0 || valor > f.optDouble("valor_pago", 0) + 0.005) {
            throw new Falha("Valor de estorno R$ " + MetodosPdv.dinheiro(valor) + " invalido para o pagamento de R$ " + MetodosPdv.dinheiro(f.optDouble("valor_pago", 0)) + ".");
        }
        JSONObject e = new JSONObject();
        e.put("codigo_estorno", banco.proximoCodigo("estornos_mercadopago", "codigo_estorno", 1));
        e.put("paymentId", id);
        e.put("codigo_venda_forma_pagamento", f.optInt("codigo_venda_forma_pagamento"));
        e.put("valor_estorno", MetodosPdv.arred(valor));
        e.put("codigo_usuario", p.i("codigo_usuario"));
        e.put("data_hora", MetodosPdv.agora());
        banco.inserir("estornos_mercadopago", e);
        f.put("estorno_solicitado", 1);
        return MetodosPdv.ok("Estorno de R$ " + MetodosPdv.dinheiro(valor) + " solicitado ao Mercado Pago.");
    }

    // ================================================================ matricula

    private JSONObject aluno(String matricula) {
        return banco.buscar("alunos", "matricula", matricula);
    }

    private JSONObject contasMatricula(Pedido p) throws JSONException {
        JSONObject a = aluno(p.s("matricula").trim());
        if (a == null || !a.optString("senha").equals(p.s("senha"))) throw new Falha("Matricula ou senha invalida.");
        JSONArray contas = new JSONArray();
        JSONArray todas = a.optJSONArray("contas");
        for (int i = 0; todas != null && i < todas.length(); i++) {
            JSONObject c = todas.getJSONObject(i);
            if (c.optDouble("saldo_contas", 0) <= 0.005) continue;
            JSONObject o = new JSONObject();
            o.put("codigo_contas", c.optInt("codigo_contas"));
            o.put("vencimento", c.optString("vencimento"));
            o.put("descricao", c.optString("descricao"));
            o.put("saldo_contas", c.optDouble("saldo_contas", 0));
            contas.put(o);
        }
        JSONObject r = MetodosPdv.ok(contas.length() == 0 ? "Nenhuma conta pendente." : contas.length() + " conta(s) pendente(s).");
        r.put("nome_aluno", a.optString("nome_aluno"));
        r.put("array_contas", contas);
        return r;
    }

    private JSONObject pagarContaMatricula(Pedido p) throws JSONException {
        int codConta = p.i("codigo_contas_pendente");
        JSONObject conta = null;
        JSONObject aluno = null;
        for (JSONObject a : banco.linhas("alunos")) {
            JSONArray cs = a.optJSONArray("contas");
            for (int i = 0; cs != null && i < cs.length(); i++) {
                if (cs.getJSONObject(i).optInt("codigo_contas") == codConta) {
                    conta = cs.getJSONObject(i);
                    aluno = a;
                }
            }
        }
        if (conta == null) throw new Falha("Conta " + codConta + " nao encontrada.");
        String n = nsu(p);
        String trans = p.s("transaction_id").trim();
        double valor = MetodosPdv.arred(p.d("valor_pago"));
        if (valor <= 0) throw new Falha("Valor do pagamento invalido.");
        for (JSONObject x : banco.linhas("pagamentos_matricula")) {
            if (x.optInt("codigo_contas") == codConta && (!n.isEmpty() || !trans.isEmpty()) && x.optString("nsu").equals(n)
                    && x.optString("transaction_id").equals(trans) && Math.abs(x.optDouble("valor_pago", 0) - valor) < 0.005) {
                JSONObject r = MetodosPdv.ok("Pagamento da conta ja registrado.");
                r.put("saldo_contas", conta.optDouble("saldo_contas", 0));
                return r;
            }
        }
        JSONObject pg = new JSONObject();
        pg.put("codigo_pagamento_matricula", banco.proximoCodigo("pagamentos_matricula", "codigo_pagamento_matricula", 1));
        pg.put("codigo_contas", codConta);
        pg.put("matricula", aluno.optString("matricula"));
        pg.put("valor_pago", valor);
        pg.put("nsu", n);
        pg.put("transaction_id", trans);
        pg.put("descricao_forma_pagamento", p.s("descricao_forma_pagamento"));
        pg.put("sNomeCartao", p.s("sNomeCartao"));
        pg.put("qtd_parcelas", Math.max(1, p.i("qtd_parcelas")));
        pg.put("codigo_usuario", p.i("codigo_usuario"));
        pg.put("data_hora", MetodosPdv.agora());
        banco.inserir("pagamentos_matricula", pg);
        conta.put("saldo_contas", Math.max(0, MetodosPdv.arred(conta.optDouble("saldo_contas", 0) - valor)));
        JSONObject r = MetodosPdv.ok("Pagamento de R$ " + MetodosPdv.dinheiro(valor) + " registrado na conta " + conta.optString("descricao") + ".");
        r.put("saldo_contas", conta.optDouble("saldo_contas", 0));
        return r;
    }

    // ================================================================ autoatendimento

    private JSONObject pendentesAuto(Pedido p) throws JSONException {
        String imei = p.s("imei_terminal_pagamento_auto").trim();
        if (imei.isEmpty()) imei = MetodosPdv.imei(p);
        final String terminal = imei;
        JSONObject pdv = banco.buscar("pdvs", "imei", terminal);
        if (pdv != null) pdv.put("data_ultima_consulta_auto", MetodosPdv.agora());
        JSONArray a = new JSONArray();
        for (JSONObject s : banco.filtrar("pagamentos_pendentes_auto", x -> x.optInt("status") == PEND_PENDENTE
                && x.optString("imei_terminal_pagamento_auto").equals(terminal))) {
            JSONObject o = new JSONObject();
            double valor = MetodosPdv.arred(s.optDouble("valor", 0));
            o.put("codigo_pag_pend_autoatendimento", s.optInt("codigo_pag_pend_autoatendimento"));
            o.put("parcelas", Math.max(1, s.optInt("parcelas", 1)));
            o.put("valor_formato_pagseguro", (int) Math.round(valor * 100));
            o.put("flag_tipo_cartao", s.optInt("flag_tipo_cartao"));
            o.put("status", s.optInt("status"));
            o.put("codigo_venda", s.optInt("codigo_venda"));
            o.put("codigo_loja", s.optInt("codigo_loja"));
            o.put("flag_pagamento_debug", s.optInt("flag_pagamento_debug"));
            o.put("valor", valor);
            o.put("imei_equip_solicitante", s.optString("imei_equip_solicitante"));
            o.put("imei_terminal_pagamento_auto", s.optString("imei_terminal_pagamento_auto"));
            a.put(o);
        }
        JSONObject r = MetodosPdv.ok(a.length() == 0 ? "Nenhuma solicitacao de pagamento." : a.length() + " solicitacao(oes).");
        r.put("array_solicitacao", a);
        return r;
    }

    private JSONObject cancelarPendenteAuto(Pedido p) throws JSONException {
        JSONObject s = banco.buscar("pagamentos_pendentes_auto", "codigo_pag_pend_autoatendimento", p.i("codigo_pag_pend_autoatendimento"));
        if (s == null) throw new Falha("Solicitacao " + p.s("codigo_pag_pend_autoatendimento") + " nao encontrada.");
        if (s.optInt("status") == PEND_PAGO) throw new Falha("A solicitacao ja foi paga e nao pode ser cancelada.");
        JSONObject r = MetodosPdv.ok(s.optInt("status") == PEND_CANCELADO ? "Solicitacao ja estava cancelada." : "Solicitacao cancelada.");
        s.put("status", PEND_CANCELADO);
        s.put("data_cancelamento", MetodosPdv.agora());
        r.put("msg", r.getString("mensagem"));
        return r;
    }

    private JSONObject pagamentoAutoatendimento(Pedido p) throws JSONException {
        int cod = p.i("codigo_pag_pend_autoatendimento");
        JSONObject s = banco.buscar("pagamentos_pendentes_auto", "codigo_pag_pend_autoatendimento", cod);
        if (s != null && s.optInt("status") == PEND_CANCELADO) throw new Falha("A solicitacao " + cod + " foi cancelada.");
        int codVenda = p.i("codigo_venda");
        if (codVenda <= 0 && s != null) codVenda = s.optInt("codigo_venda");
        if (codVenda <= 0) throw new Falha("Venda da solicitacao " + cod + " nao encontrada.");
        JSONObject venda = garantirVenda(p, codVenda);
        JSONObject f = pagamentoRepetido(venda.optInt("codigo_venda"), p);
        if (f == null) f = inserirPagamento(venda, p);
        if (s != null) marcarPendentePago("pagamentos_pendentes_auto", "codigo_pag_pend_autoatendimento", cod, f);
        return respostaPagamento(venda, f, new JSONArray(), "Pagamento do autoatendimento registrado.");
    }

    // ================================================================ descontos e promocoes

    private JSONObject compreGanhe(Pedido p) throws JSONException {
        JSONObject venda = m.vendaExistente(p.i("codigo_venda"));
        JSONObject f = pagamento(p.i("codigo_venda_forma_pagamento"));
        if (f == null || f.optInt("codigo_venda") != venda.optInt("codigo_venda")) {
            throw new Falha("Desconto " + p.s("codigo_venda_forma_pagamento") + " nao encontrado na venda " + venda.optInt("codigo_venda") + ".");
        }
        if (f.optInt("codigo_forma_pagamento") != 4) throw new Falha("O lancamento " + f.optInt("codigo_venda_forma_pagamento") + " nao e um desconto.");
        JSONArray inseridos = inserirItens(venda, p.s("json_produtos"));
        if (p.tem("valor_frete")) venda.put("valor_frete", MetodosPdv.arred(p.d("valor_frete")));
        if (p.tem("codigo_tipo_frete")) venda.put("codigo_tipo_frete", p.i("codigo_tipo_frete"));
        String msg;
        if (p.i("flagTipoSolicitacao") == 2) {
            cancelarPagamento(f, p, "Compre e ganhe removido");
            msg = "Desconto compre e ganhe removido.";
        } else {
            double valor = -Math.abs(MetodosPdv.arred(p.d("valor_pago")));
            f.put("valor_pago", valor);
            f.put("valor_recebido", -Math.abs(MetodosPdv.arred(p.d("valor_recebido"))));
            if (!p.s("descricao_forma_pagamento").isEmpty()) f.put("descricao_forma_pagamento", p.s("descricao_forma_pagamento"));
            f.put("observacao", p.s("observacaoNova"));
            f.put("data_alteracao", MetodosPdv.agora());
            log(venda, "Desconto compre e ganhe ajustado para R$ " + MetodosPdv.dinheiro(valor));
            atualizarSituacao(venda);
            msg = "Desconto compre e ganhe atualizado.";
        }
        JSONObject r = MetodosPdv.ok(msg);
        r.put("produtos_inseridos", inseridos);
        r.put("saldo_a_pagar", Math.max(0, MetodosPdv.saldoVenda(banco, venda)));
        return r;
    }

    private JSONObject removerDesconto(Pedido p, int tipo) throws JSONException {
        JSONObject venda = m.vendaExistente(p.i("codigo_venda"));
        JSONObject f = pagamento(p.i("codigo_venda_forma_pagamento"));
        if (f == null || f.optInt("codigo_venda") != venda.optInt("codigo_venda")) {
            throw new Falha("Desconto " + p.s("codigo_venda_forma_pagamento") + " nao encontrado na venda " + venda.optInt("codigo_venda") + ".");
        }
        if (f.optInt("codigo_forma_pagamento") != 4) throw new Falha("O lancamento " + f.optInt("codigo_venda_forma_pagamento") + " nao e um desconto.");
        if (f.optInt("flag_cancelado") == 1) return MetodosPdv.ok("O desconto ja estava removido.");
        cancelarPagamento(f, p, tipo == 20 ? "Desconto no item removido" : "Desconto progressivo removido");
        JSONObject r = MetodosPdv.ok(tipo == 20 ? "Desconto do item removido." : "Desconto progressivo removido.");
        r.put("saldo_a_pagar", Math.max(0, MetodosPdv.saldoVenda(banco, venda)));
        return r;
    }

    private JSONObject removerDescontosGrupo(Pedido p) throws JSONException {
        JSONObject venda = m.vendaExistente(p.i("codigo_venda"));
        int n = 0;
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, venda.optInt("codigo_venda"))) {
            boolean grupo = f.optInt("tipo_desconto_fp") == 15 || f.optString("descricao_forma_pagamento").toLowerCase().contains("grupo");
            if (f.optInt("codigo_forma_pagamento") == 4 && grupo) n += cancelarPagamento(f, p, "Descontos de grupo/subgrupo removidos");
        }
        JSONObject r = MetodosPdv.ok(n == 0 ? "A venda nao tinha descontos de grupo." : n + " desconto(s) de grupo removido(s).");
        r.put("saldo_a_pagar", Math.max(0, MetodosPdv.saldoVenda(banco, venda)));
        return r;
    }
}
