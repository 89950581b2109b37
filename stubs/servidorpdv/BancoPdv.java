/*
 * Stand-in do web service do fornecedor: o armazenamento em memoria do servidor substituto.
 * Carrega os dados iniciais (dados-iniciais.json) e guarda o que o app envia (caixas, vendas, itens,
 * pagamentos, sangrias, contagens, clientes, senhas...). Cada "tabela" e um JSONArray de JSONObjects.
 * Todo acesso e feito sob o monitor deste objeto (MetodosPdv sincroniza cada pedido nele).
 */
package servidorpdv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BancoPdv {

    private final Map<String, JSONArray> tabelas = new LinkedHashMap<>();
    private final Map<String, Integer> sequencias = new HashMap<>();
    private final JSONObject dados;

    public BancoPdv(String caminhoDados) {
        try {
            String texto = lerDados(caminhoDados);
            dados = new JSONObject(texto);
            Iterator<String> it = dados.keys();
            while (it.hasNext()) {
                String k = it.next();
                Object v = dados.get(k);
                if (v instanceof JSONArray) tabelas.put(k, (JSONArray) v);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Arquivo de dados iniciais nao encontrado: " + caminhoDados
                    + " (diretorio de trabalho: " + Paths.get("").toAbsolutePath() + ")", e);
        } catch (JSONException e) {
            throw new IllegalStateException("Arquivo de dados iniciais invalido: " + caminhoDados + ": " + e.getMessage(), e);
        }
    }

    /** O arquivo pelo caminho; se nao existir, o recurso "/servidorpdv/dados-iniciais.json" do class path. */
    private static String lerDados(String caminho) throws IOException {
        if (Files.exists(Paths.get(caminho))) return new String(Files.readAllBytes(Paths.get(caminho)), StandardCharsets.UTF_8);
        try (java.io.InputStream in = BancoPdv.class.getResourceAsStream("/servidorpdv/dados-iniciais.json")) {
            if (in == null) throw new IOException("sem arquivo " + caminho);
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- dados fixos do arquivo

    public synchronized String getClienteConexao() {
        return dados.optString("cliente_conexao", "").trim().toLowerCase();
    }

    /** Um objeto de configuracao do arquivo ("configuracao", "regras_servidor", "promocoes"...); vazio se nao houver. */
    public synchronized JSONObject objeto(String nome) {
        JSONObject o = dados.optJSONObject(nome);
        return o == null ? new JSONObject() : o;
    }

    public synchronized String texto(String nome, String padrao) {
        return dados.optString(nome, padrao);
    }

    // ---------------------------------------------------------------- tabelas

    /** A tabela viva (cria vazia se nao existir). */
    public synchronized JSONArray tabela(String nome) {
        JSONArray t = tabelas.get(nome);
        if (t == null) {
            t = new JSONArray();
            tabelas.put(nome, t);
        }
        return t;
    }

    /** Copia da tabela, para quem quer so conferir (testes). */
    public synchronized JSONArray copia(String nome) {
        try {
            return new JSONArray(tabela(nome).toString());
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized List<JSONObject> linhas(String nome) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray t = tabela(nome);
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.optJSONObject(i);
            if (o != null) l.add(o);
        }
        return l;
    }

    public synchronized List<JSONObject> filtrar(String nome, Predicate<JSONObject> filtro) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : linhas(nome)) if (filtro.test(o)) l.add(o);
        return l;
    }

    /** Primeira linha cujo campo, comparado como texto (sem espacos), e igual ao valor. */
    public synchronized JSONObject buscar(String nome, String campo, Object valor) {
        if (valor == null) return null;
        String v = String.valueOf(valor).trim();
        if (v.isEmpty()) return null;
        for (JSONObject o : linhas(nome)) {
            if (o.has(campo) && igual(o.optString(campo), v)) return o;
        }
        return null;
    }

    public synchronized JSONObject inserir(String nome, JSONObject linha) {
        tabela(nome).put(linha);
        return linha;
    }

    /**
     * Proximo codigo da sequencia: maior que todos os ja usados no campo da tabela e nunca menor que base.
     */
    public synchronized int proximoCodigo(String tabela, String campo, int base) {
        String chave = tabela + "." + campo;
        Integer atual = sequencias.get(chave);
        int maior = base - 1;
        if (atual != null) maior = Math.max(maior, atual);
        for (JSONObject o : linhas(tabela)) maior = Math.max(maior, (int) numero(o.optString(campo)));
        int proximo = maior + 1;
        sequencias.put(chave, proximo);
        return proximo;
    }

    /** Proximo codigo de uma sequencia sem tabela (ex.: itens de carteira dentro dos clientes). */
    public synchronized int proximoCodigoLivre(String sequencia, int maiorUsado) {
        Integer atual = sequencias.get(sequencia);
        int proximo = Math.max(atual == null ? 0 : atual, maiorUsado) + 1;
        sequencias.put(sequencia, proximo);
        return proximo;
    }

    static boolean igual(String a, String b) {
        if (a == null || b == null) return false;
        a = a.trim();
        b = b.trim();
        if (a.equalsIgnoreCase(b)) return true;
        // "12" e "12.0" sao o mesmo codigo
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static double numero(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
