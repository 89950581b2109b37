/*
 * Static initialization hook; its body is empty, so calling it does nothing.
 */
package raj.caixa;

public class CaixaTerminalHelper {

    public static void initializeSmartPosCaixaHelper() {
    }
}
