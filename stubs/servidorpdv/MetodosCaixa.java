/*
 * Stand-in do web service do fornecedor: sessoes de caixa (abertura, resumo, fechamento, relatorio de fechamento) e sangrias.
 * Metodos: abrirCaixa, resumoCaixa, fecharCaixa, imprimirUltimoFechamentoCaixa, imprimirUltimoFechamentoCaixaRAJPdv,
 * carregarSangriasCaixaNativo, editarValorSangria.
 * O texto do fechamento e montado dos pagamentos, trocos e sangrias guardados no caixa e dos valores declarados.
 * registrarSangria(...) fica disponivel para o metodo de sangria que a tela de venda postar.
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servidorpdv.MetodosPdv.Envelope;
import servidorpdv.MetodosPdv.Falha;
import servidorpdv.MetodosPdv.Pedido;

class MetodosCaixa {

    private final MetodosPdv m;
    private final BancoPdv banco;

    MetodosCaixa(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
    }

    void registrar() {
        m.registrar("abrirCaixa", Envelope.A, this::abrirCaixa);
        m.registrar("resumoCaixa", Envelope.A, this::resumoCaixa);
        m.registrar("fecharCaixa", Envelope.A, this::fecharCaixa);
        m.registrar("imprimirUltimoFechamentoCaixa", Envelope.A, this::ultimoFechamento);
        m.registrar("imprimirUltimoFechamentoCaixaRAJPdv", Envelope.A, this::ultimoFechamento);
        m.registrar("carregarSangriasCaixaNativo", Envelope.A, this::carregarSangrias);
        m.registrar("editarValorSangria", Envelope.A, this::editarSangrias);
    }

    // ---------------------------------------------------------------- abertura

    private JSONObject abrirCaixa(Pedido p) throws JSONException {
        JSONObject u = m.usuarioAtivo(p);
        int codLoja = p.i("codigo_loja");
        if (codLoja != u.optInt("codigo_loja")) throw new Falha("O usuario " + u.optString("login") + " nao pertence a loja " + codLoja + ".");
        String imei = MetodosPdv.imei(p);
        JSONObject pdv = m.pdvDoAparelho(imei, codLoja);
        double valor = p.d("valor_abertura");
        if (valor < 0) throw new Falha("Valor de abertura invalido.");

        JSONObject aberto = m.caixaAberto(codLoja, imei, m.caixaUnico());
        if (aberto != null) {
            boolean mesmo = aberto.optInt("codigo_usuario") == u.optInt("codigo_usuario");
            if (!mesmo && p.i("permite_login_mesmo_caixa") != 1) {
                throw new Falha("Ja existe o caixa " + aberto.optInt("codigo_caixa_venda") + " aberto neste PDV por "
                        + m.nomeUsuario(aberto.optInt("codigo_usuario")) + ".");
            }
            JSONObject r = MetodosPdv.ok("O caixa " + aberto.optInt("codigo_caixa_venda") + " ja estava aberto.");
            r.put("codigo_caixa_venda", aberto.optInt("codigo_caixa_venda"));
            r.put("numero_pdv", aberto.optString("numero_pdv"));
            r.put("txtImprimirAbertura", textoAbertura(aberto));
            return r;
        }

        JSONObject c = new JSONObject();
        c.put("codigo_caixa_venda", banco.proximoCodigo("caixas", "codigo_caixa_venda", 1));
        c.put("codigo_loja", codLoja);
        c.put("codigo_usuario", u.optInt("codigo_usuario"));
        c.put("codigo_pdv", pdv.optInt("codigo_pdv"));
        c.put("numero_pdv", pdv.optString("numero_pdv"));
        c.put("imei", imei);
        c.put("valor_abertura", MetodosPdv.arred(valor));
        c.put("observacao_abertura", p.s("observacao_abertura"));
        c.put("qtd_cartoes_abertura", p.i("qtd_cartoes_abertura"));
        c.put("data_abertura", MetodosPdv.agora());
        c.put("status", MetodosPdv.CAIXA_ABERTO);
        banco.inserir("caixas", c);

        JSONObject r = MetodosPdv.ok("Caixa " + c.optInt("codigo_caixa_venda") + " aberto com " + "R$ " + MetodosPdv.dinheiro(valor) + ".");
        r.put("codigo_caixa_venda", c.optInt("codigo_caixa_venda"));
        r.put("numero_pdv", c.optString("numero_pdv"));
        r.put("txtImprimirAbertura", textoAbertura(c));
        return r;
    }

    private String textoAbertura(JSONObject c) {
        JSONObject loja = m.loja(c.optInt("codigo_loja"));
        StringBuilder sb = new StringBuilder();
        sb.append(loja == null ? "" : loja.optString("nome_loja")).append('\n');
        sb.append("ABERTURA DE CAIXA\n").append(MetodosPdv.tracos()).append('\n');
        sb.append(MetodosPdv.linha("Caixa", String.valueOf(c.optInt("codigo_caixa_venda")), MetodosPdv.LARGURA)).append('\n');
        sb.append(MetodosPdv.linha("PDV", c.optString("numero_pdv"), MetodosPdv.LARGURA)).append('\n');
        sb.append(MetodosPdv.linha("Operador", m.nomeUsuario(c.optInt("codigo_usuario")), MetodosPdv.LARGURA)).append('\n');
        sb.append(MetodosPdv.linha("Data", MetodosPdv.dataBr(c.optString("data_abertura")), MetodosPdv.LARGURA)).append('\n');
        sb.append(MetodosPdv.linha("Valor de abertura", "R$ " + MetodosPdv.dinheiro(c.optDouble("valor_abertura", 0)), MetodosPdv.LARGURA)).append('\n');
        if (!c.optString("observacao_abertura").isEmpty()) sb.append("Obs: ").append(c.optString("observacao_abertura")).append('\n');
        return sb.toString();
    }

    // ---------------------------------------------------------------- resumo e fechamento

    private JSONObject resumoCaixa(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        if (m.loja(codLoja) == null) throw new Falha("Loja " + codLoja + " nao cadastrada.");
        JSONObject c = m.caixaAberto(codLoja, MetodosPdv.imei(p), m.caixaUnico() || p.i("flag_utiliza_caixa_unico") == 1);
        if (c == null) throw new Falha("Nenhum caixa aberto neste PDV.");
        JSONObject regras = banco.objeto("regras_servidor");
        Totais t = totais(c);
        JSONObject r = MetodosPdv.ok("Caixa " + c.optInt("codigo_caixa_venda") + " de " + m.nomeUsuario(c.optInt("codigo_usuario")) + ".");
        r.put("codigo_caixa_venda", c.optInt("codigo_caixa_venda"));
        r.put("vl_abertura", c.optDouble("valor_abertura", 0));
        r.put("desabilitar_valor_abertura", regras.optInt("desabilitar_valor_abertura"));
        r.put("vl_sangria", t.sangrias);
        r.put("desabilitar_valor_sangria", regras.optInt("desabilitar_valor_sangria"));
        r.put("qtd_vendas", t.qtdVendas);
        r.put("vl_vendas", t.vendas);
        r.put("vl_dinheiro_esperado", t.dinheiroEsperado(c));
        return r;
    }

    private JSONObject fecharCaixa(Pedido p) throws JSONException {
        JSONObject c = m.caixa(p.i("codigo_caixa_venda"));
        if (c == null) throw new Falha("Caixa " + p.s("codigo_caixa_venda") + " nao encontrado.");
        if (c.optInt("status") != MetodosPdv.CAIXA_ABERTO) {
            throw new Falha("O caixa " + c.optInt("codigo_caixa_venda") + " ja foi fechado em " + MetodosPdv.dataBr(c.optString("data_fechamento")) + ".");
        }
        if (p.tem("codigo_loja") && p.i("codigo_loja") != c.optInt("codigo_loja")) throw new Falha("O caixa nao pertence a esta loja.");
        for (String k : new String[]{"valor_fechamento_dinheiro", "valor_fechamento_pix", "valor_fechamento_moeda", "valor_fechamento_pos",
                "valor_abertura_fechamento", "valor_sangria_fechamento"}) {
            if (p.d(k) < 0) throw new Falha("Valor negativo em " + k + ".");
        }
        c.put("valor_fechamento_dinheiro", MetodosPdv.arred(p.d("valor_fechamento_dinheiro")));
        c.put("valor_fechamento_pix", MetodosPdv.arred(p.d("valor_fechamento_pix")));
        c.put("valor_fechamento_moeda", MetodosPdv.arred(p.d("valor_fechamento_moeda")));
        c.put("valor_fechamento_pos", MetodosPdv.arred(p.d("valor_fechamento_pos")));
        c.put("valor_abertura_fechamento", MetodosPdv.arred(p.d("valor_abertura_fechamento")));
        c.put("valor_sangria_fechamento", MetodosPdv.arred(p.d("valor_sangria_fechamento")));
        c.put("qtd_cartao_fechamento", p.i("qtd_cartao_fechamento"));
        c.put("observacao_fechamento", p.s("observacao_fechamento"));
        c.put("codigo_usuario_fechamento", p.i("codigo_usuario"));
        c.put("data_fechamento", MetodosPdv.agora());
        c.put("status", MetodosPdv.CAIXA_FECHADO);
        String texto = relatorioFechamento(c);
        c.put("texto_fechamento", texto);
        JSONObject pdv = banco.buscar("pdvs", "imei", c.optString("imei"));
        if (pdv != null) pdv.put("codigo_usuario_logado", 0);

        JSONObject r = MetodosPdv.ok("Caixa " + c.optInt("codigo_caixa_venda") + " fechado.");
        r.put("textoImprimir", texto);
        r.put("logoImprimir", 0);
        return r;
    }

    private JSONObject ultimoFechamento(Pedido p) throws JSONException {
        JSONObject u = m.autenticar(p.s("login"), p.s("senha"));
        String imei = MetodosPdv.imei(p);
        JSONObject ultimo = null;
        // do aparelho; se o aparelho nunca fechou caixa, o ultimo do usuario
        for (int passo = 0; passo < 2 && ultimo == null; passo++) {
            for (JSONObject c : banco.linhas("caixas")) {
                if (c.optInt("status") != MetodosPdv.CAIXA_FECHADO || c.optInt("codigo_loja") != u.optInt("codigo_loja")) continue;
                boolean serve = passo == 0 ? c.optString("imei").equals(imei) : c.optInt("codigo_usuario") == u.optInt("codigo_usuario");
                if (serve && (ultimo == null || c.optString("data_fechamento").compareTo(ultimo.optString("data_fechamento")) > 0)) ultimo = c;
            }
        }
        if (ultimo == null) throw new Falha("Nenhum fechamento de caixa encontrado para este PDV.");
        String texto = ultimo.optString("texto_fechamento");
        if (texto.isEmpty()) {
            texto = relatorioFechamento(ultimo);
            ultimo.put("texto_fechamento", texto);
        }
        JSONObject r = MetodosPdv.ok("Ultimo fechamento: caixa " + ultimo.optInt("codigo_caixa_venda") + " em " + MetodosPdv.dataBr(ultimo.optString("data_fechamento")) + ".");
        r.put("textoImprimir", "*** REIMPRESSAO ***\n" + texto);
        r.put("logoImprimir", 0);
        return r;
    }

    // ---------------------------------------------------------------- totais e relatorio

    static final class Totais {
        int qtdVendas;
        int qtdCanceladas;
        int qtdAbertas;
        double vendas;
        double descontos;
        double trocos;
        double sangrias;
        double dinheiro;
        final Map<String, double[]> formas = new LinkedHashMap<>();

        double dinheiroEsperado(JSONObject c) {
            return MetodosPdv.arred(c.optDouble("valor_abertura", 0) + dinheiro - sangrias);
        }
    }

    /** Nome de uma forma de pagamento para os totais (cartao: credito/debito/voucher/PIX). */
    static String nomeForma(JSONObject f) {
        int cod = f.optInt("codigo_forma_pagamento");
        String d = f.optString("descricao_forma_pagamento");
        switch (cod) {
            case 0: return "Dinheiro";
            case 2: return "POS";
            case 4: return "Desconto";
            case 5: return "PIX manual";
            case 1:
                if (f.optInt("flag_pix") == 1) return "Cartao PIX";
                return d.isEmpty() ? "Cartao" : "Cartao " + d;
            default: return d.isEmpty() ? "Forma " + cod : d;
        }
    }

    Totais totais(JSONObject c) {
        Totais t = new Totais();
        int cod = c.optInt("codigo_caixa_venda");
        for (JSONObject v : banco.filtrar("vendas", x -> x.optInt("codigo_caixa_venda") == cod)) {
            int st = v.optInt("status");
            if (st == 2) {
                t.qtdCanceladas++;
                continue;
            }
            if (st == 0) t.qtdAbertas++;
            else {
                t.qtdVendas++;
                t.vendas += MetodosPdv.totalVenda(banco, v);
            }
            for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) {
                String n = nomeForma(f);
                double[] a = t.formas.computeIfAbsent(n, k -> new double[2]);
                a[0] += f.optDouble("valor_pago", 0);
                a[1] += 1;
                if (f.optInt("codigo_forma_pagamento") == 0) {
                    t.dinheiro += f.optDouble("valor_pago", 0);
                    t.trocos += f.optDouble("valor_troco", 0);
                }
                if (f.optInt("codigo_forma_pagamento") == 4) t.descontos += f.optDouble("valor_pago", 0);
            }
        }
        for (JSONObject s : sangrias(cod)) t.sangrias += s.optDouble("valor_sangria", 0);
        t.vendas = MetodosPdv.arred(t.vendas);
        t.sangrias = MetodosPdv.arred(t.sangrias);
        t.dinheiro = MetodosPdv.arred(t.dinheiro);
        return t;
    }

    String relatorioFechamento(JSONObject c) {
        int L = MetodosPdv.LARGURA;
        JSONObject loja = m.loja(c.optInt("codigo_loja"));
        Totais t = totais(c);
        StringBuilder sb = new StringBuilder();
        sb.append(loja == null ? "" : loja.optString("nome_loja")).append('\n');
        if (loja != null) sb.append("CNPJ ").append(loja.optString("cnpj")).append('\n');
        sb.append("FECHAMENTO DE CAIXA\n").append(MetodosPdv.tracos()).append('\n');
        sb.append(MetodosPdv.linha("Caixa", String.valueOf(c.optInt("codigo_caixa_venda")), L)).append('\n');
        sb.append(MetodosPdv.linha("PDV", c.optString("numero_pdv"), L)).append('\n');
        sb.append(MetodosPdv.linha("Operador", m.nomeUsuario(c.optInt("codigo_usuario")), L)).append('\n');
        sb.append(MetodosPdv.linha("Abertura", MetodosPdv.dataBr(c.optString("data_abertura")), L)).append('\n');
        sb.append(MetodosPdv.linha("Fechamento", MetodosPdv.dataBr(c.optString("data_fechamento")), L)).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n');
        sb.append(MetodosPdv.linha("Vendas finalizadas", String.valueOf(t.qtdVendas), L)).append('\n');
        sb.append(MetodosPdv.linha("Total vendido", "R$ " + MetodosPdv.dinheiro(t.vendas), L)).append('\n');
        if (t.qtdCanceladas > 0) sb.append(MetodosPdv.linha("Vendas canceladas", String.valueOf(t.qtdCanceladas), L)).append('\n');
        if (t.qtdAbertas > 0) sb.append(MetodosPdv.linha("Vendas em aberto", String.valueOf(t.qtdAbertas), L)).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n').append("RECEBIMENTOS\n");
        if (t.formas.isEmpty()) sb.append("Nenhum pagamento registrado\n");
        for (Map.Entry<String, double[]> e : t.formas.entrySet()) {
            sb.append(MetodosPdv.linha(e.getKey() + " (" + (int) e.getValue()[1] + ")", "R$ " + MetodosPdv.dinheiro(e.getValue()[0]), L)).append('\n');
        }
        if (t.trocos > 0) sb.append(MetodosPdv.linha("Trocos devolvidos", "R$ " + MetodosPdv.dinheiro(t.trocos), L)).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n').append("SANGRIAS\n");
        List<JSONObject> sg = sangrias(c.optInt("codigo_caixa_venda"));
        if (sg.isEmpty()) sb.append("Nenhuma sangria\n");
        for (JSONObject s : sg) {
            sb.append(MetodosPdv.linha(MetodosPdv.dataBr(s.optString("data_hora")), "R$ " + MetodosPdv.dinheiro(s.optDouble("valor_sangria", 0)), L)).append('\n');
        }
        sb.append(MetodosPdv.linha("Total sangrias", "R$ " + MetodosPdv.dinheiro(t.sangrias), L)).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n').append("CONFERENCIA\n");
        double esperado = t.dinheiroEsperado(c);
        double declarado = c.optDouble("valor_fechamento_dinheiro", 0) + c.optDouble("valor_fechamento_moeda", 0);
        sb.append(MetodosPdv.linha("Abertura", "R$ " + MetodosPdv.dinheiro(c.optDouble("valor_abertura", 0)), L)).append('\n');
        sb.append(MetodosPdv.linha("Dinheiro esperado", "R$ " + MetodosPdv.dinheiro(esperado), L)).append('\n');
        sb.append(MetodosPdv.linha("Dinheiro informado", "R$ " + MetodosPdv.dinheiro(c.optDouble("valor_fechamento_dinheiro", 0)), L)).append('\n');
        sb.append(MetodosPdv.linha("Moedas informadas", "R$ " + MetodosPdv.dinheiro(c.optDouble("valor_fechamento_moeda", 0)), L)).append('\n');
        sb.append(MetodosPdv.linha("PIX informado", "R$ " + MetodosPdv.dinheiro(c.optDouble("valor_fechamento_pix", 0)), L)).append('\n');
        sb.append(MetodosPdv.linha("POS informado", "R$ " + MetodosPdv.dinheiro(c.optDouble("valor_fechamento_pos", 0)), L)).append('\n');
        double dif = MetodosPdv.arred(declarado - esperado);
        sb.append(MetodosPdv.linha(dif < 0 ? "Falta no caixa" : dif > 0 ? "Sobra no caixa" : "Diferenca", "R$ " + MetodosPdv.dinheiro(Math.abs(dif)), L)).append('\n');
        if (!c.optString("observacao_fechamento").isEmpty()) sb.append("Obs: ").append(c.optString("observacao_fechamento")).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n');
        return sb.toString();
    }

    // ---------------------------------------------------------------- sangrias

    List<JSONObject> sangrias(int codigoCaixa) {
        return banco.filtrar("sangrias", s -> s.optInt("codigo_caixa_venda") == codigoCaixa && s.optInt("situacao", 1) == 1);
    }

    /** Registra uma sangria no caixa aberto (para o metodo de sangria da tela de venda). */
    JSONObject registrarSangria(JSONObject caixa, int codigoUsuario, double valor, String observacao, String imagem, int codigoMotivo) throws JSONException {
        if (caixa == null || caixa.optInt("status") != MetodosPdv.CAIXA_ABERTO) throw new Falha("Nenhum caixa aberto para registrar a sangria.");
        if (valor <= 0) throw new Falha("Informe o valor da sangria.");
        Totais t = totais(caixa);
        if (valor > t.dinheiroEsperado(caixa) + 0.005) {
            throw new Falha("Sangria de R$ " + MetodosPdv.dinheiro(valor) + " maior que o dinheiro no caixa (R$ " + MetodosPdv.dinheiro(t.dinheiroEsperado(caixa)) + ").");
        }
        JSONObject s = new JSONObject();
        s.put("codigo_caixa_sangria", banco.proximoCodigo("sangrias", "codigo_caixa_sangria", 1));
        s.put("codigo_caixa_venda", caixa.optInt("codigo_caixa_venda"));
        s.put("codigo_usuario", codigoUsuario);
        s.put("valor_sangria", MetodosPdv.arred(valor));
        s.put("observacao", observacao == null ? "" : observacao);
        s.put("imagem", imagem == null ? "" : imagem);
        s.put("codigo_motivo", codigoMotivo);
        s.put("data_hora", MetodosPdv.agora());
        s.put("situacao", 1);
        return banco.inserir("sangrias", s);
    }

    private JSONObject caixaDoPedido(Pedido p) {
        int cod = p.i("codigo_caixa_venda");
        if (cod <= 0) cod = p.i("codigo_caixa");
        JSONObject c = m.caixa(cod);
        if (c == null) throw new Falha("Caixa " + cod + " nao encontrado.");
        return c;
    }

    private void conferirGerente(Pedido p) {
        int g = p.i("codigo_usuario_gerente");
        if (g <= 0) return;
        JSONObject u = m.usuario(g);
        if (u == null || u.optInt("gerente") != 1 || u.optInt("situacao", 1) != 1) throw new Falha("Usuario " + g + " nao e gerente.");
    }

    private JSONObject carregarSangrias(Pedido p) throws JSONException {
        conferirGerente(p);
        JSONObject c = caixaDoPedido(p);
        JSONArray a = new JSONArray();
        for (JSONObject s : sangrias(c.optInt("codigo_caixa_venda"))) {
            JSONObject o = new JSONObject();
            o.put("codigo_caixa_sangria", s.optInt("codigo_caixa_sangria"));
            o.put("nome_usuario", m.nomeUsuario(s.optInt("codigo_usuario")));
            o.put("observacao", s.optString("observacao"));
            o.put("data_hora", MetodosPdv.dataBr(s.optString("data_hora")));
            o.put("valor_sangria", s.optDouble("valor_sangria", 0));
            o.put("imagem", s.optString("imagem"));
            a.put(o);
        }
        JSONObject r = MetodosPdv.ok(a.length() == 0 ? "Nenhuma sangria neste caixa." : a.length() + " sangria(s).");
        r.put("array_sangrias", a);
        return r;
    }

    private JSONObject editarSangrias(Pedido p) throws JSONException {
        conferirGerente(p);
        JSONObject c = caixaDoPedido(p);
        if (c.optInt("status") != MetodosPdv.CAIXA_ABERTO) throw new Falha("O caixa " + c.optInt("codigo_caixa_venda") + " esta fechado.");
        JSONArray dados;
        try {
            dados = new JSONArray(p.s("dados_sangria"));
        } catch (JSONException e) {
            throw new Falha("Dados das sangrias invalidos.");
        }
        // confere tudo antes de gravar
        for (int i = 0; i < dados.length(); i++) {
            JSONObject d = dados.getJSONObject(i);
            JSONObject s = banco.buscar("sangrias", "codigo_caixa_sangria", d.optInt("codigo_caixa_sangria"));
            if (s == null || s.optInt("codigo_caixa_venda") != c.optInt("codigo_caixa_venda")) {
                throw new Falha("Sangria " + d.optInt("codigo_caixa_sangria") + " nao pertence ao caixa " + c.optInt("codigo_caixa_venda") + ".");
            }
            if (d.optDouble("valor", -1) < 0) throw new Falha("Valor invalido na sangria " + d.optInt("codigo_caixa_sangria") + ".");
        }
        int alteradas = 0;
        for (int i = 0; i < dados.length(); i++) {
            JSONObject d = dados.getJSONObject(i);
            JSONObject s = banco.buscar("sangrias", "codigo_caixa_sangria", d.optInt("codigo_caixa_sangria"));
            double novo = MetodosPdv.arred(d.optDouble("valor", 0));
            double antigo = s.optDouble("valor_sangria", 0);
            if (Math.abs(novo - antigo) < 0.005) continue;
            JSONArray hist = s.optJSONArray("historico");
            if (hist == null) {
                hist = new JSONArray();
                s.put("historico", hist);
            }
            JSONObject h = new JSONObject();
            h.put("valor_anterior", antigo);
            h.put("valor_novo", novo);
            h.put("codigo_usuario", p.i("codigo_usuario"));
            h.put("codigo_usuario_gerente", p.i("codigo_usuario_gerente"));
            h.put("data_hora", MetodosPdv.agora());
            hist.put(h);
            s.put("valor_sangria", novo);
            alteradas++;
        }
        JSONObject r = MetodosPdv.ok(alteradas == 0 ? "Nenhuma sangria alterada." : alteradas + " sangria(s) alterada(s).");
        r.put("vl_sangria", totais(c).sangrias);
        return r;
    }
}
