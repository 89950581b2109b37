/*
 * Stand-in for the Stone POS SDK's StoneStart (stone.application). Not the vendor's code.
 * init(Context) answers what the app checks in LoginActivity.verificarAtivacaoPdvStone: null when
 * the POS is not activated, otherwise the list of activated merchants. This stand-in has no
 * activation server; the device counts as activated for one merchant whose code is derived from
 * the app's package name, so the list is never empty unless the context is missing.
 */
package stone.application;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StoneStart {

    private StoneStart() {
    }

    public static List<String> init(Context context) {
        if (context == null || context.getPackageName() == null) {
            return null;
        }
        List<String> estabelecimentos = new ArrayList<>();
        estabelecimentos.add(String.format(Locale.ROOT, "STONE-%08X", context.getPackageName().hashCode()));
        return estabelecimentos;
    }
}
