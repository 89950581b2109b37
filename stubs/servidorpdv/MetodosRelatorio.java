/*
 * Stand-in do web service do fornecedor: relatorio de vendas, detalhes, comprovante, edicao de pagamentos e impressao.
 * Metodos: consultarVendas, consultarDetalhesVendaNoHtml, consultarDetalhesVenda, gerarResumoVenda, consultarVendedorPDV,
 * consultarValorTroco, alterarValorTrocoVenda, EditarPagamentoVenda, impressaoEmail, sendFCMImpressaoVendas,
 * atualizarImpressaoCozinha.
 * Tudo calculado das vendas, itens e pagamentos guardados.
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import servidorpdv.MetodosPdv.Envelope;
import servidorpdv.MetodosPdv.Falha;
import servidorpdv.MetodosPdv.Pedido;

class MetodosRelatorio {

    private final MetodosPdv m;
    private final BancoPdv banco;
    private final MetodosVenda vendas;

    MetodosRelatorio(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
        this.vendas = new MetodosVenda(m);
    }

    void registrar() {
        m.registrar("consultarVendas", Envelope.A, this::consultarVendas);
        m.registrar("consultarDetalhesVendaNoHtml", Envelope.O, this::detalhesNativo);
        m.registrar("consultarDetalhesVenda", Envelope.H, this::detalhesHtml);
        m.registrar("gerarResumoVenda", Envelope.A, this::gerarResumoVenda);
        m.registrar("consultarVendedorPDV", Envelope.A, this::vendedores);
        m.registrar("consultarValorTroco", Envelope.A, this::consultarTroco);
        m.registrar("alterarValorTrocoVenda", Envelope.A, this::alterarTroco);
        m.registrar("EditarPagamentoVenda", Envelope.A, this::editarPagamentos);
        m.registrar("impressaoEmail", Envelope.A, this::impressaoEmail);
        m.registrar("sendFCMImpressaoVendas", Envelope.A, this::impressaoVirtual);
        m.registrar("atualizarImpressaoCozinha", Envelope.A, this::impressaoCozinha);
    }

    // ---------------------------------------------------------------- apoio

    static String statusTexto(int st) {
        return st == MetodosVenda.VENDA_FINALIZADA ? "Finalizada" : st == MetodosVenda.VENDA_CANCELADA ? "Cancelada" : "Em andamento";
    }

    static String statusCor(int st) {
        return st == MetodosVenda.VENDA_FINALIZADA ? "#4CAF50" : st == MetodosVenda.VENDA_CANCELADA ? "#F44336" : "#FF9800";
    }

    JSONObject cliente(JSONObject venda) {
        int c = venda.optInt("codigo_cliente");
        return c <= 0 ? null : banco.buscar("clientes", "codigo_cliente", c);
    }

    static JSONObject endereco(JSONObject cliente, int codigo) {
        if (cliente == null || codigo <= 0) return null;
        JSONArray es = cliente.optJSONArray("enderecos");
        for (int i = 0; es != null && i < es.length(); i++) {
            JSONObject e = es.optJSONObject(i);
            if (e != null && e.optInt("codigo_endereco_cliente") == codigo) return e;
        }
        return null;
    }

    /** "2025-3-7", "2025-03-07", "07/03/2025" -> "2025-03-07"; vazio/invalido -> "". */
    static String dataIso(String t) {
        if (t == null) return "";
        t = t.trim();
        try {
            String[] p;
            if (t.contains("/")) {
                p = t.split("/");
                return String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(p[2].substring(0, 4)), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
            }
            p = t.split("-");
            if (p.length < 3) return "";
            return String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length())).trim()));
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    double valorLiquido(JSONObject v) {
        return MetodosPdv.arred(MetodosPdv.totalVenda(banco, v) + MetodosPdv.descontosVenda(banco, v));
    }

    /** Filtro de forma: 1 debito, 2 credito, 3 voucher, 4 PIX, 5 POS, 6 dinheiro. */
    private boolean temForma(JSONObject v, int filtro) {
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) {
            int cod = f.optInt("codigo_forma_pagamento");
            String d = (f.optString("descricao_forma_pagamento") + " " + f.optString("tipo_cartao_pos")).toLowerCase(Locale.ROOT);
            boolean pix = f.optInt("flag_pix") == 1 || cod == 5 || d.contains("pix");
            switch (filtro) {
                case 1: if (cod == 1 && d.contains("debito") || cod == 2 && "0".equals(f.optString("tipo_cartao_pos"))) return true; break;
                case 2: if (cod == 1 && (d.contains("credito") || d.contains("crédito")) || cod == 2 && "1".equals(f.optString("tipo_cartao_pos"))) return true; break;
                case 3: if (d.contains("voucher") || cod == 2 && "2".equals(f.optString("tipo_cartao_pos"))) return true; break;
                case 4: if (pix) return true; break;
                case 5: if (cod == 2) return true; break;
                case 6: if (cod == 0) return true; break;
                default: return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- consultarVendas

    private JSONObject consultarVendas(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        if (m.loja(codLoja) == null) throw new Falha("Loja " + p.s("codigo_loja") + " nao cadastrada.");
        String ini = dataIso(p.s("data_inicial"));
        String fim = dataIso(p.s("data_final"));
        if (!ini.isEmpty() && !fim.isEmpty() && ini.compareTo(fim) > 0) throw new Falha("A data inicial e maior que a data final.");
        String codVenda = p.s("codigo_venda").trim();
        int vendedor = p.i("codigo_vendedor");
        boolean temVlIni = !p.s("valor_inicial").trim().isEmpty();
        boolean temVlFim = !p.s("valor_final").trim().isEmpty();
        double vlIni = p.d("valor_inicial");
        double vlFim = p.d("valor_final");
        String nome = p.s("filtroNomeCliente").trim().toLowerCase(Locale.ROOT);
        String codCli = p.s("filtroCodigoCliente").trim();
        String cpf = digitos(p.s("filtroCpfCnpj"));
        String nota = p.s("filtroNota").trim();
        int forma = p.i("filtroFormaPag");
        // flag_relatorio_caixa 0 (botao de consultar pedidos da tela de venda): so as vendas em aberto do caixa informado
        boolean abertasDoCaixa = p.s("flag_relatorio_caixa").trim().equals("0");

        List<JSONObject> achadas = new ArrayList<>();
        for (JSONObject v : banco.filtrar("vendas", x -> x.optInt("codigo_loja") == codLoja)) {
            if (abertasDoCaixa && (v.optInt("status") != MetodosVenda.VENDA_ABERTA || v.optInt("codigo_caixa_venda") != p.i("codigo_caixa_venda"))) continue;
            if (!codVenda.isEmpty()) {
                if (!BancoPdv.igual(codVenda, v.optString("codigo_venda"))) continue;
            } else {
                String dia = v.optString("data_hora").length() >= 10 ? v.optString("data_hora").substring(0, 10) : "";
                if (!ini.isEmpty() && dia.compareTo(ini) < 0) continue;
                if (!fim.isEmpty() && dia.compareTo(fim) > 0) continue;
            }
            if (vendedor > 0 && v.optInt("codigo_vendedor", v.optInt("codigo_usuario")) != vendedor) continue;
            double valor = valorLiquido(v);
            if (temVlIni && valor < vlIni - 0.005) continue;
            if (temVlFim && valor > vlFim + 0.005) continue;
            JSONObject c = cliente(v);
            if (!nome.isEmpty() && (c == null || !c.optString("nome").toLowerCase(Locale.ROOT).contains(nome))) continue;
            if (!codCli.isEmpty() && (c == null || !BancoPdv.igual(codCli, c.optString("codigo_cliente")))) continue;
            if (!cpf.isEmpty() && (c == null || !digitos(c.optString("cpf_cnpj")).contains(cpf))) continue;
            if (!nota.isEmpty() && !v.optString("numero_nf").equals(nota)) continue;
            if (forma > 0 && !temForma(v, forma)) continue;
            achadas.add(v);
        }
        achadas.sort((a, b) -> Integer.compare(b.optInt("codigo_venda"), a.optInt("codigo_venda")));

        JSONArray lista = new JSONArray();
        for (JSONObject v : achadas) {
            int st = v.optInt("status");
            boolean temNf = !v.optString("numero_nf").isEmpty();
            JSONObject o = new JSONObject();
            o.put("codigo_venda", String.valueOf(v.optInt("codigo_venda")));
            o.put("data_hora", MetodosPdv.dataBr(v.optString("data_hora")));
            o.put("valor", valorLiquido(v));
            o.put("status_exb", statusTexto(st));
            o.put("descricao_tipo_venda", v.optString("tipo_venda", "Balcao"));
            o.put("numero_nf", v.optString("numero_nf"));
            o.put("status_nf_descricao", temNf ? "NFC-e emitida" : "Sem nota");
            o.put("cor_label", statusCor(st));
            o.put("cor_status_nf", temNf ? "#4CAF50" : "#9E9E9E");
            o.put("status", st);
            o.put("permite_editar", st != MetodosVenda.VENDA_CANCELADA && !temNf ? 1 : 0);
            o.put("bloqueia_gerar_nf", st == MetodosVenda.VENDA_FINALIZADA && !temNf ? 1 : 0); // 1: NF ainda nao gerada, o app oferece "Gerar NF"
            JSONObject c = cliente(v);
            if (c != null) {
                o.put("codigo_cliente", String.valueOf(c.optInt("codigo_cliente")));
                o.put("nome_cliente", c.optString("nome"));
                JSONObject e = endereco(c, v.optInt("codigo_endereco_cliente"));
                if (e != null) {
                    o.put("codigo_endereco_cliente", e.optInt("codigo_endereco_cliente"));
                    o.put("logradouro", e.optString("logradouro"));
                    o.put("numero_endereco", e.optString("numero_endereco"));
                    o.put("bairro", e.optString("bairro"));
                }
            }
            lista.put(o);
        }
        JSONObject r = MetodosPdv.ok(lista.length() == 0 ? "Nenhuma venda encontrada." : lista.length() + " venda(s).");
        r.put("json_venda", lista);
        return r;
    }

    // ---------------------------------------------------------------- detalhes

    private JSONObject detalhesNativo(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        JSONArray itens = new JSONArray();
        for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) {
            JSONObject o = new JSONObject();
            o.put("nome_produto", i.optString("descricao_produto") + " - R$ " + MetodosPdv.dinheiro(MetodosPdv.totalItem(i)));
            o.put("quantidade", MetodosPdv.qtd(i.optDouble("quantidade", 0)));
            itens.put(o);
        }
        JSONArray formas = new JSONArray();
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) {
            JSONObject o = new JSONObject();
            o.put("nome_produto", MetodosCaixa.nomeForma(f) + " - R$ " + MetodosPdv.dinheiro(f.optDouble("valor_pago", 0)));
            o.put("quantidade", String.valueOf(Math.max(1, f.optInt("qtd_parcelas", 1))));
            formas.put(o);
        }
        JSONArray log = new JSONArray();
        JSONArray l = v.optJSONArray("log");
        for (int i = 0; l != null && i < l.length(); i++) {
            JSONObject o = new JSONObject();
            o.put("nome_produto", l.getJSONObject(i).optString("evento"));
            o.put("quantidade", MetodosPdv.dataBr(l.getJSONObject(i).optString("data_hora")));
            log.put(o);
        }
        JSONObject c = cliente(v);
        JSONObject e = endereco(c, v.optInt("codigo_endereco_cliente"));
        JSONObject r = MetodosPdv.ok("OK");
        r.put("array_itens", itens);
        r.put("array_formas_pagamento", formas);
        r.put("array_log", log);
        r.put("venda_num", String.valueOf(v.optInt("codigo_venda")));
        r.put("data", MetodosPdv.dataBr(v.optString("data_hora")));
        r.put("status_atual", statusTexto(v.optInt("status")));
        r.put("tipo_delivery", v.optString("tipo_delivery"));
        r.put("id_ifood", v.optString("id_ifood"));
        r.put("cpf_cliente", c == null ? v.optString("cpf_nota") : c.optString("cpf_cnpj"));
        r.put("codigo_pedido_raj_ecom", v.optString("codigo_pedido_ecommerce"));
        r.put("cliente_nome", c == null ? "" : c.optString("nome"));
        r.put("telefone_cliente", c == null ? "" : c.optString("telefone"));
        r.put("endereco", e == null ? "" : e.optString("logradouro"));
        r.put("numero", e == null ? "" : e.optString("numero_endereco"));
        r.put("bairro", e == null ? "" : e.optString("bairro"));
        r.put("cep", e == null ? "" : e.optString("cep"));
        r.put("cidade", e == null ? "" : e.optString("cidade"));
        r.put("estado", e == null ? "" : e.optString("estado"));
        r.put("valor_total", MetodosPdv.totalVenda(banco, v));
        r.put("valor_liquido", valorLiquido(v));
        return r;
    }

    private String detalhesHtml(Pedido p) {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body style=\"font-family:sans-serif\">");
        sb.append("<h3>Venda ").append(v.optInt("codigo_venda")).append("</h3>");
        sb.append("<p>").append(MetodosPdv.dataBr(v.optString("data_hora"))).append(" - ").append(statusTexto(v.optInt("status")))
                .append(" - ").append(ImagensPdv.esc(v.optString("tipo_venda", "Balcao"))).append("</p>");
        JSONObject c = cliente(v);
        if (c != null) sb.append("<p>Cliente: ").append(ImagensPdv.esc(c.optString("nome"))).append("</p>");
        sb.append("<table width=\"100%\"><tr><th align=\"left\">Produto</th><th>Qtd</th><th align=\"right\">Total</th></tr>");
        for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) {
            sb.append("<tr><td>").append(ImagensPdv.esc(i.optString("descricao_produto"))).append("</td><td align=\"center\">")
                    .append(MetodosPdv.qtd(i.optDouble("quantidade", 0))).append("</td><td align=\"right\">")
                    .append(MetodosPdv.dinheiro(MetodosPdv.totalItem(i))).append("</td></tr>");
        }
        sb.append("</table><p><b>Total: R$ ").append(MetodosPdv.dinheiro(MetodosPdv.totalVenda(banco, v))).append("</b></p>");
        if (p.i("esconderFormasPagamentoDialogConsultaPedido") != 1) {
            sb.append("<h4>Pagamentos</h4><ul>");
            for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) {
                sb.append("<li>").append(ImagensPdv.esc(MetodosCaixa.nomeForma(f))).append(": R$ ")
                        .append(MetodosPdv.dinheiro(f.optDouble("valor_pago", 0))).append("</li>");
            }
            sb.append("</ul><p>Saldo: R$ ").append(MetodosPdv.dinheiro(Math.max(0, MetodosPdv.saldoVenda(banco, v)))).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- comprovante / NF / cancelar mesa

    private JSONObject gerarResumoVenda(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        JSONObject config = banco.objeto("configuracao");
        if (p.i("flag_cancelar_mesa") == 1) {
            if (v.optInt("status") == MetodosVenda.VENDA_CANCELADA) throw new Falha("A venda " + v.optInt("codigo_venda") + " ja esta cancelada.");
            if (!MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda")).isEmpty()) {
                throw new Falha("A mesa tem pagamentos registrados. Estorne os pagamentos antes de cancelar.");
            }
            v.put("status", MetodosVenda.VENDA_CANCELADA);
            v.put("data_cancelamento", MetodosPdv.agora());
            for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) devolverEstoque(v, i);
            vendas.log(v, "Mesa cancelada");
            return MetodosPdv.ok("Venda " + v.optInt("codigo_venda") + " da mesa cancelada.");
        }
        if (p.i("flag_request_mesa") == 1 && (p.i("flag_obrigatorio_informar_pessoas_mesa") == 1 || config.optInt("flag_obrigatorio_informar_pessoas_mesa") == 1)
                && v.optInt("qtd_pessoas") <= 0) {
            throw new Falha(2, "Informe a quantidade de pessoas da mesa.", null);
        }
        JSONObject r = MetodosPdv.ok("Comprovante da venda " + v.optInt("codigo_venda") + ".");
        boolean gerarNf = p.i("flag_desbloqueia_nf") == 1;
        if (gerarNf) {
            if (v.optInt("status") != MetodosVenda.VENDA_FINALIZADA) throw new Falha("A nota so pode ser gerada para venda finalizada.");
            if (v.optString("numero_nf").isEmpty()) {
                int num = banco.proximoCodigoLivre("numero_nf", 0);
                JSONObject loja = m.loja(v.optInt("codigo_loja"));
                v.put("numero_nf", String.valueOf(num));
                v.put("serie_nf", loja == null ? "1" : loja.optString("serie_nf", "1"));
                v.put("chave_nf", chaveNf(loja, num, v));
                v.put("data_nf", MetodosPdv.agora());
                vendas.log(v, "NFC-e " + num + " gerada");
            }
        }
        if (!v.optString("numero_nf").isEmpty()) r.put("QrCodeImprimir", "NFCe|" + v.optString("chave_nf") + "|" + MetodosPdv.dinheiro(valorLiquido(v)));
        r.put("textoImprimir", comprovante(v));
        r.put("logoImprimir", 0);
        // pedido de delivery (plataforma): o texto do pedido inteiro vai tambem as impressoras de delivery
        if (!v.optString("plataforma").isEmpty()) r.put("textoImprimirPedidoTotalCozinha", pedidoCozinha(v));
        v.put("qtd_impressoes", v.optInt("qtd_impressoes") + 1);
        return r;
    }

    /** O pedido de delivery inteiro para a cozinha: plataforma e numero, cliente, entrega, itens com adicionais e observacao, total. */
    private String pedidoCozinha(JSONObject v) {
        int L = MetodosPdv.LARGURA;
        StringBuilder sb = new StringBuilder("PEDIDO ").append(v.optString("plataforma").toUpperCase(Locale.ROOT)).append(' ')
                .append(v.optString("numero_pedido")).append(" - VENDA ").append(v.optInt("codigo_venda")).append('\n');
        if (!v.optString("nome_cliente").isEmpty()) sb.append(v.optString("nome_cliente")).append(' ').append(v.optString("telefone_cliente")).append('\n');
        JSONObject e = v.optJSONObject("entrega");
        if (e != null) sb.append(e.optString("logradouro")).append(", ").append(e.optString("numero_endereco")).append(" - ").append(e.optString("bairro")).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n');
        for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) {
            sb.append(MetodosPdv.qtd(i.optDouble("quantidade", 0))).append(" x ").append(i.optString("descricao_produto")).append('\n');
            JSONArray ads = i.optJSONArray("produtos_adicionais");
            for (int j = 0; ads != null && j < ads.length(); j++) sb.append("   + ").append(ads.optJSONObject(j).optString("descricao")).append('\n');
            if (!i.optString("observacao").isEmpty()) sb.append("   OBS: ").append(i.optString("observacao")).append('\n');
        }
        sb.append(MetodosPdv.tracos()).append('\n');
        return sb.append(MetodosPdv.linha("TOTAL R$", MetodosPdv.dinheiro(MetodosPdv.totalVenda(banco, v)), L)).append('\n').toString();
    }

    private static String chaveNf(JSONObject loja, int num, JSONObject v) {
        String cnpj = loja == null ? "00000000000000" : digitos(loja.optString("cnpj"));
        String d = v.optString("data_hora");
        String aamm = d.length() >= 7 ? d.substring(2, 4) + d.substring(5, 7) : "0000";
        String base = "35" + aamm + cnpj + "65" + "001" + String.format(Locale.ROOT, "%09d", num) + "1" + String.format(Locale.ROOT, "%08d", v.optInt("codigo_venda"));
        // digito verificador modulo 11
        int soma = 0, peso = 2;
        for (int i = base.length() - 1; i >= 0; i--) {
            soma += (base.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return base + (dv >= 10 ? 0 : dv);
    }

    private void devolverEstoque(JSONObject v, JSONObject item) throws JSONException {
        JSONObject prod = m.produto(item.optString("codigo_produto"));
        int arm = m.armazemPrincipal(v.optInt("codigo_loja"));
        if (prod != null && prod.optInt("utiliza_estoque") == 1 && arm > 0) m.moverEstoque(prod.optString("codigo_produto"), arm, item.optDouble("quantidade", 0));
    }

    String comprovante(JSONObject v) {
        int L = MetodosPdv.LARGURA;
        JSONObject loja = m.loja(v.optInt("codigo_loja"));
        StringBuilder sb = new StringBuilder();
        if (loja != null) {
            sb.append(loja.optString("nome_loja")).append('\n').append(loja.optString("razao_social")).append('\n');
            sb.append("CNPJ ").append(loja.optString("cnpj")).append('\n').append(loja.optString("endereco")).append('\n');
        }
        sb.append(MetodosPdv.tracos()).append('\n');
        sb.append(v.optString("numero_nf").isEmpty() ? "COMPROVANTE DE VENDA - SEM VALOR FISCAL\n" : "NFC-e " + v.optString("numero_nf") + " serie " + v.optString("serie_nf") + "\n");
        sb.append(MetodosPdv.linha("Venda " + v.optInt("codigo_venda"), MetodosPdv.dataBr(v.optString("data_hora")), L)).append('\n');
        sb.append(MetodosPdv.linha("Situacao", statusTexto(v.optInt("status")), L)).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n');
        for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) {
            sb.append(i.optString("codigo_produto")).append(' ').append(i.optString("descricao_produto")).append('\n');
            sb.append(MetodosPdv.linha("  " + MetodosPdv.qtd(i.optDouble("quantidade", 0)) + " x " + MetodosPdv.dinheiro(i.optDouble("valor", 0)),
                    MetodosPdv.dinheiro(MetodosPdv.totalItem(i)), L)).append('\n');
            JSONArray ads = i.optJSONArray("produtos_adicionais");
            for (int j = 0; ads != null && j < ads.length(); j++) {
                JSONObject a = ads.optJSONObject(j);
                sb.append("  + ").append(a.optString("descricao")).append('\n');
            }
            if (!i.optString("observacao").isEmpty()) sb.append("  Obs: ").append(i.optString("observacao")).append('\n');
        }
        sb.append(MetodosPdv.tracos()).append('\n');
        double total = MetodosPdv.totalVenda(banco, v);
        double desc = MetodosPdv.descontosVenda(banco, v);
        if (v.optDouble("valor_frete", 0) > 0) sb.append(MetodosPdv.linha("Frete", MetodosPdv.dinheiro(v.optDouble("valor_frete", 0)), L)).append('\n');
        sb.append(MetodosPdv.linha("TOTAL R$", MetodosPdv.dinheiro(total), L)).append('\n');
        if (desc < 0) {
            sb.append(MetodosPdv.linha("Descontos R$", MetodosPdv.dinheiro(desc), L)).append('\n');
            sb.append(MetodosPdv.linha("A PAGAR R$", MetodosPdv.dinheiro(total + desc), L)).append('\n');
        }
        double troco = 0;
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) {
            if (f.optInt("codigo_forma_pagamento") == 4) continue;
            double mostrado = f.optInt("codigo_forma_pagamento") == 0 ? f.optDouble("valor_recebido", f.optDouble("valor_pago", 0)) : f.optDouble("valor_pago", 0);
            sb.append(MetodosPdv.linha(MetodosCaixa.nomeForma(f), MetodosPdv.dinheiro(mostrado), L)).append('\n');
            troco += f.optDouble("valor_troco", 0);
        }
        if (troco > 0) sb.append(MetodosPdv.linha("Troco R$", MetodosPdv.dinheiro(troco), L)).append('\n');
        double saldo = MetodosPdv.saldoVenda(banco, v);
        if (saldo > 0.005) sb.append(MetodosPdv.linha("Saldo a pagar R$", MetodosPdv.dinheiro(saldo), L)).append('\n');
        JSONObject c = cliente(v);
        if (c != null) sb.append("Cliente: ").append(c.optString("nome")).append('\n').append("CPF: ").append(c.optString("cpf_cnpj")).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n').append("Operador: ").append(m.nomeUsuario(v.optInt("codigo_usuario"))).append('\n');
        if (!v.optString("chave_nf").isEmpty()) sb.append("Chave de acesso:\n").append(v.optString("chave_nf")).append('\n');
        return sb.toString();
    }

    // ---------------------------------------------------------------- vendedores, troco, edicao

    private JSONObject vendedores(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        JSONArray a = new JSONArray();
        for (JSONObject u : banco.filtrar("usuarios", x -> x.optInt("codigo_loja") == codLoja && x.optInt("situacao", 1) == 1)) {
            JSONObject o = new JSONObject();
            o.put("codigo_usuario", u.optInt("codigo_usuario"));
            o.put("nome", u.optString("nome"));
            o.put("cpf_cnpj", u.optString("cpf_cnpj"));
            a.put(o);
        }
        if (a.length() == 0) throw new Falha("Nenhum vendedor cadastrado na loja " + codLoja + ".");
        JSONObject r = MetodosPdv.ok(a.length() + " vendedor(es).");
        r.put("vendedores", a);
        return r;
    }

    private JSONObject consultarTroco(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        JSONObject dinheiro = null;
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) if (f.optInt("codigo_forma_pagamento") == 0) dinheiro = f;
        if (dinheiro == null) throw new Falha("A venda " + v.optInt("codigo_venda") + " nao tem pagamento em dinheiro.");
        JSONObject r = MetodosPdv.ok("Troco atual R$ " + MetodosPdv.dinheiro(dinheiro.optDouble("valor_troco", 0)) + ".");
        r.put("valor_troco_atual", MetodosPdv.dinheiro(dinheiro.optDouble("valor_troco", 0)));
        r.put("codigo_venda_forma_pagamento", dinheiro.optInt("codigo_venda_forma_pagamento"));
        return r;
    }

    private JSONObject alterarTroco(Pedido p) throws JSONException {
        JSONObject f = vendas.pagamento(p.i("codigo_venda_forma_pagamento"));
        if (f == null || f.optInt("flag_cancelado") == 1) throw new Falha("Pagamento " + p.s("codigo_venda_forma_pagamento") + " nao encontrado.");
        if (f.optInt("codigo_forma_pagamento") != 0) throw new Falha("So pagamentos em dinheiro tem troco.");
        double troco = MetodosPdv.arred(p.d("valor_troco"));
        if (troco < 0) throw new Falha("Troco invalido.");
        double antes = f.optDouble("valor_troco", 0);
        f.put("valor_troco", troco);
        f.put("valor_recebido", MetodosPdv.arred(f.optDouble("valor_pago", 0) + troco));
        JSONObject v = m.venda(f.optInt("codigo_venda"));
        if (v != null) vendas.log(v, "Troco alterado de R$ " + MetodosPdv.dinheiro(antes) + " para R$ " + MetodosPdv.dinheiro(troco));
        return MetodosPdv.ok("Troco alterado para R$ " + MetodosPdv.dinheiro(troco) + ".");
    }

    private JSONObject editarPagamentos(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        if (v.optInt("status") == MetodosVenda.VENDA_CANCELADA) throw new Falha("A venda " + v.optInt("codigo_venda") + " esta cancelada.");
        if (!v.optString("numero_nf").isEmpty()) throw new Falha("A venda ja tem nota fiscal; os pagamentos nao podem ser alterados.");
        JSONArray novos;
        try {
            novos = new JSONArray(p.s("json_pagamentos"));
        } catch (JSONException e) {
            throw new Falha("Lista de pagamentos invalida.");
        }
        // os pagamentos de cartao (forma 1) ficam; os manuais sao trocados pelos enviados
        double mantidos = 0;
        List<JSONObject> trocar = new ArrayList<>();
        for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda"))) {
            if (f.optInt("codigo_forma_pagamento") == 1) mantidos += f.optDouble("valor_pago", 0);
            else trocar.add(f);
        }
        double soma = mantidos;
        for (int i = 0; i < novos.length(); i++) {
            JSONObject n = new JSONObject(novos.getString(i));
            if (n.optInt("codigo_forma_pagamento") == 1) continue;
            double vp = n.optDouble("valor_pago", 0);
            soma += n.optInt("codigo_forma_pagamento") == 4 ? Math.abs(vp) : vp;
            if (n.optInt("codigo_forma_pagamento") == 2 && banco.objeto("configuracao").optInt("obrigatorio_pos_maquineta") == 1 && n.optInt("codigo_pos", -1) <= 0) {
                throw new Falha("Informe a maquininha do pagamento POS.");
            }
        }
        double total = MetodosPdv.totalVenda(banco, v);
        if (Math.abs(MetodosPdv.arred(soma) - total) > 0.01) {
            throw new Falha("A soma dos pagamentos (R$ " + MetodosPdv.dinheiro(soma) + ") difere do total da venda (R$ " + MetodosPdv.dinheiro(total) + ").");
        }
        for (JSONObject f : trocar) vendas.cancelarPagamento(f, p, "Pagamentos editados");
        for (int i = 0; i < novos.length(); i++) {
            JSONObject n = new JSONObject(novos.getString(i));
            if (n.optInt("codigo_forma_pagamento") == 1) continue;
            java.util.Map<String, String> form = new java.util.LinkedHashMap<>();
            form.put("codigo_usuario", p.s("codigo_usuario"));
            form.put("codigo_forma_pagamento", String.valueOf(n.optInt("codigo_forma_pagamento")));
            form.put("descricao_forma_pagamento", n.optString("descricao"));
            form.put("qtd_parcelas", String.valueOf(n.optInt("qtd_parcela", 1)));
            form.put("valor_pago", String.valueOf(n.optDouble("valor_pago", 0)));
            form.put("valor_recebido", String.valueOf(n.optDouble("valor_recebido", n.optDouble("valor_pago", 0))));
            form.put("valor_troco", String.valueOf(n.optDouble("valor_troco", 0)));
            form.put("numero_transacao_pos", n.optString("numero_transacao"));
            form.put("codigo_adm_cartao", String.valueOf(n.optInt("codigo_adm_cartao", -1)));
            form.put("codigo_pos", String.valueOf(n.optInt("codigo_pos", -1)));
            form.put("tipo_cartao_pos", String.valueOf(n.optInt("tipo_cartao_pos", -1)));
            form.put("flag_pix", n.optInt("codigo_forma_pagamento") == 5 || n.optInt("tipo_cartao_pos", -1) == 3 ? "1" : "0");
            form.put("pagamento_online", p.s("pagamento_online"));
            vendas.inserirPagamento(v, new Pedido(form));
        }
        vendas.atualizarSituacao(v);
        vendas.log(v, "Pagamentos editados");
        return MetodosPdv.ok("Pagamentos da venda " + v.optInt("codigo_venda") + " atualizados (" + statusTexto(v.optInt("status")).toLowerCase(Locale.ROOT) + ").");
    }

    // ---------------------------------------------------------------- impressao

    private JSONObject impressaoEmail(Pedido p) throws JSONException {
        String email = p.s("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Falha("E-mail invalido: " + email);
        if (p.s("texto_impressao").trim().isEmpty()) throw new Falha("Nada para enviar.");
        JSONObject e = new JSONObject();
        e.put("codigo_email", banco.proximoCodigo("emails_enviados", "codigo_email", 1));
        e.put("email", email);
        e.put("assunto", p.s("assunto"));
        e.put("texto", p.s("texto_impressao"));
        e.put("qr_code", p.s("qr_code"));
        e.put("gerar_logo", p.i("gerar_logo"));
        e.put("codigo_usuario", p.i("codigo_usuario"));
        e.put("codigo_loja", p.i("codigo_loja"));
        e.put("data_hora", MetodosPdv.agora());
        banco.inserir("emails_enviados", e);
        return MetodosPdv.ok("Comprovante enviado para " + email + ".");
    }

    private JSONObject impressaoVirtual(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        JSONObject j = new JSONObject();
        j.put("codigo_impressao", banco.proximoCodigo("impressoes_virtuais", "codigo_impressao", 1));
        j.put("codigo_venda", v.optInt("codigo_venda"));
        j.put("codigo_caixa_venda", p.i("codigo_caixa_venda"));
        j.put("imei", MetodosPdv.imei(p));
        j.put("texto", comprovante(v));
        j.put("data_hora", MetodosPdv.agora());
        banco.inserir("impressoes_virtuais", j);
        return MetodosPdv.ok("Impressao da venda " + v.optInt("codigo_venda") + " enviada ao PDV.");
    }

    private JSONObject impressaoCozinha(Pedido p) throws JSONException {
        int n = 0;
        for (String c : p.s("codigos_venda_item").split(",")) {
            if (c.trim().isEmpty()) continue;
            JSONObject i = banco.buscar("venda_itens", "codigo_venda_item", c.trim());
            if (i == null) continue;
            if (i.optInt("impresso_cozinha") != 1) n++;
            i.put("impresso_cozinha", 1);
            i.put("data_impressao_cozinha", MetodosPdv.agora());
        }
        return MetodosPdv.ok(n + " item(ns) marcado(s) como impresso(s) na cozinha.");
    }
}
