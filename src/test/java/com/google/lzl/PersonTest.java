/*
 * Exercises the person tab and the screens opened from it. Most tests register a user with a saved
 * login, start the app at CarMesterInfoActivity and tap into the tab, while other accounts, goods,
 * trucks and phone-book entries are seeded through AppTest.call or the multipart upload helper
 * here. Results are checked through toasts, list and dialog texts, and the records the
 * BackendServer logs or returns on later queries. popup, row, dialog, toast and assertCall are
 * statically imported from ServiceTest.
 */
package com.google.lzl;

import static com.google.lzl.ServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.*;

import com.google.lzl.activity.*;
import com.google.lzl.activity.searchhome.*;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.net.HttpOperator;
import com.google.lzl.net.UploadLinsener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Person tab (J37, J39-J47). */
public class PersonTest extends AppTest {

    /**
     * Registers a driver (userSign 1), saves its login, starts the app and opens the person tab,
     * returning the account for server queries.
     */
    private JSONObject person(String phone) {
        JSONObject p = loggedIn(phone, 1);
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        return p;
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private ListView list(int id) {
        // The pull-to-refresh wrapper holds the real ListView, whose rows the tests read and tap.
        return ((PullToRefreshListView) view(id)).getRefreshableView();
    }

    /** Posts fields and a picture as another client does. */
    private static JSONObject upload(String url, List<String> pics, String... fields) throws Exception {
        File pic = File.createTempFile("pic", ".jpg");
        // Writes a real 60 by 40 JPEG so the upload carries a decodable image; every name in pics
        // points to this same file.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        TreeMap<String, String> f = new TreeMap<>();
        // Pairs are turned into a sorted map of form fields, name then value.
        for (int i = 0; i < fields.length; i += 2) f.put(fields[i], fields[i + 1]);
        CompletableFuture<String> reply = new CompletableFuture<>();
        HashMap<String, String> files = new HashMap<>();
        for (String name : pics) files.put(name, pic.getPath());
        HttpOperator.uploadFileAndExtraInfoUseOkHttp(url, f, files, new UploadLinsener() {
            public void uploading(double d) {}
            public void uploadSucsess(String s) { reply.complete(s); }
            public void uploadFail(String s) { reply.complete(s); }
        });
        // Either callback's text is parsed as the JSON reply; a wait longer than 10 s throws.
        return new JSONObject(reply.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void recommendFriendChecksPhoneAndSends() {
        person("13950000101");
        click(R.id.personCommendLl);
        follow(CommedActivity.class);
        // A seven-digit phone is refused as incomplete on the first submit, before anything
        // reaches the server.
        type(R.id.commendPhoneEt, "1395000");
        type(R.id.commendNameEt, "李四");
        click(R.id.commendIdentityTv);
        ListView identities = popup(R.id.userTypeListLv);
        // The identity choices fill in asynchronously, so this waits for all three rows before
        // picking one.
        waitFor(() -> identities.getChildCount() == 3);
        row(identities, "司机").performClick();
        click(R.id.commendSubmit);
        assertEquals("电话不完整", toast());
        type(R.id.commendPhoneEt, "13950000199");
        click(R.id.commendSubmit);
        waitFor(() -> "恭喜您，提交成功，推荐成功后我们会第一时间告知您！".equals(toast()));
        // The logged record must carry the corrected phone, the name and userSign 7 for the chosen
        // identity.
        assertTrue(server.log("commend").stream().anyMatch(c -> c.get("tel").equals("13950000199") && c.get("name").equals("李四")
                && c.get("userSign").equals("7")));
        // The third submit, with a new phone and name but no identity picked again, is refused and
        // leaves the log at one record.
        type(R.id.commendPhoneEt, "13950000197");
        type(R.id.commendNameEt, "王五");
        click(R.id.commendSubmit);
        assertEquals("请填写被推荐人身份", toast());
        assertEquals(1, server.log("commend").size());
    }

    @Test
    public void trucksListAndDetailShowPlatesStateAndPictures() throws Exception {
        JSONObject p = loggedIn("13950000102", 1);
        String id = p.optString("id"), ticket = p.optString("ticket");
        // The first truck is sent multipart with head and trailer pictures; the second, sent as a
        // plain call, has no trailer or pictures.
        JSONObject car = upload(CommonDefine.URL_CAR_SAVE, List.of("headDrivingPic", "tailDrivingPic"),
                "userId", id, "ticket", ticket, "headCity", "冀", "headNo", "F40001", "tailCity", "冀", "tailNo", "F4001挂");
        call("car_save", "userId", id, "ticket", ticket, "headCity", "京", "headNo", "A40002");
        // Marks the first truck verified by the id taken from the upload reply, so its detail
        // shows as verified.
        call("operator", "cellPhone", "13950000102", "carId", car.getJSONObject("data").optString("id"), "carVerify", "1");
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        click(R.id.personCarAttestationLl);
        follow(CarAttestationManagerAct.class);
        ListView trucks = view(R.id.carAttestationLv);
        // The rows show the first truck's head plate, trailer label and trailer plate, then the
        // second truck's plate, in that order.
        waitFor(() -> texts(trucks).equals(List.of("冀F40001", "挂车：", "冀F4001挂", "京A40002")));
        shadowOf(trucks).performItemClick(0);
        follow(CarAttestationInfoAct.class);
        ImageView headPic = view(R.id.carHeadNumImg), tailPic = view(R.id.carTrailerNumImg);
        // Both pictures load asynchronously, so the check waits for both drawables to be set.
        waitFor(() -> headPic.getDrawable() != null && tailPic.getDrawable() != null);
        assertTrue(texts(current.getWindow().getDecorView()).containsAll(List.of("已认证", "冀F40001", "冀F4001挂")));
    }

    @Test
    public void addTruckSendsItAndListsIt() {
        person("13950000103");
        click(R.id.personCarAttestationLl);
        Activity manager = follow(CarAttestationManagerAct.class);
        click(R.id.setting);
        CarAttestationActivity add = follow(CarAttestationActivity.class);
        click(R.id.headCityTv);
        GridView plates = popup(R.id.carNumberPlateGv);
        waitFor(() -> plates.getChildCount() > 2);
        plates.getChildAt(2).findViewById(R.id.btn).performClick(); // 冀
        // Typed in lower case; the list and the server's record are later expected in upper case.
        type(R.id.headNoEt, "f41001");
        click(R.id.carSubmitBtn);
        // The add screen finishes once the server accepts the truck, which is when the success
        // toast shows.
        waitFor(add::isFinishing);
        assertEquals("提交成功", toast());
        // launch builds each activity on its own, so the add screen's result is handed to the
        // manager by hand, which makes it reload its list.
        shadowOf(manager).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Points current back at the manager so view looks up its list and not the finished add
        // screen.
        current = manager;
        ListView trucks = view(R.id.carAttestationLv);
        waitFor(() -> texts(trucks).contains("冀F41001"));
        assertTrue(server.log("car").stream().anyMatch(c -> "F41001".equals(c.get("headNo")) && "冀".equals(c.get("headCity"))));
    }

    @Test
    public void favouritesListOpenAndDeleteByLongPress() throws Exception {
        JSONObject owner = loggedIn("13950000104", 2);
        String oid = owner.optString("id"), oticket = owner.optString("ticket");
        // The owner must be verified and granted publishing before its goods can be released.
        granted(owner);
        // Saving the driver's login replaces the owner's, so the app starts as the driver.
        JSONObject p = loggedIn("13950000105", 1);
        for (String goods : new String[] {"钢材20吨", "水泥30吨"}) {
            String tsId = call("release", "userId", oid, "ticket", oticket, "startPoint", "河北保定", "destPoint", "北京朝阳",
                    "taskContent", goods, "tel", "13950000104").getJSONObject("data").optString("id");
            call("keep_release", "userId", p.optString("id"), "ticket", p.optString("ticket"), "tsId", tsId);
        }
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        click(R.id.personOrderKeepLl);
        KeepActivity keep = follow(KeepActivity.class);
        ListView rows = list(R.id.keep_list);
        waitFor(() -> texts(rows).containsAll(List.of("钢材20吨", "水泥30吨")));
        row(rows, "钢材20吨").performClick();
        follow(CarGoodsDetaillActivity.class);
        waitFor(() -> texts(current.getWindow().getDecorView()).contains("钢材20吨"));
        // The detail screen was brought up last, so current is set back to the favourites screen
        // before its list is used again.
        current = keep;
        // A long press asks for confirmation, and confirming removes the favourite on the server,
        // as the final count of 1 shows.
        row(rows, "水泥30吨").performLongClick();
        dialog().getConfirmButton().performClick();
        waitFor(() -> "取消成功".equals(toast()) && !texts(rows).contains("水泥30吨"));
        assertTrue(texts(rows).contains("钢材20吨"));
        assertEquals(1, call("keep_query", "userId", p.optString("id"), "ticket", p.optString("ticket")).getJSONArray("data").length());
    }

    @Test
    public void favouriteRowShowsOnlyItsOwnGoodsStatus() throws Exception {
        // account saves no login, so only the driver registered below is logged in on the app.
        JSONObject owner = granted(account("13950000111", 2));
        String oid = owner.optString("id"), oticket = owner.optString("ticket");
        JSONObject p = loggedIn("13950000112", 1);
        Map<String, String> ids = new HashMap<>();
        for (String goods : new String[] {"水泥重发", "钢材成交"}) {
            ids.put(goods, call("release", "userId", oid, "ticket", oticket, "startPoint", "河北保定", "destPoint", "北京朝阳",
                    "taskContent", goods, "tel", "13950000111").getJSONObject("data").optString("id"));
            call("keep_release", "userId", p.optString("id"), "ticket", p.optString("ticket"), "tsId", ids.get(goods));
        }
        // Status 4 marks the first goods so their row shows the done icon.
        call("info_update", "userId", oid, "ticket", oticket, "tsId", ids.get("钢材成交"), "status", "4");
        call("release", "userId", oid, "ticket", oticket, "tsId", ids.get("水泥重发"), "startPoint", "河北保定", "destPoint", "北京朝阳",
                "taskContent", "水泥重发", "tel", "13950000111"); // the resend replaces the kept goods (status 0)
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        click(R.id.personOrderKeepLl);
        follow(KeepActivity.class);
        ListView rows = list(R.id.keep_list);
        waitFor(() -> texts(rows).containsAll(List.of("钢材成交", "水泥重发")));
        assertEquals(R.drawable.send_cargo_done, Goods.icon(row(rows, "钢材成交").findViewById(R.id.cargo_status)));
        row(rows, "钢材成交").performLongClick();
        dialog().getConfirmButton().performClick();
        waitFor(() -> "取消成功".equals(toast()) && !texts(rows).contains("钢材成交"));
        // After the done row is deleted, the remaining row must not show any status drawable.
        assertNull(((ImageView) row(rows, "水泥重发").findViewById(R.id.cargo_status)).getDrawable());
    }

    @Test
    public void phoneBookListsAndDeletesOnServer() {
        JSONObject p = loggedIn("13950000106", 1);
        String id = p.optString("id"), ticket = p.optString("ticket");
        call("save_telbook", "userId", id, "ticket", ticket, "tel", "13950000196");
        call("save_telbook", "userId", id, "ticket", ticket, "tel", "031230211860");
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        click(R.id.personReleasePhoneLl);
        follow(TelbookActivity.class);
        ListView rows = list(R.id.lv_telbook);
        // The user's own number comes first, followed by the saved numbers in the order they were
        // added.
        waitFor(() -> texts(rows).equals(List.of("13950000106", "13950000196", "031230211860")));
        row(rows, "13950000196").performLongClick();
        dialog().getConfirmButton().performClick();
        waitFor(() -> texts(rows).equals(List.of("13950000106", "031230211860")));
        String left = call("get_telbook_list", "userId", id, "ticket", ticket).opt("data").toString();
        // The raw data serves as the failure message, so a failed check shows what the server
        // still holds.
        assertTrue(left, left.contains("031230211860") && !left.contains("13950000196"));
    }

    @Test
    public void addMobileWithSmsCodeAndLandlineWithVoiceCode() {
        JSONObject p = person("13950000107");
        click(R.id.personReleasePhoneLl);
        follow(TelbookActivity.class);
        click(R.id.setting);
        follow(TelbookAddActivity.class);
        type(R.id.et_phone_number, "13950000197");
        System.setProperty("http.proxyHost", "127.0.0.1"); // the SMS gateway's literal http address goes to the stand-in
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            click(R.id.btn_get_check_code);
            waitFor(() -> !server.smsTo("13950000197").isEmpty());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The code is the first run of six digits in the first message sent to that number.
        Matcher code = Pattern.compile("\\d{6}").matcher(server.smsTo("13950000197").get(0));
        assertTrue(code.find());
        // A wrong code is refused, and the query below confirms the number was not saved.
        type(R.id.et_check_code, "000000");
        click(R.id.btn_submit);
        assertEquals("验证码错误", toast());
        String query[] = {"userId", p.optString("id"), "ticket", p.optString("ticket")};
        assertFalse(call("get_telbook_list", query).opt("data").toString().contains("13950000197"));
        type(R.id.et_check_code, code.group());
        click(R.id.btn_submit);
        waitFor(() -> "电话号码添加成功".equals(toast()));
        click(R.id.btn_telephone);
        // The area code and number are joined into one landline, "0312" and "3021186" giving
        // "03123021186", which is what the voice log is matched on.
        type(R.id.et_area_code, "0312");
        type(R.id.et_telephone_number, "3021186");
        click(R.id.btn_get_telephone_check_code);
        waitFor(() -> server.log("voice").stream().anyMatch(v -> "03123021186".equals(v.get("phone"))));
        // The code is read from the first voice request logged for that landline.
        type(R.id.et_telephone_check_code, (String) server.log("voice").stream().filter(v -> "03123021186".equals(v.get("phone")))
                .findFirst().get().get("verifyCode"));
        // Clears the success toast of the mobile add, which would otherwise satisfy the wait below
        // at once.
        org.robolectric.shadows.ShadowToast.reset();
        click(R.id.btn_submit);
        waitFor(() -> "电话号码添加成功".equals(toast()));
        String saved = call("get_telbook_list", query).opt("data").toString();
        assertTrue(saved, saved.contains("13950000197") && saved.contains("03123021186"));
    }

    @Test
    public void checkVersionByHandShowsLatestOrUpdateDialog() {
        person("13950000108");
        click(R.id.personCheckVersionLl);
        // With the server's default version the check reports that the app is current.
        waitFor(() -> "已是最新版本".equals(toast()));
        server.setVersion("101", "新增附近服务", "1");
        try {
            click(R.id.personCheckVersionLl);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restores the default version even if the wait fails.
            server.setVersion(null, "", "1");
        }
        // The update dialog's texts must be its title, the notes just set, and both buttons, in
        // that order.
        assertEquals(List.of("发现新版本", "新增附近服务", "立即更新", "以后再说"), texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
    }

    @Test
    public void feedbackFromPersonTabSends() {
        person("13950000109");
        click(R.id.personFeedbackLl);
        FunctionAdviseActivity advise = follow(FunctionAdviseActivity.class);
        type(R.id.feedback_content, "希望能按车型筛选货源");
        click(R.id.feedback_submit);
        // The screen finishes after the server accepts the feedback, which is then checked with
        // the phone of the logged-in user.
        waitFor(advise::isFinishing);
        assertTrue(server.log("feedback").stream().anyMatch(r -> "希望能按车型筛选货源".equals(r.get("content")) && "13950000109".equals(r.get("telPhone"))));
    }

    @Test
    public void callCustomerServiceOpensDialer() {
        person("13950000110");
        click(R.id.contact_service_ll);
        // The confirm dialog shows the hotline, and confirming it must start a dial to that same
        // number.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("服务热线：400-0000-000"));
        dialog().getConfirmButton().performClick();
        assertCall("400-0000-000");
    }
}
