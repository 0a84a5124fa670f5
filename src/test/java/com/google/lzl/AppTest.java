/*
 * Gives the end-to-end tests a shared base: they drive the real app under Robolectric against a
 * BackendServer on loopback. A static initializer starts one server per JVM, unless the
 * freight.server property is already set, and publishes its address in that property before any
 * test runs. Before each test the server is reset. After each test, and again at every start, the
 * Volley queue is cancelled and the app's static state is cleared, so each run begins like a new
 * process. Static helpers seed accounts and data over plain HTTP, while launch, follow and start
 * bring up activities and record the latest in current, which waitFor, view and click then act on.
 */
package com.google.lzl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.CommonUtil;
import com.google.lzl.net.HttpOperator;
import com.google.lzl.net.UploadLinsener;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the app as its users do: the backend stand-in on loopback, activities followed as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Null when freight.server was already set before this class loaded; freshServer then skips
     * the reset.
     */
    protected static BackendServer server;

    static {
        // The address is read back from the started server through getPort rather than fixed here,
        // so the property always matches the bound port.
        if (System.getProperty("freight.server") == null) {
            server = BackendServer.start(0);
            System.setProperty("freight.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    /**
     * The activity last brought up by launch; view, click and waitFor's timeout message all use
     * it, and tests reassign it to act on an earlier screen again.
     */
    protected Activity current;

    @Before
    public void freshServer() {
        // Runs before every test, so data seeded by one test is never seen by the next.
        if (server != null) server.reset();
    }

    /** Each start of the app is a new process: the static state the last run left (its request queue with unfinished
     *  replies, its caches, the double-tap guards' last taps) goes with it. */
    @After
    public void freshProcess() throws Exception {
        // Both fields are private, so they are reached by reflection; mRequestQueue is read from
        // the object that the static mHttpHandler holds.
        Field http = com.google.lzl.net.HttpManager.class.getDeclaredField("mHttpHandler");
        Field queue = com.google.lzl.net.HttpManager.class.getDeclaredField("mRequestQueue");
        http.setAccessible(true);
        queue.setAccessible(true);
        if (http.get(null) != null) { // its replies still on the way would reach the next run (a 1004 there logs it out)
            com.android.volley.RequestQueue q = (com.android.volley.RequestQueue) queue.get(http.get(null));
            // The predicate matches every request, so all pending ones are cancelled before the
            // queue stops; this has to happen before the statics below are nulled, since
            // afterwards the queue could no longer be reached.
            q.cancelAll(r -> true);
            q.stop();
        }
        // Classes whose static fields carry per-process state; each of their static fields is
        // reset below.
        Class<?>[] holders = {com.google.lzl.net.HttpManager.class, com.google.lzl.net.TransportVaryGetter.class,
                com.google.lzl.data.CarManager.class, com.google.lzl.data.OrderManager.class, com.google.lzl.data.LocationManager.class,
                com.google.lzl.utils.CheckIsOperate.class, com.google.lzl.activity.searchhome.CarSearchFragment.class,
                com.google.lzl.fragment.SearchFragment.class};
        for (Class<?> c : holders) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    if (!Modifier.isFinal(f.getModifiers())) {
                        // A one-element array of a primitive type holds that type's zero, so
                        // Array.get yields the default for the field, e.g. 0 for an int or false
                        // for a boolean; reference fields become null.
                        f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
                    } else if (f.getType() == com.google.lzl.utils.CheckIsOperate.CheckIsTimeOut.class) {
                        // A final field cannot be reassigned, so a final CheckIsTimeOut keeps its
                        // instance and has its own fields rewritten in place: int fields to -1,
                        // every other field to 0L.
                        Object checker = f.get(null);
                        for (Field g : f.getType().getDeclaredFields()) {
                            g.setAccessible(true);
                            g.set(checker, g.getType() == int.class ? -1 : (Object) 0L);
                        }
                    }
                }
            }
        }
    }

    /** Calls the backend stand-in directly, as another client or its operator would, and returns the reply. */
    protected static JSONObject call(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields alternate name and value, and only values are URL-encoded; ("login",
            // "cellPhone", "1", "password", "x") posts "cellPhone=1&password=x". An odd count
            // reads past the end and surfaces as the RuntimeException below.
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(CommonDefine.BASE + "/" + path).openConnection();
            // With output enabled, writing the body turns the request into a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A reply that is not JSON, or an error status that makes getInputStream throw, ends
            // up in the catch below.
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers an account (password 123456) on the server, as another phone would; returns its person info with ticket. */
    protected static JSONObject account(String phone, int userSign) {
        // Registration sends the MD5 of the plain password, while login sends the MD5 of that hash
        // followed by the phone, so the login hash differs per account.
        String hash = CommonUtil.MD5("123456");
        call("register", "cellPhone", phone, "password", hash, "userSign", String.valueOf(userSign));
        return call("login", "cellPhone", phone, "password", CommonUtil.MD5(hash + phone)).optJSONObject("data");
    }

    /** Registers an account and leaves its login saved in the app's settings, as an earlier login does. */
    protected static JSONObject loggedIn(String phone, int userSign) {
        JSONObject person = account(phone, userSign);
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the next activity launched reads
        // this login.
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit()
                .putString("user_id", person.optString("id")).putString("Ticket", person.optString("ticket")).commit();
        return person;
    }

    /** The user applies for real-name verification (the upload TrueNameActivity sends), then the operator grants it and
     *  publishing, with any further operator fields. */
    protected static JSONObject granted(JSONObject person, String... operatorFields) {
        try {
            // A three-byte temporary file is enough to fill the picture part of the upload.
            File pic = File.createTempFile("card", ".jpg");
            Files.write(pic.toPath(), new byte[] {1, 2, 3});
            // Either callback completes the future, so the wait below also ends on failure; its
            // outcome is checked only through the operator call's code. A wait longer than 10 s
            // throws and is rewrapped.
            CompletableFuture<String> reply = new CompletableFuture<>();
            HttpOperator.uploadFileAndExtraInfoUseOkHttp(CommonDefine.URL_USER_IDENTITY, new TreeMap<>(Map.of("userId", person.optString("id"),
                    "ticket", person.optString("ticket"), "realName", "张三", "identity", "130602199001011234")),
                    new HashMap<>(Map.of("mainPic", pic.getPath())), new UploadLinsener() {
                        public void uploading(double d) { }
                        public void uploadSucsess(String s) { reply.complete(s); }
                        public void uploadFail(String s) { reply.complete(s); }
                    });
            reply.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The operator call always carries cellPhone, verifyFlag 1 and infoPublishFlag 2, followed
        // by any extra pairs; with ("userType", "1") the array has 8 entries.
        String[] fields = new String[6 + operatorFields.length];
        System.arraycopy(new String[] {"cellPhone", person.optString("cellPhone"), "verifyFlag", "1", "infoPublishFlag", "2"}, 0, fields, 0, 6);
        System.arraycopy(operatorFields, 0, fields, 6, operatorFields.length);
        org.junit.Assert.assertEquals(200, call("operator", fields).optInt("code"));
        return person;
    }

    /** Idles the main looper, letting time pass, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while the looper's clock advances 100 ms per idle step.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor runs every task due within the next 100 ms of looper time, so delayed posts
            // fire as well as network replies already handed to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after idling, so even one that already holds costs one
            // step.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on " + current.getClass().getSimpleName() + ", last toast: "
                        + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            // The short real sleep gives background network threads time to deliver before the
            // next idle.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected Activity launch(Class<? extends Activity> cls, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when
        // launch returns.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        current = c.get();
        return current;
    }

    /** Waits for the next activity the app starts, brings it up, and checks it is of the class expected. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // consumes intents in the order the app started them.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            // Passing null for expected accepts any class, which start uses to walk through
            // screens.
            if (expected != null && cls != expected) throw new AssertionError("opened " + cls.getSimpleName() + ", expected " + expected.getSimpleName());
            return (T) launch(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app at its launcher and follows it to the screen expected. */
    protected <T extends Activity> T start(Class<T> home) {
        try {
            // Clearing statics first makes every start behave like a fresh process, even if a test
            // starts the app twice.
            freshProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
        // An invisible or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Texts are collected depth-first in child order and empty texts are left out, so tests
        // can compare whole lists in display order.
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
        // idle runs the tasks the click posted without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
