/*
 * Checks that every layout resource from the app's own source folder can be built under the app
 * theme, failing once with the full list of broken ones. Field names of the generated R.layout
 * class drive the loop, and each entry is either inflated as a view or, for the two slide entries,
 * loaded as an animation.
 */
package raj;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rajtecnologia.pdv.R;

@RunWith(RobolectricTestRunner.class)
public class RecursosTest {

    /** Every layout of the app inflates (the two slide "layouts" are animations the code hands to overridePendingTransition). */
    @Test
    public void todosOsLayoutsInflam() throws Exception {
        // Inflating through a themed context lets theme attributes such as ?attr references
        // resolve; the bare application context would fail on them.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> falhas = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // R.layout also lists layouts merged from libraries; only names with a matching XML
            // under src/main/res/layout, relative to the working directory, are checked.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue;
            int id = f.getInt(null);
            try {
                // Names starting with anim_slide hold animation XML, so the layout inflater would
                // reject them.
                if (f.getName().startsWith("anim_slide")) AnimationUtils.loadAnimation(ctx, id);
                else LayoutInflater.from(ctx).inflate(id, new FrameLayout(ctx), false);
            } catch (Exception e) {
                // Failures are collected rather than thrown, so one run reports every broken
                // resource.
                falhas.add(f.getName() + ": " + e);
            }
        }
        assertTrue(falhas.toString(), falhas.isEmpty());
    }
}
