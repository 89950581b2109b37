/*
 * Stand-in for the Epson ePOS2 SDK class com.epson.epos2.Epos2CallbackCode (the SDK is not served by
 * any registry): the result codes that listeners such as ReceiveListener.onPtrReceive get. Only the
 * code the app compares against is here; its value is the one raj.impressora.ImpressoraEpson2
 * maps to no error text.
 */
package com.epson.epos2;

public class Epos2CallbackCode {

    public static final int CODE_SUCCESS = 0;
}
