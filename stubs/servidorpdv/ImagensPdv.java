/*
 * Stand-in do web service do fornecedor: os GETs que o app faz na mesma base do servidor substituto.
 * - zips de imagens: zipsimagemproduto/<cliente>/zip_prod_<usuario>.zip (res_<codigo_produto>.png),
 *   zipsimagemcategoriaproduto/<cliente>/zip_categ_prod_<usuario>.zip (res_<codigo_tipo_produto>.png),
 *   zipsimagemcanalproduto/<cliente>/zip_canal_prod_<usuario>.zip (res_<codigo_canal>.png);
 *   as figuras sao PNGs de cor solida montados da cor de cada registro dos dados iniciais ("cor_imagem"/"cor").
 * - a pagina do link da comanda: comandas/verifica_comanda.php?cliente=..&codigo_loja=..&comanda=..
 */
package servidorpdv;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ImagensPdv {

    private static final Pattern ZIP = Pattern.compile(
            "/(zipsimagemproduto|zipsimagemcategoriaproduto|zipsimagemcanalproduto)/(?:([^/]+)/)?zip_(prod|categ_prod|canal_prod)_(\\d+)\\.zip$");

    private final BancoPdv banco;

    ImagensPdv(BancoPdv banco) {
        this.banco = banco;
    }

    /** O zip pedido no caminho (ja em minusculas), ou null se o caminho nao e de zip ou o cliente/usuario nao existe. */
    byte[] zipDoCaminho(String caminho) throws IOException {
        Matcher m = ZIP.matcher(caminho);
        if (!m.find()) return null;
        String pasta = m.group(1);
        String cliente = m.group(2);
        int codigoUsuario = Integer.parseInt(m.group(4));
        synchronized (banco) {
            // Sem pasta do cliente so para os dois clientes antigos que o app trata assim.
            if (cliente != null && !cliente.equals(banco.getClienteConexao())) return null;
            JSONObject usuario = banco.buscar("usuarios", "codigo_usuario", codigoUsuario);
            if (usuario == null) return null;
            int loja = usuario.optInt("codigo_loja");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                if (pasta.equals("zipsimagemproduto")) {
                    for (JSONObject p : banco.linhas("produtos")) {
                        if (p.optInt("situacao", 1) == 0) continue;
                        if (p.has("codigo_loja") && p.optInt("codigo_loja") != loja) continue;
                        adicionar(zip, "res_" + p.optString("codigo_produto") + ".png", cor(p.optString("cor_imagem"), p.optString("codigo_produto")));
                    }
                } else if (pasta.equals("zipsimagemcategoriaproduto")) {
                    for (JSONObject t : banco.linhas("tipos_produto")) {
                        if (t.optInt("situacao", 1) == 0) continue;
                        adicionar(zip, "res_" + t.optString("codigo_tipo_produto") + ".png", cor(t.optString("cor_imagem"), t.optString("codigo_tipo_produto")));
                    }
                } else {
                    for (JSONObject c : banco.linhas("canais")) {
                        if (c.optInt("situacao", 1) == 0) continue;
                        adicionar(zip, "res_" + c.optString("codigo_canal") + ".png", cor(c.optString("cor"), c.optString("codigo_canal")));
                    }
                }
            }
            return bos.toByteArray();
        }
    }

    private static void adicionar(ZipOutputStream zip, String nome, int rgb) throws IOException {
        zip.putNextEntry(new ZipEntry(nome));
        zip.write(png(96, 96, rgb));
        zip.closeEntry();
    }

    /** "#RRGGBB" -> rgb; sem cor, uma cor tirada do codigo (estavel). */
    static int cor(String texto, String codigo) {
        if (texto != null && texto.matches("#[0-9a-fA-F]{6}")) return Integer.parseInt(texto.substring(1), 16);
        int h = codigo == null ? 0 : codigo.hashCode();
        return (0x40 + (h & 0x7F)) << 16 | (0x40 + ((h >> 7) & 0x7F)) << 8 | (0x40 + ((h >> 14) & 0x7F));
    }

    /** PNG RGB de cor solida com uma borda mais escura de 4 px. */
    static byte[] png(int largura, int altura, int rgb) throws IOException {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        ByteArrayOutputStream cru = new ByteArrayOutputStream();
        for (int y = 0; y < altura; y++) {
            cru.write(0); // filtro "none"
            for (int x = 0; x < largura; x++) {
                boolean borda = x < 4 || y < 4 || x >= largura - 4 || y >= altura - 4;
                cru.write(borda ? r / 2 : r);
                cru.write(borda ? g / 2 : g);
                cru.write(borda ? b / 2 : b);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION))) {
            dos.write(cru.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(largura);
        h.writeInt(altura);
        h.writeByte(8);  // bits por canal
        h.writeByte(2);  // RGB
        h.writeByte(0);
        h.writeByte(0);
        h.writeByte(0);
        bloco(d, "IHDR", ihdr.toByteArray());
        bloco(d, "IDAT", idat.toByteArray());
        bloco(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void bloco(DataOutputStream d, String tipo, byte[] conteudo) throws IOException {
        byte[] t = tipo.getBytes("US-ASCII");
        d.writeInt(conteudo.length);
        d.write(t);
        d.write(conteudo);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(conteudo);
        d.writeInt((int) crc.getValue());
    }

    /** Pagina que o QR da comanda abre: a comanda, a venda aberta nela, itens e total, tirados do armazenamento. */
    String paginaComanda(Map<String, String> q) {
        synchronized (banco) {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Comanda</title></head><body>");
            String cliente = q.getOrDefault("cliente", "").trim().toLowerCase();
            JSONObject comanda = banco.buscar("comandas", "codigo_comanda", q.getOrDefault("comanda", ""));
            if (!cliente.equals(banco.getClienteConexao()) || comanda == null
                    || !BancoPdv.igual(comanda.optString("codigo_loja"), q.getOrDefault("codigo_loja", ""))) {
                sb.append("<h2>Comanda nao encontrada</h2></body></html>");
                return sb.toString();
            }
            JSONObject loja = banco.buscar("lojas", "codigo_loja", comanda.optString("codigo_loja"));
            sb.append("<h2>").append(esc(loja == null ? "" : loja.optString("nome_loja"))).append("</h2>");
            sb.append("<h3>Comanda #").append(esc(comanda.optString("numero_comanda"))).append("</h3>");
            List<JSONObject> abertas = banco.filtrar("vendas", v -> v.optInt("status") == 0
                    && BancoPdv.igual(v.optString("codigo_comanda"), comanda.optString("codigo_comanda")));
            if (abertas.isEmpty()) {
                sb.append("<p>Comanda livre, sem consumo.</p></body></html>");
                return sb.toString();
            }
            JSONObject venda = abertas.get(abertas.size() - 1);
            sb.append("<p>Venda ").append(venda.optInt("codigo_venda")).append("</p><table>");
            for (JSONObject item : MetodosPdv.itensAtivos(banco, venda.optInt("codigo_venda"))) {
                sb.append("<tr><td>").append(MetodosPdv.qtd(item.optDouble("quantidade", 0))).append(" x ")
                        .append(esc(item.optString("descricao_produto"))).append("</td><td>")
                        .append(MetodosPdv.dinheiro(MetodosPdv.totalItem(item))).append("</td></tr>");
            }
            sb.append("</table><p><b>Total: ").append(MetodosPdv.dinheiro(MetodosPdv.totalVenda(banco, venda))).append("</b></p>");
            sb.append("<p>Saldo a pagar: ").append(MetodosPdv.dinheiro(MetodosPdv.saldoVenda(banco, venda))).append("</p></body></html>");
            return sb.toString();
        }
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
