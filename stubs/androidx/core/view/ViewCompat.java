// Stand-in for AndroidX Core's ViewCompat (androidx.core:core, which flexbox 3.0.0 links against and
// which is not on the build's class path): only the member FlexboxLayout calls, answered by the platform.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
