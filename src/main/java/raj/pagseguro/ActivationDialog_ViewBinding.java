/*
 * Binds an ActivationDialog to its layout. The constructor looks up the text input and the confirm
 * button in the source view, failing if either is absent. It then routes debounced clicks on the
 * button to onConfirmClicked. unbind clears these references and works only once; a second call
 * throws.
 */
package raj.pagseguro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import rajtecnologia.pdv.R;

public class ActivationDialog_ViewBinding implements Unbinder {
  private ActivationDialog target;

  private View buttonConfirm;

  public ActivationDialog_ViewBinding(ActivationDialog target, View source) {
    this.target = target;

    target.mTextInputEditText = Utils.findRequiredViewAsType(source, R.id.edittext_input, "field 'mTextInputEditText'", TextInputEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_confirm, "method 'onConfirmClicked'");
    buttonConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivationDialog target = this.target;
    // target is nulled right below, so this check makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextInputEditText = null;

    // Removing the listener stops the anonymous class from calling the dialog after unbinding.
    buttonConfirm.setOnClickListener(null);
    buttonConfirm = null;
  }
}
