/*
 * Robolectric walk-throughs of the Brownie Points wallet, run on CheckoutTestBase. Each test
 * chooses an area, signs in, opens the home screen and reaches the wallet through the drawer. The
 * tests then check three things: the balance, offer and history screens; a points purchase that
 * goes to the payment screens but never credits points; and an offer refused because it would take
 * the balance over the configured limit.
 */
package com.ralrono.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralrono.HomeActivity;
import com.ralrono.PaymentWebView;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.CheckoutTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

public class HolaWalletTest extends CheckoutTestBase {

    /** Opens Brownie Points from the home screen's drawer, as the user does. */
    private static QuickView openWalletFromDrawer() throws Exception {
        chooseArea();
        signIn();
        HomeActivity home = open(HomeActivity.class, launch());
        row((RecyclerView) home.findViewById(R.id.rv_left_drawer), R.id.header_title, "Brownie Points")
                .findViewById(R.id.layoutMenu).performClick();
        Intent wallet = shadowOf(home).getNextStartedActivity();
        // The drawer entry starts QuickView with the QuickView extra set to 33. A missing extra
        // reads as 0, so the assertion also proves the extra was sent.
        assertEquals(33, wallet.getIntExtra("QuickView", 0));
        return open(QuickView.class, wallet);
    }

    @Test
    public void walletShowsBalanceOffersAndHistory() throws Exception {
        QuickView wallet = openWalletFromDrawer();
        assertEquals("Brownie Points", text(wallet, R.id.view_actionbar_title));
        assertEquals("150", text(wallet, R.id.balence));
        RecyclerView offers = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        // Each expected string lists one row's text followed by a bar, in row order, so three
        // offers give three bars.
        assertEquals("110 points|575 points|1200 points|", rows(offers, R.id.browine_points));
        assertEquals("Rs 100|Rs 500|Rs 1000|", rows(offers, R.id.price));

        wallet.findViewById(R.id.tv_wallet_summary).performClick();
        // The summary opens another QuickView and not a different activity, so only the title
        // tells the two screens apart.
        QuickView summary = startNext(wallet, QuickView.class);
        assertEquals("WALLET SUMMARY", text(summary, R.id.view_actionbar_title));
        assertEquals("Current balance : 150", text(summary, R.id.brownie_points));
        RecyclerView history = (RecyclerView) summary.findViewById(R.id.recycler_view);
        // A history holding only the opening balance of 150 agrees with the balance shown on the
        // wallet: nothing has been credited yet.
        assertEquals("Opening balance|", rows(history, R.id.tv_title));
        assertEquals("150|", rows(history, R.id.tv_point));
    }

    @Test
    public void buyingPointsGoesToTheGatewayWhichLeavesThemUnpaid() throws Exception {
        QuickView wallet = openWalletFromDrawer();
        RecyclerView offers = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        row(offers, R.id.browine_points, "110 points").performClick();
        HolaMoneyPayment buy = startNext(wallet, HolaMoneyPayment.class);
        RecyclerView methods = (RecyclerView) buy.findViewById(R.id.recycler_view);
        // With the hola_money flag, the backend lists only payment methods marked for wallet
        // purchases; the test expects exactly these three, in this order.
        assertEquals("Credit / Debit Card or Net Banking|Paytm Wallet|MobiKwik Wallet|", rows(methods, R.id.label));

        // Paytm answers that nothing was paid: the purchase stays open and nothing is added.
        row(methods, R.id.label, "Paytm Wallet").performClick();
        settle();
        assertFalse(buy.isFinishing());

        // The card gateway's page.
        row(methods, R.id.label, "Credit / Debit Card or Net Banking").performClick();
        settle();
        Intent gateway = shadowOf(buy).getNextStartedActivity();
        assertEquals(PaymentWebView.class.getName(), gateway.getComponent().getClassName());
        // Only the end of the gateway URL is checked, so the page's host and path must end in
        // payu.in/_payment.
        assertTrue(gateway.getStringExtra("url").endsWith("payu.in/_payment"));
        assertFalse(buy.isFinishing());

        // Back on the wallet, the balance is what it was.
        buy.onBackPressed();
        // The backend credits a purchase only after its HM_ transaction has been recorded as paid
        // by a successful checksum callback. No callback happened here, so the balance must still
        // read 150.
        returnResult(buy, wallet);
        assertEquals("150", text(wallet, R.id.balence));
    }

    @Test
    public void offerAboveTheBalanceLimitIsRefused() throws Exception {
        // The limit is set before the wallet opens, so the balance response already carries 1000
        // as max_brownie_points; without this setting the backend sends 5000.
        BackendServer.setSetting("brownie_points_limit", "1000");
        QuickView wallet = openWalletFromDrawer();
        RecyclerView offers = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        row(offers, R.id.browine_points, "1200 points").performClick();
        // 150 + 1200 = 1350 is over the limit of 1000. The test therefore expects no purchase
        // screen to start, and the refusal to appear on the wallet screen itself.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        assertEquals("Oops ! Your Brownie Points balance cannot exceed 1000.", text(wallet, R.id.process_message));
    }
}
