/*
 * Stand-in do web service do fornecedor: inventario, mesas/comandas (transferencia de itens), clientes (carteira, pontos, CEP),
 * fila de atendimento, pausa de produtos na loja online e estoque de um produto.
 * Metodos: ConsultarArmazemInventario, CarregarProdutosEstoqueMensal, SalvarContagemInventarioMensal, ConsultarProdutosInventario,
 * SalvarContagemInventarioDiario, carregarItensTransferenciaVenda, transferirItensMesa, transferirItensComanda,
 * carregarHistoricoCarteiraDetalhado, atualizarSaldoPontosAcumulados, consultarCEP, carregarUsuariosAtendFila,
 * atualizarStatusFilaUsuarioAtendimento, atualizarStatusProdutoEcommerce, atualizarStatusAdicionalEcommerce,
 * carregarDetalhesProdutoDialogMaquineta.
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import servidorpdv.MetodosPdv.Envelope;
import servidorpdv.MetodosPdv.Falha;
import servidorpdv.MetodosPdv.Pedido;

class MetodosDiversos {

    private final MetodosPdv m;
    private final BancoPdv banco;
    private final MetodosVenda vendas;

    MetodosDiversos(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
        this.vendas = new MetodosVenda(m);
    }

    void registrar() {
        m.registrar("ConsultarArmazemInventario", Envelope.A, this::armazens);
        m.registrar("CarregarProdutosEstoqueMensal", Envelope.A, this::produtosMensal);
        m.registrar("SalvarContagemInventarioMensal", Envelope.A, this::salvarMensal);
        m.registrar("ConsultarProdutosInventario", Envelope.A, this::produtosDiario);
        m.registrar("SalvarContagemInventarioDiario", Envelope.A, this::salvarDiario);
        m.registrar("carregarItensTransferenciaVenda", Envelope.A, this::itensTransferencia);
        m.registrar("transferirItensMesa", Envelope.A, p -> transferir(p, false));
        m.registrar("transferirItensComanda", Envelope.A, p -> transferir(p, true));
        m.registrar("carregarHistoricoCarteiraDetalhado", Envelope.O, this::historicoCarteira);
        m.registrar("atualizarSaldoPontosAcumulados", Envelope.A, this::resgatarPontos);
        m.registrar("consultarCEP", Envelope.A, this::consultarCep);
        m.registrar("carregarUsuariosAtendFila", Envelope.A, this::filaUsuarios);
        m.registrar("atualizarStatusFilaUsuarioAtendimento", Envelope.A, this::filaStatus);
        m.registrar("atualizarStatusProdutoEcommerce", Envelope.A, this::pausarProduto);
        m.registrar("atualizarStatusAdicionalEcommerce", Envelope.A, this::pausarAdicional);
        m.registrar("carregarDetalhesProdutoDialogMaquineta", Envelope.A, this::detalhesProduto);
    }

    // ================================================================ inventario

    private JSONObject armazem(Pedido p) {
        JSONObject a = banco.buscar("armazens", "codigo_armazem", p.i("codigo_armazem"));
        if (a == null || a.optInt("codigo_loja") != p.i("codigo_loja")) throw new Falha("Armazem " + p.s("codigo_armazem") + " nao encontrado nesta loja.");
        return a;
    }

    private JSONObject armazens(Pedido p) throws JSONException {
        m.usuarioAtivo(p);
        int codLoja = p.i("codigo_loja");
        JSONArray a = new JSONArray();
        for (JSONObject x : banco.filtrar("armazens", y -> y.optInt("codigo_loja") == codLoja)) {
            JSONObject o = new JSONObject();
            o.put("codigo_armazem", x.optInt("codigo_armazem"));
            o.put("descricao", x.optString("descricao"));
            a.put(o);
        }
        if (a.length() == 0) throw new Falha("Nenhum armazem cadastrado para a loja " + codLoja + ".");
        JSONObject r = MetodosPdv.ok(a.length() + " armazem(ns).");
        r.put("arr_armazem", a);
        return r;
    }

    /** Produtos contados no armazem: os com estoque controlado e os que ja tem saldo nele, agrupados pelo grupo (Cd_grupo). */
    private Map<String, List<JSONObject>> produtosPorGrupo(int codArmazem, int codLoja) {
        Set<String> comSaldo = new HashSet<>();
        for (JSONObject e : banco.filtrar("estoque", x -> x.optInt("codigo_armazem") == codArmazem)) comSaldo.add(e.optString("codigo_produto"));
        boolean principal = m.armazemPrincipal(codLoja) == codArmazem;
        Map<String, List<JSONObject>> g = new LinkedHashMap<>();
        for (JSONObject gr : banco.linhas("grupos_produto")) g.put(gr.optString("Cd_grupo"), new ArrayList<>());
        for (JSONObject p : banco.linhas("produtos")) {
            if (p.optInt("situacao", 1) != 1 || p.optInt("utiliza_estoque") != 1) continue;
            if (!principal && !comSaldo.contains(p.optString("codigo_produto"))) continue;
            g.computeIfAbsent(p.optString("Cd_grupo", "0"), k -> new ArrayList<>()).add(p);
        }
        g.values().removeIf(List::isEmpty);
        return g;
    }

    private String descricaoGrupo(String cd) {
        JSONObject gr = banco.buscar("grupos_produto", "Cd_grupo", cd);
        return gr == null ? "Grupo " + cd : gr.optString("descricao");
    }

    private String descricaoTipo(String cod) {
        JSONObject t = banco.buscar("tipos_produto", "codigo_tipo_produto", cod);
        return t == null ? "" : t.optString("desc_tipo_produto");
    }

    private JSONObject produtosMensal(Pedido p) throws JSONException {
        m.usuarioAtivo(p);
        JSONObject a = armazem(p);
        Map<String, List<JSONObject>> g = produtosPorGrupo(a.optInt("codigo_armazem"), p.i("codigo_loja"));
        if (g.isEmpty()) throw new Falha("Nenhum produto com estoque controlado no armazem " + a.optString("descricao") + ".");
        JSONArray grupos = new JSONArray();
        JSONObject produtos = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : g.entrySet()) {
            JSONObject gr = new JSONObject();
            gr.put("codigo", e.getKey());
            gr.put("descricao", descricaoGrupo(e.getKey()));
            grupos.put(gr);
            JSONArray l = new JSONArray();
            for (JSONObject pr : e.getValue()) {
                JSONObject o = new JSONObject();
                o.put("codigo_produto", pr.optString("codigo_produto"));
                o.put("descricao_produto", pr.optString("nome_produto"));
                o.put("descricao_tipo_produto", descricaoTipo(pr.optString("codigo_tipo_produto")));
                o.put("quantidade", m.estoque(pr.optString("codigo_produto"), a.optInt("codigo_armazem")));
                o.put("unidade_medida", pr.optString("unidade_medida", "UN"));
                o.put("utiliza_estoque", pr.optInt("utiliza_estoque"));
                o.put("situacao", pr.optInt("situacao", 1));
                o.put("codigo_tipo_produto", pr.optInt("codigo_tipo_produto"));
                l.put(o);
            }
            produtos.put(e.getKey(), l);
        }
        JSONObject r = MetodosPdv.ok("Produtos do armazem " + a.optString("descricao") + ".");
        r.put("grupo_inventario", grupos);
        r.put("produtos", produtos);
        return r;
    }

    private JSONObject salvarMensal(Pedido p) throws JSONException {
        m.usuarioAtivo(p);
        JSONObject a = armazem(p);
        JSONArray dados;
        try {
            dados = new JSONArray(p.s("dados_produtos"));
        } catch (JSONException e) {
            throw new Falha("Dados da contagem invalidos.");
        }
        if (dados.length() == 0) throw new Falha("Nenhum produto contado.");
        int codArm = a.optInt("codigo_armazem");
        JSONArray linhas = new JSONArray();
        int divergencias = 0;
        for (int i = 0; i < dados.length(); i++) {
            JSONObject d = new JSONObject(dados.getString(i));
            String cod = d.optString("codigo_produto");
            if (m.produto(cod) == null) throw new Falha("Produto " + cod + " nao cadastrado.");
            double contado = d.optDouble("qtd_loja", 0);
            if (contado < 0) throw new Falha("Quantidade negativa para o produto " + cod + ".");
            double sistema = m.estoque(cod, codArm);
            JSONObject l = new JSONObject();
            l.put("codigo_produto", cod);
            l.put("qtd_loja", contado);
            l.put("qtd_estoque_app", d.optDouble("qtd_estoque", 0));
            l.put("qtd_sistema", sistema);
            double div = Math.round((contado - sistema) * 1000.0) / 1000.0;
            l.put("divergencia", div);
            if (div != 0) divergencias++;
            linhas.put(l);
        }
        for (int i = 0; i < linhas.length(); i++) {
            JSONObject l = linhas.getJSONObject(i);
            m.moverEstoque(l.getString("codigo_produto"), codArm, l.getDouble("divergencia"));
        }
        JSONObject c = new JSONObject();
        c.put("codigo_inventario_mensal", banco.proximoCodigo("inventarios_mensais", "codigo_inventario_mensal", 1));
        c.put("codigo_loja", p.i("codigo_loja"));
        c.put("codigo_armazem", codArm);
        c.put("codigo_usuario", p.i("codigo_usuario"));
        c.put("codigo_caixa", p.i("codigo_caixa"));
        c.put("data_hora_inicio", p.s("data_hora_inicio"));
        c.put("data_hora_termino", p.s("data_hora_termino"));
        c.put("observacao", p.s("observacao"));
        c.put("linhas", linhas);
        c.put("data_hora", MetodosPdv.agora());
        banco.inserir("inventarios_mensais", c);
        return MetodosPdv.ok("Contagem " + c.optInt("codigo_inventario_mensal") + " salva: " + linhas.length() + " produto(s), "
                + divergencias + " com divergencia; estoque do armazem " + a.optString("descricao") + " ajustado.");
    }

    private JSONObject produtosDiario(Pedido p) throws JSONException {
        m.usuarioAtivo(p);
        JSONObject a = armazem(p);
        Map<String, List<JSONObject>> g = produtosPorGrupo(a.optInt("codigo_armazem"), p.i("codigo_loja"));
        if (g.isEmpty()) throw new Falha("Nenhum produto com estoque controlado no armazem " + a.optString("descricao") + ".");
        JSONArray grupos = new JSONArray();
        JSONObject produtos = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : g.entrySet()) {
            JSONObject gr = new JSONObject();
            gr.put("codigo", e.getKey());
            gr.put("descricao", descricaoGrupo(e.getKey()));
            grupos.put(gr);
            JSONArray l = new JSONArray();
            for (JSONObject pr : e.getValue()) {
                JSONObject o = new JSONObject();
                o.put("codigo_produto", pr.optString("codigo_produto"));
                o.put("descricao", pr.optString("nome_produto"));
                o.put("qtd_estoque", m.estoque(pr.optString("codigo_produto"), a.optInt("codigo_armazem")));
                o.put("unidade_medida", pr.optString("unidade_medida", "UN"));
                o.put("flag_aberto", pr.optInt("contagem_aberto"));
                l.put(o);
            }
            produtos.put(e.getKey(), l);
        }
        JSONObject r = MetodosPdv.ok("Produtos do armazem " + a.optString("descricao") + ".");
        r.put("grupos", grupos);
        r.put("produtos", produtos);
        return r;
    }

    private JSONObject salvarDiario(Pedido p) throws JSONException {
        m.usuarioAtivo(p);
        JSONObject a = armazem(p);
        JSONArray dados;
        try {
            dados = new JSONArray(p.s("json_produtos"));
        } catch (JSONException e) {
            throw new Falha("Dados da contagem invalidos.");
        }
        if (dados.length() == 0) throw new Falha("Nenhuma contagem para enviar.");
        JSONArray inseridas = new JSONArray();
        int novas = 0;
        List<String> ignorados = new ArrayList<>();
        for (int i = 0; i < dados.length(); i++) {
            JSONObject d = new JSONObject(dados.getString(i));
            String cod = d.optString("codigo_produto");
            if (m.produto(cod) == null) {
                ignorados.add(cod);
                continue;
            }
            String prot = d.optString("protocolo");
            JSONObject c = prot.isEmpty() ? null : banco.buscar("contagens_diarias", "protocolo", prot);
            if (c == null) {
                c = new JSONObject();
                c.put("codigo_inventario_contagem", banco.proximoCodigo("contagens_diarias", "codigo_inventario_contagem", 1));
                c.put("protocolo", prot);
                c.put("codigo_produto", cod);
                c.put("codigo_armazem", a.optInt("codigo_armazem"));
                c.put("codigo_loja", p.i("codigo_loja"));
                c.put("qtd_fechado", d.optDouble("qtd_fechado", 0));
                c.put("qtd_aberto", d.optDouble("qtd_aberto", 0));
                c.put("data_hora_contagem", d.optString("data_hora", p.s("data_hora")));
                c.put("obs", d.optString("obs"));
                c.put("codigo_usuario", d.optInt("usuario", p.i("codigo_usuario")));
                c.put("codigo_caixa_venda", d.optString("caixa_venda"));
                c.put("data_hora", MetodosPdv.agora());
                c.put("qtd_sistema", m.estoque(cod, a.optInt("codigo_armazem")));
                banco.inserir("contagens_diarias", c);
                novas++;
            }
            JSONObject o = new JSONObject();
            o.put("codigo_produto", cod);
            o.put("codigo_inventario_contagem", String.valueOf(c.optInt("codigo_inventario_contagem")));
            o.put("protocolo_contagem", prot);
            inseridas.put(o);
        }
        String msg = novas + " contagem(ns) registrada(s)" + (inseridas.length() > novas ? ", " + (inseridas.length() - novas) + " ja recebida(s)" : "")
                + (ignorados.isEmpty() ? "." : "; produtos nao cadastrados: " + String.join(", ", ignorados) + ".");
        if (inseridas.length() == 0) throw new Falha(msg);
        JSONObject r = MetodosPdv.ok(msg);
        r.put("arr_contagens_inseridas", inseridas);
        return r;
    }

    // ================================================================ mesas e comandas

    private JSONObject itensTransferencia(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        if (v.optInt("status") != MetodosVenda.VENDA_ABERTA) throw new Falha("A venda " + v.optInt("codigo_venda") + " nao esta em andamento.");
        JSONArray a = new JSONArray();
        for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) {
            JSONObject o = new JSONObject();
            o.put("codigo_venda_item", i.optInt("codigo_venda_item"));
            o.put("codigo_produto", i.optString("codigo_produto"));
            o.put("codigo_venda", v.optInt("codigo_venda"));
            o.put("descricao_produto", i.optString("descricao_produto"));
            o.put("valor", i.optDouble("valor", 0));
            o.put("quantidade", i.optDouble("quantidade", 0));
            if (!i.optString("observacao").isEmpty()) o.put("descricao_livre", i.optString("observacao"));
            a.put(o);
        }
        if (a.length() == 0) throw new Falha("A venda " + v.optInt("codigo_venda") + " nao tem itens.");
        JSONObject r = MetodosPdv.ok(a.length() + " item(ns).");
        r.put("arr_venda_itens", a);
        return r;
    }

    private JSONObject transferir(Pedido p, boolean comanda) throws JSONException {
        String campo = comanda ? "codigo_comanda" : "codigo_mesa";
        String tabela = comanda ? "comandas" : "mesas";
        String nome = comanda ? "comanda" : "mesa";
        int codOrigemVenda = comanda ? p.i("codigo_venda_comanda_origem") : p.i("codigo_venda_mesa_origem");
        int codDestinoVenda = comanda ? p.i("codigo_venda_comanda_destino") : p.i("codigo_venda_mesa_destino");
        int codDestino = comanda ? p.i("codigo_comanda_destino") : p.i("codigo_mesa_destino");
        JSONObject origem = m.vendaExistente(codOrigemVenda);
        if (origem.optInt("status") != MetodosVenda.VENDA_ABERTA) throw new Falha("A venda de origem nao esta em andamento.");
        JSONObject destinoCad = banco.buscar(tabela, campo, codDestino);
        if (destinoCad == null || destinoCad.optInt("codigo_loja") != p.i("codigo_loja")) throw new Falha("A " + nome + " de destino nao existe.");

        JSONObject destino;
        if (codDestinoVenda > 0) {
            destino = m.vendaExistente(codDestinoVenda);
            if (destino.optInt("status") != MetodosVenda.VENDA_ABERTA) throw new Falha("A venda da " + nome + " de destino nao esta em andamento.");
        } else {
            List<JSONObject> abertas = banco.filtrar("vendas", x -> x.optInt("status") == MetodosVenda.VENDA_ABERTA && x.optInt(campo) == codDestino);
            if (!abertas.isEmpty()) destino = abertas.get(0);
            else {
                if (!comanda && p.tem("flag_permite_abrir_mesa") && p.i("flag_permite_abrir_mesa") != 1) throw new Falha("A mesa de destino esta livre e nao pode ser aberta.");
                destino = vendas.garantirVenda(p, 0);
                destino.put(campo, codDestino);
                destino.put("tipo_venda", comanda ? "Comanda" : "Mesa");
            }
        }
        if (destino.optInt("codigo_venda") == origem.optInt("codigo_venda")) throw new Falha("A " + nome + " de destino e a mesma da origem.");

        List<JSONObject> itens = MetodosPdv.itensAtivos(banco, origem.optInt("codigo_venda"));
        String lista = p.s("codigoVendaItemVirgula").trim();
        List<JSONObject> mover = new ArrayList<>();
        if (lista.isEmpty()) mover.addAll(itens);
        else {
            for (String c : lista.split(",")) {
                if (c.trim().isEmpty()) continue;
                JSONObject achado = null;
                for (JSONObject i : itens) if (BancoPdv.igual(i.optString("codigo_venda_item"), c)) achado = i;
                if (achado == null) throw new Falha("O item " + c.trim() + " nao esta na venda de origem.");
                mover.add(achado);
            }
        }
        if (mover.isEmpty()) throw new Falha("Nenhum item para transferir.");
        for (JSONObject i : mover) i.put("codigo_venda", destino.optInt("codigo_venda"));
        vendas.log(origem, mover.size() + " item(ns) transferido(s) para a venda " + destino.optInt("codigo_venda"));
        vendas.log(destino, mover.size() + " item(ns) recebido(s) da venda " + origem.optInt("codigo_venda"));
        boolean origemVazia = MetodosPdv.itensAtivos(banco, origem.optInt("codigo_venda")).isEmpty();
        if (origemVazia && MetodosPdv.pagamentosAtivos(banco, origem.optInt("codigo_venda")).isEmpty()) {
            origem.put("status", MetodosVenda.VENDA_CANCELADA);
            origem.put("data_cancelamento", MetodosPdv.agora());
            vendas.log(origem, "Venda encerrada por transferencia");
        }
        JSONObject r = MetodosPdv.ok(mover.size() + " item(ns) transferido(s) para a " + nome + " "
                + destinoCad.optString(comanda ? "numero_comanda" : "nome_mesa") + (origemVazia ? "; a " + nome + " de origem foi liberada." : "."));
        r.put("codigo_venda_destino", destino.optInt("codigo_venda"));
        return r;
    }

    // ================================================================ clientes

    private JSONObject clientePorCpf(String cpf) {
        String d = MetodosRelatorio.digitos(cpf);
        if (d.isEmpty()) return null;
        for (JSONObject c : banco.linhas("clientes")) if (MetodosRelatorio.digitos(c.optString("cpf_cnpj")).equals(d)) return c;
        return null;
    }

    private static boolean expirado(JSONObject mov) {
        String val = mov.optString("validade");
        return !val.isEmpty() && val.compareTo(MetodosPdv.agora().substring(0, 10)) < 0;
    }

    static double saldoCarteira(JSONObject cliente, String tipo) {
        double s = 0;
        JSONArray cart = cliente.optJSONArray("carteira");
        for (int i = 0; cart != null && i < cart.length(); i++) {
            JSONObject mv = cart.optJSONObject(i);
            if (mv == null || !mv.optString("tipo").equals(tipo)) continue;
            if (mv.optDouble("valor", 0) > 0 && expirado(mv)) continue;
            s += mv.optDouble("valor", 0);
        }
        return MetodosPdv.arred(s);
    }

    private JSONObject historicoCarteira(Pedido p) throws JSONException {
        JSONObject c = clientePorCpf(p.s("cpf_cliente_cashback"));
        if (c == null) throw new Falha("Cliente com CPF " + p.s("cpf_cliente_cashback") + " nao encontrado.");
        JSONArray h = new JSONArray();
        JSONArray cart = c.optJSONArray("carteira");
        List<JSONObject> movs = new ArrayList<>();
        for (int i = 0; cart != null && i < cart.length(); i++) movs.add(cart.getJSONObject(i));
        movs.sort((a, b) -> b.optString("data").compareTo(a.optString("data")));
        for (JSONObject mv : movs) {
            boolean exp = mv.optDouble("valor", 0) > 0 && expirado(mv);
            boolean pontos = mv.optString("tipo").equals("pontos");
            double v = mv.optDouble("valor", 0);
            JSONObject o = new JSONObject();
            o.put("texto_exibir", MetodosPdv.dataBr(mv.optString("data")) + " - " + mv.optString("descricao") + ": "
                    + (pontos ? MetodosPdv.qtd(v) + " pontos" : "R$ " + MetodosPdv.dinheiro(v))
                    + (mv.optString("validade").isEmpty() || v < 0 ? "" : (exp ? " (expirou em " : " (valido ate ") + MetodosPdv.dataBr(mv.optString("validade")) + ")"));
            o.put("flag_expirou", exp ? 1 : 0);
            o.put("cor_exibir", exp ? "#9E9E9E" : v < 0 ? "#F44336" : pontos ? "#2196F3" : "#4CAF50");
            h.put(o);
        }
        JSONObject r = MetodosPdv.ok(c.optString("nome") + ": cashback R$ " + MetodosPdv.dinheiro(saldoCarteira(c, "cashback"))
                + ", " + MetodosPdv.qtd(saldoCarteira(c, "pontos")) + " pontos.");
        r.put("array_historico", h);
        r.put("saldo_cashback", saldoCarteira(c, "cashback"));
        r.put("saldo_pontos", saldoCarteira(c, "pontos"));
        return r;
    }

    private JSONObject resgatarPontos(Pedido p) throws JSONException {
        JSONObject semCodigos = new JSONObject().put("codigos_cashback_estorno", "");
        String uuid = banco.texto("uuid_cashback", "");
        if (!uuid.isEmpty() && !p.s("uuid_cashback_raj").trim().isEmpty() && !p.s("uuid_cashback_raj").trim().equals(uuid)) {
            throw new Falha(0, "Programa de fidelidade invalido.", semCodigos);
        }
        JSONObject c = clientePorCpf(p.s("cpf_cliente_cashback"));
        if (c == null && p.i("codigo_cliente_campanha") > 0) c = banco.buscar("clientes", "codigo_cliente", p.i("codigo_cliente_campanha"));
        if (c == null) throw new Falha(0, "Cliente nao encontrado no programa de pontos.", semCodigos);
        double valor = MetodosPdv.arred(p.d("valorResgate"));
        if (valor <= 0) throw new Falha(0, "Quantidade de pontos invalida.", semCodigos);
        double saldo = saldoCarteira(c, "pontos");
        if (valor > saldo + 0.005) {
            throw new Falha(0, "Saldo insuficiente: " + MetodosPdv.qtd(saldo) + " pontos disponiveis, " + MetodosPdv.qtd(valor) + " necessarios.", semCodigos);
        }
        JSONArray cart = c.optJSONArray("carteira");
        if (cart == null) {
            cart = new JSONArray();
            c.put("carteira", cart);
        }
        int maior = 0;
        for (JSONObject cl : banco.linhas("clientes")) {
            JSONArray cc = cl.optJSONArray("carteira");
            for (int i = 0; cc != null && i < cc.length(); i++) maior = Math.max(maior, cc.getJSONObject(i).optInt("codigo_movimento"));
        }
        JSONObject mv = new JSONObject();
        mv.put("codigo_movimento", banco.proximoCodigoLivre("carteira.codigo_movimento", maior));
        mv.put("tipo", "pontos");
        mv.put("valor", -valor);
        mv.put("data", MetodosPdv.agora().substring(0, 10));
        mv.put("validade", "");
        mv.put("descricao", "Resgate na venda " + p.s("codigo_venda"));
        mv.put("codigo_venda", p.i("codigo_venda"));
        cart.put(mv);
        JSONObject r = MetodosPdv.ok("Resgate de " + MetodosPdv.qtd(valor) + " pontos registrado. Saldo: " + MetodosPdv.qtd(saldoCarteira(c, "pontos")) + " pontos.");
        r.put("codigos_cashback_estorno", String.valueOf(mv.optInt("codigo_movimento")));
        r.put("saldo_pontos", saldoCarteira(c, "pontos"));
        return r;
    }

    private JSONObject consultarCep(Pedido p) throws JSONException {
        String cep = MetodosRelatorio.digitos(p.s("CEP"));
        if (cep.length() != 8) throw new Falha("CEP invalido: " + p.s("CEP"));
        JSONObject c = banco.buscar("ceps", "cep", cep);
        if (c == null) throw new Falha("CEP " + cep + " nao encontrado.");
        JSONObject r = MetodosPdv.ok("CEP encontrado.");
        r.put("logradouro", c.optString("logradouro"));
        r.put("bairro", c.optString("bairro"));
        r.put("cidade", c.optString("cidade"));
        r.put("estado", c.optString("estado"));
        return r;
    }

    // ================================================================ fila de atendimento

    private List<JSONObject> fila(int codLoja) {
        List<JSONObject> l = banco.filtrar("fila_atendimento", x -> x.optInt("codigo_loja") == codLoja);
        l.sort((a, b) -> Integer.compare(a.optInt("posicao"), b.optInt("posicao")));
        return l;
    }

    /** A agulha: o primeiro da fila livre para atender (status 1 preferencial ou 2 normal). */
    private int agulha(List<JSONObject> l) {
        for (JSONObject x : l) if (x.optInt("status_usuario") == 1 || x.optInt("status_usuario") == 2) return x.optInt("codigo_fila_usuario_atend");
        return 0;
    }

    private JSONObject filaUsuarios(Pedido p) throws JSONException {
        List<JSONObject> l = fila(p.i("codigo_loja"));
        int ag = agulha(l);
        JSONArray a = new JSONArray();
        for (JSONObject x : l) {
            JSONObject u = m.usuario(x.optInt("codigo_usuario"));
            JSONObject o = new JSONObject();
            o.put("codigo_fila_usuario_atend", x.optInt("codigo_fila_usuario_atend"));
            o.put("codigo_usuario", x.optInt("codigo_usuario"));
            o.put("flag_posicao_agulha", x.optInt("codigo_fila_usuario_atend") == ag ? 1 : 0);
            o.put("status_usuario", x.optInt("status_usuario"));
            o.put("flag_enviar_agulha_proximo_livre", x.optInt("flag_enviar_agulha_proximo_livre"));
            o.put("usuario_nome_login", u == null ? "" : u.optString("nome"));
            a.put(o);
        }
        JSONObject r = MetodosPdv.ok(a.length() == 0 ? "Fila vazia." : a.length() + " atendente(s) na fila.");
        r.put("arr_usuarios_atend_fila", a);
        return r;
    }

    private JSONObject filaStatus(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        int novo = p.i("statusSolicitado");
        List<JSONObject> l = fila(codLoja);
        JSONObject membro = null;
        for (JSONObject x : l) if (x.optInt("codigo_usuario") == p.i("codigo_usuario")) membro = x;
        if (membro == null) throw new Falha("O usuario " + p.s("codigo_usuario") + " nao esta na fila de atendimento.");
        int atual = membro.optInt("status_usuario");
        boolean permitido;
        switch (novo) {
            case 5: permitido = atual == 1; break;
            case 3: permitido = atual == 2; break;
            case 4: permitido = atual == 1 || atual == 2; break;
            case 6: permitido = atual == 3 || atual == 5; break;
            case 1: permitido = atual == 4; break;
            default: permitido = false;
        }
        if (!permitido) throw new Falha("Mudanca de status " + atual + " para " + novo + " nao permitida.");
        if ((novo == 4 || novo == 6) && p.i("codigoMotivo") <= 0 && p.s("descricao").trim().isEmpty()) throw new Falha("Informe o motivo.");
        int forcado = 0;
        int gravar = novo;
        if (novo == 6) {
            // nao venda: registra e o atendente volta para o fim da fila, livre
            gravar = 2;
            forcado = 2;
            int maior = 0;
            for (JSONObject x : l) maior = Math.max(maior, x.optInt("posicao"));
            membro.put("posicao", maior + 1);
        }
        membro.put("status_usuario", gravar);
        JSONObject h = new JSONObject();
        h.put("codigo_historico", banco.proximoCodigo("fila_historico", "codigo_historico", 1));
        h.put("codigo_fila_usuario_atend", membro.optInt("codigo_fila_usuario_atend"));
        h.put("status_anterior", atual);
        h.put("status_solicitado", novo);
        h.put("status_gravado", gravar);
        h.put("codigo_motivo", p.i("codigoMotivo"));
        h.put("descricao", p.s("descricao"));
        h.put("codigo_venda", p.i("codigo_venda"));
        h.put("codigo_usuario_maquineta", p.i("codigo_usuario_maquineta"));
        h.put("data_hora", MetodosPdv.agora());
        banco.inserir("fila_historico", h);
        JSONObject r = MetodosPdv.ok("Status de " + m.nomeUsuario(membro.optInt("codigo_usuario")) + " atualizado.");
        r.put("statusMudadoForcado", forcado);
        return r;
    }

    // ================================================================ loja online e produto

    private JSONObject pausarProduto(Pedido p) throws JSONException {
        JSONObject pr = m.produto(p.s("codigo_produto"));
        if (pr == null) throw new Falha("Produto " + p.s("codigo_produto") + " nao cadastrado.");
        int pausar = p.i("pausar") == 1 ? 1 : 0;
        pr.put("pausado_ecommerce", pausar);
        pr.put("data_pausa_ecommerce", MetodosPdv.agora());
        return MetodosPdv.ok(pr.optString("nome_produto") + (pausar == 1 ? " pausado" : " reativado") + " na loja online.");
    }

    private JSONObject pausarAdicional(Pedido p) throws JSONException {
        JSONObject item = null;
        for (JSONObject x : banco.linhas("itens_grupo_adicionais")) {
            if (x.optInt("codigo_grupo_item") == p.i("codigo_grupo_item") && BancoPdv.igual(x.optString("codigo_grupo"), p.s("codigo_grupo"))) item = x;
        }
        if (item == null) throw new Falha("Adicional " + p.s("codigo_grupo_item") + " nao encontrado no grupo " + p.s("codigo_grupo") + ".");
        if (!p.s("codigo_produto_pai").isEmpty() && !BancoPdv.igual(item.optString("codigo_produto"), p.s("codigo_produto_pai"))) {
            throw new Falha("O adicional nao pertence ao produto " + p.s("codigo_produto_pai") + ".");
        }
        int pausar = p.i("pausar") == 1 ? 1 : 0;
        item.put("pausado_ecommerce", pausar);
        return MetodosPdv.ok(item.optString("descricao_produto") + (pausar == 1 ? " pausado" : " reativado") + " na loja online.");
    }

    private JSONObject detalhesProduto(Pedido p) throws JSONException {
        JSONObject pr = m.produto(p.s("codigo_produto"));
        if (pr == null) throw new Falha("Produto " + p.s("codigo_produto") + " nao cadastrado.");
        JSONObject r = MetodosPdv.ok(pr.optString("nome_produto"));
        if (pr.optInt("utiliza_estoque") == 1) {
            r.put("qtdEstoqueApenasExibir", MetodosPdv.qtd(m.estoqueLoja(pr.optString("codigo_produto"), p.i("codigo_loja"))) + " " + pr.optString("unidade_medida", "UN"));
        } else {
            r.put("qtdEstoqueApenasExibir", "Sem controle de estoque");
        }
        return r;
    }
}
