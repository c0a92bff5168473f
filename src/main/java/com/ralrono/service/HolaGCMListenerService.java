/*
 * Handles incoming GCM push messages and turns the app's own messages into a notification.
 * onMessageReceived first injects requestQueue. It passes messages with source "webengage" to
 * WebEngage and Hotline messages to Hotline. Any other message has its fields copied into instance
 * fields and becomes either a banner notification, once its image has downloaded through
 * requestQueue, or a text notification. Both kinds are posted under id 205, so a new one replaces
 * the one shown, and both open MainActivity with HomeActivity's parent stack behind it, through
 * either a deep link or extras.
 */
package com.ralrono.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.freshdesk.hotline.Hotline;
import com.google.android.gms.gcm.GcmListenerService;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.webengage.sdk.android.WebEngage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HolaGCMListenerService extends GcmListenerService {

    private final String tag = getClass().getName();
    /**
     * Set for each message in onMessageReceived and read when the notification intent is built; on
     * the banner path that happens after the image download, so these hold whatever the latest
     * message set by then.
     */
    private String headerName, notificationName;
    private String link;
    /**
     * Has package access so HolaGCMListenerMembersInjector can set it; it stays null until the
     * inject call in onMessageReceived runs.
     */
    ApiClient requestQueue;
    /**
     * Counts failed banner image downloads for the current message; it is reset to 0 for each new
     * app message.
     */
    private int retryCount = 0;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Injection runs on every message, before requestBannerImage can use requestQueue.
        RalronoApp.getInstance().getAppComponent().inject(this);
        if (data != null) {
            // The key must exist and equal "webengage" exactly, with matching case; this check
            // runs before the Hotline check, so it wins if both would match.
            if (data.containsKey("source") && "webengage".equals(data.getString("source"))) {
                WebEngage.get().receive(data);
            } else if (Hotline.isHotlineNotification(data)) {
                // hotlineBundle is the same object as data, so the two extras added here also
                // change data.
                Bundle hotlineBundle = data;
                hotlineBundle.putBoolean("notification", true);
                hotlineBundle.putString("name", "Chat");
                Hotline.getInstance(this).handleGcmMessage(hotlineBundle);
            } else {

                final String message = data.getString("message");
                final String bannerImageURL = data.getString("image");
                notificationName = data.getString("name");
                headerName = data.getString("header_name");
                link = data.getString("link");

                // Resetting here gives each message its own retry budget in requestBannerImage.
                retryCount = 0;

                Logger.debug(tag, "Notification: " + data + " Name: " + notificationName + " Header: " + headerName + " link: " + link);

                // The banner path needs text that isValidText accepts and that URLUtil treats as a
                // URL, and it does not check message. Otherwise a text notification is sent only
                // if message is valid; when neither holds, nothing is shown.
                if (AppUtils2.isValidText(bannerImageURL) && URLUtil.isValidUrl(bannerImageURL)) {
                    requestBannerImage(bannerImageURL, message, data.getString("title"));
                } else if (AppUtils2.isValidText(message))
                    sendTextNotification(this, message, data.getString("title"));
            }
        }
    }

    /**
     * Downloads the banner with a Volley ImageRequest and posts the banner notification from the
     * success callback; on failure it calls itself again with the same arguments.
     */
    private void requestBannerImage(final String bannerImageURL, final String message, final String title) {

        // A maximum width and height of 0 ask Volley not to scale the image down; it is decoded as
        // ARGB_8888.
        ImageRequest bannerImageRequest = new ImageRequest(bannerImageURL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        sendBanner(response);
                    }

                    public void sendBanner(Bitmap response) {
                        sendBannerNotification(HolaGCMListenerService.this, message, response, title);
                    }
                },
                0,
                0,
                ImageView.ScaleType.FIT_XY,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Trace: the first failure makes it 1 and retries, the second makes it 2
                        // and retries, the third makes it 3 and stops, so there are at most three
                        // requests per message.
                        retryCount++;
                        if (retryCount <= 2)
                            requestBannerImage(bannerImageURL, message, title);
                    }
                }
        );

        // requestQueue must already be injected here, which onMessageReceived does before any call
        // reaches this point.
        requestQueue.addToRequestQueue(bannerImageRequest, this);
    }


    /**
     * Posts a plain text notification whose expanded form shows the whole message as big text; any
     * exception while building or posting is logged and swallowed, and then nothing is shown.
     */
    private void sendTextNotification(Context context, String message, String title) {
        try {
            NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, getString(R.string.notification_main_channel_id));
            notificationBuilder.setAutoCancel(true)
                    .setContentTitle((CharSequence) title)
                    .setSmallIcon(R.drawable.ic_notification_transparent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);

            // Tints the small icon and accents with the app's primary colour.
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // A deep link is sent as the intent data; otherwise the message fields go as extras
            // under "notification", "message", "name", "headerName" and "link".
            if (AppUtils2.isDeepLink(link)) {
                notificationIntent.setData(Uri.parse(link));
            } else {
                notificationIntent.putExtra("notification", true);
                notificationIntent.putExtra("message", message);
                notificationIntent.putExtra("name", notificationName);
                notificationIntent.putExtra("headerName", headerName);
                notificationIntent.putExtra("link", link);
            }

            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top of the task receives
            // this intent instead of a new instance being created.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder resultStackBuilder = TaskStackBuilder.create(context);
            // Adds the parent activities declared for HomeActivity in the manifest, so Back from
            // MainActivity moves up that chain.
            resultStackBuilder.addParentStack(HomeActivity.class);
            resultStackBuilder.addNextIntent(notificationIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so only the latest message's data is delivered.
            notificationBuilder.setContentIntent(resultStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 205, shared with sendBannerNotification, makes each new notification
            // replace the previous one.
            if (notificationManager != null)
                notificationManager.notify(205, notificationBuilder.build());
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
        }
    }


    /**
     * Posts the banner variant: a custom collapsed header layout and a custom expanded body layout
     * that holds the image, with the same intent, stack and id as the text notification;
     * exceptions are logged and swallowed.
     */
    private void sendBannerNotification(Context context, CharSequence message, Bitmap bannerHolder, CharSequence title) {
        try {
            NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, getString(R.string.notification_main_channel_id));
            // setCustomContentView supplies the collapsed look and setCustomBigContentView the
            // expanded one, with the banner bitmap.
            notificationBuilder.setAutoCancel(true)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_notification_transparent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(message)
                    .setCustomContentView(buildHeaderViews(context, title, message))
                    .setCustomBigContentView(buildBodyViews(context, bannerHolder, title, message))
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary));

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Same deep-link-or-extras choice as in sendTextNotification; message is stored here
            // as a CharSequence extra.
            if (AppUtils2.isDeepLink(link)) {
                notificationIntent.setData(Uri.parse(link));
            } else {
                notificationIntent.putExtra("notification", true);
                notificationIntent.putExtra("message", message);
                notificationIntent.putExtra("name", notificationName);
                notificationIntent.putExtra("headerName", headerName);
                notificationIntent.putExtra("link", link);
            }

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder resultStackBuilder = TaskStackBuilder.create(context);
            resultStackBuilder.addParentStack(HomeActivity.class);
            resultStackBuilder.addNextIntent(notificationIntent);
            // The shared request code 0 with FLAG_UPDATE_CURRENT means a banner notification also
            // replaces the extras of an earlier text one.
            notificationBuilder.setContentIntent(resultStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();
            if (notificationManager != null)
                notificationManager.notify(205, notification);
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
        }
    }

    private NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        // From Android O the builder takes the channel id; earlier releases use the one-argument
        // constructor, which has no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, channelId);
        } else {
            //noinspection deprecation
            return new NotificationCompat.Builder(context);
        }

    }


    /**
     * Builds the collapsed layout with the title, the current time and the message; a null title
     * or message leaves that view unchanged in the first step.
     */
    private RemoteViews buildHeaderViews(Context context, CharSequence title, CharSequence message) {
        final RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_header);

        if (title != null) {
            collapsedView.setTextViewText(R.id.tv_title, title);
        }

        try {
            // The time is formatted as "h:mm a" in English and lowercased, so 14:05 becomes "2:05
            // PM" and then "2:05 pm".
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String date = simpleDateFormat.format(calendar.getTime());
            if (date != null) {
                date = date.toLowerCase(Locale.ENGLISH);
                collapsedView.setTextViewText(R.id.tv_time, date);
            }

            // This second title set runs even when title is null, so tv_title then receives null.
            collapsedView.setTextViewText(R.id.tv_title, title);
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
        }
        if (message != null) {
            collapsedView.setTextViewText(R.id.tv_msg, message);
        }

        return collapsedView;
    }


    /**
     * Builds the expanded layout: the banner bitmap if it is not null, then the same title, time
     * and message handling as buildHeaderViews.
     */
    private RemoteViews buildBodyViews(Context context, Bitmap bannerHolder, CharSequence title, CharSequence message) {
        final RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_body);

        if (bannerHolder != null) {
            expandedView.setImageViewBitmap(R.id.iv_notification_banner, bannerHolder);
        }


        if (title != null) {
            expandedView.setTextViewText(R.id.tv_title, title);
        }

        try {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String date = simpleDateFormat.format(calendar.getTime());
            if (date != null) {
                date = date.toLowerCase(Locale.ENGLISH);
                expandedView.setTextViewText(R.id.tv_time, date);
            }

            // Runs whether or not title is null, so a null title reaches tv_title here.
            expandedView.setTextViewText(R.id.tv_title, title);
        } catch (Exception e) {
            Logger.error(tag, String.valueOf(e), e);
        }

        if (message != null) {
            expandedView.setTextViewText(R.id.tv_msg, message);
        }

        return expandedView;
    }


}
