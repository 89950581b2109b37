/*
 * Stand-in for the Caixa smart-POS helper's AppStatus (br.com.quaneren.posmp_api.store).
 * Not the vendor's code: the state the app declares when it initialises SmartPosHelper
 * (FuncoesGlobal passes ACTIVE); an INACTIVE app gets no connection to the POS services.
 */
package br.com.quaneren.posmp_api.store;

public enum AppStatus {
    ACTIVE,
    INACTIVE
}
