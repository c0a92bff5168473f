/*
 * Provides a status banner, slide transitions, a custom action bar and a visibility flag in
 * preferences for the activities that extend it. A subclass first binds the banner with
 * initMessageView or initMessageViewFromActivity once its layout holds a process_message view.
 * After that, showMessage slides the banner in, tints it by type and hides it after six seconds or
 * on a tap. Each startActivity, startActivityForResult and finish call here adds a matching
 * pending transition. onStart and onStop keep a static started count, and that count decides the
 * stored flag.
 */
package com.ralrono;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only by one of the init methods, and stays null if the layout has no process_message
     * view; showMessage and hideMessage use it directly, so an init call must come first.
     */
    private TextView messageView;
    /**
     * Static, so it counts started instances of every subclass in the process; e.g. A starts (1),
     * B starts (2), A stops (1), and the flag stays true.
     */
    private static int startedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Searches inside the given view rather than the activity content, for banners that live in a
     * separately inflated layout, and makes this activity the click handler so onClick can dismiss
     * it.
     */
    public void initMessageView(View parentView) {
        messageView = (TextView) parentView.findViewById(R.id.process_message);
        if (messageView != null) {
            messageView.setOnClickListener(this);
        }
    }

    public void initMessageViewFromActivity() {
        messageView = (TextView) findViewById(R.id.process_message);
        if (messageView != null) {
            messageView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the banner's listener, which is this activity, when the activity is destroyed.
        if (messageView != null && messageView.hasOnClickListeners()) {
            messageView.setOnClickListener(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The key uses BaseActivity, not the runtime subclass, so every subclass shares one
        // "BaseActivity_visible" flag; it stays true while any of them is started.
        startedCount++;
        AppPreferences.getInstance(this).put(BaseActivity.class.getSimpleName() + "_visible", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        // Writes true only while the count stays above zero, so stopping one activity while
        // another subclass is started leaves the flag set.
        AppPreferences.getInstance(this).put(BaseActivity.class.getSimpleName() + "_visible", startedCount > 0);
    }

    /**
     * A null msg shows as empty text, and a null type is treated as empty, so any type other than
     * "Success" in any letter case gets the error colour.
     */
    public void showMessage(String type,String msg) {
        messageView.setClickable(true);
        messageView.animate().translationY(-messageView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        AppUtils2.setLeftDrawable(this, messageView, R.drawable.ic_close_white, 100);
        if(msg!=null) {
            messageView.setText(msg);
        }else {
            messageView.setText("");
        }

        if(type==null) {
            type = "";
        }

        if(type.equalsIgnoreCase("Success")){
            messageView.setBackgroundColor(ContextCompat.getColor(this, R.color.success_msg_bg));
        }else{
            messageView.setBackgroundColor(ContextCompat.getColor(this, R.color.error_msg_bg));
        }

        // Targets translation 0, so the banner ends at its layout position after the upward move
        // requested above.
        messageView.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2)).start();

        // The hide runs 6000 ms later even if a tap has already hidden the banner; hiding again
        // just repeats the same upward move.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage();
            }
        }, 6000);
    }

    /**
     * Moves the banner up by its own height and turns clicks off, so taps on the hidden view do
     * nothing until showMessage turns them on again.
     */
    private void hideMessage() {
        messageView.animate().translationY(-messageView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        messageView.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Only the banner's id is handled; clicks from any other view registered with this
        // listener are ignored.
        switch (v.getId()) {
            case R.id.process_message:
                hideMessage();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() because overridePendingTransition applies to the transition
        // that was just requested.
        applyBackTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Same ordering as in finish: the transition is overridden right after the launch request.
        applyForwardTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyForwardTransition();
    }

    /**
     * Protected so a subclass can swap the animations; by default the new screen slides in from
     * the right over a plain exit.
     */
    protected void applyForwardTransition() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.plain);
    }

    protected void applyBackTransition() {
        overridePendingTransition(R.anim.plain, R.anim.slide_to_right);
    }

    /**
     * Does nothing when the theme provides no support action bar; otherwise it shows a back arrow
     * with the white icon, hides the built-in title and logo and puts the given title into an
     * inflated custom view.
     */
    public void setupActionBar(String title) {
        ActionBar actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.white_back);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayUseLogoEnabled(false);
            actionbar.setElevation(4);
            actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorPrimary)));
            actionbar.setDisplayShowCustomEnabled(true);
            LayoutInflater layoutinflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customeView = layoutinflater.inflate(R.layout.actionbar_customview_white, null);
            ((TextView) customeView.findViewById(R.id.view_actionbar_title)).setText(title);
            actionbar.setCustomView(customeView);
        }
    }
}
