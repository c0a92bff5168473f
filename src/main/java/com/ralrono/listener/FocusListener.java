/*
 * Shows a trailing clear icon on a focused EditText that holds text, and removes the icon
 * otherwise.
 */
package com.ralrono.listener;

import android.view.View;
import android.widget.EditText;

import com.ralrono.R;

/**
 * Focus companion of ClearTextTouchListener for form fields: a focused field that holds text shows
 * the clear icon at its right edge (a touch there clears it), and a field that loses focus drops
 * the icon.
 */
public class FocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            // Only focus changes update the icon. A field that was empty when it gained focus gets
            // no icon while the user types, until it is focused again.
            if (hasFocus && editText.getText().length() > 0) {
                // Passing 0 for the other sides also removes any left, top or bottom drawable the
                // field had.
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
