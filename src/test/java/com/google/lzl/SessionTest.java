/*
 * Checks start-up and session handling: a guest start, a start with no network, a saved login
 * picking its home tab by user sign, stale tickets, the update dialog and download, leaving with
 * back, and being logged out when the account logs in elsewhere. call changes the server's state
 * behind the app's back. The "Setting" preferences are read to see whether the app dropped its
 * saved ticket.
 */
package com.google.lzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.lzl.activity.LoadingAct;
import com.google.lzl.activity.LoginActivity;
import com.google.lzl.activity.SplashActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.common.CommonUtil;
import com.google.lzl.common.TYTApplication;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class SessionTest extends AppTest {

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; after a logout the app's saved "Ticket" here must be an empty
        // string.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
    }

    /** Logs the account in again on the server, as a second phone would; the app's saved ticket goes stale. */
    private static void loginElsewhere(String phone) {
        // The password is sent hashed as MD5(MD5(plain) + phone). A successful login gives the
        // account a new ticket, so the ticket the app saved no longer matches.
        call("login", "cellPhone", phone, "password", CommonUtil.MD5(CommonUtil.MD5("123456") + phone));
    }

    @Test
    public void guestStartReportsPositionAndMarksSplash() {
        // Latitude and longitude come first, then the place names; the fifth value must come back
        // as the district. It is cleared in finally so other tests do not get this position.
        System.setProperty("amap.position", "39.9042,116.4074,北京市,北京市,东城区,长安街");
        try {
            BeforeLoginActivity home = start(BeforeLoginActivity.class);
            assertEquals(SplashActivity.class.getName(), home.whereFrom);
            // The report is sent some time after the screen opens, so the test waits for it;
            // opType "1" marks this start-up report.
            waitFor(() -> server.log("location").stream().anyMatch(r -> "39.9042".equals(r.get("latitude"))));
            Map<String, Object> row = server.log("location").stream().filter(r -> "39.9042".equals(r.get("latitude"))).findFirst().get();
            assertEquals("1", row.get("opType"));
            assertEquals("116.4074", row.get("longitude"));
            assertEquals("东城区", row.get("district"));
        } finally {
            System.clearProperty("amap.position");
        }
    }

    @Test
    public void offlineStartOpensNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline, and it must open the wireless
        // settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(LoadingAct.class, new Intent());
        follow(SplashActivity.class);
        Intent[] next = new Intent[1];
        // The array lets the lambda hand back the intent it took off Robolectric's queue.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next[0].getAction());
    }

    @Test
    public void savedLoginLoadsPhoneBookAndTrucksAndOpensDriverOnService() {
        JSONObject p = loggedIn("13910000101", 7);
        String id = p.optString("id"), ticket = p.optString("ticket");
        // The phone book entry and truck are saved on the server before start, so they can only
        // reach the app through its loading at login.
        call("save_telbook", "userId", id, "ticket", ticket, "tel", "13910000199");
        call("car_save", "userId", id, "ticket", ticket, "headCity", "冀", "headNo", "F12345");
        CarMesterInfoActivity home = start(CarMesterInfoActivity.class);
        TYTApplication app = (TYTApplication) home.getApplication();
        assertEquals(2, home.getIndex());
        assertEquals(7, app.getPersonInfo().getUserSign());
        assertEquals("F12345", app.getCarInfos().get(0).getHeadNo());
        assertEquals("300", app.getCommonResources().getStartDistanceDefaultValue().getDistance());
        // The phone book arrives after the screen opens, so the test waits for it to fill.
        waitFor(() -> !app.getPhoneNumbers().isEmpty());
        assertEquals("13910000199", app.getPhoneNumbers().get(0).getTel());
    }

    @Test
    public void savedLoginOpensShipperOnReleaseAndStaleTicketOnLogin() {
        loggedIn("13910000201", 2);
        assertEquals(1, start(CarMesterInfoActivity.class).getIndex());

        loggedIn("13910000202", 1);
        loginElsewhere("13910000202");
        start(LoginActivity.class);
        // Opening the login screen with a ticket the server no longer accepts leaves an empty
        // saved ticket.
        assertEquals("", prefs().getString("Ticket", null));
    }

    @Test
    public void newerVersionShowsUpdateDialogAndDownloads() {
        // External storage is marked mounted so the download has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "999" is newer than the client's version, so the check offers an update; type "1" is
        // optional and "0" is forced.
        server.setVersion("999", "新版本说明", "1");
        try {
            launch(LoadingAct.class, new Intent());
            follow(SplashActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // an optional update may be declined
            follow(BeforeLoginActivity.class);

            server.setVersion("999", "强制更新", "0");
            launch(LoadingAct.class, new Intent());
            follow(SplashActivity.class);
            // The earlier dialog may still be the latest one, so the test waits for the forced
            // dialog's text.
            waitFor(() -> "强制更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown()); // a forced one cannot
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, next[0].getAction());
            assertEquals("application/vnd.android.package-archive", next[0].getType());
            // 4096 bytes is the size of the package the server hands out, so the whole file was
            // saved.
            assertEquals(4096, new File(next[0].getData().getPath()).length());
        } finally {
            // A null version stops the server from offering updates to later tests.
            server.setVersion(null, "", "1");
        }
    }

    @Test
    public void backTwiceLeavesHome() {
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        // The same key-down event is sent twice: the first shows the out_app toast and leaves home
        // open, the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(home.getString(R.string.out_app)));
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void loginElsewhereLogsOut() {
        loggedIn("13910000701", 1);
        CarMesterInfoActivity home = start(CarMesterInfoActivity.class);
        loginElsewhere("13910000701");
        PullToRefreshBase<ListView> list = view(R.id.searchLV);
        // Each pull starts a refresh with the stale ticket; pulling repeats until the app drops
        // its logined flag.
        waitFor(() -> {
            list.pullDown();
            return !CarMesterInfoActivity.logined;
        });
        assertEquals("您的账号在其它地方登录了。", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("Ticket", null));
        assertTrue(home.isFinishing());
        follow(BeforeLoginActivity.class);
    }
}
