/*
 * Turns EPSON ePOS2 errors, plain messages and result codes into text and shows it as a short
 * Toast on the UI thread of the activity held in Constantes. showException, showMsg and showResult
 * each build a string and hand it to show, which posts the Toast. The Context argument is passed
 * along, but the Toast uses Constantes.getCtxAtual() instead.
 */
package raj.impressora;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;

import raj.controller.Constantes;

class ShowMsgEPSON2 {

    public static void showException(Exception e, String method, Context context) {
        String msg = "";
        if (e instanceof Epos2Exception) {
            // For an Epos2Exception the status is named through getEposExceptionText, so
            // ERR_CONNECT from method "connect" yields "Error
            // Code\n\tERR_CONNECT\nMethod\n\tconnect".
            msg = String.format("%s\n\t%s\n%s\n\t%s", "Error Code", getEposExceptionText(
                    ((Epos2Exception) e).getErrorStatus()), "Method", method);
        } else {
            msg = e.toString();
        }
        show(msg, context, 1);
    }

    public static void showMsg(String msg, Context context) {
        show(msg, context, 2);
    }

    /**
     * tipo is only printed to the console; a null msg skips the Toast entirely, and an empty one
     * is dropped inside the posted task.
     */
    private static void show(final String msg, final Context context, int tipo) {
        System.out.println("EPSON PRINT: show(" + tipo + ");");
        if (msg != null) {
            try {
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    if (!msg.equals("")) {
                        Toast.makeText(Constantes.getCtxAtual(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    private static String getEposExceptionText(int state) {
        String return_text = "";
        switch (state) {
            case Epos2Exception.ERR_PARAM:
                return_text = "ERR_PARAM";
                break;
            case Epos2Exception.ERR_CONNECT:
                return_text = "ERR_CONNECT";
                break;
            case Epos2Exception.ERR_TIMEOUT:
                return_text = "ERR_TIMEOUT";
                break;
            case Epos2Exception.ERR_MEMORY:
                return_text = "ERR_MEMORY";
                break;
            case Epos2Exception.ERR_ILLEGAL:
                return_text = "ERR_ILLEGAL";
                break;
            case Epos2Exception.ERR_PROCESSING:
                return_text = "ERR_PROCESSING";
                break;
            case Epos2Exception.ERR_NOT_FOUND:
                return_text = "ERR_NOT_FOUND";
                break;
            case Epos2Exception.ERR_IN_USE:
                return_text = "ERR_IN_USE";
                break;
            case Epos2Exception.ERR_TYPE_INVALID:
                return_text = "ERR_TYPE_INVALID";
                break;
            case Epos2Exception.ERR_DISCONNECT:
                return_text = "ERR_DISCONNECT";
                break;
            case Epos2Exception.ERR_ALREADY_OPENED:
                return_text = "ERR_ALREADY_OPENED";
                break;
            case Epos2Exception.ERR_ALREADY_USED:
                return_text = "ERR_ALREADY_USED";
                break;
            case Epos2Exception.ERR_BOX_COUNT_OVER:
                return_text = "ERR_BOX_COUNT_OVER";
                break;
            case Epos2Exception.ERR_BOX_CLIENT_OVER:
                return_text = "ERR_BOX_CLIENT_OVER";
                break;
            case Epos2Exception.ERR_UNSUPPORTED:
                return_text = "ERR_UNSUPPORTED";
                break;
            case Epos2Exception.ERR_FAILURE:
                return_text = "ERR_FAILURE";
                break;
            default:
                // Statuses without a named case come back as their decimal value, so 42 gives
                // "42".
                return_text = String.format("%d", state);
                break;
        }
        return return_text;
    }

    public static void showResult(int code, String errMsg, Context context) {
        String msg = "";

        // With no error text, the result line is added only when getCodeText returns something; if
        // both are empty, msg stays "" and no Toast appears.
        if (errMsg.isEmpty()) {
            if (!ImpressoraEpson2.getCodeText(code).isEmpty())
                msg += String.format("\t%s\n\t%s\n", "Result",
                        ImpressoraEpson2.getCodeText(code));
        } else {
            msg = String.format("\t%s\n\t%s\n\n\t%s\n\t%s\n","Result", ImpressoraEpson2.getCodeText(code),
                    "Description",
                    errMsg);
        }

        show(msg, context, 0);
    }
}
