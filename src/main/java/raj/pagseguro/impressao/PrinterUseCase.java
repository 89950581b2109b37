package raj.pagseguro.impressao;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPrintResult;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPrinterData;

import io.reactivex.Observable;

/**
 * Prints an image file (a receipt rendered to JPEG/PNG) on the PagSeguro terminal's printer.
 */
public class PrinterUseCase {

    /** Printing quality passed to the terminal (1 lowest .. 4 highest). */
    private static final int QUALIDADE_IMPRESSAO = 4;
    /** Paper feed after the image, in printer steps. */
    private static final int AVANCO_PAPEL = 0;

    private final PlugPag mPlugPag;

    public PrinterUseCase(PlugPag plugPag) {
        mPlugPag = plugPag;
    }

    /**
     * Emits the terminal's print result and completes when the file printed (result 0); otherwise
     * fails with the terminal's message. The call blocks, so subscribe on a background scheduler.
     */
    public Observable<PlugPagPrintResult> printFile(String filePath) {
        return Observable.create(emitter -> {
            PlugPagPrintResult resultado = mPlugPag.printFromFile(new PlugPagPrinterData(filePath, QUALIDADE_IMPRESSAO, AVANCO_PAPEL));
            if (resultado != null && resultado.getResult() == 0) {
                emitter.onNext(resultado);
                emitter.onComplete();
            } else {
                String mensagem = resultado == null ? "Sem resposta da impressora"
                        : "Falha na impressão: " + resultado.getErrorCode() + " - " + resultado.getMessage();
                emitter.tryOnError(new Exception(mensagem));
            }
        });
    }
}
