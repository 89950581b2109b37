/*
 * Stand-in do web service do fornecedor: o cliente da venda (consulta, cadastro, enderecos, fiado, cashback/pontos,
 * campanhas, CRM bonus), mesas e comandas, e os pedidos de delivery/e-commerce/cardapio digital/sorveteiros
 * (status, chat, produtos da loja online, impressao na cozinha) que a tela de venda (raj.view.CaixaActivity) posta.
 * Metodos: consultarClienteVenda, associarClienteVenda, cadastrarClientePDV, atualizarClientePDV, cadastrarEnderecoCliente,
 * editarEnderecoCliente, removerEnderecoCliente, validarClienteCashbackPontos, consultarClientesFiado, consultarFiadoCliente,
 * pagarFiado, consultarCampanhasPdv, atualizarCampanhaVenda, consultarCRMBonus, finalizarVendaCRM, carregarMesas,
 * carregarMesasSenha, abrirMesa, transferirMesa, atualizarQtdPessoasMesa, carregarComandas, cadastrarComanda,
 * verificarComanda, alterarNomeComanda, cancelarComanda, finalizarComandas, carregarPedidosDelivery,
 * atualizarStatusPedidoDelivery, carregarPedidosCardapio, carregarProdutosEcommerce, carregarChatEcommerce,
 * enviarMsgChatEcommerce, pararApitarChatEcommerce, carregarImpressaoCozinha.
 * Nao e o back-end real: le os pares que CaixaActivity envia e responde com os nomes de campo dos modelos raj.model
 * (o app le as listas com Gson), a partir do que esta guardado no BancoPdv (clientes, fiado_contas, campanhas,
 * crm_bonus, mesas, comandas, vendas com "plataforma" para os pedidos, chat_ecommerce).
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

class MetodosClientesMesasDelivery {

    /** Status dos pedidos de plataforma (campo status_delivery da venda). */
    static final int PED_NOVO = 1;
    static final int PED_PREPARO = 2;
    static final int PED_AGUARDANDO_ENTREGADOR = 3;
    static final int PED_CONCLUIDO = 4;
    static final int PED_CANCELADO = 9;

    private final MetodosPdv m;
    private final BancoPdv banco;
    private final MetodosVenda vendas;

    MetodosClientesMesasDelivery(MetodosPdv m) {
        this.m = m;
        this.banco = m.banco;
        this.vendas = new MetodosVenda(m);
    }

    void registrar() {
        m.registrar("consultarClienteVenda", Envelope.A, this::consultarClientes);
        m.registrar("associarClienteVenda", Envelope.A, this::associarCliente);
        m.registrar("cadastrarClientePDV", Envelope.A, this::cadastrarCliente);
        m.registrar("atualizarClientePDV", Envelope.A, this::atualizarCliente);
        m.registrar("cadastrarEnderecoCliente", Envelope.A, this::cadastrarEndereco);
        m.registrar("editarEnderecoCliente", Envelope.A, this::editarEndereco);
        m.registrar("removerEnderecoCliente", Envelope.A, this::removerEndereco);
        m.registrar("validarClienteCashbackPontos", Envelope.A, this::validarCashbackPontos);
        m.registrar("consultarClientesFiado", Envelope.A, this::clientesFiado);
        m.registrar("consultarFiadoCliente", Envelope.A, this::fiadoCliente);
        m.registrar("pagarFiado", Envelope.A, this::pagarFiado);
        m.registrar("consultarCampanhasPdv", Envelope.A, this::campanhas);
        m.registrar("atualizarCampanhaVenda", Envelope.A, this::atualizarCampanha);
        m.registrar("consultarCRMBonus", Envelope.A, this::crmBonus);
        m.registrar("finalizarVendaCRM", Envelope.A, this::finalizarCrm);
        m.registrar("carregarMesas", Envelope.A, this::carregarMesas);
        m.registrar("carregarMesasSenha", Envelope.A, this::carregarMesasSenha);
        m.registrar("abrirMesa", Envelope.A, this::abrirMesa);
        m.registrar("transferirMesa", Envelope.A, this::transferirMesa);
        m.registrar("atualizarQtdPessoasMesa", Envelope.A, this::qtdPessoas);
        m.registrar("carregarComandas", Envelope.A, this::carregarComandas);
        m.registrar("cadastrarComanda", Envelope.A, this::cadastrarComanda);
        m.registrar("verificarComanda", Envelope.A, this::verificarComanda);
        m.registrar("alterarNomeComanda", Envelope.A, this::alterarNomeComanda);
        m.registrar("cancelarComanda", Envelope.A, this::cancelarComanda);
        m.registrar("finalizarComandas", Envelope.A, this::finalizarComandas);
        m.registrar("carregarPedidosDelivery", Envelope.A, this::pedidosDelivery);
        m.registrar("atualizarStatusPedidoDelivery", Envelope.A, this::statusPedido);
        m.registrar("carregarPedidosCardapio", Envelope.A, this::pedidosCardapio);
        m.registrar("carregarProdutosEcommerce", Envelope.A, this::produtosEcommerce);
        m.registrar("carregarChatEcommerce", Envelope.A, this::chat);
        m.registrar("enviarMsgChatEcommerce", Envelope.A, this::enviarMsgChat);
        m.registrar("pararApitarChatEcommerce", Envelope.A, this::pararApitar);
        m.registrar("carregarImpressaoCozinha", Envelope.A, this::impressaoCozinha);
    }

    // ================================================================ clientes

    private static String dig(String s) {
        return MetodosRelatorio.digitos(s);
    }

    private JSONObject cliente(int codigo) {
        return codigo <= 0 ? null : banco.buscar("clientes", "codigo_cliente", codigo);
    }

    private JSONObject clienteExistente(Pedido p) {
        JSONObject c = cliente(p.i("codigo_cliente"));
        if (c == null) throw new Falha("Cliente " + p.s("codigo_cliente") + " nao encontrado.");
        return c;
    }

    /** Digitos verificadores de CPF (11) ou CNPJ (14); sequencias repetidas nao valem. */
    static boolean cpfCnpjValido(String d) {
        if (d == null || !(d.length() == 11 || d.length() == 14) || d.chars().distinct().count() == 1) return false;
        int n = d.length();
        for (int k = 0; k < 2; k++) {
            int tam = n - 2 + k, soma = 0;
            for (int i = 0; i < tam; i++) {
                int peso = n == 11 ? tam + 1 - i : ((tam - 1 - i) % 8) + 2;
                soma += (d.charAt(i) - '0') * peso;
            }
            int dv = n == 11 ? (soma * 10 % 11) % 10 : (soma % 11 < 2 ? 0 : 11 - soma % 11);
            if (dv != d.charAt(tam) - '0') return false;
        }
        return true;
    }

    /** "1985-04-12" -> "12/04/1985" (vazio fica vazio). */
    private static String dataNascBr(String iso) {
        String d = MetodosRelatorio.dataIso(iso);
        return d.isEmpty() ? "" : MetodosPdv.dataBr(d);
    }

    /** Endereco guardado -> raj.model.Endereco (Gson). */
    private static JSONObject enderecoApp(JSONObject cliente, JSONObject e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("codigo_endereco", e.optInt("codigo_endereco_cliente"));
        o.put("codigo_cliente", String.valueOf(cliente.optInt("codigo_cliente")));
        o.put("cep", e.optString("cep"));
        o.put("logradouro", e.optString("logradouro"));
        o.put("numero", e.optString("numero_endereco"));
        o.put("complemento", e.optString("complemento"));
        o.put("bairro", e.optString("bairro"));
        o.put("cidade", e.optString("cidade"));
        o.put("estado", e.optString("estado"));
        return o;
    }

    private double fiadoEmAberto(int codCliente) {
        double t = 0;
        for (JSONObject f : banco.filtrar("fiado_contas", x -> x.optInt("codigo_cliente") == codCliente && x.optInt("status") == 0)) t += f.optDouble("valor", 0);
        return MetodosPdv.arred(t);
    }

    /** Cliente guardado -> raj.model.Cliente (Gson), com enderecos, saldos da carteira e do fiado. */
    private JSONObject clienteApp(JSONObject c) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("codigo_cliente", String.valueOf(c.optInt("codigo_cliente")));
        o.put("nome", c.optString("nome"));
        o.put("CPF", c.optString("cpf_cnpj"));
        o.put("telefone", c.optString("telefone"));
        o.put("email", c.optString("email"));
        o.put("data_nasc", dataNascBr(c.optString("data_nascimento")));
        o.put("idCartaoCliente", c.optString("id_cartao"));
        o.put("tipo_cliente_pdv", c.optInt("codigo_tipo_cliente"));
        o.put("id_crm_bonus", c.optString("id_crm_bonus"));
        JSONArray es = new JSONArray();
        JSONArray guardados = c.optJSONArray("enderecos");
        for (int i = 0; guardados != null && i < guardados.length(); i++) es.put(enderecoApp(c, guardados.getJSONObject(i)));
        o.put("listEnderecos", es);
        o.put("saldo", fiadoEmAberto(c.optInt("codigo_cliente")));
        o.put("limite_credito", c.optDouble("limite_fiado", 0));
        o.put("saldo_cashback", MetodosDiversos.saldoCarteira(c, "cashback"));
        o.put("saldo_cashback_pontos", MetodosDiversos.saldoCarteira(c, "pontos"));
        o.put("saldo_credito_raj", MetodosDiversos.saldoCarteira(c, "credito"));
        return o;
    }

    /**
     * tipo_busca 1 CPF/CNPJ, 2 telefone, 3 nome (parte), 4 cartao; 0 = filtro (todos os campos informados, juntos).
     * flag_fiado 1: so clientes com fiado liberado.
     */
    private JSONObject consultarClientes(Pedido p) throws JSONException {
        int tipo = p.i("tipo_busca");
        String cpf = dig(p.s("cpf")), tel = dig(p.s("telefone")), nome = p.s("nome").trim().toLowerCase(Locale.ROOT);
        String cartao = p.s("id_cartao").trim(), email = p.s("email").trim().toLowerCase(Locale.ROOT);
        String nasc = MetodosRelatorio.dataIso(p.s("data_nasc")), texto = p.s("filtro").trim().toLowerCase(Locale.ROOT);
        int tipoCli = p.i("codigo_tipo_cliente"), grupo = p.i("codigo_grupo_cliente");
        if (tipo == 1 && cpf.isEmpty() || tipo == 2 && tel.isEmpty() || tipo == 3 && nome.isEmpty() || tipo == 4 && cartao.isEmpty()) {
            throw new Falha("Informe o dado da busca do cliente.");
        }
        JSONArray lista = new JSONArray();
        for (JSONObject c : banco.linhas("clientes")) {
            if (c.optInt("situacao", 1) != 1) continue;
            if (c.has("codigo_loja") && c.optInt("codigo_loja") != p.i("codigo_loja")) continue;
            if (p.i("flag_fiado") == 1 && c.optInt("permite_fiado") != 1) continue;
            String ccpf = dig(c.optString("cpf_cnpj")), ctel = dig(c.optString("telefone")), cnome = c.optString("nome").toLowerCase(Locale.ROOT);
            boolean ok;
            switch (tipo) {
                case 1: ok = ccpf.equals(cpf); break;
                case 2: ok = ctel.endsWith(tel) || !ctel.isEmpty() && tel.endsWith(ctel); break;
                case 3: ok = cnome.contains(nome); break;
                case 4: ok = c.optString("id_cartao").equalsIgnoreCase(cartao); break;
                default:
                    ok = (cpf.isEmpty() || ccpf.contains(cpf)) && (tel.isEmpty() || ctel.contains(tel)) && (nome.isEmpty() || cnome.contains(nome))
                            && (cartao.isEmpty() || c.optString("id_cartao").equalsIgnoreCase(cartao))
                            && (email.isEmpty() || c.optString("email").toLowerCase(Locale.ROOT).contains(email))
                            && (nasc.isEmpty() || MetodosRelatorio.dataIso(c.optString("data_nascimento")).equals(nasc))
                            && (tipoCli <= 0 || c.optInt("codigo_tipo_cliente") == tipoCli) && (grupo <= 0 || c.optInt("codigo_grupo_cliente") == grupo)
                            && (texto.isEmpty() || (cnome + " " + c.optString("email") + " " + c.optString("observacao")).toLowerCase(Locale.ROOT).contains(texto));
            }
            if (ok) lista.put(clienteApp(c));
        }
        JSONObject r = MetodosPdv.ok(lista.length() == 0 ? "Nenhum cliente encontrado." : lista.length() + " cliente(s).");
        r.put("clientes", lista);
        return r;
    }

    /** Grava o cliente (ou so o CPF/nome da nota, cliente avulso) na venda. */
    private JSONObject associarCliente(Pedido p) throws JSONException {
        JSONObject v = vendaEmAndamento(p.i("codigo_venda"));
        String cpf = dig(p.s("cpf"));
        JSONObject c = cliente(p.i("codigo_cliente"));
        if (p.i("codigo_cliente") > 0 && c == null) throw new Falha("Cliente " + p.s("codigo_cliente") + " nao encontrado.");
        if (c == null && cpf.isEmpty()) throw new Falha("Informe o cliente ou o CPF/CNPJ.");
        if (!cpf.isEmpty() && !cpfCnpjValido(cpf)) throw new Falha("CPF/CNPJ " + p.s("cpf") + " invalido.");
        if (c != null) v.put("codigo_cliente", c.optInt("codigo_cliente"));
        else v.remove("codigo_cliente");
        v.put("cpf_nota", cpf);
        v.put("nome_cliente_nota", c != null ? c.optString("nome") : p.s("nome"));
        vendas.log(v, "Cliente associado: " + (c != null ? c.optString("nome") : cpf));
        JSONObject r = MetodosPdv.ok((c != null ? c.optString("nome") : "CPF/CNPJ " + cpf) + " associado a venda " + v.optInt("codigo_venda") + ".");
        if (c != null) r.put("cliente", clienteApp(c));
        return r;
    }

    private void conferirDadosCliente(String nome, String cpf, int ignorar) {
        if (nome.trim().isEmpty()) throw new Falha("Informe o nome do cliente.");
        if (!cpf.isEmpty()) {
            if (!cpfCnpjValido(cpf)) throw new Falha("CPF/CNPJ " + cpf + " invalido.");
            for (JSONObject c : banco.linhas("clientes")) {
                if (c.optInt("codigo_cliente") != ignorar && dig(c.optString("cpf_cnpj")).equals(cpf)) {
                    throw new Falha("Ja existe o cliente " + c.optString("nome") + " (#" + c.optInt("codigo_cliente") + ") com o CPF/CNPJ " + cpf + ".");
                }
            }
        }
    }

    private static String cpfFormatado(String d) {
        if (d.length() == 11) return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
        if (d.length() == 14) return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/" + d.substring(8, 12) + "-" + d.substring(12);
        return d;
    }

    private static String telefoneFormatado(String d) {
        if (d.length() == 11) return "(" + d.substring(0, 2) + ") " + d.substring(2, 7) + "-" + d.substring(7);
        if (d.length() == 10) return "(" + d.substring(0, 2) + ") " + d.substring(2, 6) + "-" + d.substring(6);
        return d;
    }

    private void preencherCliente(JSONObject c, Pedido p) throws JSONException {
        c.put("nome", p.s("nome").trim());
        c.put("cpf_cnpj", cpfFormatado(dig(p.s("cpf"))));
        c.put("telefone", telefoneFormatado(dig(p.s("telefone"))));
        c.put("email", p.s("email").trim());
        c.put("data_nascimento", MetodosRelatorio.dataIso(p.s("data_nasc")));
        c.put("id_cartao", p.s("id_cartao").trim());
        c.put("codigo_tipo_cliente", p.i("codigo_tipo_cliente"));
    }

    private int proximoEndereco() {
        int maior = 0;
        for (JSONObject c : banco.linhas("clientes")) {
            JSONArray es = c.optJSONArray("enderecos");
            for (int i = 0; es != null && i < es.length(); i++) maior = Math.max(maior, es.optJSONObject(i).optInt("codigo_endereco_cliente"));
        }
        return banco.proximoCodigoLivre("clientes.codigo_endereco_cliente", maior);
    }

    /** Um raj.model.Endereco (Gson) -> endereco guardado; cidade e obrigatoria, CEP (se houver) com 8 digitos. */
    private JSONObject enderecoGuardado(JSONObject e) throws JSONException {
        String cep = dig(e.optString("cep"));
        if (!cep.isEmpty() && cep.length() != 8) throw new Falha("CEP " + e.optString("cep") + " invalido.");
        if (e.optString("cidade").trim().isEmpty()) throw new Falha("Informe a cidade do endereco.");
        JSONObject o = new JSONObject();
        o.put("codigo_endereco_cliente", proximoEndereco());
        o.put("cep", cep);
        o.put("logradouro", e.optString("logradouro"));
        o.put("numero_endereco", e.optString("numero"));
        o.put("complemento", e.optString("complemento"));
        o.put("bairro", e.optString("bairro"));
        o.put("cidade", e.optString("cidade"));
        o.put("estado", e.optString("estado"));
        return o;
    }

    private JSONObject cadastrarCliente(Pedido p) throws JSONException {
        String cpf = dig(p.s("cpf"));
        conferirDadosCliente(p.s("nome"), cpf, -1);
        JSONArray pedidos;
        try {
            pedidos = p.s("json_enderecos").trim().isEmpty() ? new JSONArray() : new JSONArray(p.s("json_enderecos"));
        } catch (JSONException e) {
            throw new Falha("json_enderecos invalido: " + e.getMessage());
        }
        JSONArray enderecos = new JSONArray();
        for (int i = 0; i < pedidos.length(); i++) enderecos.put(enderecoGuardado(pedidos.getJSONObject(i)));
        JSONObject c = new JSONObject();
        c.put("codigo_cliente", banco.proximoCodigo("clientes", "codigo_cliente", 1));
        c.put("codigo_loja", p.i("codigo_loja"));
        preencherCliente(c, p);
        c.put("codigo_grupo_cliente", p.i("codigo_grupo_cliente"));
        c.put("permite_fiado", p.i("flag_fiado") == 1 ? 1 : 0);
        c.put("limite_fiado", 0.0);
        c.put("enderecos", enderecos);
        c.put("carteira", new JSONArray());
        c.put("situacao", 1);
        c.put("codigo_usuario_cadastro", p.i("codigo_usuario"));
        c.put("data_cadastro", MetodosPdv.agora());
        banco.inserir("clientes", c);
        JSONObject r = MetodosPdv.ok("Cliente " + c.optString("nome") + " cadastrado (#" + c.optInt("codigo_cliente") + ").");
        r.put("codigo_cliente", String.valueOf(c.optInt("codigo_cliente")));
        r.put("enderecos", clienteApp(c).getJSONArray("listEnderecos"));
        return r;
    }

    private JSONObject atualizarCliente(Pedido p) throws JSONException {
        JSONObject c = clienteExistente(p);
        conferirDadosCliente(p.s("nome"), dig(p.s("cpf")), c.optInt("codigo_cliente"));
        preencherCliente(c, p);
        c.put("data_alteracao", MetodosPdv.agora());
        return MetodosPdv.ok("Cliente " + c.optString("nome") + " atualizado.");
    }

    private JSONObject enderecoDoCliente(JSONObject c, int codigo) {
        JSONObject e = MetodosRelatorio.endereco(c, codigo);
        if (e == null) throw new Falha("Endereco " + codigo + " nao encontrado no cliente " + c.optString("nome") + ".");
        return e;
    }

    private JSONObject cadastrarEndereco(Pedido p) throws JSONException {
        JSONObject c = clienteExistente(p);
        JSONObject e;
        try {
            e = enderecoGuardado(new JSONObject(p.s("json_endereco")));
        } catch (JSONException ex) {
            throw new Falha("json_endereco invalido: " + ex.getMessage());
        }
        JSONArray es = c.optJSONArray("enderecos");
        if (es == null) {
            es = new JSONArray();
            c.put("enderecos", es);
        }
        es.put(e);
        JSONObject r = MetodosPdv.ok("Endereco cadastrado para " + c.optString("nome") + ".");
        r.put("codigo_endereco", e.optInt("codigo_endereco_cliente"));
        return r;
    }

    private JSONObject editarEndereco(Pedido p) throws JSONException {
        JSONObject c = clienteExistente(p);
        JSONObject e = enderecoDoCliente(c, p.i("codigo_endereco"));
        JSONObject novo = new JSONObject();
        for (String k : new String[]{"cep", "logradouro", "numero", "complemento", "bairro", "cidade", "estado"}) novo.put(k, p.s(k));
        JSONObject g = enderecoGuardado(novo);
        for (String k : MetodosPdv.chaves(g)) if (!k.equals("codigo_endereco_cliente")) e.put(k, g.get(k));
        return MetodosPdv.ok("Endereco atualizado.");
    }

    private JSONObject removerEndereco(Pedido p) throws JSONException {
        JSONObject c = clienteExistente(p);
        JSONObject e = enderecoDoCliente(c, p.i("codigo_endereco"));
        JSONArray es = c.getJSONArray("enderecos");
        for (int i = 0; i < es.length(); i++) {
            if (es.optJSONObject(i) == e) {
                es.remove(i);
                break;
            }
        }
        return MetodosPdv.ok("Endereco removido.");
    }

    /** O cliente confirma com o CPF/CNPJ ou com a senha do programa de fidelidade (senha_fidelidade). */
    private JSONObject validarCashbackPontos(Pedido p) throws JSONException {
        JSONObject c = cliente(p.i("codigo_cliente"));
        if (c == null) {
            String cpf = dig(p.s("cpf_cliente_cashback"));
            for (JSONObject x : banco.linhas("clientes")) if (!cpf.isEmpty() && dig(x.optString("cpf_cnpj")).equals(cpf)) c = x;
        }
        if (c == null) throw new Falha("Cliente nao encontrado no programa de fidelidade.");
        String senha = p.s("senha_cliente").trim();
        boolean ok = !senha.isEmpty() && (dig(senha).equals(dig(c.optString("cpf_cnpj"))) && !dig(senha).isEmpty()
                || !c.optString("senha_fidelidade").isEmpty() && senha.equals(c.optString("senha_fidelidade")));
        if (!ok) throw new Falha("Senha do cliente invalida.");
        JSONObject r = MetodosPdv.ok("Cliente " + c.optString("nome") + " validado.");
        r.put("saldo_cashback", MetodosDiversos.saldoCarteira(c, "cashback"));
        r.put("saldo_pontos", MetodosDiversos.saldoCarteira(c, "pontos"));
        return r;
    }

    // ================================================================ fiado

    private JSONObject fiadoApp(JSONObject f) throws JSONException {
        JSONObject c = cliente(f.optInt("codigo_cliente"));
        JSONObject o = new JSONObject();
        o.put("codigo_contas", String.valueOf(f.optInt("codigo_contas")));
        o.put("codigo_venda", String.valueOf(f.optInt("codigo_venda")));
        o.put("valor", f.optDouble("valor", 0));
        o.put("data", MetodosPdv.dataBr(f.optString("data")));
        o.put("vencimento", MetodosPdv.dataBr(f.optString("vencimento")));
        o.put("status", f.optInt("status"));
        JSONObject oc = new JSONObject();
        oc.put("codigo_cliente", String.valueOf(f.optInt("codigo_cliente")));
        oc.put("nome", c == null ? "" : c.optString("nome"));
        o.put("cliente", oc);
        return o;
    }

    private JSONObject clientesFiado(Pedido p) throws JSONException {
        JSONArray l = new JSONArray();
        for (JSONObject c : banco.linhas("clientes")) {
            if (c.optInt("situacao", 1) != 1 || c.optInt("permite_fiado") != 1) continue;
            if (c.has("codigo_loja") && c.optInt("codigo_loja") != p.i("codigo_loja")) continue;
            l.put(clienteApp(c));
        }
        JSONObject r = MetodosPdv.ok(l.length() + " cliente(s) com fiado.");
        r.put("clientes", l);
        return r;
    }

    /** status 0 em aberto, 1 pagas, -1 todas; tipo_data 0 vencimento, 1 lancamento; datas dd/MM/yyyy; limite. */
    private JSONObject fiadoCliente(Pedido p) throws JSONException {
        JSONObject c = clienteExistente(p);
        int status = p.tem("status") ? p.i("status") : 0;
        String campo = p.i("tipo_data") == 1 ? "data" : "vencimento";
        String ini = MetodosRelatorio.dataIso(p.s("data_inicial")), fim = MetodosRelatorio.dataIso(p.s("data_final"));
        if (!ini.isEmpty() && !fim.isEmpty() && ini.compareTo(fim) > 0) throw new Falha("A data inicial e maior que a final.");
        int limite = p.i("limite") > 0 ? p.i("limite") : Integer.MAX_VALUE;
        List<JSONObject> contas = banco.filtrar("fiado_contas", f -> f.optInt("codigo_cliente") == c.optInt("codigo_cliente")
                && (status < 0 || f.optInt("status") == status)
                && (ini.isEmpty() || f.optString(campo).compareTo(ini) >= 0) && (fim.isEmpty() || f.optString(campo).compareTo(fim) <= 0));
        contas.sort((a, b) -> a.optString("vencimento").compareTo(b.optString("vencimento")));
        JSONArray l = new JSONArray();
        double total = 0;
        for (JSONObject f : contas) {
            if (l.length() >= limite) break;
            l.put(fiadoApp(f));
            total += f.optDouble("valor", 0);
        }
        JSONObject r = MetodosPdv.ok(l.length() + " conta(s) de " + c.optString("nome") + ", total R$ " + MetodosPdv.dinheiro(total) + ".");
        r.put("contas", l);
        r.put("total", MetodosPdv.arred(total));
        return r;
    }

    /** Paga as contas em aberto do cliente; o valor tem de ser a soma delas. Grava o pagamento no caixa aberto. */
    private JSONObject pagarFiado(Pedido p) throws JSONException {
        // Pago na maquineta, o app nao manda o cliente (codigo_cliente vazio): e o dono das contas.
        JSONObject primeira = banco.buscar("fiado_contas", "codigo_contas", p.s("codigos_contas").split(",")[0].trim());
        JSONObject c = p.s("codigo_cliente").trim().isEmpty() && primeira != null ? cliente(primeira.optInt("codigo_cliente")) : clienteExistente(p);
        if (c == null) throw new Falha("Cliente das contas " + p.s("codigos_contas") + " nao encontrado.");
        List<JSONObject> contas = new ArrayList<>();
        for (String s : p.s("codigos_contas").split(",")) {
            if (s.trim().isEmpty()) continue;
            JSONObject f = banco.buscar("fiado_contas", "codigo_contas", s.trim());
            if (f == null || f.optInt("codigo_cliente") != c.optInt("codigo_cliente")) throw new Falha("Conta " + s.trim() + " nao encontrada para " + c.optString("nome") + ".");
            if (f.optInt("status") != 0) throw new Falha("A conta " + s.trim() + " ja foi paga.");
            contas.add(f);
        }
        if (contas.isEmpty()) throw new Falha("Selecione as contas a pagar.");
        double total = 0;
        for (JSONObject f : contas) total += f.optDouble("valor", 0);
        total = MetodosPdv.arred(total);
        if (Math.abs(total - p.d("valor")) > 0.01) {
            throw new Falha("Valor R$ " + MetodosPdv.dinheiro(p.d("valor")) + " diferente do total das contas (R$ " + MetodosPdv.dinheiro(total) + ").");
        }
        JSONObject caixa = m.caixaAberto(p.i("codigo_loja"), MetodosPdv.imei(p), m.caixaUnico());
        if (caixa == null) throw new Falha("Nenhum caixa aberto neste PDV para receber o fiado.");
        JSONObject pg = new JSONObject();
        pg.put("codigo_fiado_pagamento", banco.proximoCodigo("fiado_pagamentos", "codigo_fiado_pagamento", 1));
        pg.put("codigo_cliente", c.optInt("codigo_cliente"));
        pg.put("codigos_contas", p.s("codigos_contas"));
        pg.put("codigo_caixa_venda", caixa.optInt("codigo_caixa_venda"));
        pg.put("codigo_usuario", p.i("codigo_usuario"));
        pg.put("codigo_forma_pagamento", p.i("codigo_forma_pagamento"));
        pg.put("descricao_forma_pagamento", p.s("descricao_forma_pagamento"));
        pg.put("valor", total);
        pg.put("qtd_parcelas", Math.max(1, p.i("qtd_parcelas")));
        for (String k : new String[]{"NSU_SITEF", "CODIGO_AUTORIZACAO_CARTAO_CREDITO", "sNomeCartao", "sNomeProvedor", "transaction_id", "flag_pix"}) {
            if (p.tem(k)) pg.put(k, p.s(k));
        }
        pg.put("data_hora", MetodosPdv.agora());
        banco.inserir("fiado_pagamentos", pg);
        int L = MetodosPdv.LARGURA;
        StringBuilder sb = new StringBuilder("PAGAMENTO DE FIADO\n").append(MetodosPdv.tracos()).append('\n');
        sb.append(c.optString("nome")).append('\n');
        for (JSONObject f : contas) {
            f.put("status", 1);
            f.put("data_pagamento", MetodosPdv.agora());
            f.put("codigo_fiado_pagamento", pg.optInt("codigo_fiado_pagamento"));
            sb.append(MetodosPdv.linha("Conta " + f.optInt("codigo_contas") + " venc " + MetodosPdv.dataBr(f.optString("vencimento")),
                    MetodosPdv.dinheiro(f.optDouble("valor", 0)), L)).append('\n');
        }
        sb.append(MetodosPdv.tracos()).append('\n').append(MetodosPdv.linha("TOTAL " + p.s("descricao_forma_pagamento"), MetodosPdv.dinheiro(total), L)).append('\n');
        sb.append(MetodosPdv.dataBr(MetodosPdv.agora())).append('\n');
        JSONObject r = MetodosPdv.ok(contas.size() + " conta(s) de fiado paga(s): R$ " + MetodosPdv.dinheiro(total) + ".");
        r.put("textoImprimir", sb.toString());
        r.put("codigo_fiado_pagamento", pg.optInt("codigo_fiado_pagamento"));
        return r;
    }

    // ================================================================ campanhas e CRM bonus

    private static boolean vigente(JSONObject camp) {
        String hoje = MetodosPdv.agora().substring(0, 10);
        return camp.optInt("situacao", 1) == 1 && (camp.optString("validade_de").isEmpty() || camp.optString("validade_de").compareTo(hoje) <= 0)
                && (camp.optString("validade_ate").isEmpty() || camp.optString("validade_ate").compareTo(hoje) >= 0);
    }

    /** Quanto o cliente recebe na venda: cashback (tipo 1) % limitado ao maximo, com minimo; pontos (2/3) total / valor do ponto. */
    private static double retorno(JSONObject camp, double total) {
        int t = camp.optInt("tipo_campanha");
        if (t == 1) {
            if (total < camp.optDouble("minimo_venda_cashback", 0)) return 0;
            double v = total * camp.optDouble("valor_percentual_cashback", 0) / 100.0;
            double max = camp.optDouble("maximo_retorno_cashback", 0);
            return MetodosPdv.arred(max > 0 ? Math.min(v, max) : v);
        }
        double rel = t == 2 ? camp.optDouble("valor_ponto", 0) : camp.optDouble("relacao_valor_ponto", 0);
        return rel > 0 ? Math.floor(total / rel) : 0;
    }

    private JSONObject campanhas(Pedido p) throws JSONException {
        JSONObject v = p.i("codigo_venda") > 0 ? m.venda(p.i("codigo_venda")) : null;
        double total = v == null ? 0 : MetodosPdv.saldoVenda(banco, v) + MetodosPdv.pagoVenda(banco, v);
        JSONArray l = new JSONArray();
        for (JSONObject camp : banco.filtrar("campanhas", x -> x.optInt("codigo_loja", p.i("codigo_loja")) == p.i("codigo_loja"))) {
            if (!vigente(camp)) continue;
            JSONObject o = MetodosPdv.copia(camp);
            o.put("validade_de", MetodosPdv.dataBr(camp.optString("validade_de")));
            o.put("validade_ate", MetodosPdv.dataBr(camp.optString("validade_ate")));
            o.put("valorMaxReceberCalculado", retorno(camp, total));
            l.put(o);
        }
        JSONObject r = MetodosPdv.ok(l.length() == 0 ? "Nenhuma campanha vigente." : l.length() + " campanha(s).");
        r.put("campanhas", l);
        return r;
    }

    /** acao 1 aplica a campanha na venda (uma por venda; exige cliente), 2 remove. */
    private JSONObject atualizarCampanha(Pedido p) throws JSONException {
        JSONObject v = vendaEmAndamento(p.i("codigo_venda"));
        JSONObject camp = banco.buscar("campanhas", "codigo_campanha", p.i("codigo_campanha"));
        if (camp == null) throw new Falha("Campanha " + p.s("codigo_campanha") + " nao encontrada.");
        if (p.i("acao") == 2) {
            if (v.optInt("codigo_campanha") != camp.optInt("codigo_campanha")) throw new Falha("A campanha " + camp.optString("nome_campanha") + " nao esta na venda.");
            v.remove("codigo_campanha");
            v.remove("retorno_campanha");
            vendas.log(v, "Campanha removida: " + camp.optString("nome_campanha"));
            return MetodosPdv.ok("Campanha " + camp.optString("nome_campanha") + " removida da venda " + v.optInt("codigo_venda") + ".");
        }
        if (!vigente(camp)) throw new Falha("A campanha " + camp.optString("nome_campanha") + " nao esta vigente.");
        int codCliente = p.i("codigo_cliente") > 0 ? p.i("codigo_cliente") : v.optInt("codigo_cliente");
        if (cliente(codCliente) == null) throw new Falha("Associe um cliente a venda para aplicar a campanha " + camp.optString("nome_campanha") + ".");
        double total = MetodosPdv.totalVenda(banco, v);
        v.put("codigo_campanha", camp.optInt("codigo_campanha"));
        v.put("codigo_cliente", codCliente);
        v.put("retorno_campanha", retorno(camp, total));
        vendas.log(v, "Campanha aplicada: " + camp.optString("nome_campanha"));
        JSONObject r = MetodosPdv.ok("Campanha " + camp.optString("nome_campanha") + " aplicada na venda " + v.optInt("codigo_venda") + ".");
        r.put("valorMaxReceberCalculado", v.optDouble("retorno_campanha"));
        return r;
    }

    private List<JSONObject> bonusDisponiveis(String telefone, int codCliente) {
        String hoje = MetodosPdv.agora().substring(0, 10);
        String tel = dig(telefone);
        return banco.filtrar("crm_bonus", b -> b.optInt("usado") == 0 && (b.optString("data_final").isEmpty() || b.optString("data_final").compareTo(hoje) >= 0)
                && (!tel.isEmpty() && dig(b.optString("telefone")).equals(tel) || codCliente > 0 && b.optInt("codigo_cliente") == codCliente));
    }

    private JSONObject crmBonus(Pedido p) throws JSONException {
        if (dig(p.s("telefone")).isEmpty() && p.i("codigo_cliente") <= 0) throw new Falha("Informe o telefone do cliente.");
        List<JSONObject> l = bonusDisponiveis(p.s("telefone"), p.i("codigo_cliente"));
        if (l.isEmpty()) throw new Falha("Nenhum bonus disponivel para o cliente.");
        double valorVenda = p.d("valor_venda");
        JSONArray a = new JSONArray();
        StringBuilder ids = new StringBuilder();
        double soma = 0;
        for (JSONObject b : l) {
            JSONObject o = new JSONObject();
            o.put("codigo_campanha", b.optInt("codigo_campanha"));
            o.put("nome", b.optString("nome"));
            o.put("descricao", b.optString("descricao") + (b.optDouble("valor_minimo_venda", 0) > 0 ? " (compra minima R$ " + MetodosPdv.dinheiro(b.optDouble("valor_minimo_venda", 0)) + ")" : ""));
            o.put("valor", "R$ " + MetodosPdv.dinheiro(b.optDouble("valor", 0)));
            o.put("dataInicial", MetodosPdv.dataBr(b.optString("data_inicial")));
            o.put("dataFinal", MetodosPdv.dataBr(b.optString("data_final")));
            a.put(o);
            ids.append(ids.length() == 0 ? "" : ",").append(b.optInt("id_bonus"));
            if (valorVenda >= b.optDouble("valor_minimo_venda", 0)) soma += b.optDouble("valor", 0);
        }
        JSONObject r = MetodosPdv.ok(a.length() + " bonus disponivel(is).");
        r.put("bonus", a);
        r.put("customer_id", l.get(0).optString("customer_id"));
        r.put("ids_bonus", ids.toString());
        r.put("saldo_resgatado", MetodosPdv.arred(valorVenda > 0 ? Math.min(soma, valorVenda) : soma));
        r.put("acumula_bonus", l.get(0).optInt("acumula_bonus"));
        return r;
    }

    /** Usa o bonus da campanha escolhida na venda; valor_bonus limitado ao total liquido. */
    private JSONObject finalizarCrm(Pedido p) throws JSONException {
        JSONObject v = vendaEmAndamento(p.i("codigo_venda"));
        JSONObject b = null;
        for (JSONObject x : banco.linhas("crm_bonus")) {
            if (x.optString("customer_id").equals(p.s("customer_id")) && x.optInt("codigo_campanha") == p.i("codigo_campanha") && x.optInt("usado") == 0) b = x;
        }
        if (b == null) throw new Falha("Bonus da campanha " + p.s("codigo_campanha") + " nao disponivel.");
        double total = p.d("total_liquido") > 0 ? p.d("total_liquido") : MetodosPdv.saldoVenda(banco, v);
        if (total < b.optDouble("valor_minimo_venda", 0)) {
            throw new Falha("Compra minima de R$ " + MetodosPdv.dinheiro(b.optDouble("valor_minimo_venda", 0)) + " para o bonus " + b.optString("nome") + ".");
        }
        double valor = MetodosPdv.arred(Math.min(b.optDouble("valor", 0), total));
        b.put("usado", 1);
        b.put("codigo_venda", v.optInt("codigo_venda"));
        b.put("data_uso", MetodosPdv.agora());
        vendas.log(v, "CRM bonus " + b.optString("nome") + ": R$ " + MetodosPdv.dinheiro(valor));
        JSONObject r = MetodosPdv.ok("Bonus " + b.optString("nome") + " de R$ " + MetodosPdv.dinheiro(valor) + " resgatado.");
        r.put("valor_bonus", valor);
        r.put("id_bonus", b.optInt("id_bonus"));
        return r;
    }

    // ================================================================ vendas de apoio

    private JSONObject vendaEmAndamento(int codigo) {
        JSONObject v = m.vendaExistente(codigo);
        if (v.optInt("status") != MetodosVenda.VENDA_ABERTA) throw new Falha("A venda " + codigo + " nao esta em andamento.");
        return v;
    }

    private JSONObject vendaAbertaDe(String campo, int valor, int codLoja) {
        List<JSONObject> l = banco.filtrar("vendas", v -> v.optInt("status") == MetodosVenda.VENDA_ABERTA && v.optInt(campo) == valor
                && v.optInt("codigo_loja") == codLoja);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    private int qtdItens(int codVenda) {
        double q = 0;
        for (JSONObject i : MetodosPdv.itensAtivos(banco, codVenda)) q += i.optDouble("quantidade", 0);
        return (int) Math.ceil(q);
    }

    // ================================================================ mesas

    private JSONObject mesaDaLoja(int codigo, int codLoja) {
        JSONObject mesa = banco.buscar("mesas", "codigo_mesa", codigo);
        if (mesa == null || mesa.optInt("codigo_loja") != codLoja) throw new Falha("Mesa " + codigo + " nao encontrada.");
        return mesa;
    }

    private JSONObject carregarMesas(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        JSONArray l = new JSONArray();
        for (JSONObject mesa : banco.filtrar("mesas", x -> x.optInt("codigo_loja") == codLoja && x.optInt("situacao", 1) == 1)) {
            int cod = mesa.optInt("codigo_mesa");
            JSONObject v = vendaAbertaDe("codigo_mesa", cod, codLoja);
            JSONObject o = new JSONObject();
            o.put("codigo_mesa", cod);
            o.put("descricao", mesa.optString("nome_mesa"));
            if (v == null) {
                o.put("status_mesa", "0");
                o.put("codigo_venda", 0);
                o.put("status_descricao", "Livre");
            } else {
                boolean conta = v.optInt("qtd_impressoes") > 0;
                o.put("status_mesa", conta ? "2" : "1");
                o.put("codigo_venda", v.optInt("codigo_venda"));
                o.put("status_descricao", (conta ? "Conta impressa" : "Ocupada") + " - R$ " + MetodosPdv.dinheiro(MetodosPdv.totalVenda(banco, v)));
            }
            o.put("qtd_comandas_mesa", banco.filtrar("vendas", x -> x.optInt("status") == MetodosVenda.VENDA_ABERTA && x.optInt("codigo_mesa") == cod
                    && x.optInt("codigo_comanda") > 0).size());
            l.put(o);
        }
        JSONObject r = MetodosPdv.ok(l.length() + " mesa(s).");
        r.put("mesas", l);
        return r;
    }

    /** Mesas abertas com a senha virtual (o cliente pede pelo cardapio digital com ela). */
    private JSONObject carregarMesasSenha(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        JSONArray l = new JSONArray();
        for (JSONObject v : banco.filtrar("vendas", x -> x.optInt("status") == MetodosVenda.VENDA_ABERTA && x.optInt("codigo_mesa") > 0
                && x.optInt("codigo_loja") == codLoja && !x.optString("senha_virtual").isEmpty())) {
            JSONObject mesa = banco.buscar("mesas", "codigo_mesa", v.optInt("codigo_mesa"));
            JSONObject o = new JSONObject();
            o.put("codigo_mesa", String.valueOf(v.optInt("codigo_mesa")));
            o.put("descricao", mesa == null ? "Mesa " + v.optInt("codigo_mesa") : mesa.optString("nome_mesa"));
            o.put("senha_virtual", v.optString("senha_virtual"));
            o.put("codigo_venda", v.optInt("codigo_venda"));
            o.put("qtd_itens", qtdItens(v.optInt("codigo_venda")));
            o.put("valor_venda", MetodosPdv.totalVenda(banco, v));
            o.put("isMesaAtendente", v.optInt("codigo_usuario") == p.i("codigo_usuario"));
            l.put(o);
        }
        JSONObject r = MetodosPdv.ok(l.length() + " mesa(s) com senha.");
        r.put("mesas", l);
        return r;
    }

    /** Abre a venda da mesa livre (a mesa ja aberta devolve a venda dela). */
    private JSONObject abrirMesa(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        JSONObject mesa = mesaDaLoja(p.i("codigo_mesa"), codLoja);
        JSONObject v = vendaAbertaDe("codigo_mesa", mesa.optInt("codigo_mesa"), codLoja);
        if (v != null) {
            JSONObject r = MetodosPdv.ok(mesa.optString("nome_mesa") + " ja esta aberta na venda " + v.optInt("codigo_venda") + ".");
            r.put("codigo_venda", v.optInt("codigo_venda"));
            r.put("senha_virtual", v.optString("senha_virtual"));
            return r;
        }
        if (m.caixaAberto(codLoja, MetodosPdv.imei(p), m.caixaUnico()) == null) throw new Falha("Nenhum caixa aberto neste PDV. Abra o caixa antes de abrir a mesa.");
        v = vendas.garantirVenda(p, 0);
        v.put("tipo_venda", "Mesa");
        v.put("codigo_mesa", mesa.optInt("codigo_mesa"));
        v.put("qtd_pessoas", 0);
        v.put("senha_virtual", String.format(Locale.ROOT, "%04d", (v.optInt("codigo_venda") * 7919 + mesa.optInt("codigo_mesa") * 104729) % 10000));
        vendas.log(v, "Mesa aberta: " + mesa.optString("nome_mesa"));
        JSONObject r = MetodosPdv.ok(mesa.optString("nome_mesa") + " aberta na venda " + v.optInt("codigo_venda") + ".");
        r.put("codigo_venda", v.optInt("codigo_venda"));
        r.put("senha_virtual", v.optString("senha_virtual"));
        return r;
    }

    /** Passa a venda inteira da mesa para uma mesa livre (mesa ocupada: transferir os itens). */
    private JSONObject transferirMesa(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        JSONObject v = vendaEmAndamento(p.i("codigo_venda"));
        if (v.optInt("codigo_mesa") != p.i("codigo_mesa_origem")) throw new Falha("A venda " + v.optInt("codigo_venda") + " nao e da mesa " + p.s("codigo_mesa_origem") + ".");
        JSONObject destino = mesaDaLoja(p.i("codigo_mesa_destino"), codLoja);
        if (destino.optInt("codigo_mesa") == v.optInt("codigo_mesa")) throw new Falha("A mesa de destino e a mesma da origem.");
        JSONObject ocupada = vendaAbertaDe("codigo_mesa", destino.optInt("codigo_mesa"), codLoja);
        if (ocupada != null) throw new Falha(destino.optString("nome_mesa") + " esta ocupada (venda " + ocupada.optInt("codigo_venda") + "). Transfira os itens.");
        v.put("codigo_mesa", destino.optInt("codigo_mesa"));
        vendas.log(v, "Venda transferida da mesa " + p.s("codigo_mesa_origem") + " para " + destino.optString("nome_mesa"));
        JSONObject r = MetodosPdv.ok("Venda " + v.optInt("codigo_venda") + " transferida para " + destino.optString("nome_mesa") + ".");
        r.put("codigo_venda", v.optInt("codigo_venda"));
        return r;
    }

    private JSONObject qtdPessoas(Pedido p) throws JSONException {
        JSONObject v = vendaEmAndamento(p.i("codigo_venda"));
        if (p.i("qtd_pessoas") <= 0) throw new Falha("Quantidade de pessoas invalida.");
        v.put("qtd_pessoas", p.i("qtd_pessoas"));
        vendas.log(v, "Pessoas na mesa: " + p.i("qtd_pessoas"));
        JSONObject r = MetodosPdv.ok(p.i("qtd_pessoas") + " pessoa(s) na venda " + v.optInt("codigo_venda") + ".");
        r.put("valor_por_pessoa", MetodosPdv.arred(MetodosPdv.totalVenda(banco, v) / p.i("qtd_pessoas")));
        return r;
    }

    // ================================================================ comandas

    private JSONObject comandaApp(JSONObject c, int codLoja) throws JSONException {
        JSONObject v = vendaAbertaDe("codigo_comanda", c.optInt("codigo_comanda"), codLoja);
        JSONObject o = new JSONObject();
        o.put("codigo_comanda", c.optInt("codigo_comanda"));
        o.put("numero_comanda", c.optString("numero_comanda"));
        o.put("nome_responsavel", c.optString("nome_responsavel"));
        if (v == null) {
            o.put("codigo_venda", 0);
            o.put("status", 0);
            o.put("status_descricao", "Livre");
            o.put("status_pagamento", "0");
            o.put("valor", 0.0);
            o.put("qtd_produtos", 0);
        } else {
            boolean pagando = v.optInt("flag_comandas_finalizadas") == 1;
            o.put("codigo_venda", v.optInt("codigo_venda"));
            o.put("codigo_venda_pagamento", pagando ? v.optInt("codigo_venda") : 0);
            o.put("status", pagando ? 2 : 1);
            o.put("status_descricao", pagando ? "Em pagamento" : "Em uso");
            o.put("status_pagamento", pagando ? "1" : "2");
            o.put("valor", MetodosPdv.saldoVenda(banco, v));
            o.put("qtd_produtos", qtdItens(v.optInt("codigo_venda")));
        }
        return o;
    }

    private List<JSONObject> comandasAtivas(int codLoja) {
        return banco.filtrar("comandas", c -> c.optInt("codigo_loja") == codLoja && c.optInt("situacao", 1) == 1);
    }

    private JSONObject comandaPorNumero(String numero, int codLoja) {
        for (JSONObject c : comandasAtivas(codLoja)) if (c.optString("numero_comanda").equalsIgnoreCase(numero.trim())) return c;
        return null;
    }

    private JSONObject carregarComandas(Pedido p) throws JSONException {
        JSONArray l = new JSONArray();
        for (JSONObject c : comandasAtivas(p.i("codigo_loja"))) l.put(comandaApp(c, p.i("codigo_loja")));
        JSONObject r = MetodosPdv.ok(l.length() + " comanda(s).");
        r.put("comandas", l);
        return r;
    }

    /** Abre a venda da comanda (se ainda nao tiver uma aberta) e responde com a comanda. */
    private JSONObject abrirVendaComanda(Pedido p, JSONObject c, String mensagem) throws JSONException {
        int codLoja = p.i("codigo_loja");
        if (vendaAbertaDe("codigo_comanda", c.optInt("codigo_comanda"), codLoja) == null) {
            if (m.caixaAberto(codLoja, MetodosPdv.imei(p), m.caixaUnico()) == null) throw new Falha("Nenhum caixa aberto neste PDV. Abra o caixa antes de abrir a comanda.");
            JSONObject v = vendas.garantirVenda(p, 0);
            v.put("tipo_venda", "Comanda");
            v.put("codigo_comanda", c.optInt("codigo_comanda"));
            vendas.log(v, "Comanda " + c.optString("numero_comanda") + " aberta");
        }
        JSONObject app = comandaApp(c, codLoja);
        JSONObject r = MetodosPdv.ok(mensagem);
        r.put("comanda", app);
        r.put("codigo_comanda", app.optInt("codigo_comanda"));
        r.put("codigo_venda", app.optInt("codigo_venda"));
        return r;
    }

    /** Comanda nova pelo numero (digitado ou UID do cartao NFC); numero em uso e recusado. */
    private JSONObject cadastrarComanda(Pedido p) throws JSONException {
        String numero = p.s("numero_comanda").trim();
        if (numero.isEmpty()) throw new Falha("Informe o numero da comanda.");
        int codLoja = p.i("codigo_loja");
        JSONObject c = comandaPorNumero(numero, codLoja);
        if (c != null) {
            JSONObject v = vendaAbertaDe("codigo_comanda", c.optInt("codigo_comanda"), codLoja);
            if (v != null) throw new Falha("A comanda " + numero + " ja esta em uso (venda " + v.optInt("codigo_venda") + ").");
        } else {
            c = new JSONObject();
            c.put("codigo_comanda", banco.proximoCodigo("comandas", "codigo_comanda", 1));
            c.put("codigo_loja", codLoja);
            c.put("numero_comanda", numero);
            c.put("situacao", 1);
            c.put("data_cadastro", MetodosPdv.agora());
            banco.inserir("comandas", c);
        }
        c.put("nome_responsavel", p.s("nome_responsavel").trim());
        return abrirVendaComanda(p, c, "Comanda " + numero + " aberta.");
    }

    /**
     * Comanda lida (origem 0 numero/QR, 1 cartao NFC, 2 autoatendimento). O numero do QR pode ser o codigo da comanda
     * (link verifica_comanda.php?...&comanda=codigo). Desconhecida: recusada. Autoatendimento so aceita comanda com consumo.
     */
    private JSONObject verificarComanda(Pedido p) throws JSONException {
        String numero = p.s("numero_comanda").trim();
        int codLoja = p.i("codigo_loja");
        if (numero.isEmpty()) throw new Falha("Informe o numero da comanda.");
        JSONObject c = comandaPorNumero(numero, codLoja);
        if (c == null && p.i("origem") != 1) {
            JSONObject porCodigo = banco.buscar("comandas", "codigo_comanda", numero);
            if (porCodigo != null && porCodigo.optInt("codigo_loja") == codLoja && porCodigo.optInt("situacao", 1) == 1) c = porCodigo;
        }
        if (c == null) throw new Falha("Comanda " + numero + " nao cadastrada.");
        if (p.i("origem") == 2) {
            JSONObject v = vendaAbertaDe("codigo_comanda", c.optInt("codigo_comanda"), codLoja);
            if (v == null || MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda")).isEmpty()) throw new Falha("A comanda " + c.optString("numero_comanda") + " nao tem consumo.");
            JSONObject r = MetodosPdv.ok("Comanda " + c.optString("numero_comanda") + ".");
            r.put("comanda", comandaApp(c, codLoja));
            return r;
        }
        return abrirVendaComanda(p, c, "Comanda " + c.optString("numero_comanda") + ".");
    }

    private JSONObject comandaExistente(Pedido p) {
        JSONObject c = banco.buscar("comandas", "codigo_comanda", p.i("codigo_comanda"));
        if (c == null || c.optInt("codigo_loja") != p.i("codigo_loja") || c.optInt("situacao", 1) != 1) throw new Falha("Comanda " + p.s("codigo_comanda") + " nao encontrada.");
        return c;
    }

    private JSONObject alterarNomeComanda(Pedido p) throws JSONException {
        JSONObject c = comandaExistente(p);
        if (p.s("nome_responsavel").trim().isEmpty()) throw new Falha("Informe o nome do responsavel.");
        c.put("nome_responsavel", p.s("nome_responsavel").trim());
        return MetodosPdv.ok("Comanda " + c.optString("numero_comanda") + ": " + c.optString("nome_responsavel") + ".");
    }

    /** Desativa a comanda; com itens ou pagamentos na venda aberta dela, recusa. */
    private JSONObject cancelarComanda(Pedido p) throws JSONException {
        JSONObject c = comandaExistente(p);
        JSONObject v = vendaAbertaDe("codigo_comanda", c.optInt("codigo_comanda"), p.i("codigo_loja"));
        if (v != null) {
            int cv = v.optInt("codigo_venda");
            if (!MetodosPdv.itensAtivos(banco, cv).isEmpty() || !MetodosPdv.pagamentosAtivos(banco, cv).isEmpty()) {
                throw new Falha("A comanda " + c.optString("numero_comanda") + " tem consumo na venda " + cv + ".");
            }
            v.put("status", MetodosVenda.VENDA_CANCELADA);
            v.put("data_cancelamento", MetodosPdv.agora());
            vendas.log(v, "Comanda cancelada");
        }
        c.put("situacao", 0);
        c.put("data_cancelamento", MetodosPdv.agora());
        c.put("codigo_usuario_cancelamento", p.i("codigo_usuario"));
        return MetodosPdv.ok("Comanda " + c.optString("numero_comanda") + " cancelada.");
    }

    /** Junta o consumo das comandas na venda da primeira, soma a taxa e deixa a venda para pagar. */
    private JSONObject finalizarComandas(Pedido p) throws JSONException {
        int codLoja = p.i("codigo_loja");
        List<JSONObject> vendasComandas = new ArrayList<>();
        List<String> numeros = new ArrayList<>();
        for (String s : p.s("codigos_comandas").split(",")) {
            if (s.trim().isEmpty()) continue;
            JSONObject c = banco.buscar("comandas", "codigo_comanda", s.trim());
            if (c == null || c.optInt("codigo_loja") != codLoja) throw new Falha("Comanda " + s.trim() + " nao encontrada.");
            JSONObject v = vendaAbertaDe("codigo_comanda", c.optInt("codigo_comanda"), codLoja);
            if (v == null || MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda")).isEmpty()) throw new Falha("A comanda " + c.optString("numero_comanda") + " nao tem consumo.");
            vendasComandas.add(v);
            numeros.add(c.optString("numero_comanda"));
        }
        if (vendasComandas.isEmpty()) throw new Falha("Selecione as comandas a finalizar.");
        if (p.d("valor_taxa") < 0) throw new Falha("Taxa invalida.");
        JSONObject alvo = vendasComandas.get(0);
        int codAlvo = alvo.optInt("codigo_venda");
        for (JSONObject v : vendasComandas.subList(1, vendasComandas.size())) {
            int cv = v.optInt("codigo_venda");
            for (JSONObject i : MetodosPdv.itensAtivos(banco, cv)) i.put("codigo_venda", codAlvo);
            for (JSONObject f : MetodosPdv.pagamentosAtivos(banco, cv)) f.put("codigo_venda", codAlvo);
            v.put("status", MetodosVenda.VENDA_CANCELADA);
            v.put("codigo_venda_agrupada", codAlvo);
            v.put("data_cancelamento", MetodosPdv.agora());
            vendas.log(v, "Consumo levado para a venda " + codAlvo + " (finalizar comandas)");
        }
        alvo.put("valor_tarifa", MetodosPdv.arred(alvo.optDouble("valor_tarifa", 0) + p.d("valor_taxa")));
        alvo.put("flag_comandas_finalizadas", 1);
        alvo.put("comandas_finalizadas", String.join(",", numeros));
        vendas.log(alvo, "Comandas finalizadas: " + String.join(",", numeros));
        JSONObject r = MetodosPdv.ok("Comandas " + String.join(", ", numeros) + " na venda " + codAlvo + ": R$ "
                + MetodosPdv.dinheiro(MetodosPdv.saldoVenda(banco, alvo)) + " a pagar.");
        r.put("codigo_venda", codAlvo);
        r.put("valor_total", MetodosPdv.totalVenda(banco, alvo));
        return r;
    }

    // ================================================================ pedidos de delivery e e-commerce

    /** Status do pedido; novo cuja venda ja foi paga/finalizada no PDV passa a em preparo. */
    private int statusPedido(JSONObject v) throws JSONException {
        int st = v.optInt("status_delivery", PED_NOVO);
        if (st == PED_NOVO && v.optInt("status") == MetodosVenda.VENDA_FINALIZADA) {
            st = PED_PREPARO;
            v.put("status_delivery", st);
        }
        return st;
    }

    private static String descricaoStatus(int st, JSONObject v) {
        switch (st) {
            case PED_NOVO: return "Novo pedido";
            case PED_PREPARO: return "Em preparo";
            case PED_AGUARDANDO_ENTREGADOR: return "Pronto - aguardando entregador";
            case PED_CONCLUIDO: return v.optInt("retirada_local") == 1 ? "Retirado" : "Saiu para entrega";
            case PED_CANCELADO: return "Cancelado";
            default: return "Status " + st;
        }
    }

    private static int tipoDelivery(String plataforma) {
        switch (plataforma) {
            case "ifood": return 1;
            case "uber": return 2;
            case "james": return 4;
            case "neemo": return 14;
            case "raj_ecommerce": return 15;
            default: return 0;
        }
    }

    private JSONObject pedidoApp(String plataforma, JSONObject v) throws JSONException {
        int st = statusPedido(v);
        JSONObject e = v.optJSONObject("entrega");
        if (e == null) e = new JSONObject();
        JSONObject o = new JSONObject();
        String cod = String.valueOf(v.optInt("codigo_venda"));
        o.put("codigo_venda", cod);
        o.put("data_venda", MetodosPdv.dataBr(v.optString("data_hora")));
        o.put("valor", MetodosPdv.totalVenda(banco, v));
        o.put("status", st);
        o.put("status_descricao", descricaoStatus(st, v));
        o.put("desc_tipo_pedido", v.optInt("retirada_local") == 1 ? "Retirada" : "Entrega");
        if (plataforma.equals("delivery")) {
            o.put("cod_venda_delivery", cod);
            o.put("numero_delivery", v.optString("numero_pedido"));
            o.put("tipo_delivery", tipoDelivery(v.optString("plataforma")));
            return o;
        }
        o.put("nome_cliente", v.optString("nome_cliente"));
        o.put("telefone", v.optString("telefone_cliente"));
        for (String k : new String[]{"logradouro", "bairro", "estado", "cidade", "complemento", "cep", "numero_endereco", "pais"}) o.put(k, e.optString(k));
        String numero = v.optString("numero_pedido");
        switch (plataforma) {
            case "ifood":
                o.put("codigo_pedido_ifood", v.optString("id_pedido_plataforma"));
                o.put("numero_ifood", numero);
                o.put("codigo_cliente_ifood", v.optString("id_cliente_plataforma"));
                break;
            case "uber":
                o.put("codigo_pedido_uber", v.optString("id_pedido_plataforma"));
                o.put("cpf_cliente_uber", v.optString("cpf_cliente"));
                break;
            case "neemo":
                o.put("codigo_pedido_neemo", v.optString("id_pedido_plataforma"));
                o.put("cpf_cliente_neemo", v.optString("cpf_cliente"));
                break;
            case "raj_ecommerce":
                o.put("codigo_pedido_raj_ecommerce", numero);
                o.put("cpf_cliente", v.optString("cpf_cliente"));
                o.put("email", v.optString("email_cliente"));
                o.put("codigo_status_delivery", st == PED_CONCLUIDO ? 7 : st);
                o.put("flag_pagamento_online", v.optInt("pagamento_online"));
                o.put("flag_retirada_local", v.optInt("retirada_local"));
                o.put("flag_pronto_aguardando_retirada_ecom", v.optInt("pronto_retirada"));
                o.put("hora_agendamento_delivery_retirada", v.optString("hora_agendamento"));
                o.put("flag_nova_msg_cliente_delivery", v.optInt("flag_nova_msg_cliente"));
                break;
            default:
                break;
        }
        return o;
    }

    /** Pedidos em aberto (novo, em preparo, aguardando entregador) da plataforma; "delivery" = todos; "sorveteiro". */
    private JSONObject pedidosDelivery(Pedido p) throws JSONException {
        String plat = p.s("plataforma").trim().toLowerCase(Locale.ROOT);
        int codLoja = p.i("codigo_loja");
        JSONArray l = new JSONArray();
        if (plat.equals("sorveteiro")) {
            for (JSONObject v : banco.filtrar("vendas", x -> x.optInt("codigo_loja") == codLoja && x.optInt("codigo_sorveteiro") > 0
                    && x.optInt("status") == MetodosVenda.VENDA_ABERTA)) {
                JSONObject s = banco.buscar("sorveteiros", "codigo_cliente_sorveteiro", v.optInt("codigo_sorveteiro"));
                JSONObject o = new JSONObject();
                o.put("codigo_venda", String.valueOf(v.optInt("codigo_venda")));
                o.put("valor", MetodosPdv.totalVenda(banco, v));
                o.put("data_venda", v.optString("data_hora")); // PedidoSorveteiroAdapter formata "yyyy-MM-dd ..." (formatarDataBR)
                JSONObject so = new JSONObject();
                if (s != null) {
                    so.put("codigo_cliente_sorveteiro", String.valueOf(s.optInt("codigo_cliente_sorveteiro")));
                    so.put("codigo_tabela_preco", s.optString("codigo_tabela_preco"));
                    so.put("nome", s.optString("nome"));
                    so.put("cpf_cnpj", s.optString("cpf_cnpj"));
                }
                o.put("sorveteiro", so);
                l.put(o);
            }
        } else {
            if (!java.util.Arrays.asList("ifood", "uber", "neemo", "raj_ecommerce", "james", "delivery").contains(plat)) throw new Falha("Plataforma " + plat + " desconhecida.");
            List<JSONObject> achados = banco.filtrar("vendas", x -> x.optInt("codigo_loja") == codLoja && !x.optString("plataforma").isEmpty()
                    && !x.optString("plataforma").equals("cardapio") && (plat.equals("delivery") || x.optString("plataforma").equals(plat)));
            for (JSONObject v : achados) {
                int st = statusPedido(v);
                if (st == PED_CONCLUIDO || st == PED_CANCELADO || v.optInt("status") == MetodosVenda.VENDA_CANCELADA) continue;
                l.put(pedidoApp(plat, v));
            }
        }
        JSONObject r = MetodosPdv.ok(l.length() == 0 ? "Nenhum pedido em aberto." : l.length() + " pedido(s).");
        r.put("pedidos", l);
        r.put("qtd_pedidos", l.length());
        return r;
    }

    private JSONObject motivo(String plataforma, String codigo) {
        for (JSONObject x : banco.linhas("motivos_cancelamento_delivery")) {
            if (x.optString("canal").equalsIgnoreCase(plataforma) && (x.optString("motivo").equals(codigo) || BancoPdv.igual(x.optString("codigo_motivo"), codigo))) return x;
        }
        return null;
    }

    /**
     * acao: confirmar_entrega (em preparo -> aguardando entregador quando a loja entrega, senao concluido), entrega_propria
     * (aguardando entregador -> saiu), pronto (retirada: pronto para retirar), retirada_pag_online (pago online e retirado),
     * rejeitar (novo -> cancelado, com motivo da plataforma; observacao quando o motivo pede).
     */
    private JSONObject statusPedido(Pedido p) throws JSONException {
        String plat = p.s("plataforma").trim().toLowerCase(Locale.ROOT);
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        if (!v.optString("plataforma").equals(plat)) throw new Falha("A venda " + v.optInt("codigo_venda") + " nao e um pedido " + plat + ".");
        int st = statusPedido(v);
        String acao = p.s("acao");
        String numero = v.optString("numero_pedido");
        int novo;
        switch (acao) {
            case "confirmar_entrega":
                if (st != PED_PREPARO) throw new Falha("O pedido " + numero + " nao esta em preparo (" + descricaoStatus(st, v) + ").");
                novo = v.optInt("entregador_proprio") == 1 && v.optInt("retirada_local") != 1 ? PED_AGUARDANDO_ENTREGADOR : PED_CONCLUIDO;
                break;
            case "entrega_propria":
                if (st != PED_AGUARDANDO_ENTREGADOR) throw new Falha("O pedido " + numero + " nao esta aguardando entregador.");
                novo = PED_CONCLUIDO;
                break;
            case "pronto":
                if (st == PED_CANCELADO || st == PED_CONCLUIDO) throw new Falha("O pedido " + numero + " ja foi encerrado.");
                v.put("pronto_retirada", 1);
                novo = st;
                break;
            case "retirada_pag_online":
                if (v.optInt("pagamento_online") != 1 || v.optInt("retirada_local") != 1) throw new Falha("O pedido " + numero + " nao e retirada paga online.");
                if (st == PED_CANCELADO || st == PED_CONCLUIDO) throw new Falha("O pedido " + numero + " ja foi encerrado.");
                novo = PED_CONCLUIDO;
                break;
            case "rejeitar":
                if (st != PED_NOVO) throw new Falha("So um pedido novo pode ser rejeitado (" + descricaoStatus(st, v) + ").");
                JSONObject mot = motivo(plat, p.s("codigo_motivo"));
                if (mot == null) throw new Falha("Informe o motivo do cancelamento.");
                if (mot.optInt("exibir_observacao") == 1 && p.s("observacao").trim().isEmpty()) throw new Falha("Informe a observacao do cancelamento.");
                if (!MetodosPdv.pagamentosAtivos(banco, v.optInt("codigo_venda")).isEmpty()) throw new Falha("O pedido " + numero + " tem pagamentos. Estorne-os antes.");
                v.put("codigo_motivo_cancelamento", mot.optInt("codigo_motivo"));
                v.put("motivo_cancelamento", mot.optString("descricao"));
                v.put("observacao_cancelamento", p.s("observacao").trim());
                v.put("status", MetodosVenda.VENDA_CANCELADA);
                v.put("data_cancelamento", MetodosPdv.agora());
                novo = PED_CANCELADO;
                break;
            default:
                throw new Falha("Acao " + acao + " desconhecida.");
        }
        v.put("status_delivery", novo);
        v.put("codigo_usuario_status_delivery", p.i("codigo_usuario"));
        v.put("data_status_delivery", MetodosPdv.agora());
        vendas.log(v, "Pedido " + plat + " " + numero + ": " + acao + " -> " + descricaoStatus(novo, v));
        JSONObject r = MetodosPdv.ok("Pedido " + numero + ": " + descricaoStatus(novo, v) + ".");
        r.put("status", novo);
        return r;
    }

    /** Pedidos do cardapio digital em aberto; consultas = os mesmos com o contato do cliente, para abrir na tela. */
    private JSONObject pedidosCardapio(Pedido p) throws JSONException {
        JSONArray pedidos = new JSONArray(), consultas = new JSONArray();
        for (JSONObject v : banco.filtrar("vendas", x -> x.optInt("codigo_loja") == p.i("codigo_loja") && x.optString("plataforma").equals("cardapio")
                && x.optInt("status") == MetodosVenda.VENDA_ABERTA)) {
            String cod = String.valueOf(v.optInt("codigo_venda"));
            JSONObject o = new JSONObject();
            o.put("codigo_venda_cardapio", cod);
            o.put("nome_cliente", v.optString("nome_cliente"));
            o.put("cpf_cliente", v.optString("cpf_cliente"));
            o.put("data_venda", MetodosPdv.dataBr(v.optString("data_hora")));
            o.put("valor", MetodosPdv.totalVenda(banco, v));
            o.put("status_descricao", v.optInt("codigo_mesa") > 0 ? "Mesa " + v.optInt("codigo_mesa") : "Aguardando");
            pedidos.put(o);
            JSONObject c = new JSONObject();
            c.put("codigo_venda", cod);
            c.put("nome", v.optString("nome_cliente"));
            c.put("telefone", v.optString("telefone_cliente"));
            c.put("data_venda", MetodosPdv.dataBr(v.optString("data_hora")));
            consultas.put(c);
        }
        JSONObject r = MetodosPdv.ok(pedidos.length() + " pedido(s) do cardapio digital.");
        r.put("pedidos", pedidos);
        r.put("consultas", consultas);
        return r;
    }

    /** Produtos com os grupos de adicionais e o estado de pausa na loja online. */
    private JSONObject produtosEcommerce(Pedido p) throws JSONException {
        JSONArray l = new JSONArray();
        for (JSONObject pr : banco.linhas("produtos")) {
            if (pr.optInt("situacao", 1) != 1) continue;
            String cod = pr.optString("codigo_produto");
            JSONObject o = new JSONObject();
            o.put("codigo", cod);
            o.put("nome", pr.optString("nome_produto"));
            o.put("pausado", pr.optInt("pausado_ecommerce"));
            JSONArray grupos = new JSONArray();
            for (JSONObject g : banco.filtrar("grupos_adicionais", x -> BancoPdv.igual(x.optString("codigo_produto"), cod) && x.optInt("situacao", 1) == 1)) {
                JSONObject go = new JSONObject();
                go.put("codigo_grupo", g.optInt("codigo_grupo"));
                go.put("descricao", g.optString("descricao"));
                JSONArray itens = new JSONArray();
                for (JSONObject i : banco.filtrar("itens_grupo_adicionais", x -> BancoPdv.igual(x.optString("codigo_grupo"), g.optString("codigo_grupo"))
                        && x.optInt("situacao", 1) == 1)) {
                    JSONObject io = new JSONObject();
                    io.put("codigo_grupo_item", i.optInt("codigo_grupo_item"));
                    io.put("codigo_produto", i.optString("codigo_produto"));
                    io.put("descricao", i.optString("descricao_produto"));
                    io.put("valor", MetodosPdv.numero(i.optString("valor")));
                    io.put("pausado", i.optInt("pausado_ecommerce"));
                    itens.put(io);
                }
                go.put("itens", itens);
                grupos.put(go);
            }
            o.put("grupos", grupos);
            l.put(o);
        }
        JSONObject r = MetodosPdv.ok(l.length() + " produto(s).");
        r.put("produtos", l);
        return r;
    }

    private JSONObject pedidoEcommerce(Pedido p) {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        if (!v.optString("plataforma").equals("raj_ecommerce")) throw new Falha("A venda " + v.optInt("codigo_venda") + " nao e um pedido da loja online.");
        return v;
    }

    private JSONObject chat(Pedido p) throws JSONException {
        JSONObject v = pedidoEcommerce(p);
        JSONArray l = new JSONArray();
        for (JSONObject c : banco.filtrar("chat_ecommerce", x -> x.optInt("codigo_venda") == v.optInt("codigo_venda"))) {
            JSONObject o = new JSONObject();
            o.put("codigo_chat_ecommerce_pdv", c.optInt("codigo_chat_ecommerce_pdv"));
            o.put("codigo_cliente_ecommerce", c.optInt("codigo_cliente_ecommerce"));
            o.put("codigo_usuario_pdv", c.optInt("codigo_usuario_pdv"));
            o.put("mensagem", c.optString("mensagem"));
            o.put("codigo_venda_pedido_ecom", v.optInt("codigo_venda"));
            o.put("codigo_loja", v.optInt("codigo_loja"));
            o.put("dataInsFormated", MetodosPdv.dataBr(c.optString("data_hora")));
            l.put(o);
        }
        JSONObject r = MetodosPdv.ok(l.length() + " mensagem(ns).");
        r.put("mensagens", l);
        return r;
    }

    private JSONObject enviarMsgChat(Pedido p) throws JSONException {
        JSONObject v = pedidoEcommerce(p);
        String msg = p.s("mensagem").trim();
        if (msg.isEmpty()) throw new Falha("Digite a mensagem.");
        if (v.optInt("status") == MetodosVenda.VENDA_CANCELADA) throw new Falha("O pedido " + v.optString("numero_pedido") + " foi cancelado.");
        JSONObject c = new JSONObject();
        c.put("codigo_chat_ecommerce_pdv", banco.proximoCodigo("chat_ecommerce", "codigo_chat_ecommerce_pdv", 1));
        c.put("codigo_venda", v.optInt("codigo_venda"));
        c.put("codigo_cliente_ecommerce", 0);
        c.put("codigo_usuario_pdv", p.i("codigo_usuario"));
        c.put("mensagem", msg);
        c.put("data_hora", MetodosPdv.agora());
        banco.inserir("chat_ecommerce", c);
        v.put("flag_nova_msg_cliente", 0);
        return MetodosPdv.ok("Mensagem enviada.");
    }

    private JSONObject pararApitar(Pedido p) throws JSONException {
        JSONObject v = pedidoEcommerce(p);
        v.put("flag_nova_msg_cliente", 0);
        return MetodosPdv.ok("Mensagens do pedido " + v.optString("numero_pedido") + " vistas.");
    }

    /** Itens ainda nao impressos na cozinha (com adicionais e observacao) e os codigos para marcar depois. */
    private JSONObject impressaoCozinha(Pedido p) throws JSONException {
        JSONObject v = m.vendaExistente(p.i("codigo_venda"));
        List<JSONObject> itens = new ArrayList<>();
        for (JSONObject i : MetodosPdv.itensAtivos(banco, v.optInt("codigo_venda"))) if (i.optInt("impresso_cozinha") != 1) itens.add(i);
        if (itens.isEmpty()) throw new Falha("Todos os itens da venda " + v.optInt("codigo_venda") + " ja foram impressos na cozinha.");
        StringBuilder sb = new StringBuilder("COZINHA - VENDA ").append(v.optInt("codigo_venda")).append('\n');
        if (!v.optString("plataforma").isEmpty()) sb.append(v.optString("plataforma").toUpperCase(Locale.ROOT)).append(" ").append(v.optString("numero_pedido")).append('\n');
        if (v.optInt("codigo_mesa") > 0) sb.append("MESA ").append(v.optInt("codigo_mesa")).append('\n');
        if (!v.optString("nome_cliente").isEmpty()) sb.append(v.optString("nome_cliente")).append('\n');
        sb.append(MetodosPdv.tracos()).append('\n');
        StringBuilder cods = new StringBuilder();
        for (JSONObject i : itens) {
            sb.append(MetodosPdv.qtd(i.optDouble("quantidade", 0))).append(" x ").append(i.optString("descricao_produto")).append('\n');
            JSONArray ads = i.optJSONArray("produtos_adicionais");
            for (int j = 0; ads != null && j < ads.length(); j++) {
                JSONObject a = ads.getJSONObject(j);
                if (a.optInt("situacao", 1) == 1) sb.append("   + ").append(MetodosPdv.qtd(a.optDouble("quantidade", 1))).append(" ").append(a.optString("descricao")).append('\n');
            }
            if (!i.optString("observacao").isEmpty()) sb.append("   OBS: ").append(i.optString("observacao")).append('\n');
            cods.append(cods.length() == 0 ? "" : ",").append(i.optInt("codigo_venda_item"));
        }
        sb.append(MetodosPdv.tracos()).append('\n').append(MetodosPdv.dataBr(MetodosPdv.agora())).append('\n');
        JSONObject r = MetodosPdv.ok(itens.size() + " item(ns) para a cozinha.");
        r.put("textoImprimir", sb.toString());
        r.put("codigos_venda_item", cods.toString());
        return r;
    }
}
