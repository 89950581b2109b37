/*
 * Stand-in for the Rede terminal's payment app, which the app starts by Intent and which answers in
 * onActivityResult (RedeTerminalHelper.pagamentoCartao / estornarCartaoFormaPagamento; the answer
 * goes to RedeTerminalHelper.enviar*SucessoRetaguarda). Not the vendor's code: a plain activity of
 * this project, declared in the manifest for the actions below; it shows nothing and finishes in
 * onCreate.
 * - PAGAMENTO (extras "valor" in cents, "tipo" 0 credit, 1 debit, 2 voucher, 3 pix, "pix"): approves
 *   the amount asked in one instalment, with an NSU and authorisation code from a clock-seeded
 *   sequence and the time of the approval (RESULT_OK, extras "valor", "tipo", "parcelas", "nsu",
 *   "autorizacao", "data" yyyyMMdd, "hora" HHmmss, "numeroSerie"). A zero amount, or one above the
 *   limit of the customer's card (limiteCartaoCentavos, set by whoever plays the customer), is
 *   declined: RESULT_CANCELED with "mensagem".
 * - ESTORNO (extras "nsu", "valor" in cents): reverses that approved payment once, when the amount
 *   matches (RESULT_OK, extras "nsu", "nsuEstorno", "valor"); otherwise RESULT_CANCELED with "mensagem".
 */
package maquinetarede;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AppPagamentoRede extends Activity {

    public static final String PAGAMENTO = "maquinetarede.PAGAMENTO";
    public static final String ESTORNO = "maquinetarede.ESTORNO";

    /** Limite do cartão que o cliente apresenta (centavos). */
    public static volatile long limiteCartaoCentavos = Long.MAX_VALUE;

    private static final AtomicLong SEQUENCIA = new AtomicLong(System.currentTimeMillis() / 1000L % 1_000_000L * 1000L);
    /** Pagamentos aprovados por NSU: valor em centavos; -1 depois de estornado. */
    private static final Map<String, Long> APROVADOS = new HashMap<>();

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
                APROVADOS.put(nsu, valor);
                resposta.putExtra("valor", valor).putExtra("tipo", pedido.getIntExtra("tipo", 0)).putExtra("parcelas", 1)
                        .putExtra("nsu", nsu).putExtra("autorizacao", String.format(Locale.ROOT, "%06d", seq * 7919L % 1_000_000L))
                        .putExtra("data", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(agora))
                        .putExtra("hora", new SimpleDateFormat("HHmmss", Locale.ROOT).format(agora))
                        .putExtra("numeroSerie", String.format(Locale.ROOT, "RD%08X", getPackageName().hashCode()));
            } else if (ESTORNO.equals(pedido.getAction())) {
                String nsu = pedido.getStringExtra("nsu");
                Long aprovado = nsu == null ? null : APROVADOS.get(nsu);
                if (aprovado == null || aprovado != valor) {
                    recusar(resposta, aprovado != null && aprovado == -1 ? "TRANSACAO JA ESTORNADA" : "TRANSACAO NAO ENCONTRADA");
                    return;
                }
                APROVADOS.put(nsu, -1L);
                resposta.putExtra("nsu", nsu).putExtra("valor", valor)
                        .putExtra("nsuEstorno", String.format(Locale.ROOT, "%09d", SEQUENCIA.incrementAndGet()));
            } else {
                recusar(resposta, "OPERACAO NAO SUPORTADA");
                return;
            }
        }
        setResult(RESULT_OK, resposta);
        finish();
    }

    private void recusar(Intent resposta, String mensagem) {
        setResult(RESULT_CANCELED, resposta.putExtra("mensagem", mensagem));
        finish();
    }
}
