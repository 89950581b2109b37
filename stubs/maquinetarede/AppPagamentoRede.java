/*
 * Stand-in for the Rede terminal's payment app, which the app starts by Intent and which answers in
 * onActivityResult (RedeTerminalHelper.pagamentoCartao / estornarCartaoFormaPagamento / estornarCartao;
 * the answer goes to RedeTerminalHelper.enviar*SucessoRetaguarda; reimpressaoVias wants none). Not the
 * vendor's code: a plain activity of this project, declared in the manifest for the actions below;
 * it shows nothing and finishes in onCreate.
 * - PAGAMENTO (extras "valor" in cents, "tipo" 0 credit, 1 debit, 2 voucher, 3 pix, "pix"): approves
 *   the amount asked in one instalment, with an NSU and authorisation code from a clock-seeded
 *   sequence and the time of the approval (RESULT_OK, extras "valor", "tipo", "parcelas", "nsu",
 *   "autorizacao", "data" yyyyMMdd, "hora" HHmmss, "numeroSerie"). A zero amount, or one above the
 *   limit of the customer's card (limiteCartaoCentavos, set by whoever plays the customer), is
 *   declined: RESULT_CANCELED with "mensagem".
 * - ESTORNO (extras "nsu", "valor" in cents): reverses that approved payment once, when the amount
 *   matches (RESULT_OK, extras "nsu", "nsuEstorno", "valor"); otherwise RESULT_CANCELED with "mensagem".
 *   Without "nsu" the operator picks the payment on the terminal: the last approved one not reversed.
 * - REIMPRESSAO: prints the last receipt (payment or reversal: amount, NSU, authorisation, time) on
 *   the terminal's printer (SdkRede, <tmp>/impressoes/rede/); RESULT_CANCELED when there is none.
 */
package maquinetarede;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AppPagamentoRede extends Activity {

    public static final String PAGAMENTO = "maquinetarede.PAGAMENTO";
    public static final String ESTORNO = "maquinetarede.ESTORNO";
    public static final String REIMPRESSAO = "maquinetarede.REIMPRESSAO";

    /** Limite do cartão que o cliente apresenta (centavos). */
    public static volatile long limiteCartaoCentavos = Long.MAX_VALUE;

    private static final AtomicLong SEQUENCIA = new AtomicLong(System.currentTimeMillis() / 1000L % 1_000_000L * 1000L);
    /** Pagamentos aprovados por NSU: valor em centavos; -1 depois de estornado. */
    private static final Map<String, Long> APROVADOS = new LinkedHashMap<>();
    /** Linhas do último comprovante emitido. */
    private static String[] ultimoComprovante;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pedido = getIntent();
        long valor = pedido.getLongExtra("valor", 0);
        Intent resposta = new Intent();
        synchronized (APROVADOS) {
            if (PAGAMENTO.equals(pedido.getAction())) {
                if (valor <= 0 || valor > limiteCartaoCentavos) {
                    recusar(resposta, valor <= 0 ? "VALOR INVALIDO" : "TRANSACAO NEGADA - SALDO INSUFICIENTE");
                    return;
                }
                long seq = SEQUENCIA.incrementAndGet();
                String nsu = String.format(Locale.ROOT, "%09d", seq);
                Date agora = new Date();
                String autorizacao = String.format(Locale.ROOT, "%06d", seq * 7919L % 1_000_000L);
                APROVADOS.put(nsu, valor);
                ultimoComprovante = comprovante("VENDA", valor, nsu, "AUT: " + autorizacao, agora);
                resposta.putExtra("valor", valor).putExtra("tipo", pedido.getIntExtra("tipo", 0)).putExtra("parcelas", 1)
                        .putExtra("nsu", nsu).putExtra("autorizacao", autorizacao)
                        .putExtra("data", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(agora))
                        .putExtra("hora", new SimpleDateFormat("HHmmss", Locale.ROOT).format(agora))
                        .putExtra("numeroSerie", String.format(Locale.ROOT, "RD%08X", getPackageName().hashCode()));
            } else if (ESTORNO.equals(pedido.getAction())) {
                String nsu = pedido.hasExtra("nsu") ? pedido.getStringExtra("nsu") : ultimoAprovado();
                Long aprovado = nsu == null ? null : APROVADOS.get(nsu);
                if (pedido.hasExtra("nsu") ? aprovado == null || aprovado != valor : aprovado == null) {
                    recusar(resposta, aprovado != null && aprovado == -1 ? "TRANSACAO JA ESTORNADA" : "TRANSACAO NAO ENCONTRADA");
                    return;
                }
                APROVADOS.put(nsu, -1L);
                String nsuEstorno = String.format(Locale.ROOT, "%09d", SEQUENCIA.incrementAndGet());
                resposta.putExtra("nsu", nsu).putExtra("valor", (long) aprovado).putExtra("nsuEstorno", nsuEstorno);
                ultimoComprovante = comprovante("ESTORNO", aprovado, nsuEstorno, "NSU ORIGINAL: " + nsu, new Date());
            } else if (REIMPRESSAO.equals(pedido.getAction())) {
                if (ultimoComprovante == null) {
                    recusar(resposta, "NENHUM COMPROVANTE PARA REIMPRIMIR");
                    return;
                }
                try {
                    new SdkRede().getFuncoesTerminal().imprimir(desenhar(ultimoComprovante));
                } catch (java.io.IOException e) {
                    recusar(resposta, "FALHA NA IMPRESSORA");
                    return;
                }
            } else {
                recusar(resposta, "OPERACAO NAO SUPORTADA");
                return;
            }
        }
        setResult(RESULT_OK, resposta);
        finish();
    }

    /** O último pagamento aprovado e não estornado, ou null. */
    private static String ultimoAprovado() {
        String nsu = null;
        for (Map.Entry<String, Long> e : APROVADOS.entrySet()) {
            if (e.getValue() > 0) nsu = e.getKey();
        }
        return nsu;
    }

    private static String[] comprovante(String operacao, long valor, String nsu, String detalhe, Date quando) {
        return new String[]{"REDE - " + operacao, String.format(Locale.ROOT, "VALOR: R$ %d,%02d", valor / 100, valor % 100), "NSU: " + nsu,
                detalhe, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).format(quando)};
    }

    private static Bitmap desenhar(String[] linhas) {
        Paint tinta = new Paint();
        tinta.setColor(Color.BLACK);
        tinta.setTextSize(22);
        Bitmap bitmap = Bitmap.createBitmap(384, 30 * linhas.length + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < linhas.length; i++) canvas.drawText(linhas[i], 8, 30 * (i + 1), tinta);
        return bitmap;
    }

    private void recusar(Intent resposta, String mensagem) {
        setResult(RESULT_CANCELED, resposta.putExtra("mensagem", mensagem));
        finish();
    }
}
