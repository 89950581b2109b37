/*
 * Stand-in do web service do fornecedor: o roteador dos "metodo" que o app posta em "<base>/webservices/ws_pdv_raj.php".
 * Nao e o back-end real. Cada metodo e escrito a partir do que o app envia e le (../shared/notes/ws-api.md e o
 * codigo em src/main/java), guarda o que o app envia no BancoPdv e calcula a resposta a partir do pedido e do que
 * esta guardado. Os metodos ficam por area em MetodosLogin, MetodosCaixa, MetodosVenda, MetodosRelatorio e MetodosDiversos.
 *
 * Envelopes (o que o app analisa):
 *  - A: array JSON cujo elemento 0 e o objeto {valido, mensagem, ...} (quase todos);
 *  - O: o objeto sozinho (carregarHistoricoCarteiraDetalhado, consultarDetalhesVendaNoHtml, carregarPagamentoPendenteAuto,
 *       cancelarPagamentoPendenteAuto);
 *  - H: HTML (consultarDetalhesVenda).
 * Metodo desconhecido, cliente errado, senha errada, caixa fechado: valido 0 com a mensagem, no envelope do metodo.
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MetodosPdv {

    /** Corpo e tipo de conteudo de uma resposta HTTP 200. */
    public static class Resposta {
        public final String tipo;
        public final String corpo;

        Resposta(String tipo, String corpo) {
            this.tipo = tipo;
            this.corpo = corpo;
        }
    }

    /** Envelope da resposta de um metodo. */
    public enum Envelope { A, O, H }

    /** Um metodo: devolve o objeto da resposta (A/O) ou o HTML (H); uma recusa sai por {@link Falha}. */
    public interface Metodo {
        Object executar(Pedido p) throws Exception;
    }

    /** Recusa com valido (0, ou outro que o app trate) e mensagem; extra = chaves a mais na resposta de falha. */
    public static class Falha extends RuntimeException {
        final int valido;
        final JSONObject extra;

        public Falha(String mensagem) {
            this(0, mensagem, null);
        }

        public Falha(int valido, String mensagem, JSONObject extra) {
            super(mensagem);
            this.valido = valido;
            this.extra = extra;
        }
    }

    private static final class Registro {
        final Envelope envelope;
        final boolean exigeCliente;
        final Metodo metodo;

        Registro(Envelope envelope, boolean exigeCliente, Metodo metodo) {
            this.envelope = envelope;
            this.exigeCliente = exigeCliente;
            this.metodo = metodo;
        }
    }

    final BancoPdv banco;
    private final Map<String, Registro> metodos = new HashMap<>();

    public MetodosPdv(BancoPdv banco) {
        this.banco = banco;
        new MetodosLogin(this).registrar();
        new MetodosCaixa(this).registrar();
        new MetodosVenda(this).registrar();
        new MetodosRelatorio(this).registrar();
        new MetodosDiversos(this).registrar();
        new MetodosVendaCaixa(this).registrar();
        new MetodosClientesMesasDelivery(this).registrar();
    }

    /** Acrescenta (ou troca) um metodo; o cliente_conexao do pedido e conferido antes dele. */
    public void registrar(String nome, Envelope envelope, Metodo metodo) {
        metodos.put(nome, new Registro(envelope, true, metodo));
    }

    public Resposta executar(Map<String, String> form) {
        String nome = form.getOrDefault("metodo", "").trim();
        Registro r = metodos.get(nome);
        if (r == null) {
            for (Map.Entry<String, Registro> e : metodos.entrySet()) {
                if (e.getKey().equalsIgnoreCase(nome)) {
                    r = e.getValue();
                    break;
                }
            }
        }
        if (r == null) {
            return embrulhar(Envelope.A, falha(0, nome.isEmpty() ? "Metodo nao informado." : "Metodo nao suportado: " + nome, null));
        }
        Pedido p = new Pedido(form);
        synchronized (banco) {
            try {
                if (r.exigeCliente) conferirCliente(p);
                Object o = r.metodo.executar(p);
                if (r.envelope == Envelope.H) {
                    return new Resposta("text/html; charset=utf-8", String.valueOf(o));
                }
                return embrulhar(r.envelope, (JSONObject) o);
            } catch (Falha f) {
                if (r.envelope == Envelope.H) {
                    return new Resposta("text/html; charset=utf-8", "<html><body><p>" + ImagensPdv.esc(f.getMessage()) + "</p></body></html>");
                }
                return embrulhar(r.envelope, falha(f.valido, f.getMessage(), f.extra));
            } catch (Exception e) {
                return embrulhar(r.envelope == Envelope.H ? Envelope.A : r.envelope,
                        falha(0, "Erro ao processar " + nome + ": " + e.getMessage(), null));
            }
        }
    }

    private static Resposta embrulhar(Envelope env, JSONObject o) {
        String corpo = env == Envelope.O ? o.toString() : new JSONArray().put(o).toString();
        return new Resposta("application/json; charset=utf-8", corpo);
    }

    private static JSONObject falha(int valido, String mensagem, JSONObject extra) {
        JSONObject o = new JSONObject();
        try {
            o.put("valido", valido);
            o.put("mensagem", mensagem == null ? "" : mensagem);
            o.put("msg", mensagem == null ? "" : mensagem);
            if (extra != null) {
                for (String k : chaves(extra)) o.put(k, extra.get(k));
            }
        } catch (JSONException ignorada) {
            // chaves simples
        }
        return o;
    }

    private void conferirCliente(Pedido p) {
        if (!p.tem("cliente_conexao")) return;
        String c = p.s("cliente_conexao").replace("'", "").replace("\"", "").replace(" ", "").toLowerCase(Locale.ROOT);
        if (!c.equals(banco.getClienteConexao())) {
            throw new Falha("Cliente " + p.s("cliente_conexao") + " nao encontrado.");
        }
    }

    // ================================================================ pedido

    /** Os campos do form, com leitura tolerante de numeros ("25.9", "25,90", "R$ 1.234,50", "1.0E7"). */
    public static class Pedido {
        final Map<String, String> form;

        Pedido(Map<String, String> form) {
            this.form = form;
        }

        public boolean tem(String k) {
            return form.containsKey(k);
        }

        public String s(String k) {
            String v = form.get(k);
            return v == null ? "" : v;
        }

        public String s(String k, String padrao) {
            String v = form.get(k);
            return v == null || v.trim().isEmpty() ? padrao : v;
        }

        public int i(String k) {
            return (int) Math.round(d(k));
        }

        public double d(String k) {
            return MetodosPdv.numero(form.get(k));
        }
    }

    // ================================================================ utilitarios comuns

    static double numero(String v) {
        if (v == null) return 0;
        String t = v.replace("R$", "").replace("\u00A0", "").replace(" ", "").trim();
        if (t.isEmpty() || t.equalsIgnoreCase("null")) return 0;
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            // formato brasileiro: 1.234,56
            try {
                return Double.parseDouble(t.replace(".", "").replace(",", "."));
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    static List<String> chaves(JSONObject o) {
        List<String> l = new ArrayList<>();
        java.util.Iterator<String> it = o.keys();
        while (it.hasNext()) l.add(it.next());
        return l;
    }

    static JSONObject ok(String mensagem) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("valido", 1);
        o.put("mensagem", mensagem);
        return o;
    }

    static JSONObject copia(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static double arred(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** "2025-03-01 08:00:00" -> "01/03/2025 08:00". */
    static String dataBr(String iso) {
        if (iso == null || iso.length() < 10) return iso == null ? "" : iso;
        String d = iso.substring(8, 10) + "/" + iso.substring(5, 7) + "/" + iso.substring(0, 4);
        return iso.length() >= 16 ? d + " " + iso.substring(11, 16) : d;
    }

    /** 1234.5 -> "1.234,50" */
    static String dinheiro(double v) {
        String s = String.format(Locale.ROOT, "%,.2f", v);
        return s.replace(',', '#').replace('.', ',').replace('#', '.');
    }

    /** 2.0 -> "2"; 0.525 -> "0,525" */
    static String qtd(double q) {
        if (q == Math.rint(q)) return String.valueOf((long) q);
        return String.valueOf(Math.round(q * 1000.0) / 1000.0).replace('.', ',');
    }

    /** Texto de largura fixa para os comprovantes: esquerda ... direita. */
    static String linha(String esq, String dir, int largura) {
        if (esq == null) esq = "";
        if (dir == null) dir = "";
        int esp = largura - esq.length() - dir.length();
        if (esp < 1) {
            esq = esq.substring(0, Math.max(0, largura - dir.length() - 1));
            esp = 1;
        }
        StringBuilder sb = new StringBuilder(esq);
        for (int i = 0; i < esp; i++) sb.append(' ');
        return sb.append(dir).toString();
    }

    static final int LARGURA = 32;

    static String tracos() {
        return "--------------------------------";
    }

    // ================================================================ consultas sobre vendas (usadas tambem por ImagensPdv)

    static List<JSONObject> itensAtivos(BancoPdv banco, int codigoVenda) {
        return banco.filtrar("venda_itens", i -> i.optInt("codigo_venda") == codigoVenda && i.optInt("situacao", 1) == 1);
    }

    static List<JSONObject> pagamentosAtivos(BancoPdv banco, int codigoVenda) {
        return banco.filtrar("venda_pagamentos", f -> f.optInt("codigo_venda") == codigoVenda && f.optInt("flag_cancelado") == 0);
    }

    /** quantidade x valor unitario + adicionais (quantidade x valor de cada um). */
    static double totalItem(JSONObject item) {
        double t = item.optDouble("quantidade", 0) * item.optDouble("valor", 0);
        JSONArray ad = item.optJSONArray("produtos_adicionais");
        if (ad != null) {
            for (int i = 0; i < ad.length(); i++) {
                JSONObject a = ad.optJSONObject(i);
                if (a != null && a.optInt("situacao", 1) == 1) t += a.optDouble("quantidade", 0) * a.optDouble("valor", 0);
            }
        }
        return arred(t);
    }

    /** Itens + frete + taxa de servico (sem descontos: os descontos sao pagamentos de forma 4, negativos). */
    static double totalVenda(BancoPdv banco, JSONObject venda) {
        double t = 0;
        for (JSONObject i : itensAtivos(banco, venda.optInt("codigo_venda"))) t += totalItem(i);
        t += venda.optDouble("valor_frete", 0) + venda.optDouble("valor_tarifa", 0);
        return arred(t);
    }

    /** Soma dos pagamentos ativos pelo valor pago; os descontos (forma 4, gravados negativos) abatem o saldo pelo valor absoluto. */
    static double pagoVenda(BancoPdv banco, JSONObject venda) {
        double t = 0;
        for (JSONObject f : pagamentosAtivos(banco, venda.optInt("codigo_venda"))) {
            double v = f.optDouble("valor_pago", 0);
            t += f.optInt("codigo_forma_pagamento") == 4 ? Math.abs(v) : v;
        }
        return arred(t);
    }

    static double descontosVenda(BancoPdv banco, JSONObject venda) {
        double t = 0;
        for (JSONObject f : pagamentosAtivos(banco, venda.optInt("codigo_venda"))) {
            if (f.optInt("codigo_forma_pagamento") == 4) t += -Math.abs(f.optDouble("valor_pago", 0));
        }
        return arred(t);
    }

    /** Quanto ainda falta pagar: total - descontos - pagamentos. */
    static double saldoVenda(BancoPdv banco, JSONObject venda) {
        return arred(totalVenda(banco, venda) - pagoVenda(banco, venda));
    }

    // ================================================================ cadastro

    JSONObject usuario(int codigo) {
        return banco.buscar("usuarios", "codigo_usuario", codigo);
    }

    JSONObject usuarioAtivo(Pedido p) {
        JSONObject u = usuario(p.i("codigo_usuario"));
        if (u == null || u.optInt("situacao", 1) != 1) throw new Falha("Usuario " + p.s("codigo_usuario") + " nao encontrado ou inativo.");
        return u;
    }

    JSONObject loja(int codigo) {
        return banco.buscar("lojas", "codigo_loja", codigo);
    }

    String nomeUsuario(int codigo) {
        JSONObject u = usuario(codigo);
        return u == null ? "" : u.optString("nome");
    }

    /** Confere login e senha (login sem diferenciar maiusculas); usuario inativo ou senha errada: Falha. */
    JSONObject autenticar(String login, String senha) {
        String l = login == null ? "" : login.replace("'", "").trim();
        if (l.isEmpty() || senha == null || senha.isEmpty()) throw new Falha("Informe o usuario e a senha.");
        for (JSONObject u : banco.linhas("usuarios")) {
            if (u.optString("login").equalsIgnoreCase(l)) {
                if (!u.optString("senha").equals(senha.replace("'", ""))) throw new Falha("Usuario ou senha invalidos.");
                if (u.optInt("situacao", 1) != 1) throw new Falha("Usuario " + l + " inativo.");
                return u;
            }
        }
        throw new Falha("Usuario ou senha invalidos.");
    }

    JSONObject autenticarGerente(String login, String senha) {
        JSONObject u = autenticar(login, senha);
        if (u.optInt("gerente") != 1) throw new Falha("O usuario " + u.optString("login") + " nao tem permissao de gerente.");
        return u;
    }

    /** O PDV deste aparelho; um aparelho novo ocupa uma licenca livre da loja, sem licenca: Falha. */
    JSONObject pdvDoAparelho(String imei, int codigoLoja) throws JSONException {
        String im = imei == null ? "" : imei.trim();
        if (im.isEmpty()) throw new Falha("Aparelho sem identificacao (imei).");
        JSONObject pdv = banco.buscar("pdvs", "imei", im);
        if (pdv != null) {
            if (pdv.optInt("codigo_loja") != codigoLoja) throw new Falha("Este aparelho esta associado a outra loja.");
            return pdv;
        }
        JSONObject loja = loja(codigoLoja);
        int licencas = loja == null ? 0 : loja.optInt("qtd_licencas_pdv", 1);
        int usadas = banco.filtrar("pdvs", x -> x.optInt("codigo_loja") == codigoLoja).size();
        if (usadas >= licencas) {
            throw new Falha("Limite de licencas de PDV da loja atingido (" + licencas + "). Aparelho " + im + " nao liberado.");
        }
        int cod = banco.proximoCodigo("pdvs", "codigo_pdv", 1);
        pdv = new JSONObject();
        pdv.put("codigo_pdv", cod);
        pdv.put("codigo_loja", codigoLoja);
        pdv.put("numero_pdv", String.format(Locale.ROOT, "%03d", cod));
        pdv.put("descricao", "Caixa " + cod);
        pdv.put("imei", im);
        pdv.put("data_cadastro", agora());
        return banco.inserir("pdvs", pdv);
    }

    /** O aparelho do pedido (imei_dispositivo, ou imei). */
    static String imei(Pedido p) {
        String i = p.s("imei_dispositivo").trim();
        return i.isEmpty() ? p.s("imei").trim() : i;
    }

    // ================================================================ caixas

    static final int CAIXA_ABERTO = 1;
    static final int CAIXA_FECHADO = 2;

    JSONObject caixa(int codigo) {
        return banco.buscar("caixas", "codigo_caixa_venda", codigo);
    }

    /**
     * O caixa aberto que vale para este aparelho: o do imei na loja; com caixa unico (flag_utiliza_caixa_unico),
     * o caixa aberto da loja.
     */
    JSONObject caixaAberto(int codigoLoja, String imei, boolean caixaUnico) {
        List<JSONObject> abertos = banco.filtrar("caixas", c -> c.optInt("status") == CAIXA_ABERTO && c.optInt("codigo_loja") == codigoLoja);
        for (JSONObject c : abertos) if (c.optString("imei").equals(imei)) return c;
        if (caixaUnico && !abertos.isEmpty()) return abertos.get(0);
        return null;
    }

    boolean caixaUnico() {
        return banco.objeto("configuracao").optInt("flag_utiliza_caixa_unico") == 1;
    }

    // ================================================================ vendas

    JSONObject venda(int codigo) {
        return banco.buscar("vendas", "codigo_venda", codigo);
    }

    JSONObject vendaExistente(int codigo) {
        JSONObject v = venda(codigo);
        if (v == null) throw new Falha("Venda " + codigo + " nao encontrada.");
        return v;
    }

    JSONObject produto(String codigo) {
        return banco.buscar("produtos", "codigo_produto", codigo);
    }

    /** Preco do produto na tabela dada (ou a primeira), 0 se nao houver. */
    double preco(JSONObject produto, String tabela) {
        JSONArray pr = produto.optJSONArray("precos");
        if (pr == null || pr.length() == 0) return produto.optDouble("valor_venda", 0);
        for (int i = 0; i < pr.length(); i++) {
            JSONObject x = pr.optJSONObject(i);
            if (x != null && BancoPdv.igual(x.optString("codigo_tabela_preco"), tabela)) return x.optDouble("valor_venda", 0);
        }
        return pr.optJSONObject(0).optDouble("valor_venda", 0);
    }

    double estoqueLoja(String codigoProduto, int codigoLoja) {
        double t = 0;
        for (JSONObject a : banco.filtrar("armazens", x -> x.optInt("codigo_loja") == codigoLoja)) t += estoque(codigoProduto, a.optInt("codigo_armazem"));
        return t;
    }

    double estoque(String codigoProduto, int codigoArmazem) {
        for (JSONObject e : banco.linhas("estoque")) {
            if (e.optInt("codigo_armazem") == codigoArmazem && BancoPdv.igual(e.optString("codigo_produto"), codigoProduto)) return e.optDouble("quantidade", 0);
        }
        return 0;
    }

    /** Soma delta ao estoque do produto no armazem (cria a linha se preciso). */
    void moverEstoque(String codigoProduto, int codigoArmazem, double delta) throws JSONException {
        for (JSONObject e : banco.linhas("estoque")) {
            if (e.optInt("codigo_armazem") == codigoArmazem && BancoPdv.igual(e.optString("codigo_produto"), codigoProduto)) {
                e.put("quantidade", Math.round((e.optDouble("quantidade", 0) + delta) * 1000.0) / 1000.0);
                return;
            }
        }
        JSONObject e = new JSONObject();
        e.put("codigo_armazem", codigoArmazem);
        e.put("codigo_produto", codigoProduto);
        e.put("quantidade", delta);
        banco.inserir("estoque", e);
    }

    int armazemPrincipal(int codigoLoja) {
        for (JSONObject a : banco.filtrar("armazens", x -> x.optInt("codigo_loja") == codigoLoja)) if (a.optInt("principal") == 1) return a.optInt("codigo_armazem");
        List<JSONObject> l = banco.filtrar("armazens", x -> x.optInt("codigo_loja") == codigoLoja);
        return l.isEmpty() ? 0 : l.get(0).optInt("codigo_armazem");
    }
}
