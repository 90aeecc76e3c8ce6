package com.quanolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric as its host: starts it from the launcher and lets its threads work. */
public final class AppRunner {

    /**
     * Holds only static helpers; no instances.
     */
    private AppRunner() {
    }

    /** Robolectric plays no media unless told what the media is. */
    public static void allowMedia() {
        // Every source reports a length of 1000 ms and is ready with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    /** The launcher, as the system starts it, then the screen it opens, with its quotes shown. */
    public static DailyActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The daily screen is built from the intent the launcher sent, so it gets what the
        // launcher put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class, next).setup().get();
        // The pager gets its adapter only once the quotes are loaded, which can wait on the
        // database copy thread, so this polls.
        waitFor(() -> pager(daily).getAdapter() != null);
        settle(looperOf(daily.mHandler));
        return daily;
    }

    /** The looper of a screen's background handler (its class is private to the screen). */
    public static Looper looperOf(Object handler) {
        // The argument must be a Handler. The field is passed as Object because its class is
        // private to the screen.
        return ((Handler) handler).getLooper();
    }

    public static ViewPager pager(android.app.Activity activity) {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    /** The page that the pager shows now. */
    public static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the scroll position. With
            // 480-pixel pages, the page at left 960 shows when scrollX is 960.
            if (child.getLeft() == pager.getScrollX())
                return child;
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the services that the app has started, as the system would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Reads the queue again after each service, so services started by a service's create or
        // start also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // Created and given one start command with flags 0 and start id 1, as on a first
                // start.
                Robolectric.buildService(type.asSubclass(android.app.Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The daily screen goes to the background (another screen on top) and comes back. */
    public static void leaveAndReturn(DailyActivity daily) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Same order as Android when another screen covers this one and then goes away: pause,
        // stop, restart, start, resume.
        instrumentation.callActivityOnPause(daily);
        instrumentation.callActivityOnStop(daily);
        instrumentation.callActivityOnRestart(daily);
        instrumentation.callActivityOnStart(daily);
        instrumentation.callActivityOnResume(daily);
        settle(looperOf(daily.mHandler));
    }

    /** Idles the main looper until the condition holds; other threads go on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                // Sleeping between checks gives the other threads time to work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets about a second pass for the main looper and a screen's handler thread. */
    public static void settle(Looper handlerLooper) {
        // 25 rounds of 50 ms come to 1.25 s of main-looper time. The main looper is idled again
        // after the handler, so tasks the handler posts back run within the same round.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(handlerLooper).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** All texts that a view tree shows on screen, in order. */
    public static void collectTexts(View view, StringBuilder out) {
        // getGlobalVisibleRect is false for a view that is off screen or fully clipped, so its
        // texts and its children's are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), out);
        }
    }
}
