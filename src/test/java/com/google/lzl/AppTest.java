package com.google.lzl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as its users do: the backend stand-in on loopback, activities followed as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    static {
        if (System.getProperty("tyt.server") == null) {
            server = BackendServer.start(0);
            System.setProperty("tyt.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    protected Activity current;

    /** Idles the main looper, letting time pass, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        current = c.get();
        return current;
    }

    /** Waits for the next activity the app starts, brings it up, and checks it is of the class expected. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            if (expected != null && cls != expected) throw new AssertionError("opened " + cls.getSimpleName() + ", expected " + expected.getSimpleName());
            return (T) launch(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app at its launcher and follows it to the screen expected. */
    protected <T extends Activity> T start(Class<T> home) {
        launch(com.google.lzl.activity.LoadingAct.class, new Intent());
        Activity a = current;
        while (!home.isInstance(a)) a = follow(null);
        return home.cast(a);
    }

    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    protected <V extends View> V view(int id) {
        V v = current.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        return v;
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
