/*
 * Runs the service tab's screens under Robolectric and checks what they show and what the backend
 * recorded. Each test either starts as a guest or logs in with its own phone number, opens the
 * service page from home, taps one entry and follows the activity it opens. The static helpers
 * read Robolectric's shadows for the latest dialog, toast, started intent and popup window. The
 * HTTPS test sets JVM properties and replaces the backend's static current server, so it puts both
 * back in a finally block.
 */
package com.google.lzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import backend.BackendServer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.maps.SupportMapFragment;
import com.google.lzl.activity.*;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.common.CommonDefine;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.List;
import java.util.Map;

/** Service tab (J27-J33); its static helpers serve PersonTest too. */
public class ServiceTest extends AppTest {

    /**
     * The cast throws ClassCastException when the latest dialog is not a SweetAlertDialog; with no
     * dialog shown the result is null.
     */
    static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Looks only inside the content view of the latest popup window; with no popup shown this
     * fails with a NullPointerException.
     */
    static <V extends View> V popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Only the children the list has laid out are searched, so a row scrolled out of view is not
     * found and the test fails with "no row".
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /**
     * Uses up the next started intent, so call it right after the tap that dials; for example
     * "95504" must come back as the data "tel:95504".
     */
    static void assertCall(String number) {
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * Waits because the WebView's URL is not recorded right after the activity opens; the loaded
     * URL is returned so the caller can compare it with the expected page.
     */
    private String page(int entry) {
        click(entry);
        WebView web = follow(ShowWebActivity.class).findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Each test passes a number of its own, so the account it logs in with and the server log rows
     * it filters for are not shared with other tests.
     */
    private void service(String phone) {
        loggedIn(phone, 1);
        start(CarMesterInfoActivity.class);
        click(R.id.servce_page_ll);
    }

    private ListView nearby() {
        follow(NearbyMapActivity.class);
        return shownList();
    }

    /** The list of the tab on screen, once it has rows. */
    private ListView shownList() {
        // Holds one child per tab, and only the shown child's list is taken, so after a tab switch
        // this returns the new tab's list.
        ViewGroup content = view(R.id.nearbyContent);
        // A one-slot array, because the lambda below cannot assign a local variable.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (int i = 0; i < content.getChildCount(); i++)
                if (content.getChildAt(i).isShown())
                    list[0] = ((PullToRefreshListView) content.getChildAt(i).findViewById(R.id.nearbyListInfoLv)).getRefreshableView();
            // More than one child is needed before the list counts as filled, so the wait is not
            // cut short by a single child.
            return list[0] != null && list[0].getChildCount() > 1;
        });
        return list[0];
    }

    @Test
    public void insurancePageFollowsPhoneRegionLookedUpOverHttps() throws Exception {
        // keytool from the running JDK makes a self-signed RSA key in a PKCS12 store; its CN and
        // SAN name the host the app looks numbers up on, so the TLS host-name check passes. An
        // exit code other than 0 fails the test here.
        String ks = Files.createTempDirectory("tls").resolve("ks.p12").toString();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=tcc.taobao.com", "-ext", "SAN=dns:tcc.taobao.com", "-keystore", ks, "-storepass", "changeit").start().waitFor());
        // The same store is both the server's key and the client's trust store. Port 443 is the
        // default for https URLs.
        Map<String, String> tls = Map.of("freight.https.keystore", ks, "freight.https.port", "443", "javax.net.ssl.trustStore", ks,
                "javax.net.ssl.trustStorePassword", "changeit");
        // These must be set before BackendServer.start, because only its constructor reads them.
        tls.forEach(System::setProperty);
        // jdk.net.hosts.file (set for the test JVM in the pom) names this file
        Files.writeString(Path.of(System.getProperty("jdk.net.hosts.file")), "127.0.0.1 tcc.taobao.com\n");
        service("13903125002"); // no look-up answers yet: the page for other regions, not a spinner for good
        // No HTTPS server is running yet, so the look-up fails; the other-region page must still
        // open and the spinner must end.
        assertEquals(CommonDefine.BASE + "/web/insure_other.html", page(R.id.webInsuranceRl));
        assertFalse(view(R.id.loading_pb).isShown());
        // Port 0 gives the HTTP side a free port. Because the keystore property is set, an HTTPS
        // server also starts on the configured port. This replaces the static current server.
        BackendServer https = BackendServer.start(0);
        try {
            service("13903125001"); // a Hebei-Baoding number
            assertEquals(CommonDefine.BASE + "/web/insure.html", page(R.id.webInsuranceRl));
            // A number whose prefix the look-up does not know gets the page for other regions.
            service("13950000001");
            assertEquals(CommonDefine.BASE + "/web/insure_other.html", page(R.id.webInsuranceRl));
        } finally {
            https.stop();
            // Cleared so that servers started by later tests do not open HTTPS.
            tls.keySet().forEach(System::clearProperty);
            Field current = BackendServer.class.getDeclaredField("current"); // start() moved sms() to the https one
            current.setAccessible(true);
            // current is private and static, so reflection puts back the suite's own server.
            current.set(null, server);
        }
    }

    @Test
    public void weatherPageLoadsConfiguredAddress() {
        // Starts as a guest, so the weather page is shown to users who are not logged in.
        start(BeforeLoginActivity.class);
        click(R.id.servce_page_ll);
        assertEquals(CommonDefine.BASE + "/web/weather.html", page(R.id.servce_weatherRl));
    }

    @Test
    public void nearbyListsAndMarksPoisOfEachTypeAndLogsPosition() {
        start(BeforeLoginActivity.class);
        click(R.id.servce_page_ll);
        // A guest who taps a nearby entry gets only the login dialog, and no activity is started.
        click(R.id.nearby_gas_stationRl);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您还未登录，无法使用此功能，请先登录"));
        assertNull(next());
        // The returned JSON's id is what the location log rows must carry as userId.
        String user = loggedIn("13950000002", 1).optString("id");
        start(CarMesterInfoActivity.class);
        click(R.id.servce_page_ll);
        // follow changes current, so home is kept here and set back before each tap.
        android.app.Activity home = current;
        // a type of several tabs: its second tab and what that tab lists first
        Object[][] types = {{R.id.nearby_gas_stationRl, "加油站", "2"}, {R.id.nearby_highwayRl, "保定入口", "3", R.id.rg_middle_title, "保定出口"},
                {R.id.servce_gropshopRl, "酒店", "4"}, {R.id.servce_cateringRl, "驴肉火烧", "5"},
                {R.id.servce_bathRl, "洗浴", "6"}, {R.id.servce_bankRl, "银行", "7", R.id.rg_right_title, "ATM"}};
        for (Object[] t : types) {
            current = home;
            click((Integer) t[0]);
            String first = texts(nearby()).get(0);
            assertTrue(first, first.contains((String) t[1]));
            // t[2] is the opType this type writes to the location log: for example "2" for the
            // first row and "7" for the bank row.
            assertTrue(server.log("location").stream().anyMatch(r -> user.equals(r.get("userId")) && t[2].equals(r.get("opType"))
                    && "38.8739".equals(r.get("latitude"))));
            // Only rows with five cells have a second tab: tap it, then check its first row.
            if (t.length > 3) {
                click((Integer) t[3]);
                String second = texts(shownList()).get(0);
                assertTrue(second, second.contains((String) t[4]));
            }
        }
        // Acts on the screen left by the last loop pass, the bank type with its ATM tab chosen.
        click(R.id.compile_map_bt);
        waitFor(() -> view(R.id.nearbyNameTv).isShown());
        SupportMapFragment map = (SupportMapFragment) ((NearbyMapActivity) current).getSupportFragmentManager().findFragmentById(R.id.nearby_map_fm);
        assertEquals(2 + 1, map.getMap().getMapScreenMarkers().size()); // the ATMs in range and the own position
        assertEquals("中国银行ATM(朝阳北大街)", ((TextView) view(R.id.nearbyNameTv)).getText().toString());
    }

    @Test
    public void routeToPoiShowsDriveAndWalkAndCallsOneOfItsNumbers() throws Exception {
        service("13950000003");
        click(R.id.nearby_gas_stationRl);
        row(nearby(), "中国石油东风西路加油站").performClick();
        RouteActivity route = follow(RouteActivity.class);
        TextView info = view(R.id.tv_rout_distance);
        waitFor(() -> info.getText().length() > 0);
        // Driving is checked first; walking the same 1.1 km takes 13 minutes, and that value is
        // waited for because the new route arrives later.
        assertEquals("1分钟(约1.1公里)", info.getText().toString());
        click(R.id.btn_rout_walk);
        waitFor(() -> info.getText().toString().equals("13分钟(约1.1公里)"));
        click(R.id.iv_rout_call_phone);
        // The popup lists the place's phone numbers; picking the second one dials it.
        ListView numbers = popup(R.id.lv_select_phone_number);
        waitFor(() -> numbers.getChildCount() == 2);
        assertEquals(List.of("0312-3135520", "95504"), texts(numbers));
        numbers.getChildAt(1).performClick();
        assertCall("95504");
        new android.app.Instrumentation().callActivityOnDestroy(route); // ended by the system, not by back
        // myLocation is private, so reflection reads it to check that onDestroy marked it
        // destroyed.
        Field location = RouteActivity.class.getDeclaredField("myLocation");
        location.setAccessible(true);
        assertTrue(((RouteActivity.MyLocation) location.get(route)).isDestoried());
    }

    @Test
    public void recruitAndRepairShowComingSoon() {
        service("13950000004");
        click(R.id.driver_recruit_rl);
        // Both entries only show a toast and open no screen.
        assertEquals("板车司机招聘功能即将上线，敬请期待。", toast());
        click(R.id.car_repair_station_bankRl);
        assertEquals("全国各大品牌板车维修站查询功能即将上线，敬请期待。", toast());
    }

    @Test
    public void functionAdviceChecksFormSendsAndCallsSupport() {
        service("13950000005");
        click(R.id.servce_moreRl);
        FunctionAdviseActivity advise = follow(FunctionAdviseActivity.class);
        EditText content = view(R.id.feedback_content), contact = view(R.id.feedback_contact);
        // Three characters is below the 5-to-200 range, so this submit is refused.
        content.setText("太慢了");
        click(R.id.feedback_submit);
        assertEquals("功能建议的内容请输入5-200个字", toast());
        content.setText("希望增加夜间模式功能");
        // Valid content with an empty contact is refused too, and no feedback row may reach the
        // server.
        contact.setText("");
        click(R.id.feedback_submit);
        assertEquals("联系方式不能为空", toast());
        assertTrue(server.log("feedback").stream().noneMatch(r -> "希望增加夜间模式功能".equals(r.get("content"))));
        click(R.id.callphone);
        // The support number is dialled only after the dialog is confirmed.
        dialog().getConfirmButton().performClick();
        assertCall("400-000-0000");
        contact.setText("13950000005");
        click(R.id.feedback_submit);
        // A valid form closes the screen once the server has stored the row, so the finish is
        // waited for before checking the toast and the row.
        waitFor(advise::isFinishing);
        assertEquals("您的需求对我们很重要，感谢您的反馈！", toast());
        assertTrue(server.log("feedback").stream().anyMatch(r -> "希望增加夜间模式功能".equals(r.get("content")) && "13950000005".equals(r.get("telPhone"))));
    }
}
