/*
 * Stand-in for the androidmads QRGenerator library's
 * androidmads.library.qrgenearator.QRGContents (not served by the project's registries): the
 * content type names QRGEncoder takes. Only TEXT (plain text) is used.
 */
package androidmads.library.qrgenearator;

public final class QRGContents {

    private QRGContents() {
    }

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
