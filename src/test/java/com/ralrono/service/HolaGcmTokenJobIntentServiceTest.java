package com.ralrono.service;

import static com.ralrono.HomeScreens.*;
import static org.junit.Assert.*;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.ralrono.AppTest;
import com.ralrono.RalronoApp;
import com.ralrono.utils.AppPreferences;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The push token: the launch registers it with the backend once; a new token registers again. */
public class HolaGcmTokenJobIntentServiceTest extends AppTest {

    /**
     * JobIntentService keeps the job scheduler of the first app it saw in a static map; each test
     * has its own app, so the map starts empty as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private static JobScheduler jobs() {
        return (JobScheduler) RalronoApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The system runs the enqueued job (its work on the job's thread) and ends the service. */
    private static void runTokenJob() {
        assertNotNull("token job enqueued", jobs().getPendingJob(1004));
        jobs().cancel(1004);
        ServiceController<HolaGcmTokenJobIntentService> service = Robolectric.buildService(HolaGcmTokenJobIntentService.class).create();
        service.get().onHandleWork(new Intent());
        service.destroy();
    }

    @Test
    public void launchRegistersTheTokenOnce() throws Exception {
        final AppPreferences prefs = RalronoApp.getInstance().getAppComponent().sessionManager();
        areaChosenBefore();
        launchHome();
        runTokenJob();
        waitUntil(() -> prefs.getBoolean("isRegisteredOnServerWithoutLogin") && prefs.getBoolean("isRegisteredOnServer"));

        launchHome();
        assertNull("registered already", jobs().getPendingJob(1004));

        Robolectric.buildService(GCMRegIdChange.class).create().startCommand(0, 1);
        assertFalse(prefs.getBoolean("isRegisteredOnServer"));
        runTokenJob();
        waitUntil(() -> prefs.getBoolean("isRegisteredOnServer"));
    }
}
