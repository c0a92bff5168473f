/*
 * Handles the SDK's alarm broadcasts against the shared DraneTecImpl instance. Each broadcast
 * first initializes that instance with the receiving context and no key. It then dispatches on the
 * intent action, either to the transmitter client or to the stop-timeout handling below, and
 * finally hands the intent to handleIntent.
 */
package com.dranetec.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranetec.lib.internal.common.logging.HTLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;

public class DraneTecAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = DraneTecAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comes before the action checks because every branch below reads fields of this same
        // instance.
        DraneTecImpl.getInstance().initialize(context, null);
        if (intent != null) {
            if ("com.dranetec:StopTimeoutAlarm".equals(intent.getAction())) {
                handleStopTimeoutAlarm();
            } else if ("com.dranetec:SDKControlsTTLAlarm".equals(intent.getAction())) {
                DraneTecImpl.getInstance().transmitterClient.onBatchDurationTTLExpired();
            } else if ("com.dranetec:StartServiceAlarm".equals(intent.getAction())) {
                HTLog.i(TAG, "Alarm Invoked for Start Service");
                DraneTecImpl.getInstance().transmitterClient.setStartServiceAlarm();
            }
        } else {
            HTLog.e(TAG, "Alarm invoked with empty Intent");
        }

        // Reached for every broadcast, including a null intent or an action that none of the
        // branches matched.
        DraneTecImpl.getInstance().handleIntent(context, intent);
    }

    private void handleStopTimeoutAlarm() {
        UserPreferences userPreferences = DraneTecImpl.getInstance().userPreferences;
        DraneTecStop draneTecStop = userPreferences.getUserStop();
        // With no stored stop, this alarm changes nothing and sets no further alarm.
        if (draneTecStop != null) {
            userPreferences.setUserStop(draneTecStop.updateStartTimeoutExpired());
            DraneTecImpl.getInstance().eventsManager.logStopStartedEvent(draneTecStop);
            DraneTecImpl.getInstance().transmitterClient.setStartServiceAlarm();
        }
    }
}
