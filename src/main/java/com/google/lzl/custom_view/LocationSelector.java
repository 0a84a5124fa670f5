/*
 * Shows a three-column province, city and county picker in a PopupWindow placed below an anchor
 * view, and reports the choice through OnLocationSelectorListener. showLocationPop dims the
 * activity window, builds the popup once through initPopupWindow and initLocationPop, and wires
 * the three list click handlers. It then calls initDataAndShow, which matches locationFlag against
 * the tree to choose starting rows, fills the adapters and shows the popup. The click handlers and
 * the reset and confirm buttons all write into the shared mSelectLocation, which is handed to the
 * listener on reset or confirm. The city and county columns always show the child list of the row
 * chosen in the column to their left, held in cityInfos and countInfos.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.SelectLocationActivity;
import com.google.lzl.adpter.LocationAdapter;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.my_interface.OnLocationSelectorListener;

import java.util.List;

public class LocationSelector {
    protected static final String TAG = "LocationSelector";
    /**
     * The selection being built: each click handler overwrites parts of it, and this same instance
     * goes to the listener.
     */
    private SelectLocation mSelectLocation;
    /**
     * Province rows: each entry's getChildInfos holds its cities, and each city's holds its
     * counties. initDataAndShow indexes it at proIndex, so it must not be empty.
     */
    private List<LocationInfo> mAllLocationInfos;
    private View mPositionView;
    /**
     * Stays null until the first showLocationPop, which creates it through initPopupWindow.
     */
    public PopupWindow mLocationPop;
    private OnLocationSelectorListener mOnLocationSelectorListener;
    private LinearLayout showView;
    private LocationAdapter proAdapter;
    private LocationAdapter cityAdapter;
    private LocationAdapter countAdapter;
    private Activity mActivity;
    /**
     * Type codes passed to LocationAdapter together with each column's data.
     */
    private int typePro = 0;
    private int typeCity = 1;
    private int typeCount = 2;
    private ListView proList;
    private ListView cityList;
    private ListView countList;
    /**
     * The lists shown in the city and county columns. The click handlers read rows from them, so
     * they must be reassigned whenever a column's data is swapped.
     */
    private List<LocationInfo> cityInfos;
    private List<LocationInfo> countInfos;
    /**
     * Static and shared by all instances; initLocationPop overwrites both each time a popup is
     * built.
     */
    public static int screen_w = 0;
    public static int screen_h = 0;
    /**
     * Starting rows computed by initToponymeIndex and used only for the fill in initDataAndShow.
     */
    private int proIndex;
    private int cityIndex;
    private int countIndex;
    private String locationFlag;

    /**
     * Keeps the caller's SelectLocation instead of creating one; no listener is set here.
     */
    public LocationSelector(BaseActivity context, SelectLocation selectLocation,
                            List<LocationInfo> AllLocationInfos, View positionView) {
        mActivity = context;
        mSelectLocation = selectLocation;
        mAllLocationInfos = AllLocationInfos;
        mPositionView = positionView;
    }

    /**
     * This constructor sets no anchor view, so setmPositionView must be called before
     * showLocationPop, which positions the popup from it. It owns a fresh SelectLocation.
     */
    public LocationSelector(BaseActivity mContext, List<LocationInfo> mAllLocationInfos) {
        this.mActivity = mContext;
        this.mAllLocationInfos = mAllLocationInfos;
        this.mSelectLocation = new SelectLocation(mContext);
    }

    /**
     * The only constructor that sets the anchor, the listener and a fresh SelectLocation together,
     * so no setter is needed before showing.
     */
    public LocationSelector(BaseActivity context, List<LocationInfo> AllLocationInfos,
                            View positionView, OnLocationSelectorListener onLocationSelectorListener) {
        mActivity = context;
        mAllLocationInfos = AllLocationInfos;
        mPositionView = positionView;
        mOnLocationSelectorListener = onLocationSelectorListener;
        mSelectLocation = new SelectLocation(context);
    }

    /**
     * Read on every showLocationPop, so setting it before a show chooses that show's preselected
     * rows.
     */
    public void setToponymeFlag(String toponyme) {
        this.locationFlag = toponyme;
    }

    public String getToponymeFlag() {
        return this.locationFlag;
    }

    public List<LocationInfo> getmAllLocationInfos() {
        return mAllLocationInfos;
    }

    public void setmAllLocationInfos(List<LocationInfo> mAllLocationInfos) {
        this.mAllLocationInfos = mAllLocationInfos;
    }

    public View getmPositionView() {
        return mPositionView;
    }

    public void setmPositionView(View mPositionView) {
        this.mPositionView = mPositionView;
    }

    /**
     * The first two constructors set no listener, so this must be called before the popup's reset
     * or confirm is tapped.
     */
    public void setOnLocationSelectorListener(OnLocationSelectorListener onLocationSelectorListener) {
        this.mOnLocationSelectorListener = onLocationSelectorListener;
    }

    /**
     * Call only after showLocationPop has run once; mLocationPop is null until then.
     */
    public boolean getIsShow() {
        return mLocationPop.isShowing();
    }

    /**
     * Inflates the picker layout, wraps it in the PopupWindow via initLocationPop and wires reset
     * and confirm. It runs once per selector, because showLocationPop calls it only while
     * mLocationPop is null.
     */
    private void initPopupWindow() {
        showView = (LinearLayout) ((LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.location_search_view, null);
        initLocationPop(showView);
        proList = (ListView) showView.findViewById(R.id.listView1);
        cityList = (ListView) showView.findViewById(R.id.listView2);
        countList = (ListView) showView.findViewById(R.id.listView3);
        Button reset_btn = (Button) showView.findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the province, city, county, coordinates and range, then dismisses before
                // calling the listener, so the listener gets an empty selection with the popup
                // already closed.
                mSelectLocation.setPro(null);
                mSelectLocation.setCity(null);
                mSelectLocation.setCounty(null);
                mSelectLocation.setX(0);
                mSelectLocation.setY(0);
                mSelectLocation.setRange("");
                mLocationPop.dismiss();
                mOnLocationSelectorListener.onSelectCancelListener(mSelectLocation);
            }
        });
        Button confirm_btn = (Button) showView.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the selection as last written by initDataAndShow or a click handler;
                // the same object is passed, not a copy.
                mLocationPop.dismiss();
                mOnLocationSelectorListener.onSelectLocationListener(mSelectLocation);
            }
        });
    }

    /**
     * Computes the starting indices from locationFlag. The labelled break leaves every loop at the
     * first county match. Without one, the scan goes on, and a later matching province or city
     * replaces the earlier one; a non-matching entry leaves the indices as they are. What matches
     * nothing starts at row 0.
     */
    private void initToponymeIndex() {
        if (TextUtils.isEmpty(locationFlag)) {
            proIndex = 0;
            cityIndex = 0;
            countIndex = 0;
        } else {
            proIndex = 0;
            cityIndex = 0;
            countIndex = 0;
            restart1:
            for (int j2 = 0; j2 < mAllLocationInfos.size(); j2++) {
                // contains matches by substring, so any flag text that includes a province's name
                // selects that province.
                if (locationFlag.contains(mAllLocationInfos.get(j2).getName())) {
                    proIndex = j2;
                    cityIndex = 0;
                    for (int j = 0; j < mAllLocationInfos.get(proIndex).getChildInfos().size(); j++) {
                        if (locationFlag.contains(mAllLocationInfos.get(proIndex).getChildInfos().get(j).getName())) {
                            cityIndex = j;
                            // Counties are scanned from last to first, so when several county
                            // names occur in the flag the one latest in the list wins; for
                            // example, matches at rows 1 and 4 give countIndex 4.
                            for (int i = mAllLocationInfos.get(proIndex).getChildInfos().get(cityIndex).getChildInfos().size() - 1; i >= 0; i--) {
                                // Flags longer than three characters drop their first two
                                // characters before county matching. For example, a five-character
                                // flag is searched only in its last three. A miss on this path
                                // resets countIndex to 0.
                                if (locationFlag.length() > 3) {
                                    if (locationFlag.substring(2, locationFlag.length()).contains(mAllLocationInfos.get(proIndex).getChildInfos().get(cityIndex).getChildInfos().get(i).getName())) {
                                        countIndex = i;
                                        break restart1;
                                    }
                                    countIndex = 0;
                                } else {
                                    if (locationFlag.contains(mAllLocationInfos.get(proIndex).getChildInfos().get(cityIndex).getChildInfos().get(i).getName())) {
                                        countIndex = i;
                                        break restart1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires the chosen province to have at least one city and the chosen city at least one
     * county, since the indices default to 0 and are passed to get. It seeds mSelectLocation with
     * the matched province, city and county before showing.
     */
    private void initDataAndShow(boolean isIndex) {
        initToponymeIndex();
        proAdapter = new LocationAdapter(mActivity, mAllLocationInfos, typePro, proIndex);
        proList.setAdapter(proAdapter);
        // The city column is the chosen province's child list, and the county column is the chosen
        // city's child list.
        cityInfos = mAllLocationInfos.get(proIndex).getChildInfos();
        cityAdapter = new LocationAdapter(mActivity, cityInfos, typePro, cityIndex);
        cityList.setAdapter(cityAdapter);
        countInfos = cityInfos.get(cityIndex).getChildInfos();
        countAdapter = new LocationAdapter(mActivity, countInfos, typeCity, countIndex);
        countList.setAdapter(countAdapter);

        mSelectLocation.setPro(mAllLocationInfos.get(proIndex));
        mSelectLocation.setCity(cityInfos.get(cityIndex));
        mSelectLocation.setCounty(countInfos.get(countIndex));
        // Scrolls each list so its chosen row is in view.
        proList.setSelection(proIndex);
        cityList.setSelection(cityIndex);
        countList.setSelection(countIndex);
        int[] location = new int[2];
        mPositionView.getLocationInWindow(location);// 获取当前的坐标位置

        // Offset by the anchor's window x and by its window y plus its measured height. For
        // example, an anchor at window y 200 with height 48 gives a y offset of 248.
        mLocationPop.showAtLocation(mPositionView,
                Gravity.TOP, location[0], location[1] + mPositionView.getMeasuredHeight());
    }

    /**
     * Each call re-registers the dismiss listener and all three click handlers, and re-runs
     * initToponymeIndex through initDataAndShow. A reopened popup therefore starts from
     * locationFlag, not from the last clicks.
     */
    public void showLocationPop() {
        backgroundAlpha(0.5f);
        if (mLocationPop == null)
            initPopupWindow();
        // Restores full opacity however the popup closes: outside touch, reset or confirm.
        mLocationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        mLocationPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 防止虚拟软键盘被弹出菜单遮住
        mLocationPop.setAnimationStyle(R.style.PopupWindowAnimation);
        // Choosing a province rebuilds both columns to its right at row 0. It resets the selection
        // to that province's first city and first county, with coordinates taken from the
        // province.
        proList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                proAdapter.setSelectedPosition(position);
                cityInfos = mAllLocationInfos.get(position).getChildInfos();
                // 通知listView刷新
                proAdapter.notifyDataSetChanged();
                cityInfos = mAllLocationInfos.get(position).getChildInfos();
                cityAdapter.setDatas(cityInfos, typePro);
                cityAdapter.setSelectedPosition(0);
                // 通知listView刷新
                cityAdapter.notifyDataSetChanged();
                cityList.setSelection(0);
                // Assumes the province has at least one city; that city's counties become the
                // county column.
                countInfos = cityInfos.get(0).getChildInfos();
                countAdapter.setDatas(countInfos, typeCount);
                countAdapter.setSelectedPosition(0);
                // 通知listView刷新
                countAdapter.notifyDataSetChanged();
                countList.setSelection(0);
                if (position == -1) {
                    mSelectLocation.setPro(null);
                    mSelectLocation.setCity(null);
                    mSelectLocation.setCounty(null);
                    mSelectLocation.setX(0);
                    mSelectLocation.setY(0);
                    mSelectLocation.setRange("");
                } else {
                    mSelectLocation.setPro(mAllLocationInfos.get(position));
                    mSelectLocation.setCity(cityInfos.get(0));
                    mSelectLocation.setCounty(countInfos.get(0));
                    mSelectLocation
                            .setX(mAllLocationInfos.get(position).getPx());
                    mSelectLocation
                            .setY(mAllLocationInfos.get(position).getPy());
                }
            }
        });
        // Keeps the province, moves the county column to this city's counties at row 0, and takes
        // the coordinates from the city.
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                cityAdapter.setSelectedPosition(position);
                // countInfos is replaced here so that a later county click reads from this city's
                // list.
                countInfos = cityInfos.get(position).getChildInfos();
                // 通知listView刷新
                cityAdapter.notifyDataSetChanged();

                countAdapter.setDatas(cityInfos.get(position)
                        .getChildInfos(), typeCount);
                countAdapter.setSelectedPosition(0);
                countAdapter.notifyDataSetChanged();
                countList.setSelection(0);
                if (position == -1) {
                    mSelectLocation.setPro(null);
                    mSelectLocation.setCity(null);
                    mSelectLocation.setCounty(null);
                    mSelectLocation.setX(0);
                    mSelectLocation.setY(0);
                } else {
                    mSelectLocation.setCity(cityInfos.get(position));
                    mSelectLocation.setX(cityInfos.get(position).getPx());
                    mSelectLocation.setY(cityInfos.get(position).getPy());
                    mSelectLocation.setCounty(countInfos.get(0));
                }
            }
        });
        // Only the county and the coordinates change; rows come from countInfos as last set by a
        // province or city click or by initDataAndShow.
        countList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                countAdapter.setSelectedPosition(position);
                // 通知listView刷新
                countAdapter.notifyDataSetChanged();
                if (position == -1) {
                    mSelectLocation.setPro(null);
                    mSelectLocation.setCity(null);
                    mSelectLocation.setCounty(null);
                    mSelectLocation.setX(0);
                    mSelectLocation.setY(0);
                    mSelectLocation.setRange("");
                } else {
                    mSelectLocation.setCounty(countInfos.get(position));
                    mSelectLocation.setX(countInfos.get(position).getPx());
                    mSelectLocation.setY(countInfos.get(position).getPy());
                }
            }
        });
        // Passes whether the host activity's simple class name equals SelectLocationActivity's,
        // compared without regard to case.
        initDataAndShow(mActivity.getClass().getSimpleName()
                .equalsIgnoreCase(SelectLocationActivity.class.getSimpleName()));
    }

    /**
     * 设置窗口的相关属性
     */
    @SuppressWarnings("deprecation")
    public void initLocationPop(View view) {
        // 获取屏幕的宽高
        screen_w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        screen_h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        // Full screen width and half the screen height; for example, a 1920-pixel-tall display
        // gives a 960-pixel-tall popup. The true argument makes it focusable.
        mLocationPop = new PopupWindow(view, screen_w, screen_h * 5 / 10, true);
        // A background drawable is set so that outside touches can dismiss the popup.
        mLocationPop.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可点击
        mLocationPop.setOutsideTouchable(true);
        mLocationPop.update();
        mLocationPop.setTouchable(true);
        mLocationPop.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, dimming everything behind the popup at
        // 0.5 and restoring it at 1.0.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

}
