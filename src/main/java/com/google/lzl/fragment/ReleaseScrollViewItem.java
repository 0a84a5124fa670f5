/*
 * Builds the goods-release form page inside a scroll view: addresses, goods type, contact, size,
 * fees and notes. onCreate inflates the layout and wires only the expand-more button and scroll
 * containers, while onResume binds the remaining fields and the publish button. onResume also
 * loads the location tree from LocationManager. Publishing first runs the address and goods
 * checks. ReleaseRunnable packages the release parameters plus the user's profile data and sends
 * them through HttpManager.releaseOrder.
 */
package com.google.lzl.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.custom_view.ScrollViewItem;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.TytLog;

import java.util.List;

public class ReleaseScrollViewItem extends ScrollViewItem implements View.OnClickListener {
    public static final String TAG = "ReleaseScrollViewItem";
    private Context mContext;
    private View mContent;
    private ScrollView mScrollView;
    private LinearLayout mScrollOnlyLl;
    private LinearLayout moreInfoLl;
    /**
     * Tracks whether the extra-info section is expanded; flipped on every tap of the add-more
     * button.
     */
    private boolean isShowMoreLl = false;
    // 个人信息
    private EditText mPhone;
    private EditText mContactNameEt;
    // 车辆信息
    private TextView m3ouNoTv;
    private TextView m3outOkTv;
    // 身份选择
    private TextView mReleasePhone1;
    private TextView mReleasePhone2;
    private TextView mReleasePhone3;
    private EditText mGoodsLongEt;
    private EditText mGoodsWidthEt;
    private EditText mGoodsHeightEt;
    private EditText mGoodsWeightEt;
    // 费用备注
    private EditText mTransportMoneyEt;
    private EditText mNotesTt;
    private EditText mStartInfoEt;
    private EditText mEndInfoEt;
    // 货物类型
    private EditText mGoods;
    private boolean mIsSelectStartLocation;
    private TextView mStartSelect;
    private TextView mEndSelect;
    private SelectLocation mStartSelectLocation;
    private SelectLocation mEndSelectLocation;
    /**
     * Province, city and county tree loaded from LocationManager on each onResume.
     */
    private List<LocationInfo> allLocationTree;
    private LocationSelector mLocationSelector;
    private int popTyp = 1;

    public ReleaseScrollViewItem(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected View onCreate() {
        // Inflated without a parent; ScrollViewItem receives this view as the page content.
        mContent = LayoutInflater.from(mContext).inflate(R.layout.release_goods, null);
        // 初始化更多信息点击
        moreInfoLl = (LinearLayout) mContent.findViewById(R.id.more_info_ll);
        // 注册添加更多信息点击按钮
        Button addMoreBtn = (Button) mContent.findViewById(R.id.add_more_bt);
        addMoreBtn.setOnClickListener(this);
        mScrollView = (ScrollView) mContent.findViewById(R.id.scrollView);
        mScrollOnlyLl = (LinearLayout) mContent.findViewById(R.id.scroll_only_ll);
        return mContent;
    }

    /**
     * All form fields and the publish listener are bound here rather than in onCreate, so they are
     * null until the first onResume; dataChanged is not read.
     */
    @Override
    public void onResume(boolean dataChanged) {
        // 初始化地点选择TextView 注册监听
        mStartSelect = (TextView) mContent.findViewById(R.id.start_select);
        mStartSelect.setOnClickListener(this);
        mEndSelect = (TextView) mContent.findViewById(R.id.end_select);
        mEndSelect.setOnClickListener(this);
        // 初始化地点输入EditText
        mStartInfoEt = (EditText) mContent.findViewById(R.id.start_info_et);
        mEndInfoEt = (EditText) mContent.findViewById(R.id.end_info_et);
        // 初始化货物类型
        mGoods = (EditText) mContent.findViewById(R.id.goods);

        // 个人信息
        mPhone = (EditText) mContent.findViewById(R.id.release_phone);
        mContactNameEt = (EditText) mContent.findViewById(R.id.ContactName_et);
        // 身份选择
        mReleasePhone1 = (TextView) mContent.findViewById(R.id.release_phone1);
        mReleasePhone2 = (TextView) mContent.findViewById(R.id.release_phone2);
        mReleasePhone3 = (TextView) mContent.findViewById(R.id.release_phone3);
        // 车辆信息
        mGoodsLongEt = (EditText) mContent.findViewById(R.id.goods_long_et);
        mGoodsWidthEt = (EditText) mContent.findViewById(R.id.goods_width_et);
        mGoodsHeightEt = (EditText) mContent.findViewById(R.id.goods_height_et);
        mGoodsWeightEt = (EditText) mContent.findViewById(R.id.goods_weight_et);
        m3outOkTv = (TextView) mContent.findViewById(R.id.out3ofrange_ok_tv);
        m3ouNoTv = (TextView) mContent.findViewById(R.id.out3ofrange_no_tv);
        // 费用备注
        mTransportMoneyEt = (EditText) mContent.findViewById(R.id.transport_money_et);
        mNotesTt = (EditText) mContent.findViewById(R.id.notes_et);
        // 发类按钮
        Button mGoodsPublishBtn = (Button) mContent.findViewById(R.id.goodsPublishBtn);
        // 注册监听
        mGoodsPublishBtn.setOnClickListener(this);
        // 查询地点更新省市县
        allLocationTree = LocationManager.getInstance(mContext).getAllLocationTree();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_more_bt:// 展开更多信息
                // Toggles between VISIBLE and GONE, so two taps return to the collapsed state.
                isShowMoreLl = !isShowMoreLl;
                if (isShowMoreLl) {
                    moreInfoLl.setVisibility(View.VISIBLE);
                } else {
                    moreInfoLl.setVisibility(View.GONE);
                }
                // 滚动到底部
                mScrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, mScrollOnlyLl.getMeasuredHeight() - mScrollView.getHeight());
                    }
                });
                break;
            case R.id.goodsPublishBtn:
                checkGoods();
                break;
        }
    }

    /**
     * 检查货物信息完整性
     */
    private boolean checkGoods() {
        String mStartLocation = mStartSelect.getText().toString();
        String mEndLocation = mEndSelect.getText().toString();
        if (mStartLocation.equals("") || mEndLocation.equals("")) {
            Toast.makeText(mContext,"地址不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        String mGoodsName = mGoods.getText().toString();
        if (mGoodsName.equals("")){
            Toast.makeText(mContext,"货物信息不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    /**
     * 重置SelectLocation选项
     *
     */
    private SelectLocation reSetSelection(SelectLocation selectLocation) {
        selectLocation.setPro(null);
        selectLocation.setCity(null);
        selectLocation.setCounty(null);
        return selectLocation;
    }

    /**
     * 返回选中的地址名称
     *
     */
    private String getLocationName(SelectLocation mSelectLocation) {
        String mLocation;
        // Same province and city name: only the county is shown if it already contains the city
        // name, else city plus county.
        if (mSelectLocation.getPro().getName().equals(mSelectLocation.getCity().getName())) {
            if (mSelectLocation.getCounty().getName().contains(mSelectLocation.getCity().getName())) {
                mLocation = mSelectLocation.getCounty().getName();
                if (mSelectLocation.getCounty().getName().startsWith("全")) {
                    mLocation = mSelectLocation.getCounty().getName().substring(1);
                }
            } else {
                String mCityCounty = mSelectLocation.getCounty().getName();
                if (mSelectLocation.getCounty().getName().startsWith("全")) {
                    mCityCounty = mSelectLocation.getCounty().getName().substring(1);
                }
                mLocation = mSelectLocation.getCity().getName() + mCityCounty;
            }
        } else {
            if (mSelectLocation.getCounty().getName().contains(mSelectLocation.getCity().getName())) {
                String mProvinceCounty = mSelectLocation.getCounty().getName();
                if (mSelectLocation.getCounty().getName().startsWith("全")) {
                    mProvinceCounty = mSelectLocation.getCounty().getName().substring(1);
                }
                mLocation = mSelectLocation.getPro().getName() + mProvinceCounty;
            } else {
                String mFullLocationName = mSelectLocation.getCounty().getName();
                if (mSelectLocation.getCounty().getName().startsWith("全")) {
                    mFullLocationName = mSelectLocation.getCounty().getName().substring(1);
                }
                mLocation = mSelectLocation.getPro().getName() + mSelectLocation.getCity().getName() + mFullLocationName;
            }
        }
        return mLocation;
    }

    /**
     * Holds every argument needed for one release request, so the request can run later on
     * whatever thread executes it.
     */
    public static class ReleaseRunnable implements Runnable {
        private boolean mIsReRelease;
        private Handler mHandler;
        private String mStartStr;
        private String mEndStr;
        private String mGoods;
        private String mPhone;
        private String mNickName;
        private String mQq;
        private String mUploadCellPhone;
        private String mStartCoord;
        private String mDestCoord;
        private int mResend;

        public ReleaseRunnable(boolean isReRelease, Handler handler, TYTApplication application, String start, String end, String goods, String phone,
                               String startCoord, String destCoord, int resend) {
            mIsReRelease = isReRelease;
            mHandler = handler;
            mStartStr = start;
            mEndStr = end;
            mGoods = goods;
            mPhone = phone;
            // Nickname, QQ and cell phone are copied from the application's profile at
            // construction, so later profile changes do not reach this request.
            mNickName = application.getPersonInfo().nickName;
            mQq = application.getPersonInfo().qq;
            mUploadCellPhone = application.getPersonInfo().getCellPhone();
            mStartCoord = startCoord;
            mDestCoord = destCoord;
            mResend = resend;
        }

        @Override
        public void run() {
            // The handler passed in is given to HttpManager.getInstance together with the
            // application context.
            HttpManager httpHandler = HttpManager.getInstance(mHandler, TYTApplication.mContext);
            OrderInfo mCurrentOrder = httpHandler.releaseOrder(mIsReRelease, mStartStr, mEndStr, mGoods, mPhone, mNickName, mQq, mUploadCellPhone,
                    mStartCoord, mDestCoord, mResend);
            // A null order is not logged; only a returned order is written to the log.
            if (mCurrentOrder != null) {
                TytLog.i(TAG, "发布得到结果：" + mCurrentOrder.toString());
            }
        }
    }
}
