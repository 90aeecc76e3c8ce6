/*
 * Drives the daily reminder through Robolectric in three paths. Tapping the alarm button while
 * notifications are off opens TimeActivity, and its Set button stores the picked time, turns
 * notifications on and replaces the daily RTC_WAKEUP alarm. The alarm's broadcast, handed to
 * RecieveBroastCast, posts a notification only while notifications are on. Tapping the button
 * while they are on just turns them off. Each test starts the app through AppRunner.startApp and
 * works on state shared through the MyApplication, IabHelper and ShowInterstitialAds singletons.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.android.vending.billing.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** The daily reminder, from the alarm button to the posted notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Annotated for both before and after, so neither the paid flag nor the ad info held by
     * singletons leaks into or out of any test.
     */
    @Before
    @After
    public void reset() {
        IabHelper.setPaidForTest(false);
        ShowInterstitialAds.getInstance().resetAdInfo();
    }

    @Test
    public void alarmButtonOffPicksTimeStoresItAndSetsDailyAlarm() {
        // Notifications go off before the app starts, so the button shows the off icon and a tap
        // opens the time screen instead of turning them off.
        MyApplication.getInstance().setNotification(false);
        DailyActivity daily = AppRunner.startApp();
        ImageButton alarm = (ImageButton) daily.findViewById(R.id.alarm_logo);
        assertEquals(R.drawable.alarm_no_logo, shadowOf(alarm.getDrawable()).getCreatedFromResId());

        assertTrue(alarm.performClick());
        Intent next = shadowOf(daily).getNextStartedActivity();
        assertEquals(TimeActivity.class.getName(), next.getComponent().getClassName());
        // The shadow only records the started intent, so the test builds the activity from it
        // itself.
        TimeActivity time = Robolectric.buildActivity(TimeActivity.class, next).setup().get();
        TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
        // The picker opens at the stored time, the first run's 8:31 AM.
        assertEquals(8, (int) picker.getCurrentHour());
        assertEquals(31, (int) picker.getCurrentMinute());

        // The hour stays in 24-hour form and the minute is not zero-padded, so 19 and 5 are
        // expected to be stored as "19:5:PM".
        picker.setCurrentHour(19);
        picker.setCurrentMinute(5);
        assertTrue(time.findViewById(R.id.setBtn).performClick());
        assertTrue(time.isFinishing());

        MyApplication app = MyApplication.getInstance();
        assertEquals("19:5:PM", app.getAlaramTime_str());
        assertTrue(app.isNotification());
        // A single alarm means the new time took the place of the one the app's start had
        // scheduled, rather than being added beside it.
        List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals("the start's 8:31 alarm is replaced", 1, alarms.size());
        ScheduledAlarm daily1905 = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, daily1905.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, daily1905.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily1905.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The trigger must fall within the next day, with a second of slack for elapsed time, so a
        // 19:05 already past today is expected on tomorrow's date.
        assertTrue(daily1905.getTriggerAtMs() > System.currentTimeMillis() - 1000);
        assertTrue(daily1905.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Intent fired = shadowOf(daily1905.operation).getSavedIntent();
        assertTrue(shadowOf(daily1905.operation).isBroadcastIntent());
        assertEquals("AlarmRepeat", fired.getAction());
        assertEquals(RecieveBroastCast.class.getName(), fired.getComponent().getClassName());

        // The on icon is checked only after leaving the screen and returning to it through
        // AppRunner.
        AppRunner.leaveAndReturn(daily);
        assertEquals(R.drawable.alarm_yes_logo, shadowOf(alarm.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void receiverPostsReminderOnlyWhileNotificationsOn() {
        AppRunner.startApp();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm that the app's start set is what the system delivers to the receiver.
        Intent alarmIntent = shadowOf(shadowOf(alarmManager()).getScheduledAlarms().get(0).operation).getSavedIntent();

        MyApplication.getInstance().setNotification(false);
        // With notifications off, the same broadcast must post nothing.
        new RecieveBroastCast().onReceive(app, alarmIntent);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        MyApplication.getInstance().setNotification(true);
        new RecieveBroastCast().onReceive(app, alarmIntent);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals(app.getString(R.string.app_name),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Words of wisdom for today are...",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the reminder must open SplashActivity through an activity intent carrying the
        // launcher category.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertTrue(shadowOf(reminder.contentIntent).isActivityIntent());
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void alarmButtonWhileOnTurnsNotificationsOff() {
        DailyActivity daily = AppRunner.startApp();
        ImageButton alarm = (ImageButton) daily.findViewById(R.id.alarm_logo);
        assertEquals(R.drawable.alarm_yes_logo, shadowOf(alarm.getDrawable()).getCreatedFromResId());

        assertTrue(alarm.performClick());
        assertFalse(MyApplication.getInstance().isNotification());
        assertEquals(R.drawable.alarm_no_logo, shadowOf(alarm.getDrawable()).getCreatedFromResId());
        // Turning reminders off happens on the button itself, so no TimeActivity may be queued.
        assertNull("no time screen when turning off", shadowOf(daily).getNextStartedActivity());
    }

    /**
     * Looked up from the current application each time, because Robolectric builds a new
     * application for each test.
     */
    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }
}
