/*
 * Stand-in for the PagSeguro PlugPag SDK's PlugPagEventListener (br.com.uol.pagseguro.plugpagservice.wrapper).
 * Not the vendor's code. Functional interface the app passes as a lambda to PlugPag.setEventListener; the stand-in calls it on the thread running doPayment, as the terminal's events arrive.
 */
package br.com.uol.pagseguro.plugpagservice.wrapper;

public interface PlugPagEventListener {
    void onEvent(PlugPagEventData data);
}
