// Stand-in for AndroidX Core's MarginLayoutParamsCompat (androidx.core:core, which flexbox 3.0.0 links
// against and which is not on the build's class path): only the members FlexboxHelper calls.
package androidx.core.view;

import android.view.ViewGroup;

public final class MarginLayoutParamsCompat {

    private MarginLayoutParamsCompat() {
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginEnd();
    }
}
