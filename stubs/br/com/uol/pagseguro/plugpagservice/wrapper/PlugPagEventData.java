/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagEventData (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. One terminal event: 0 waiting for the card (the kiosk then shows the amount and the cancel button), 17 password prompt with no digit yet, 16 one password digit typed, 1 processing, 2 approved, 3 declined or aborted; and the text shown on the terminal.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagEventData {

    private final int eventCode;
    private final String customMessage;

    public PlugPagEventData(int eventCode, String customMessage) {
        this.eventCode = eventCode;
        this.customMessage = customMessage;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getCustomMessage() {
        return customMessage;
    }
}
