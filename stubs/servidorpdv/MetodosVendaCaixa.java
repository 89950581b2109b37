/*
 * Stand-in do web service do fornecedor: os metodos que a tela de venda (raj.view.CaixaActivity) posta para montar,
 * finalizar e cancelar a venda, para a sangria e para reabrir uma venda ou um pagamento pendente.
 * Metodos: inserirVendaItem, removerVendaItem, finalizarVenda, atualizarStatusVenda, registrarSangria,
 * carregarPagamentoPendente, carregarVendaPDV, consultarUltimasTransacoes.
 * Nao e o back-end real: os pares lidos sao os que CaixaActivity envia (parametrosPadrao + os de cada metodo) e as
 * respostas saem da venda, dos itens, dos pagamentos, do estoque e do caixa guardados no BancoPdv.
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import servidorpdv.MetodosPdv.Envelope;
import servidorpdv.MetodosPdv.Falha;
import servidorpdv.MetodosPdv.Pedido;

class MetodosVendaCaixa {

    private final MetodosPdv m;
    private final BancoPdv banco;
    private final MetodosVenda vendas;

    MetodosVendaCaixa(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
        this.vendas = new MetodosVenda(m);
    }

    void registrar() {
        m.registrar("inserirVendaItem", Envelope.A, this::inserirVendaItem);
        m.registrar("removerVendaItem", Envelope.A, this::removerVendaItem);
        m.registrar("finalizarVenda", Envelope.A, this::finalizarVenda);
        m.registrar("atualizarStatusVenda", Envelope.A, this::atualizarStatusVenda);
        m.registrar("registrarSangria", Envelope.A, this::registrarSangria);
        m.registrar("carregarPagamentoPendente", Envelope.A, this::carregarPagamentoPendente);
        m.registrar("carregarVendaPDV", Envelope.A, this::carregarVendaPDV);
        m.registrar("consultarUltimasTransacoes", Envelope.A, this::consultarUltimasTransacoes);
    }

    // ---------------------------------------------------------------- apoio

    /** Venda do pedido que ainda aceita mudancas (nem finalizada nem cancelada). */
    private JSONObject vendaAberta(Pedido p) {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        int st = v.optInt("status");
        if (st == MetodosVenda.VENDA_CANCELADA) throw new Falha("A venda " + v.optInt("codigo_venda") + " esta cancelada.");
        if (st == MetodosVenda.VENDA_FINALIZADA) throw new Falha("A venda " + v.optInt("codigo_venda") + " ja foi finalizada.");
        return v;
    }

    private JSONObject caixaDoAparelho(Pedido p) {
        JSONObject c = m.caixaAberto(p.i("codigo_loja"), MetodosPdv.imei(p), m.caixaUnico());
        if (c == null) {
            JSONObject x = m.caixa(p.i("codigo_caixa_venda"));
            if (x != null && x.optInt("status") == MetodosPdv.CAIXA_ABERTO && x.optInt("codigo_loja") == p.i("codigo_loja")) c = x;
        }
        if (c == null) throw new Falha("Nenhum caixa aberto neste PDV. Abra o caixa antes de vender.");
        return c;
    }

    private void devolverEstoque(JSONObject venda, JSONObject item) throws JSONException {
        JSONObject prod = m.produto(item.optString("codigo_produto"));
        int arm = m.armazemPrincipal(venda.optInt("codigo_loja"));
        if (prod != null && prod.optInt("utiliza_estoque") == 1 && arm > 0) {
            m.moverEstoque(prod.optString("codigo_produto"), arm, item.optDouble("quantidade", 0));
        }
    }

    private JSONObject comSaldo(JSONObject r, JSONObject venda) throws JSONException {
        r.put("codigo_venda", venda.optInt("codigo_venda"));
        r.put("valor_total", MetodosPdv.totalVenda(banco, venda));
        r.put("saldo_a_pagar", Math.max(0, MetodosPdv.saldoVenda(banco, venda)));
        r.put("status_venda", venda.optInt("status"));
        return r;
    }

    // ---------------------------------------------------------------- itens

    /** codigo_venda 0 cria a venda no caixa aberto do aparelho; grava json_produtos e devolve produtos_inseridos. */
    private JSONObject inserirVendaItem(Pedido p) throws JSONException {
        if (p.s("json_produtos").trim().isEmpty()) throw new Falha("Nenhum produto para inserir.");
        JSONObject venda;
        if (p.i("codigo_venda") > 0) {
            venda = vendaAberta(p);
        } else {
            caixaDoAparelho(p);
            venda = vendas.garantirVenda(p, 0);
        }
        if (p.i("codigo_mesa") > 0) venda.put("codigo_mesa", p.i("codigo_mesa"));
        if (p.i("codigo_comanda") > 0) venda.put("codigo_comanda", p.i("codigo_comanda"));
        if (p.i("codigo_cliente") > 0) venda.put("codigo_cliente", p.i("codigo_cliente"));
        JSONArray inseridos = vendas.inserirItens(venda, p.s("json_produtos"));
        vendas.log(venda, inseridos.length() + " item(ns) inserido(s)");
        JSONObject r = MetodosPdv.ok(inseridos.length() + " item(ns) na venda " + venda.optInt("codigo_venda") + ".");
        r.put("produtos_inseridos", inseridos);
        return comSaldo(r, venda);
    }

    /** Tira o item (situacao 0) e devolve o estoque; com pagamento ativo que nao seja desconto, recusa. */
    private JSONObject removerVendaItem(Pedido p) throws JSONException {
        JSONObject venda = vendaAberta(p);
        int codVenda = venda.optInt("codigo_venda");
        JSONObject item = p.i("codigo_venda_item") > 0 ? banco.buscar("venda_itens", "codigo_venda_item", p.i("codigo_venda_item")) : null;
        if (item == null && !p.s("protocolo_item").trim().isEmpty()) item = banco.buscar("venda_itens", "protocolo", p.s("protocolo_item").trim());
        if (item == null || item.optInt("codigo_venda") != codVenda) {
            throw new Falha("Item " + p.s("codigo_venda_item") + " nao encontrado na venda " + codVenda + ".");
        }
        if (item.optInt("situacao", 1) != 1) return comSaldo(MetodosPdv.ok("O item ja estava removido."), venda);
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, codVenda)) {
            if (f.optInt("codigo_forma_pagamento") != 4) throw new Falha("A venda " + codVenda + " tem pagamentos. Estorne-os antes de remover itens.");
        }
        item.put("situacao", 0);
        item.put("data_remocao", MetodosPdv.agora());
        item.put("codigo_usuario_remocao", p.i("codigo_usuario"));
        item.put("justificativa_remocao", p.s("justificativa"));
        devolverEstoque(venda, item);
        vendas.log(venda, "Item " + item.optString("codigo_produto") + " removido");
        return comSaldo(MetodosPdv.ok("Item " + item.optString("descricao_produto") + " removido."), venda);
    }

    // ---------------------------------------------------------------- finalizar / status

    /** Confere itens e saldo da venda guardada e a fecha (troco, frete, cliente e CPF da nota). */
    private JSONObject finalizarVenda(Pedido p) throws JSONException {
        JSONObject venda = m.vendaExistente(p.i("codigo_venda"));
        int codVenda = venda.optInt("codigo_venda");
        if (venda.optInt("status") == MetodosVenda.VENDA_CANCELADA) throw new Falha("A venda " + codVenda + " esta cancelada.");
        int itens = MetodosPdv.itensAtivos(banco, codVenda).size();
        if (itens == 0) throw new Falha("A venda " + codVenda + " nao tem itens.");
        if (p.tem("qtd_itens") && p.i("qtd_itens") != itens) {
            throw new Falha("Itens da venda " + codVenda + " nao conferem: " + p.i("qtd_itens") + " no PDV, " + itens + " no servidor.");
        }
        if (p.tem("valor_frete")) venda.put("valor_frete", MetodosPdv.arred(p.d("valor_frete")));
        if (p.i("codigo_tipo_frete") > 0) venda.put("codigo_tipo_frete", p.i("codigo_tipo_frete"));
        double saldo = MetodosPdv.saldoVenda(banco, venda);
        if (saldo > 0.005) throw new Falha("A venda " + codVenda + " ainda tem R$ " + MetodosPdv.dinheiro(saldo) + " a pagar.");
        if (p.i("codigo_cliente") > 0) venda.put("codigo_cliente", p.i("codigo_cliente"));
        if (!p.s("cpf_nota").trim().isEmpty()) venda.put("cpf_nota", p.s("cpf_nota").trim());
        double troco = 0;
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, codVenda)) troco += f.optDouble("valor_troco", 0);
        venda.put("valor_troco", MetodosPdv.arred(troco));
        venda.put("flag_gerar_nota_fiscal", p.i("flag_gerar_nota_fiscal"));
        if (venda.optInt("status") != MetodosVenda.VENDA_FINALIZADA) {
            venda.put("status", MetodosVenda.VENDA_FINALIZADA);
            venda.put("data_finalizacao", MetodosPdv.agora());
        }
        venda.put("codigo_usuario_finalizacao", p.i("codigo_usuario"));
        vendas.log(venda, "Venda finalizada no PDV");
        JSONObject r = MetodosPdv.ok("Venda " + codVenda + " finalizada.");
        r.put("valor_troco", MetodosPdv.arred(troco));
        return comSaldo(r, venda);
    }

    /**
     * status 2 cancela a venda aberta (estorna os pagamentos em dinheiro/desconto/POS e devolve o estoque; com cartao ativo
     * recusa); outro status grava os dados do cliente para a nota.
     */
    private JSONObject atualizarStatusVenda(Pedido p) throws JSONException {
        JSONObject venda = m.vendaExistente(p.i("codigo_venda"));
        int codVenda = venda.optInt("codigo_venda");
        if (p.i("status") == 2) {
            if (venda.optInt("status") == MetodosVenda.VENDA_CANCELADA) return comSaldo(MetodosPdv.ok("A venda " + codVenda + " ja estava cancelada."), venda);
            if (venda.optInt("status") == MetodosVenda.VENDA_FINALIZADA) throw new Falha("A venda " + codVenda + " ja foi finalizada e nao pode ser cancelada aqui.");
            List<JSONObject> pagos = MetodosPdv.pagamentosAtivos(banco, codVenda);
            for (JSONObject f : pagos) {
                if (f.optInt("codigo_forma_pagamento") == 1) throw new Falha("A venda " + codVenda + " tem pagamento em cartao. Estorne-o antes de cancelar.");
            }
            for (JSONObject f : pagos) vendas.cancelarPagamento(f, p, "Venda cancelada");
            for (JSONObject i : MetodosPdv.itensAtivos(banco, codVenda)) devolverEstoque(venda, i);
            venda.put("status", MetodosVenda.VENDA_CANCELADA);
            venda.put("data_cancelamento", MetodosPdv.agora());
            venda.put("codigo_usuario_cancelamento", p.i("codigo_usuario"));
            venda.put("motivo_cancelamento", p.s("motivo").isEmpty() ? p.s("observacao") : p.s("motivo"));
            if (p.i("codigo_motivo_nao_venda") > 0) venda.put("codigo_motivo_nao_venda", p.i("codigo_motivo_nao_venda"));
            vendas.log(venda, "Venda cancelada");
            return comSaldo(MetodosPdv.ok("Venda " + codVenda + " cancelada."), venda);
        }
        String cpf = p.s("cpf_cnpj").replaceAll("[^0-9]", "");
        venda.put("cpf_nota", cpf);
        venda.put("nome_cliente_nota", p.s("nome_cliente"));
        JSONObject end = new JSONObject();
        for (String k : new String[]{"logradouro", "numero", "bairro", "cidade", "cep"}) end.put(k, p.s(k));
        venda.put("endereco_nota", end);
        vendas.log(venda, "Dados do cliente para a nota" + (cpf.isEmpty() ? "" : " (CPF/CNPJ " + cpf + ")"));
        return comSaldo(MetodosPdv.ok(cpf.isEmpty() ? "Dados da nota gravados na venda " + codVenda + "." : "CPF/CNPJ " + cpf + " gravado na venda " + codVenda + "."), venda);
    }

    // ---------------------------------------------------------------- sangria

    private JSONObject registrarSangria(Pedido p) throws JSONException {
        int g = p.i("codigo_usuario_gerente");
        if (g > 0) {
            JSONObject u = m.usuario(g);
            if (u == null || u.optInt("gerente") != 1 || u.optInt("situacao", 1) != 1) throw new Falha("Usuario " + g + " nao e gerente.");
        }
        JSONObject caixa = caixaDoAparelho(p);
        JSONObject s = new MetodosCaixa(m).registrarSangria(caixa, p.i("codigo_usuario"), p.d("valor_sangria"), p.s("observacao"), p.s("imagem"), p.i("codigo_motivo"));
        if (g > 0) s.put("codigo_usuario_gerente", g);
        String motivo = "";
        JSONObject mot = banco.buscar("motivos_sangria", "codigo", p.i("codigo_motivo"));
        if (mot != null) motivo = mot.optString("descricao");
        JSONObject loja = m.loja(caixa.optInt("codigo_loja"));
        int L = MetodosPdv.LARGURA;
        StringBuilder sb = new StringBuilder();
        if (loja != null) sb.append(loja.optString("nome_loja")).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n').append("SANGRIA ").append(s.optInt("codigo_caixa_sangria")).append('\n');
        sb.append(MetodosPdv.linha("Caixa", String.valueOf(caixa.optInt("codigo_caixa_venda")), L)).append('\n');
        sb.append(MetodosPdv.linha("Data", MetodosPdv.dataBr(s.optString("data_hora")), L)).append('\n');
        sb.append(MetodosPdv.linha("Valor R$", MetodosPdv.dinheiro(s.optDouble("valor_sangria", 0)), L)).append('\n');
        if (!motivo.isEmpty()) sb.append("Motivo: ").append(motivo).append('\n');
        if (!s.optString("observacao").isEmpty()) sb.append("Obs: ").append(s.optString("observacao")).append('\n');
        sb.append("Operador: ").append(m.nomeUsuario(p.i("codigo_usuario"))).append('\n');
        if (g > 0) sb.append("Gerente: ").append(m.nomeUsuario(g)).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n');
        JSONObject r = MetodosPdv.ok("Sangria de R$ " + MetodosPdv.dinheiro(s.optDouble("valor_sangria", 0)) + " registrada.");
        r.put("codigo_caixa_sangria", s.optInt("codigo_caixa_sangria"));
        r.put("textoImprimir", sb.toString());
        return r;
    }

    // ---------------------------------------------------------------- reabrir

    /** Pedido de pagamento pendente (push do terminal dinamico): valor, venda, tipo do cartao e parcelas. */
    private JSONObject carregarPagamentoPendente(Pedido p) throws JSONException {
        int cod = p.i("codigo_venda_forma_pagamento");
        JSONObject s = banco.buscar("pagamentos_pendentes", "codigo_venda_forma_pagamento", cod);
        if (s == null) throw new Falha("Pagamento pendente " + cod + " nao encontrado.");
        if (s.optInt("status") == MetodosVenda.PEND_PAGO) throw new Falha("O pagamento pendente " + cod + " ja foi pago.");
        if (s.optInt("status") == MetodosVenda.PEND_CANCELADO) throw new Falha("O pagamento pendente " + cod + " foi cancelado.");
        JSONObject r = MetodosPdv.ok("Pagamento pendente " + cod + ".");
        r.put("codigo_venda_forma_pagamento", cod);
        r.put("codigo_venda", s.optInt("codigo_venda"));
        r.put("valor", MetodosPdv.arred(s.optDouble("valor", 0)));
        r.put("tipo_cartao", s.has("tipo_cartao") ? s.optInt("tipo_cartao") : s.optInt("flag_tipo_cartao"));
        r.put("parcelas", Math.max(1, s.optInt("parcelas", 1)));
        return r;
    }

    /**
     * Os ultimos 20 pagamentos de cartao (forma 1) ativos do caixa, do mais novo ao mais velho, nos campos do
     * RelacaoFormaPagamento do app (a lista "Ultimas transacoes" os le pelo Gson).
     */
    private JSONObject consultarUltimasTransacoes(Pedido p) throws JSONException {
        int caixa = p.i("codigo_caixa_venda");
        List<JSONObject> l = banco.filtrar("venda_pagamentos", f -> f.optInt("codigo_caixa_venda") == caixa && f.optInt("codigo_forma_pagamento") == 1
                && f.optInt("flag_cancelado") == 0);
        JSONArray pagamentos = new JSONArray();
        for (int i = l.size() - 1; i >= 0 && pagamentos.length() < 20; i--) {
            JSONObject f = l.get(i);
            pagamentos.put(new JSONObject().put("codigoVenda", f.optInt("codigo_venda")).put("descricaoFormaPagamento", f.optString("descricao_forma_pagamento"))
                    .put("valorPago", f.optDouble("valor_pago", 0)).put("qtdParcelas", f.optInt("qtd_parcelas", 1))
                    .put("NSU_CORRESPONDENTE_BANCARIO", f.optString("nsu")).put("data_fiscal", f.optString("data_hora")));
        }
        JSONObject r = MetodosPdv.ok(pagamentos.length() + " transacoes de cartao no caixa " + caixa + ".");
        r.put("pagamentos", pagamentos);
        return r;
    }

    /** A venda (pelo codigo, ou a aberta da mesa/comanda) com itens, pagamentos e cliente. */
    private JSONObject carregarVendaPDV(Pedido p) throws JSONException {
        JSONObject venda;
        if (p.i("codigo_venda") > 0) {
            venda = m.vendaExistente(p.i("codigo_venda"));
        } else {
            final String campo = p.i("codigo_mesa") > 0 ? "codigo_mesa" : "codigo_comanda";
            final int valor = p.i(campo);
            if (valor <= 0) throw new Falha("Informe a venda, a mesa ou a comanda.");
            List<JSONObject> l = banco.filtrar("vendas", v -> v.optInt(campo) == valor && v.optInt("status") == MetodosVenda.VENDA_ABERTA
                    && v.optInt("codigo_loja") == p.i("codigo_loja"));
            if (l.isEmpty()) throw new Falha("Nenhuma venda aberta na " + (campo.equals("codigo_mesa") ? "mesa " : "comanda ") + valor + ".");
            venda = l.get(l.size() - 1);
        }
        int codVenda = venda.optInt("codigo_venda");
        JSONArray itens = new JSONArray();
        for (JSONObject i : MetodosPdv.itensAtivos(banco, codVenda)) {
            JSONObject o = new JSONObject();
            o.put("codigo_venda_item", i.optInt("codigo_venda_item"));
            o.put("codigo_produto", i.optString("codigo_produto"));
            o.put("descricao", i.optString("descricao_produto"));
            o.put("quantidade", i.optDouble("quantidade", 0));
            o.put("valor", i.optDouble("valor", 0));
            o.put("protocolo", i.optString("protocolo"));
            o.put("codigo_tab_preco", i.optString("codigo_tab_preco"));
            o.put("codigo_tab_preco_prod", i.optString("codigo_tab_preco_prod"));
            o.put("codigo_canal_prod", i.optString("codigo_canal_prod"));
            o.put("observacao", i.optString("observacao"));
            JSONArray ads = new JSONArray();
            JSONArray origem = i.optJSONArray("produtos_adicionais");
            for (int j = 0; origem != null && j < origem.length(); j++) {
                JSONObject a = origem.getJSONObject(j);
                if (a.optInt("situacao", 1) != 1) continue;
                JSONObject x = new JSONObject();
                x.put("codigo_produto", a.optString("codigo_produto"));
                x.put("descricao", a.optString("descricao"));
                x.put("quantidade", a.optDouble("quantidade", 1));
                x.put("valor", a.optDouble("valor", 0));
                ads.put(x);
            }
            o.put("produtos_adicionais", ads);
            itens.put(o);
        }
        JSONArray pagamentos = new JSONArray();
        for (JSONObject f : banco.filtrar("venda_pagamentos", x -> x.optInt("codigo_venda") == codVenda)) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"codigo_venda_forma_pagamento", "codigo_forma_pagamento", "descricao_forma_pagamento", "qtd_parcelas", "valor_pago",
                    "valor_recebido", "valor_troco", "flag_cancelado", "tipo_desconto_fp", "protocolo_item", "codigo_venda_forma_pagamento_pai",
                    "NSU_SITEF", "sNomeProvedor", "transaction_id"}) {
                if (f.has(k)) o.put(k, f.get(k));
            }
            pagamentos.put(o);
        }
        JSONObject r = MetodosPdv.ok("Venda " + codVenda + " carregada.");
        r.put("codigo_mesa", venda.optInt("codigo_mesa"));
        r.put("codigo_comanda", venda.optInt("codigo_comanda"));
        r.put("valor_tarifa", venda.optDouble("valor_tarifa", 0));
        r.put("itens", itens);
        r.put("pagamentos", pagamentos);
        JSONObject c = venda.optInt("codigo_cliente") > 0 ? banco.buscar("clientes", "codigo_cliente", venda.optInt("codigo_cliente")) : null;
        if (c != null) {
            JSONObject cli = new JSONObject();
            cli.put("codigo_cliente", String.valueOf(c.optInt("codigo_cliente")));
            cli.put("nome", c.optString("nome"));
            cli.put("CPF", c.optString("cpf_cnpj"));
            cli.put("telefone", c.optString("telefone"));
            cli.put("email", c.optString("email"));
            r.put("cliente", cli);
        }
        if (venda.optInt("codigo_mesa") > 0) {
            JSONObject mesa = banco.buscar("mesas", "codigo_mesa", venda.optInt("codigo_mesa"));
            r.put("status_mesa", "1");
            r.put("descricao_mesa", mesa == null ? "Mesa " + venda.optInt("codigo_mesa") : mesa.optString("nome_mesa"));
        }
        return comSaldo(r, venda);
    }
}
