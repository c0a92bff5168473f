/*
 * Empties an EditText when a touch is lifted inside its right padding area, where a clear icon
 * sits, and then removes its compound drawables.
 */
package com.ralrono.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearTextTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            // This runs on every touch event, not only on lift, so the cursor is kept at the end
            // of the text.
            editText.setSelection(editText.getText().length());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The right padding includes the drawable. For example, with a width of 400 and a
                // total right padding of 60, any x at 340 or more clears the text.
                if (event.getX() >= (editText.getWidth() - editText.getTotalPaddingRight())) {
                    editText.setText("");
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still processes the touch
        // itself.
        return false;
    }
}
