/*
 * Stand-in for the Stone POS SDK's StoneCallbackInterface (stone.application.interfaces).
 * Not the vendor's code: only the two callbacks the app implements (FuncoesGlobal printing and the
 * CaixaActivity*StoneCallback NFC readers). The stand-in providers call them on the main thread.
 */
package stone.application.interfaces;

public interface StoneCallbackInterface {
    void onSuccess();

    void onError();
}
