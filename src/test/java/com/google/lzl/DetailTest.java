/*
 * Checks the goods-detail screen against what the server holds. Each test seeds a granted shipper
 * whose goods are released as another client, saves a driver's login, and restarts the app to open
 * the search tab and tap the row showing the goods. Assertions compare the texts and icons shown
 * with the released fields, and read the server's logs or queries after calls and favourites are
 * tapped. The package-private Goods class that follows holds the seeding, view-finding and toast,
 * popup and drawable helpers it shares with ReleaseTest.
 */
package com.google.lzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.lzl.activity.TeYunMapActivity;
import com.google.lzl.activity.searchhome.CarGoodsDetaillActivity;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.function.Predicate;

/** J16-J19: a driver opens goods from the search list, calls the owner, keeps the goods, sees the route. */
public class DetailTest extends Goods {
    @Test
    public void detailShowsTheGoodsTheServerHolds() {
        // The fields after the goods name are appended to release's defaults, and the pair after
        // the phone goes to the operator call that grants the shipper.
        release(shipper("13940000011", "userType", "1"), "钢材J16", "nickName", "王先生(13940000011)", "startDetailAdd", "解放西路1号",
                "destDetailAdd", "建国路8号", "length", "2", "wide", "1.5", "high", "3", "isSuperelevation", "是", "remark", "需要篷布");
        loggedIn("13940000012", 1);
        openDetail("钢材J16");
        // The defaults weight 20 and price 3000 show with the screen's own spacing and units, and
        // length, wide and high 2, 1.5 and 3 show as "2 * 1.5 * 3 米".
        assertTrue(shown().containsAll(List.of("湖南长沙市芙蓉区", "解放西路1号", "北京市朝阳区", "建国路8号", "钢材J16", "20   吨",
                "2 * 1.5 * 3 米", "是", "3000   元", "需要篷布", "王先生")));
        // Both marks are compared by the resource id their drawable was created from, joined in
        // one string so a mismatch shows both.
        assertEquals(R.drawable.vip_mark + " " + R.drawable.realname_mark, icon(view(R.id.iv_vip_mark)) + " " + icon(view(R.id.iv_realname_mark)));
    }

    @Test
    public void callOwnerOpensDialerAndLogsTheCall() {
        int tsId = release(shipper("13940000021"), "钢材J17");
        loggedIn("13940000022", 1);
        // Grants the driver 30 phone-serve days, without which calling is refused as the next test
        // shows.
        call("operator", "cellPhone", "13940000022", "phoneServeDays", "30");
        openDetail("钢材J17");
        click(R.id.goods_callPhone);
        ListView phones = popup().getContentView().findViewById(R.id.lv_select_phone_number);
        // Row 0 is built straight from the popup list's adapter, so its texts can be read and it
        // can be clicked without laying out the popup.
        View row = phones.getAdapter().getView(0, null, phones);
        assertEquals(List.of("13940000021"), texts(row));
        row.performClick();
        Intent dial = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13940000021", dial.getAction() + " " + dial.getDataString());
        // The reply to the call log arrives asynchronously, so this waits until a logged call
        // carries this goods' id, compared as strings.
        waitFor(() -> server.log("call").stream().anyMatch(c -> ("" + tsId).equals(c.get("tsId"))));
    }

    @Test
    public void callOwnerRefusedToShippersAndWithoutMembershipDays() {
        release(shipper("13940000031"), "钢材J17b");
        // This first pass has no driver login saved in this test: the keep button is hidden and
        // calling is refused with a toast.
        openDetail("钢材J17b");
        assertEquals(View.GONE, view(R.id.iv_right).getVisibility());
        click(R.id.goods_callPhone);
        assertEquals("此功能只限车主使用", toast());
        loggedIn("13940000032", 1);
        // openDetail restarts the app, so the driver login just saved now applies; having no serve
        // days, it is refused with a different toast and no popup opens.
        openDetail("钢材J17b");
        click(R.id.goods_callPhone);
        assertEquals("您的使用期限已到，请开通正式会员", toast());
        assertNull(popup());
    }

    @Test
    public void keepAndUnkeepChangeTheServersFavourites() {
        release(shipper("13940000041"), "钢材J18");
        JSONObject driver = loggedIn("13940000042", 1);
        openDetail("钢材J18");
        String[] toasts = {"信息已收藏", "信息已取消收藏"};
        // The first tap keeps the goods and the second removes them, so the server's favourites
        // count goes 1 then 0, which is 1 - i.
        for (int i = 0; i < 2; i++) {
            // A loop-local copy lets the lambda capture it, since i changes each pass.
            String toast = toasts[i];
            click(R.id.iv_right);
            waitFor(() -> toast.equals(toast()));
            assertEquals(1 - i, call("keep_query", auth(driver)).optJSONArray("data").length());
        }
    }

    @Test
    public void mapShowsTheDriveRouteWithItsLengthAndTime() {
        release(shipper("13940000051"), "钢材J19");
        loggedIn("13940000052", 1);
        openDetail("钢材J19");
        click(R.id.goods_mapBtn);
        follow(TeYunMapActivity.class);
        waitFor(() -> text(R.id.navi_route_distance).length() > 0);
        assertTrue(shown().containsAll(List.of("湖南长沙市芙蓉区", "北京市朝阳区")));
        double km = Double.parseDouble(text(R.id.navi_route_distance));
        assertTrue(km > 1300 && km < 1400);
        // The time must equal distance over 60 within 0.2 h; a 1350 km route must show 22.5 h.
        assertEquals(km / 60, Double.parseDouble(text(R.id.navi_route_time)), 0.2); // hours at the stand-in's 60 km/h
    }

    private void openDetail(String goods) {
        home();
        click(R.id.search_page_ll);
        openRow(goods);
    }
}

/** Helpers of DetailTest and ReleaseTest. */
abstract class Goods extends AppTest {
    /** A cargo owner who applied for real-name verification (the upload TrueNameActivity sends) and whom the operator then granted it and publishing. */
    static JSONObject shipper(String phone, String... operatorFields) {
        // Registers a cargo owner with userSign 2, saves its login, then has it verified and
        // granted publishing.
        return granted(loggedIn(phone, 2), operatorFields);
    }

    /** The owner's goods from 长沙芙蓉区 to 北京朝阳区, released as another client; returns their id. */
    static int release(JSONObject owner, String goods, String... more) {
        // The extra pairs are appended after the defaults; the id is read from the reply's data
        // object.
        return call("release", auth(owner, join(new String[] {"taskContent", goods, "tel", owner.optString("cellPhone"), "startPoint", "湖南长沙市芙蓉区", "destPoint", "北京市朝阳区", "startLongitude", "113.03",
                "startLatitude", "28.19", "destLongitude", "116.49", "destLatitude", "39.92", "weight", "20", "price", "3000"}, more)))
                .optJSONObject("data").optInt("id");
    }

    /** The user's id and ticket, then the fields. */
    static String[] auth(JSONObject user, String... fields) {
        return join(new String[] {"userId", user.optString("id"), "ticket", user.optString("ticket")}, fields);
    }

    static String[] join(String[] a, String[] b) {
        // copyOf keeps a and pads to the full length, and arraycopy fills the rest from b, so
        // ({"a", "1"}, {"b", "2"}) gives {"a", "1", "b", "2"}.
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Waits for the list row showing the goods, taps it and waits for the detail screen it opens to show them. */
    CarGoodsDetaillActivity openRow(String goods) {
        waitFor(() -> shown().contains(goods));
        // Finds the first TextView whose text equals the goods name exactly, not one merely
        // containing it.
        View v = find(current.getWindow().getDecorView(), x -> x instanceof TextView && goods.equals(((TextView) x).getText().toString()));
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        v.performClick();
        CarGoodsDetaillActivity d = follow(CarGoodsDetaillActivity.class);
        // The detail screen fills its fields after its own request returns, so this waits until
        // the goods name appears there.
        waitFor(() -> goods.equals(text(R.id.goods_detaillTv)));
        return d;
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first pre-order search that returns the first match, or null if nothing matches.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), p);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The newest of the owner's goods on the server: the values of the keys, and how many goods there are. */
    static String newest(JSONObject owner, String... keys) {
        org.json.JSONArray m = call("get_my_release", auth(owner)).optJSONArray("data");
        // The result starts with the number of goods, followed by the values of the keys in the
        // first element; two goods and the key taskContent would give "2 钢材J16".
        StringBuilder out = new StringBuilder("" + m.length());
        for (String k : keys) out.append(' ').append(m.optJSONObject(0).optString(k));
        return out.toString();
    }

    Activity home() {
        return start(CarMesterInfoActivity.class);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    List<String> shown() {
        return texts(current.getWindow().getDecorView());
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static PopupWindow popup() {
        // Returns the latest popup shown anywhere in the application, or null when none was, which
        // the refusal test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
