/*
 * Click listener that forwards each click to LoginActivity.selecionarOperadorSitef, passing the
 * three layout and text pairs captured at construction together with the clicked view.
 */
package raj.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LoginActivityConfiguracoesAppOnClickListener implements View.OnClickListener {
   public LoginActivityConfiguracoesAppOnClickListener(LoginActivity activity, LinearLayout firstLayout, TextView firstText, LinearLayout secondLayout, TextView secondText, LinearLayout thirdLayout, TextView thirdText) {
      this.activity = activity;
      this.firstLayout = firstLayout;
      this.firstText = firstText;
      this.secondLayout = secondLayout;
      this.secondText = secondText;
      this.thirdLayout = thirdLayout;
      this.thirdText = thirdText;
   }

   @Override
   public final void onClick(View view) {
      // Arguments go in constructor order, first to third pair, with the clicked view last; the
      // activity method decides what happens to them.
      this.activity.selecionarOperadorSitef(this.firstLayout, this.firstText, this.secondLayout, this.secondText, this.thirdLayout, this.thirdText, view);
   }

   /**
    * All fields are final, so every click reuses the same activity and views given to the
    * constructor.
    */
   public final LoginActivity activity;
   public final LinearLayout firstLayout;
   public final TextView firstText;
   public final LinearLayout secondLayout;
   public final TextView secondText;
   public final LinearLayout thirdLayout;
   public final TextView thirdText;
}
