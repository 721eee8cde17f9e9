package com.veldaro.pastelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.veldaro.testing.AppTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The weekly "come back" reminder; the push token and the pushes' taps. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {

    private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void device() {
        Launch.stockKeyboard();
    }

    /** The user leaves the app. */
    private void leave() throws Exception {
        Robolectric.buildActivity(MainActivity.class, Launch.launcher()).setup().pause().stop();
        AppTestRunner.waitFor(() -> true);
    }

    /** The alarm goes off: the system sends its broadcast. */
    private void ring(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        AppTestRunner.waitFor(() -> true);
    }

    /**
     * Leaving the app sets a repeating alarm a week ahead; when it goes off, the reminder is posted on its channel,
     * and its tap opens the app.
     */
    @Test
    public void comeBackReminderAWeekAfterLeaving() throws Exception {
        leave();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(WEEK, alarm.getIntervalMs());
        assertEquals(System.currentTimeMillis() + WEEK, alarm.getTriggerAtMs(), 60000);

        ring(alarm);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("LocalNotificationChanel", reminder.getChannelId());
        assertTrue(Arrays.asList("New themes are waiting for you in the store!", "We miss you! Come back and try a new keyboard theme.")
                .contains(shadowOf(reminder).getContentText().toString()));

        reminder.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Launch.start(tap) instanceof MainActivity);
    }

    /** Each stop moves the one alarm; a new reminder replaces the last; with the screen off it wakes it briefly. */
    @Test
    public void reminderRules() throws Exception {
        leave();
        leave();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        ring(alarm);
        assertSame(before, ShadowPowerManager.getLatestWakeLock());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ring(alarm);
        assertEquals(1, shadowOf(notifications).size());
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertEquals("LocalNotification:notificationLock", shadowOf(wake).getTag());
        assertTrue(wake.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(wake.isHeld());
    }

    /**
     * The start asks Firebase for the push token as on a device (this host has no Google Play services, so the
     * answer is an error, which the app notes and goes on). A tap on a push opens the page its "goto" names.
     */
    @Test
    public void pushTokenIsAskedAndPushOpensItsPage() throws Exception {
        Activity main = Launch.start(Launch.launcher());
        AppTestRunner.waitFor(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        ShadowLog.LogItem answer = ShadowLog.getLogsForTag("MainActivity").get(0);
        assertEquals("getInstanceId failed", answer.msg);
        assertTrue(answer.throwable.getMessage().contains("MISSING_INSTANCEID_SERVICE"));
        assertFalse(main.isFinishing());

        Activity push = Launch.start(new Intent(Launch.launcher()).putExtra("google.message_id", "0:1700000000000000%abc")
                .putExtra("goto", "page:5,12"));
        Intent store = Launch.startedOf(push, StoreActivity.class);
        assertEquals(12, store.getIntExtra("packId", 0));
        assertEquals("packPage", store.getStringExtra("packPage"));
    }
}
