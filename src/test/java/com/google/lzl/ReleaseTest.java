/*
 * Drives the cargo owner's release flow end to end under Robolectric, against the backend reached
 * through call(). Inherited helpers such as shipper, home, newest, openRow, waitFor and shown set
 * up accounts and screens. fill and publish walk the release form, and myGoods switches the home
 * to the owner's goods list. Server state is arranged first with release, update and age, and only
 * then is the UI opened. Each test checks both the screen and the server's records. The inherited
 * field current names the activity that click and view act on, so back must point it at the home
 * again after a detail screen closes.
 */
package com.google.lzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.activity.TelbookAddActivity;
import com.google.lzl.activity.searchhome.CarGoodsDetaillActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

/** J20-J26: a cargo owner releases goods on the release tab and handles them under "my goods" (a tall screen shows all rows). */
@Config(qualifiers = "h1600dp")
public class ReleaseTest extends Goods {
    @Test
    public void releaseSendsGoodsThatADriverFinds() {
        JSONObject owner = shipper("13940000101");
        home();
        publish("机床J20");
        // A successful publish leaves the goods field empty, which shows the form was reset.
        assertEquals("", text(R.id.goods));
        assertEquals("1 湖南长沙市芙蓉区 北京市东城区 机床J20 13940000101 2 1.5 3 20 3000",
                newest(owner, "startPoint", "destPoint", "taskContent", "tel", "length", "wide", "high", "weight", "price"));
        // A different account logs in; its home must list the goods the owner just published, and
        // waitFor allows for the load being asynchronous.
        loggedIn("13940000102", 1);
        home();
        waitFor(() -> shown().contains("机床J20"));
    }

    @Test
    public void releaseRefusedWithoutGoodsPhoneVerificationOrPermission() {
        loggedIn("13940000111", 2);
        home();
        // This unverified account shows the verify prompt, and publishing is refused before any
        // field is checked.
        assertEquals("去实名认证", text(R.id.verifyFlagBtn));
        click(R.id.goodsPublishBtn);
        assertEquals("没有通过认证，无法发布信息", toast());
        // This owner is verified but has infoPublishFlag set to 0, so the refusal now names the
        // missing permission instead.
        shipper("13940000112", "infoPublishFlag", "0");
        home();
        click(R.id.goodsPublishBtn);
        assertEquals("您尚未开通发布权限，请联系客服", toast());
        JSONObject owner = shipper("13940000113");
        home();
        // An empty description is the first form rule checked.
        fill("");
        assertEquals("货物描述不能为空", toast());
        // Tapping the first phone mark leaves the form without any phone, so the next publish
        // fails on the phone rule instead of the description.
        click(R.id.iv_phonenumber_mark1);
        ((EditText) view(R.id.goods)).setText("机床");
        click(R.id.goodsPublishBtn);
        assertEquals("您至少需要填写一个电话号码", toast());
        // None of the refused attempts reached the server, so newest reports 0 for this owner.
        assertEquals("0", newest(owner));
    }

    @Test
    public void contactPhonesComeFromThePhoneBookOrANewEntry() {
        JSONObject owner = shipper("13940000121");
        // The second number is stored in the owner's phone book before the home loads, so the
        // picker lists it.
        call("save_telbook", auth(owner, "tel", "13940000129"));
        home();
        click(R.id.release_phone2);
        ListView lv = popup().getContentView().findViewById(R.id.lv_select_phone_number);
        // Row 0 is the owner's own number, already marked as chosen for the first phone slot.
        assertEquals(List.of("13940000121", "已选"), texts(lv.getAdapter().getView(0, null, lv)));
        lv.getAdapter().getView(1, null, lv).performClick();
        assertEquals("13940000129", text(R.id.release_phone2));
        publish("机床J21");
        // Both orders of tel and tel3 are accepted, as long as the record holds both numbers.
        assertTrue(List.of("1 13940000121 13940000129", "1 13940000129 13940000121").contains(newest(owner, "tel", "tel3")));
        click(R.id.release_phone3);
        // The add-number row of the picker opens the phone-book entry screen instead of choosing a
        // number.
        popup().getContentView().findViewById(R.id.ll_add_phone_number).performClick();
        follow(TelbookAddActivity.class);
    }

    @Test
    public void myGoodsAreGroupedByDayAndRefreshedAfterARelease() {
        JSONObject owner = shipper("13940000131");
        // age backdates each release on the server, so the list groups them under yesterday and
        // under a dated header.
        age(owner, release(owner, "机床昨天"), 1);
        age(owner, release(owner, "机床三天前"), 3);
        // Days older than yesterday are headed by their date. For example, three days back from
        // the test clock gives that day in yyyy-MM-dd form.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        myGoods();
        waitFor(() -> shown().containsAll(List.of("昨天", "机床昨天", day, "机床三天前")));
        // The test switches to the release page, publishes, then switches back. The goods list
        // must then show a new today group without a manual refresh.
        click(R.id.scroll_view_item_tab_search);
        publish("机床今天");
        click(R.id.scroll_view_item_tab_ask);
        waitFor(() -> shown().containsAll(List.of("今天", "机床今天", "昨天", "机床昨天")));
    }

    @Test
    public void myGoodsFilterByState() {
        JSONObject owner = shipper("13940000141");
        release(owner, "机床发布中");
        update(owner, release(owner, "机床已成交"), 4);
        update(owner, release(owner, "机床已撤销"), 5);
        age(owner, release(owner, "机床已过期"), 1);
        List<String> all = List.of("机床发布中", "机床已成交", "机床已撤销", "机床已过期");
        myGoods();
        waitFor(() -> shown().containsAll(all));
        // Filter entries run from 4 down to 0. Entry 0 shows all four goods, and entry i shows
        // only all[i-1]. For example, i = 2 keeps only the dealt goods, whose index is 1, and i =
        // 4 keeps only the goods aged one day.
        for (int i = 4; i >= 0; i--) {
            click(R.id.iv_right);
            // The state filter popup reuses the list id of the phone-number picker.
            ListView lv = popup().getContentView().findViewById(R.id.lv_select_phone_number);
            lv.getAdapter().getView(i, null, lv).performClick();
            // The loop index is copied to f because the lambda needs an effectively final value.
            int f = i;
            waitFor(() -> all.stream().allMatch(g -> shown().contains(g) == (f == 0 || f == all.indexOf(g) + 1)));
        }
    }

    @Test
    public void dealOrRevokeOnTheDetailChangesServerAndList() {
        JSONObject owner = shipper("13940000151");
        release(owner, "机床成交");
        release(owner, "机床撤销");
        Activity home = myGoods();
        // Each case holds the goods text, the detail button to tap, the status the server must
        // then report, and the drawable the row's status icon must show.
        Object[][] cases = {{"机床成交", R.id.goods_deal, 4, R.drawable.send_cargo_done}, {"机床撤销", R.id.goods_cancel, 5, R.drawable.send_cargo_cancel}};
        for (Object[] c : cases) {
            // Clearing toasts keeps the wait from matching the previous case's success toast.
            ShadowToast.reset();
            CarGoodsDetaillActivity d = openRow((String) c[0]);
            click((Integer) c[1]);
            confirm();
            waitFor(() -> "信息操作成功".equals(toast()));
            // get_my_release, filtered by the expected status, must now contain the goods.
            assertTrue(call("get_my_release", auth(owner, "status", "" + c[2])).toString().contains((String) c[0]));
            back(home, d);
            // The row is found by its goods text, and its status icon sits two parents above that
            // text view.
            View row = find(home.getWindow().getDecorView(), v -> v instanceof TextView && c[0].equals(((TextView) v).getText().toString()));
            waitFor(() -> icon(((View) row.getParent().getParent()).findViewById(R.id.cargo_status)) == (Integer) c[3]);
        }
    }

    @Test
    public void editOlderGoodsRefillsTheFormAndPublishesItAgain() {
        JSONObject owner = shipper("13940000161");
        // This release carries an extra remark, which the edit form must restore.
        int id = release(owner, "机床编辑", "remark", "小心轻放");
        age(owner, id, 1);
        Activity home = myGoods();
        CarGoodsDetaillActivity d = openRow("机床编辑");
        click(R.id.goods_edit);
        // The detail finishes itself on edit, so back only delivers its result to the home.
        back(home, d);
        waitFor(() -> "机床编辑".equals(text(R.id.goods)));
        // The destination and the numbers come from the inherited release defaults, not from fill.
        assertTrue(shown().containsAll(List.of("湖南长沙市芙蓉区", "北京市朝阳区", "13940000161", "20", "3000", "小心轻放")));
        click(R.id.goodsPublishBtn);
        waitFor(() -> "发布成功".equals(toast()));
        // The republished record keeps the text and remark and has status 1. Its id differs from
        // the edited one, which shows the server created a new record rather than changing the old
        // one.
        assertEquals("1 机床编辑 小心轻放 1 true", newest(owner, "taskContent", "remark", "status") + " " + !newest(owner, "id").equals("1 " + id));
    }

    @Test
    public void resendOlderGoodsUnchanged() {
        JSONObject owner = shipper("13940000171");
        int id = release(owner, "机床重发");
        age(owner, id, 1);
        myGoods();
        openRow("机床重发");
        click(R.id.goods_resend);
        confirm();
        // Confirming the resend closes the detail screen by itself.
        waitFor(() -> current.isFinishing());
        assertEquals("信息操作成功", toast());
        // As with edit, the newest record is a new one with status 1, and the other fields are
        // copied unchanged.
        assertEquals("1 机床重发 北京市朝阳区 1 true", newest(owner, "taskContent", "destPoint", "status") + " " + !newest(owner, "id").equals("1 " + id));
    }

    private void publish(String goods) {
        fill(goods);
        // Success is judged by the toast; fill alone is used where the publish is expected to
        // fail.
        waitFor(() -> "发布成功".equals(toast()));
    }

    /** Fills the release form (start 湖南长沙市芙蓉区, destination the selector's first county, sizes, price) and taps publish. */
    private void fill(String goods) {
        // Clearing toasts first means only this publish's toast can satisfy the wait.
        ShadowToast.reset();
        click(R.id.rl_start_select);
        ((ListView) popup().getContentView().findViewById(R.id.listView1)).performItemClick(null, 17, 0);
        popup().getContentView().findViewById(R.id.confirm_btn).performClick();
        click(R.id.rl_end_select);
        popup().getContentView().findViewById(R.id.confirm_btn).performClick();
        ((EditText) view(R.id.goods)).setText(goods);
        // The size, weight and price fields are only filled after add_more_bt is tapped.
        click(R.id.add_more_bt);
        String[] more = {"2", "1.5", "3", "20", "3000"};
        int[] ids = {R.id.goods_long_et, R.id.goods_width_et, R.id.goods_height_et, R.id.goods_weight_et, R.id.transport_money_et};
        for (int i = 0; i < ids.length; i++) ((EditText) view(ids[i])).setText(more[i]);
        click(R.id.goodsPublishBtn);
    }

    /**
     * The home is returned so tests can hand a detail screen's result back to it.
     */
    private Activity myGoods() {
        Activity home = home();
        click(R.id.scroll_view_item_tab_ask);
        return home;
    }

    private void confirm() {
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
    }

    /** Hands the closed detail screen's result back to the home, as the system does. */
    private void back(Activity home, Activity detail) {
        // A detail that already finished itself, as after edit, is not backed again. Either way,
        // its result code and intent are then delivered to the home's onActivityResult.
        if (!detail.isFinishing()) detail.onBackPressed();
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Later clicks and views must target the home again.
        current = home;
    }

    private static void update(JSONObject owner, int id, int status) {
        // The server status is changed directly; 4 and 5 are the values that dealing and revoking
        // produce in dealOrRevokeOnTheDetailChangesServerAndList.
        call("info_update", auth(owner, "tsId", "" + id, "status", "" + status));
    }

    private static void age(JSONObject owner, int id, int days) {
        // The operator endpoint backdates the goods by the given days. Any reply code other than
        // 200 stops the test here instead of failing later on the list.
        assertEquals(200, call("operator", "cellPhone", owner.optString("cellPhone"), "tsId", "" + id, "daysAgo", "" + days).optInt("code"));
    }
}
