/*
 * Drives the sign-up, sign-in, OTP, forgot-password and change-password screens, all hosted by
 * QuickView, against BackendServer. Each screen is built from an intent with the QuickView extra.
 * When one screen starts another for a result, the test reads that intent from the Robolectric
 * shadow, runs the new screen itself and hands its result back with giveBack. Fields are filled
 * through type and read through text, error and dialogMessage, and OTPs come from
 * BackendServer.lastOtp, so no SMS is needed. Every answer is awaited with waitUntil before it is
 * checked.
 */
package com.ralrono.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.splashscreen.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import backend.BackendServer;

/** Sign-up, sign-in (password, OTP, Truecaller), forgot and change password. */
public class LoginJobsTest extends AppTest {

    /**
     * This is an account the backend already holds: its password in these tests signs in, and
     * sign-up refuses the number as taken.
     */
    private static final String ASHA = "9876543210";

    /** From the launcher: a drawer item that needs sign-in opens sign-in, then the item itself. */
    @Test
    public void signInWithPasswordFromTheDrawerOpensTheCoupons() throws Exception {
        // The location setting and permission are set before the splash starts, and the splash's
        // next started activity is then used to build HomeActivity.
        BackendServer.setSetting("google_location_service", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        RecyclerView drawer = home.get().findViewById(R.id.rv_left_drawer);
        // The drawer fills in later, so each entry is waited for, and My Coupons appears only
        // after Offers is clicked.
        waitUntil(() -> find(drawer, "Offers") != null);
        // Clicks go to the row holding the title, found by row, not to the title TextView.
        row(find(drawer, "Offers")).performClick();
        waitUntil(() -> find(drawer, "My Coupons") != null);
        row(find(drawer, "My Coupons")).performClick();

        // My Coupons needs a signed-in user, so the home screen first starts the login screen for
        // a result.
        IntentForResult signIn = shadowOf(home.get()).getNextStartedActivityForResult();
        QuickView login = open(signIn.intent).get();
        assertEquals("LOGIN", title(login));
        signInWithPassword(login, ASHA, "asha1234");
        giveBack(home, signIn, login);

        // With the login result delivered, the home screen goes on to start the coupons screen
        // itself.
        QuickView coupons = open(shadowOf(home.get()).getNextStartedActivity()).get();
        // The coupon list is loaded later, so the test waits until HELLO1 is in its content.
        waitUntil(() -> find(coupons.findViewById(R.id.content_frame), "HELLO1") != null);
        assertEquals("My Coupons", title(coupons));
    }

    /** A signed-out favourite opens sign-up; the OTP from the backend signs the new user in. */
    @Test
    public void signUpConfirmsTheOtpAndSignsIn() throws Exception {
        Intent chefIntent = quickView(1);
        chefIntent.putExtra("data", 1);
        ActivityController<QuickView> chef = open(chefIntent);
        waitUntil(() -> find(chef.get().findViewById(R.id.content_frame), "Meera Kulkarni") != null);
        // The count is taken before the click, so the later check can expect exactly one more.
        int favourites = Integer.parseInt(text(chef.get(), R.id.fav_count));
        // A favourite while signed out starts sign-up for a result instead of counting.
        chef.get().findViewById(R.id.fav).performClick();

        IntentForResult signUpStart = shadowOf(chef.get()).getNextStartedActivityForResult();
        ActivityController<QuickView> signUp = open(signUpStart.intent);
        assertEquals("SIGN UP", title(signUp.get()));
        type(signUp.get(), R.id.name, "Ravi Kumar");
        type(signUp.get(), R.id.mobile, "9123456789");
        type(signUp.get(), R.id.email, "ravi@example.com");
        type(signUp.get(), R.id.password, "ravi12345");
        type(signUp.get(), R.id.confirm_password, "ravi12345");
        signUp.get().findViewById(R.id.btn_go).performClick();
        // With valid fields the form sends the sign-up and then starts the OTP screen for a
        // result.
        waitUntil(() -> shadowOf(signUp.get()).peekNextStartedActivityForResult() != null);

        IntentForResult otpStart = shadowOf(signUp.get()).getNextStartedActivityForResult();
        QuickView otp = open(otpStart.intent).get();
        assertEquals("OTP VERIFICATION", title(otp));
        assertEquals("Enter the OTP we sent by SMS to 9123456789", text(otp, R.id.description));
        // Resend asks for a new code, and its confirmation appears in process_message.
        otp.findViewById(R.id.resend).performClick();
        waitUntil(() -> "We have sent an OTP to 9123456789.".equals(text(otp, R.id.process_message)));
        // Entering the last code the backend issued, the one after the resend, signs the new user
        // in.
        enterOtp(otp, BackendServer.lastOtp("9123456789"));
        waitUntil(otp::isFinishing);
        giveBack(signUp, otpStart, otp);
        waitUntil(signUp.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp.get()).getResultCode());

        // Back on the chef screen the user is now signed in, so the second click counts as a
        // favourite.
        giveBack(chef, signUpStart, signUp.get());
        chef.get().findViewById(R.id.fav).performClick();
        waitUntil(() -> text(chef.get(), R.id.fav_count).equals(String.valueOf(favourites + 1)));
    }

    /** Bad fields are shown on the form and send nothing; the server refuses a taken number. */
    @Test
    public void signUpShowsFieldErrorsAndATakenNumber() throws Exception {
        QuickView signUp = open(quickView(3)).get();
        type(signUp, R.id.name, "Asha");
        type(signUp, R.id.mobile, ASHA);
        type(signUp, R.id.email, "asha@");
        type(signUp, R.id.password, "asha12345");
        type(signUp, R.id.confirm_password, "asha12346");
        signUp.findViewById(R.id.btn_go).performClick();
        // The checks run on the form before anything is sent, so the errors are set at once,
        // without a wait.
        assertEquals(string(R.string.MSG_VALID_EMAIL), error(signUp, R.id.signUpEmailTextLayout));
        assertEquals(string(R.string.msg_pwd_confirm_pwd_no_match), error(signUp, R.id.signUpConfirmPwdTextLayout));

        type(signUp, R.id.email, "asha2@example.com");
        type(signUp, R.id.confirm_password, "asha12345");
        signUp.findViewById(R.id.btn_go).performClick();
        // With valid fields the request goes out, and the taken number comes back as a message
        // with no next screen.
        waitUntil(() -> "This mobile number is already registered. Please sign in.".equals(text(signUp, R.id.process_message)));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** The OTP tab sends a code; a wrong code is refused, the right one signs in. */
    @Test
    public void signInWithAnOtp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        QuickView login = open(quickView(25)).get();
        type(login, R.id.mobile, ASHA);
        // Asking for the OTP sends a code to the number typed in mobile.
        login.findViewById(R.id.signIn_loginwith_otp_tv).performClick();
        waitUntil(() -> ("We have sent an OTP to " + ASHA + ".").equals(text(login, R.id.process_message)));
        String code = BackendServer.lastOtp(ASHA);

        // The code goes into the password field. The wrong one is 2222 when the real code happens
        // to be 1111 and 1111 otherwise, so it never matches.
        type(login, R.id.password, code.equals("1111") ? "2222" : "1111");
        login.findViewById(R.id.btn_go).performClick();
        waitUntil(() -> "The OTP is wrong or has expired.".equals(text(login, R.id.process_message)));
        assertFalse(login.isFinishing());

        type(login, R.id.password, code);
        login.findViewById(R.id.btn_go).performClick();
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Truecaller (offered by the settings) answers "not available"; the password path goes on. */
    @Test
    public void truecallerIsNotAvailableAndThePasswordStillSignsIn() throws Exception {
        // The setting makes the login screen offer the rl_true_button_custom sign-in button. The
        // splash is run first, and the test waits for it to move on before the login screen is
        // opened.
        BackendServer.setSetting("truecaller_feature", "true");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        QuickView login = open(quickView(25)).get();
        View truecaller = login.findViewById(R.id.rl_true_button_custom);
        assertTrue(truecaller.isShown());
        truecaller.performClick();
        // No profile comes back, so the screen shows msg_could_not_get_profile and the password
        // form still works.
        waitUntil(() -> string(R.string.msg_could_not_get_profile).equals(text(login, R.id.process_message)));

        type(login, R.id.mobile, ASHA);
        type(login, R.id.password, "wrongpass");
        login.findViewById(R.id.btn_go).performClick();
        waitUntil(() -> "Mobile number or password is wrong.".equals(text(login, R.id.process_message)));
        signInWithPassword(login, ASHA, "asha1234");
    }

    /** Forgot password: the OTP, then a new password, which then signs in. */
    @Test
    public void forgotPasswordResetsItThroughTheOtp() throws Exception {
        ActivityController<QuickView> login = open(quickView(25));
        type(login.get(), R.id.mobile, ASHA);
        // Forgot password takes the typed mobile number and starts the OTP screen for a result.
        login.get().findViewById(R.id.forgot_password).performClick();
        waitUntil(() -> shadowOf(login.get()).peekNextStartedActivityForResult() != null);

        IntentForResult otpStart = shadowOf(login.get()).getNextStartedActivityForResult();
        QuickView otp = open(otpStart.intent).get();
        assertEquals("FORGOT PASSWORD", title(otp));
        String code = BackendServer.lastOtp(ASHA);
        enterOtp(otp, code.equals("1111") ? "2222" : "1111");
        waitUntil(() -> "The OTP is wrong or has expired.".equals(text(otp, R.id.process_message)));
        // A wrong code only sets the message, and no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        enterOtp(otp, code);
        waitUntil(otp::isFinishing);
        giveBack(login, otpStart, otp);

        // After giveBack, the login screen starts the reset screen for a result.
        IntentForResult resetStart = shadowOf(login.get()).getNextStartedActivityForResult();
        QuickView reset = open(resetStart.intent).get();
        assertEquals("OTP verified. Please set a new password.", text(reset, R.id.update_description));
        type(reset, R.id.new_password, "short");
        reset.findViewById(R.id.proceed_btn).performClick();
        // "short" has five characters and is refused by the length check before anything is sent.
        assertEquals(string(R.string.msg_password_minimum_length), error(reset, R.id.inputNewPasswordText));
        type(reset, R.id.new_password, "newpass99");
        reset.findViewById(R.id.proceed_btn).performClick();
        waitUntil(reset::isFinishing);
        giveBack(login, resetStart, reset);
        waitUntil(login.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());

        // A new login screen proves that the new password took effect.
        signInWithPassword(open(quickView(25)).get(), ASHA, "newpass99");
    }

    /** Change password checks the current one with the server and takes the new one. */
    @Test
    public void changePasswordFromTheDrawerItem() throws Exception {
        signInWithPassword(open(quickView(25)).get(), ASHA, "asha1234");
        Intent intent = quickView(9);
        intent.putExtra("HeaderTitle", "Change Password");
        QuickView screen = open(intent).get();
        assertEquals("Change Password", title(screen));

        type(screen, R.id.old_password, "wrongpass");
        type(screen, R.id.new_password, "newpass12");
        type(screen, R.id.confirm_password, "newpass12");
        screen.findViewById(R.id.btn_send).performClick();
        // The server's answer to a wrong current password comes as a dialog.
        waitUntil(() -> "Your current password is wrong.".equals(dialogMessage()));
        // Dismissing it means the next wait can only see a dialog raised by the second attempt,
        // since dialogMessage returns null when none is showing.
        ShadowDialog.getLatestDialog().dismiss();

        type(screen, R.id.old_password, "asha1234");
        type(screen, R.id.new_password, "newpass12");
        type(screen, R.id.confirm_password, "newpass12");
        screen.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> "Password changed successfully".equals(dialogMessage()));

        signInWithPassword(open(quickView(25)).get(), ASHA, "newpass12");
    }

    // ---------------------------------------------------------------- helpers

    static Intent quickView(int type) {
        // Builds an explicit intent for QuickView, in which the int under the QuickView extra
        // picks which screen it hosts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickView.class);
        intent.putExtra("QuickView", type);
        return intent;
    }

    static ActivityController<QuickView> open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume. The wait that follows has a
        // condition already met and runs once before the controller is returned.
        ActivityController<QuickView> controller = Robolectric.buildActivity(QuickView.class, intent).setup();
        waitUntil(() -> true);
        return controller;
    }

    /** The screen below takes the finished screen's result, as when it comes back to the front. */
    static void giveBack(ActivityController<? extends Activity> below, IntentForResult started, Activity finished) throws Exception {
        // onActivityResult is protected, so it is looked up on Activity and opened with
        // setAccessible, and invoking it on the screen reaches the screen's own override.
        Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        // Pause comes first and resume after, the order an activity sees when a result arrives as
        // it comes back to the front.
        below.pause();
        // The request code is the one the screen used when starting, and the result code and
        // intent are read from the finished screen's shadow.
        onActivityResult.invoke(below.get(), started.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        below.resume();
        waitUntil(() -> true);
    }

    /**
     * It asserts success, so it suits only calls that are expected to sign in.
     */
    static void signInWithPassword(QuickView login, String mobile, String password) throws Exception {
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_go).performClick();
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * The code must have at least four characters, one per box, or substring throws. For 4821,
     * otp1 gets 4 and otp4 gets 1, and any fifth character is dropped.
     */
    static void enterOtp(QuickView screen, String code) {
        type(screen, R.id.otp1, code.substring(0, 1));
        type(screen, R.id.otp2, code.substring(1, 2));
        type(screen, R.id.otp3, code.substring(2, 3));
        type(screen, R.id.otp4, code.substring(3, 4));
        screen.findViewById(R.id.continue_btn).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String title(Activity screen) {
        return text(screen, R.id.view_actionbar_title);
    }

    /**
     * Returns null when the layout has no error set.
     */
    static String error(Activity screen, int layoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns null when no dialog exists, the latest one is hidden, or it has no standard message
     * view.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Searches depth-first: the view itself is tested before its children, and the first match in
     * child order wins. Any TextView subclass counts, and contentEquals compares the characters
     * only.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The drawer row holding a title. */
    static View row(View title) {
        // Walks up the parents until the layoutMenu view, so the title must sit inside one.
        View row = title;
        while (row.getId() != R.id.layoutMenu) row = (View) row.getParent();
        return row;
    }
}
