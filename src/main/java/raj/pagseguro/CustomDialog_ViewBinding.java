/*
 * Hooks the cancel button of a CustomDialog to its mCancelBtnClicked handler through a debounced
 * click listener, and releases that hook in unbind.
 */
package raj.pagseguro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import rajtecnologia.pdv.R;

public class CustomDialog_ViewBinding implements Unbinder {
  private CustomDialog target;

  private View btnCancel;

  public CustomDialog_ViewBinding(CustomDialog target) {
    // Searches from the dialog window's decor view, so the window must exist when this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public CustomDialog_ViewBinding(final CustomDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'mCancelBtnClicked'");
    btnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mCancelBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind works once; a second call throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnCancel.setOnClickListener(null);
    btnCancel = null;
  }
}
