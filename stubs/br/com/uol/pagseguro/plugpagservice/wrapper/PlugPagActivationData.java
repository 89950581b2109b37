/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagActivationData (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Activation code handed to PlugPag.initializeAndActivatePinpad / deactivate.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagActivationData {

    private final String activationCode;

    public PlugPagActivationData(String activationCode) {
        this.activationCode = activationCode;
    }

    String getActivationCode() {
        return activationCode;
    }
}
