/*
 * Single-method callback that hands a message string to its implementer.
 */
package raj.pagseguro;

public interface DismissListener {
  public void onDismiss(String message);
}
