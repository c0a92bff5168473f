package com.ralrono.service;

import static com.ralrono.HomeScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrono.AppTest;
import com.ralrono.HomeActivity;
import com.ralrono.RalronoApp;
import com.ralrono.productpage.view.DishViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Push messages: a notification that opens the app on the screen the message names. */
public class HolaGCMListenerServiceTest extends AppTest {

    private static Intent message(String... keysAndValues) {
        Intent message = new Intent();
        message.putExtra("from", "1234567890");
        for (int i = 0; i < keysAndValues.length; i += 2) message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return message;
    }

    private static void receive(Intent message) {
        Robolectric.buildService(HolaGCMListenerService.class, message).create().startCommand(0, 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RalronoApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() {
        return shadowOf(manager()).getNotification(205);
    }

    /** Taps the notification: the launcher opens and routes on; returns the screen the home screen opens. */
    private static Intent tap(Notification notification) throws Exception {
        Activity screen = launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(screen instanceof HomeActivity);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void messageShowsANotificationThatOpensItsScreen() throws Exception {
        areaChosenBefore();
        receive(message("title", "Ralrono", "message", "Surprise someone with lunch today",
                "name", "Gift A Meal", "header_name", "Gift a meal"));
        Notification notification = notification();
        assertEquals("Ralrono", shadowOf(notification).getContentTitle());
        assertEquals("Surprise someone with lunch today", shadowOf(notification).getContentText());

        Intent opened = tap(notification);
        assertEquals(29, opened.getIntExtra("QuickView", 0));
        assertEquals("Gift a meal", opened.getStringExtra("HeaderTitle"));
    }

    /**
     * An app link opens its section, a dish link the dish; a message with a banner image shows once the image is
     * downloaded; a message with neither text nor image shows nothing.
     */
    @Test
    public void linkAndBannerMessages() throws Exception {
        areaChosenBefore();
        receive(message("title", "Coupons", "message", "A new coupon is waiting", "link", "https://www.mealapp.example/coupons"));
        assertEquals(31, tap(notification()).getIntExtra("QuickView", 0));
        receive(message("title", "New", "message", "Try the thali", "link", "https://www.mealapp.example/food-items/paneer-butter-masala-thali"));
        Intent dish = tap(notification());
        assertEquals(DishViewActivity.class.getName(), dish.getComponent().getClassName());
        assertEquals("paneer-butter-masala-thali", dish.getStringExtra("food_item_slug"));

        manager().cancelAll();
        receive(message("title", "Tonight", "message", "Biryani is back", "image", BackendServer.baseUrl() + "images/push.png?c=E65100"));
        waitUntil(() -> notification() != null);
        assertEquals("Biryani is back", shadowOf(notification()).getContentText());
        assertNotNull(notification().bigContentView);

        manager().cancelAll();
        receive(message("title", "Empty"));
        assertNull(notification());
    }

    /** WebEngage's and Hotline's messages go to their SDKs, which show their own; the app shows none. */
    @Test
    public void sdkMessagesGoToTheirSdks() throws Exception {
        receive(message("source", "webengage", "title", "Hello", "message", "From WebEngage"));
        receive(message("source", "hotline", "title", "Support", "message", "From Hotline"));
        assertNull(notification());
    }
}
