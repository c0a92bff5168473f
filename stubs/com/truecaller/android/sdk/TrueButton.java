// Stand-in for Truecaller's TrueButton: the sign-in button, tied to a client; usable (a()), its requests end in "no profile".
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TrueButton extends Button implements View.OnClickListener {

    private TrueClient trueClient;

    public TrueButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }

    /** Whether sign-in with Truecaller can be offered. */
    public boolean a() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (trueClient != null && context instanceof Activity) {
            trueClient.a((Activity) context);
        }
    }
}
