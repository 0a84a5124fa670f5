/*
 * Exercises the goods search of the guest home and of the logged-in driver home under Robolectric,
 * against the backend reached through call(). A search always runs select, then pick and range,
 * then searched. select waits through settle until the page is idle and opens the place picker.
 * pick and range fill the picker's popups. searched taps search, hands the picker's result back to
 * the home and waits for the progress dialog to close. rows and row read the current search page
 * through searchFragment and list, and pull drives its pull-to-refresh. The inherited field
 * current names the activity that click, view and text act on, so every step that changes screens
 * resets it.
 */
package com.google.lzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.activity.LoginActivity;
import com.google.lzl.activity.SelectLocationActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarAttestationActivity;
import com.google.lzl.activity.searchhome.CarGoodsDetaillActivity;
import com.google.lzl.activity.searchhome.CarSearchFragment;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.fragment.SearchFragment;
import com.google.lzl.net.TransportVaryGetter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTest {
    // place name as released, longitude, latitude
    private static final String[] LHASA = {"拉萨城关区", "91.14", "29.65"}, SHANNAN = {"山南乃东区", "91.76", "29.22"},
            SHIGATSE = {"日喀则桑珠孜区", "88.90", "29.25"}, NYINGCHI = {"林芝巴宜区", "94.36", "29.64"}, NAGQU = {"那曲色尼区", "92.05", "31.47"},
            XINING = {"西宁城东区", "101.80", "36.60"}, HAIDONG = {"海东乐都区", "102.40", "36.48"}, YINCHUAN = {"银川兴庆区", "106.29", "38.47"},
            WUZHONG = {"吴忠利通区", "106.21", "37.98"}, ZHONGWEI = {"中卫沙坡头区", "105.17", "37.52"}, LANZHOU = {"兰州城关区", "103.83", "36.06"},
            URUMQI = {"乌鲁木齐天山区", "87.63", "43.79"}, HAMI = {"哈密伊州区", "93.51", "42.83"};

    @Test
    public void guestSearchesByStartAndDestinationAndIsAskedToLogIn() {
        JSONObject shipper = shipper("13930000001");
        release(shipper, LHASA, NYINGCHI, "J08甲");
        release(shipper, SHIGATSE, NYINGCHI, "J08乙");
        release(shipper, LHASA, NAGQU, "J08丙");
        release(shipper, SHANNAN, NYINGCHI, "J08丁");
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        SelectLocationActivity select = select(home);
        // Resetting the start field leaves it empty, so search is refused with a toast and the
        // picker stays open.
        pick(R.id.startSelectTv, -1, 0, 0);
        click(R.id.search_but);
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        // The start range is entry 1 (100 km) and the destination range is entry 0 (50 km).
        // Against this first destination no released goods match, so the list is empty and the
        // background image stays visible.
        pick(R.id.startSelectTv, 25, 0, 0);
        range(R.id.selectStartRangeRl, 1);
        pick(R.id.endSelectTv, 25, 1, 0);
        range(R.id.selectEndRangeRl, 0);
        searched(home, select);
        assertEquals(List.of(), rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchBgImg).getVisibility());
        select = select(home);
        // Only goods bound for this destination and starting within 100 km of the start are
        // listed. J08乙 starts too far away and J08丙 goes elsewhere, which leaves J08丁 and then
        // J08甲, newest first.
        pick(R.id.endSelectTv, 25, 3, 0);
        searched(home, select);
        assertEquals(List.of("J08丁", "J08甲"), rows(home));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.searchBgImg).getVisibility());
        assertEquals("西藏拉萨市城关区", text(R.id.mSearchStartPointTv));

        // A guest tapping a row gets a login prompt instead of the goods detail.
        row(home, 0).performClick();
        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("您还没有登录！"));
        prompt.getConfirmButton().performClick();
        follow(LoginActivity.class);
    }

    @Test
    public void pullsNewerAndOlderGoodsAndDropsChangedOnes() {
        JSONObject shipper = shipper("13930000002");
        // The first id is kept so this goods can be revoked later.
        int first = release(shipper, XINING, HAIDONG, "J09-0");
        // 101 goods are released in total. The first page holds 100 of them, newest first, so
        // J09-0 is left out.
        for (int i = 1; i <= 100; i++) release(shipper, XINING, HAIDONG, "J09-" + i);
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        SelectLocationActivity select = select(home);
        pick(R.id.startSelectTv, 28, 0, 0);
        range(R.id.selectStartRangeRl, 0);
        searched(home, select);
        assertEquals(100, rows(home).size());
        assertEquals("J09-100", rows(home).get(0));

        int newest = release(shipper, XINING, HAIDONG, "J09-新");
        // Pulling down fetches goods newer than the top row, so J09-新 lands first.
        pull(home, true);
        waitFor(() -> rows(home).get(0).equals("J09-新"));

        // Pulling up from the bottom fetches the older goods. 100 + 1 + 1 = 102 rows, with J09-0
        // last at index 101.
        pull(home, false);
        waitFor(() -> rows(home).contains("J09-0"));
        assertEquals(102, rows(home).size());
        assertEquals("J09-0", rows(home).get(101));

        for (int[] change : new int[][] {{newest, 4}, {first, 5}}) { // the owner marks one dealt and revokes another
            // Status 4 and status 5 are set through the owner's own ticket, as the app would send
            // them.
            call("info_update", "userId", shipper.optString("id"), "ticket", shipper.optString("ticket"), "tsId", "" + change[0], "status", "" + change[1]);
        }
        // The next pull down drops the changed goods: 102 − 2 = 100 rows, running from J09-100
        // down to J09-1.
        pull(home, true);
        waitFor(() -> rows(home).size() == 100);
        assertEquals("J09-100", rows(home).get(0));
        assertEquals("J09-1", rows(home).get(99));
    }

    @Test
    public void aSearchLostOnTheNetworkLeavesThePageToPullAgain() throws Exception {
        JSONObject shipper = shipper("13930000009");
        release(shipper, LANZHOU, XINING, "J09甲");
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        SelectLocationActivity select = select(home);
        pick(R.id.startSelectTv, 27, 0, 0);
        range(R.id.selectStartRangeRl, 0);
        int down;
        // A free port is bound and then closed, so nothing listens on it and connections to it are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            down = closed.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1"); // the network is down: every request of the app fails to connect
        System.setProperty("http.proxyPort", String.valueOf(down));
        System.setProperty("http.nonProxyHosts", "");
        try {
            searched(home, select);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // The failed search leaves an empty list, yet a later pull down still works and loads the
        // new goods.
        assertEquals(List.of(), rows(home));
        release(shipper, LANZHOU, XINING, "J09乙");
        pull(home, true);
        waitFor(() -> rows(home).contains("J09乙"));
    }

    @Test
    public void sortsByTimeOrDistance() {
        JSONObject shipper = shipper("13930000003");
        release(shipper, YINCHUAN, LANZHOU, "J10近");
        release(shipper, ZHONGWEI, LANZHOU, "J10远");
        release(shipper, WUZHONG, LANZHOU, "J10中");
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        SelectLocationActivity select = select(home);
        pick(R.id.startSelectTv, 29, 0, 0);
        searched(home, select);
        // The default order is by release time, newest first, so J10中, released last, comes first.
        assertEquals(List.of("J10中", "J10远", "J10近"), rows(home));
        sort(R.id.sortOfRangeTv);
        // Sorting by range orders the rows by the distance of their start from the chosen start,
        // nearest first.
        assertEquals(List.of("J10近", "J10中", "J10远"), rows(home));
        sort(R.id.sortOfTimeTv);
        assertEquals(List.of("J10中", "J10远", "J10近"), rows(home));
    }

    @Test
    public void guestHomeAndPlacePickerRunTheFrameworksStart() {
        List<Class<?>> started = new ArrayList<>();
        // Records every activity that reaches onActivityStarted, which the framework dispatches
        // from Activity.onStart. A class appears only if its onStart reaches the base
        // implementation.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { started.add(a.getClass()); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        select(start(BeforeLoginActivity.class));
        assertTrue(started.toString(), started.containsAll(List.of(BeforeLoginActivity.class, SelectLocationActivity.class)));
    }

    @Test
    public void keepsTheLastSearchesForReuseAndClearing() {
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        // Four searches run with different start provinces. The history keeps only the last three,
        // newest first, so the first search is gone.
        for (int pro : new int[] {20, 21, 22, 23}) {
            SelectLocationActivity select = select(home);
            pick(R.id.startSelectTv, pro, 0, 0);
            searched(home, select);
        }
        SelectLocationActivity select = select(home);
        assertEquals(List.of("贵州贵阳市南明区", "四川成都市锦江区", "重庆市万州区"), history());
        ListView history = view(R.id.hostoryLv);
        // Reusing a history entry copies its place into the start field of the picker.
        history.getAdapter().getView(2, null, history).performClick(); // re-use the third
        assertEquals("重庆市万州区", text(R.id.startSelectTv));
        searched(home, select);
        assertEquals("重庆市万州区", text(R.id.mSearchStartPointTv));

        select = select(home);
        history = view(R.id.hostoryLv);
        // The clear footer is the last adapter item, after the history entries.
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick(); // the clear footer
        // The cleared picker is destroyed before a new one opens, as searched does after a search.
        new Instrumentation().callActivityOnDestroy(select);
        select(home);
        assertEquals(List.of(), history());
    }

    private List<String> history() {
        ListView history = view(R.id.hostoryLv);
        List<String> shown = new ArrayList<>();
        // The adapter can be null when there is no history, and null items such as the footer are
        // skipped.
        for (int i = 0; history.getAdapter() != null && i < history.getAdapter().getCount(); i++) {
            if (history.getAdapter().getItem(i) != null) shown.add(texts(history.getAdapter().getView(i, null, history)).get(0));
        }
        return shown;
    }

    @Test
    public void loggedInUserOpensGoodsAndRowShowsRead() {
        JSONObject shipper = shipper("13930000004");
        int id = release(shipper, LANZHOU, XINING, "J12甲");
        loggedIn("13930000005", 1);
        CarMesterInfoActivity home = start(CarMesterInfoActivity.class);
        SelectLocationActivity select = select(home);
        pick(R.id.startSelectTv, 27, 0, 0);
        range(R.id.selectStartRangeRl, 0);
        searched(home, select);
        assertEquals(List.of("J12甲"), rows(home));
        // The read marker shows on a row the user has not opened yet and is hidden once the detail
        // has been opened.
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.isReadStatuIv).getVisibility());
        row(home, 0).performClick();
        CarGoodsDetaillActivity detail = follow(CarGoodsDetaillActivity.class);
        // The detail screen receives the goods id the release returned, under the extra "id".
        assertEquals(id, detail.getIntent().getIntExtra("id", 0));
        assertEquals(View.INVISIBLE, row(home, 0).findViewById(R.id.isReadStatuIv).getVisibility());
    }

    @Test
    public void guestLoginButtonsOpenLogin() {
        BeforeLoginActivity home = start(BeforeLoginActivity.class);
        int[] tabs = {R.id.search_page_ll, R.id.release_page_ll, R.id.servce_page_ll, R.id.person_page_ll};
        // Each of the first three tabs shows its own page as content child number tab, with a
        // login button. The fourth tab shows a dialog instead, whose confirm leads to login.
        for (int tab = 0; tab < tabs.length; tab++) {
            click(tabs[tab]);
            if (tab < 3) ((ViewGroup) view(R.id.content)).getChildAt(tab).findViewById(R.id.beforeLoginBtn).performClick();
            else ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
            // The login screen must be the next activity started after each tap.
            assertEquals(LoginActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void guestReleaseTabHighlightsTheTitleOfThePageShown() {
        start(BeforeLoginActivity.class);
        click(R.id.release_page_ll);
        View release = ((ViewGroup) view(R.id.content)).getChildAt(1);
        TextView send = release.findViewById(R.id.scroll_view_item_tab_search), mine = release.findViewById(R.id.scroll_view_item_tab_ask);
        // The colour of the shown page's title and the colour of the other title.
        int shown = current.getColor(R.color.froget_password_text), other = current.getColor(R.color.editcolor_giry);
        mine.performClick();
        assertEquals(List.of(other, shown), List.of(send.getCurrentTextColor(), mine.getCurrentTextColor()));
        send.performClick();
        assertEquals(List.of(shown, other), List.of(send.getCurrentTextColor(), mine.getCurrentTextColor()));
    }

    @Test
    public void driverWithTrucksSearchesPerTruck() {
        JSONObject shipper = shipper("13930000006");
        release(shipper, URUMQI, LANZHOU, "J14甲");
        release(shipper, HAMI, LANZHOU, "J14乙");
        JSONObject driver = loggedIn("13930000007", 1);
        for (String no : new String[] {"A11111", "A22222"}) {
            // Two trucks are saved and the operator verifies them, so the home shows one search
            // page per truck in its truck pager.
            call("car_save", "userId", driver.optString("id"), "ticket", driver.optString("ticket"), "headCity", "新", "headNo", no);
        }
        call("operator", "cellPhone", "13930000007", "carVerify", "1");
        CarMesterInfoActivity home = start(CarMesterInfoActivity.class);
        assertTrue(texts(view(R.id.carVp)).contains("新A11111"));
        SelectLocationActivity select = select(home);
        pick(R.id.startSelectTv, 30, 0, 0);
        searched(home, select);
        waitFor(() -> rows(home).equals(List.of("J14甲"))); // the reply is merged on a worker thread

        // The second truck's page keeps its own search, separate from the first truck's.
        click(R.id.nextCarTv);
        waitFor(() -> searchFragment(home).mContentViewPager.getCurrentItem() == 1);
        select = select(home);
        pick(R.id.startSelectTv, 30, 3, 0);
        searched(home, select);
        waitFor(() -> rows(home).equals(List.of("J14乙"))); // the reply is merged on a worker thread

        click(R.id.lastCarTv);
        waitFor(() -> searchFragment(home).mContentViewPager.getCurrentItem() == 0);
        // Returning to truck 0 restores its start place and its rows.
        assertEquals("新疆乌鲁木齐市天山区", text(R.id.mSearchStartPointTv));
        waitFor(() -> rows(home).equals(List.of("J14甲"))); // the reply is merged on a worker thread
        // Time passes on the app's clock before the tap, as a user would wait.
        pause(1600);
        click(R.id.add_car_btn);
        follow(CarAttestationActivity.class);
        // A fresh home restores each truck's last start place from the earlier session.
        CarMesterInfoActivity again = start(CarMesterInfoActivity.class);
        assertEquals("新疆乌鲁木齐市天山区", text(R.id.mSearchStartPointTv));
        click(R.id.nextCarTv);
        waitFor(() -> searchFragment(again).mContentViewPager.getCurrentItem() == 1);
        assertEquals("新疆哈密市伊州区", text(R.id.mSearchStartPointTv));
    }

    @Test
    public void secondTruckKeepsItsPlacesAfterRestartWhenFirstHasNone() {
        JSONObject driver = loggedIn("13930000009", 1);
        for (String no : new String[] {"A33333", "A44444"}) {
            call("car_save", "userId", driver.optString("id"), "ticket", driver.optString("ticket"), "headCity", "新", "headNo", no);
        }
        call("operator", "cellPhone", "13930000009", "carVerify", "1");
        CarMesterInfoActivity home = start(CarMesterInfoActivity.class);
        // The first truck never searched, so whatever its page shows now must still show after a
        // restart.
        String first = text(R.id.mSearchStartPointTv);
        click(R.id.nextCarTv);
        waitFor(() -> searchFragment(home).mContentViewPager.getCurrentItem() == 1);
        SelectLocationActivity select = select(home);
        pick(R.id.startSelectTv, 30, 3, 0);
        searched(home, select);

        CarMesterInfoActivity again = start(CarMesterInfoActivity.class);
        assertEquals(first, text(R.id.mSearchStartPointTv));
        click(R.id.nextCarTv);
        waitFor(() -> searchFragment(again).mContentViewPager.getCurrentItem() == 1);
        assertEquals("新疆哈密市伊州区", text(R.id.mSearchStartPointTv));
    }

    @Test
    public void userWithoutTrucksAddsOneFromSearchTitle() {
        loggedIn("13930000008", 1);
        start(CarMesterInfoActivity.class);
        // With no trucks, the title button offers to add one, and tapping it opens the truck
        // verification screen.
        assertEquals("添加车辆", text(R.id.setting));
        pause(1600);
        click(R.id.setting);
        follow(CarAttestationActivity.class);
    }

    /** Taps the search fields of the home's search tab and brings up the place picker. */
    private SelectLocationActivity select(FragmentActivity home) {
        // The page must be idle before the picker opens, and time then passes so the tap on the
        // search field is taken.
        settle(home);
        pause(1600);
        // current may still point at an earlier picker, and the tap must reach the home.
        current = home;
        click(R.id.isopen_select_tv);
        return follow(SelectLocationActivity.class);
    }

    /** Taps search on the picker, hands its result back to the home, as the system does, and waits for the reply. */
    private void searched(FragmentActivity home, SelectLocationActivity select) {
        click(R.id.search_but);
        // Robolectric does not deliver activity results by itself; receiveResult calls the home's
        // onActivityResult with the picker's result.
        shadowOf(home).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The picker is destroyed, as the system would do once it has finished.
        new Instrumentation().callActivityOnDestroy(select);
        current = home;
        // Requires that a dialog was shown for the search; the wait ends when that progress dialog
        // closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the place picker of a field and picks province/city/county rows (province -1: reset). */
    private void pick(int field, int pro, int city, int county) {
        click(field);
        View pop = popup();
        // A negative province means the field is cleared with the reset button, and nothing is
        // confirmed.
        if (pro < 0) {
            pop.findViewById(R.id.reset_btn).performClick();
            return;
        }
        ((ListView) pop.findViewById(R.id.listView1)).performItemClick(null, pro, 0);
        ((ListView) pop.findViewById(R.id.listView2)).performItemClick(null, city, 0);
        ((ListView) pop.findViewById(R.id.listView3)).performItemClick(null, county, 0);
        pop.findViewById(R.id.confirm_btn).performClick();
    }

    /** Opens the range grid of a field and taps its button at index (50, 100, 200, 300, 500 km). */
    private void range(int field, int index) {
        click(field);
        GridView grid = popup().findViewById(R.id.rangeNumParent);
        // The grid's item view is built through its adapter, and its button is tapped directly.
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.rangeBtn).performClick();
    }

    private void sort(int choice) {
        click(R.id.rangeSotrBtn2);
        popup().findViewById(choice).performClick();
        // Running the main looper's pending tasks lets the re-sorted list be in place before rows
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup() {
        // The content view of the latest popup window the application opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits, as a user waits for the list, until the page's last search or pull and its goods-status load are done with
     *  (a reply merged late would close the progress of the next search, an overlapping status load is dropped). */
    private void settle(FragmentActivity home) {
        CarSearchFragment page = searchFragment(home).getCurrentContentFreagment();
        PullToRefreshListView ptr = (PullToRefreshListView) list(home).getParent();
        waitFor(() -> {
            try {
                // onDowning is private to CarSearchFragment, so it is read by reflection each time
                // the condition is polled.
                Field downing = CarSearchFragment.class.getDeclaredField("onDowning");
                downing.setAccessible(true);
                // The page counts as idle only when no search runs, no pull is refreshing and the
                // shared goods-status getter is not loading.
                return !downing.getBoolean(page) && !ptr.isRefreshing() && !TransportVaryGetter.getInstance().isLoading();
            } catch (ReflectiveOperationException e) {
                // A renamed or missing field fails the test instead of counting as idle.
                throw new AssertionError(e);
            }
        });
    }

    /** Pulls the list down, or scrolls to its last row and pulls it up. */
    private void pull(FragmentActivity home, boolean down) {
        settle(home);
        // Time passes before the pull, as a user would wait before pulling again.
        pause(1100);
        PullToRefreshListView ptr = (PullToRefreshListView) list(home).getParent();
        if (down) {
            ptr.pullDown();
        } else {
            // Selecting the second-to-last item scrolls the list to its end, so the pull up starts
            // from the bottom.
            list(home).setSelection(list(home).getCount() - 2);
            shadowOf(Looper.getMainLooper()).idle();
            ptr.pullUp();
        }
    }

    private static SearchFragment searchFragment(FragmentActivity home) {
        // The first SearchFragment among the home's fragments is used; a home without one fails
        // the test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) return (SearchFragment) f;
        }
        throw new AssertionError("no search tab");
    }

    private static ListView list(FragmentActivity home) {
        // The list inside the search page currently shown, as opposed to the pages of other
        // trucks.
        return searchFragment(home).getCurrentContentFreagment().getView().findViewById(android.R.id.list);
    }

    /** The goods the current search page lists, by goods text. */
    private static List<String> rows(FragmentActivity home) {
        List<String> out = new ArrayList<>();
        ListView lv = list(home);
        // Items that are not OrderInfo entries come back null and are skipped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o != null) out.add(((OrderInfo) o).getTaskContent());
        }
        return out;
    }

    /** The view of a goods row as the list shows it (row 0 of the list is the pull header). */
    private static View row(FragmentActivity home, int index) {
        ListView lv = list(home);
        // The index is shifted by one because position 0 is the pull header.
        return lv.getAdapter().getView(index + 1, null, lv);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Lets time pass on the app's clock, as a user waits before tapping again. */
    private static void pause(int ms) {
        // idleFor advances the main looper's clock by ms and runs the tasks that fall due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** A cargo owner who applied for real-name verification and was granted it and publishing by the operator. */
    private static JSONObject shipper(String phone) {
        // Account type 3 is passed to account, and granted then gives the account verification and
        // publishing rights.
        return granted(account(phone, 3));
    }

    /** Releases goods with the fields the app's release form sends; returns the goods id. */
    private static int release(JSONObject who, String[] from, String[] to, String goods) {
        // tsId 0 and each place's longitude and latitude sent both as CoordX/CoordY and as
        // Longitude/Latitude. The goods id comes from data.id of the reply.
        return call("release", "userId", who.optString("id"), "ticket", who.optString("ticket"), "tsId", "0",
                "startPoint", from[0], "destPoint", to[0], "startCoordX", from[1], "startCoordY", from[2], "destCoordX", to[1],
                "destCoordY", to[2], "startLongitude", from[1], "startLatitude", from[2], "destLongitude", to[1], "destLatitude", to[2],
                "taskContent", goods, "tel", who.optString("cellPhone")).optJSONObject("data").optInt("id");
    }
}
