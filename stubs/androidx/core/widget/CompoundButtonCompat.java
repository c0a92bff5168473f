// Stand-in for AndroidX Core's CompoundButtonCompat (androidx.core:core, which flexbox 3.0.0 links
// against and which is not on the build's class path): only the member FlexboxHelper calls.
package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public final class CompoundButtonCompat {

    private CompoundButtonCompat() {
    }

    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }
}
