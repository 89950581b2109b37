package raj.impressora;

import android.content.Context;

/**
 * Messages of the legacy Epson path (ImpressoraEpson). showException and showMsg are the ones of
 * ShowMsgEPSON2; this class adds the status report of a send.
 */
public class ShowMsgEPSON extends ShowMsgEPSON2 {

    /**
     * result 0 means the data was sent and shows nothing, as ShowMsgEPSON2.showResult does for a
     * success. Any other result shows the result code with the printer and battery status words
     * the printer answered, e.g. "Erro na impressora Epson\nCódigo: 4\nStatus: 0x00000008\nBateria: 0x0000".
     */
    public static void showStatus(int result, int printerStatus, int battery, Context context) {
        if (result == 0) {
            return;
        }
        showMsg(String.format("Erro na impressora Epson\nCódigo: %d\nStatus: 0x%08X\nBateria: 0x%04X", result, printerStatus, battery), context);
    }
}
