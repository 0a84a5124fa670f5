/*
 * Shows the signed-in user's saved cargo listings in a pull-to-refresh list and loads them from
 * the network in pages. Pull-up, a delayed reload or onRefreshData sets currentGetState and runs
 * mQueryKeepInfo on a background thread. That builds the query from mQureyInfo and sends it
 * through HttpManager. A successful reply is parsed off the main thread by CompileJSON2Order and
 * posted to mKeepHandler, using currentGetState as the message code; the handler then either
 * replaces or appends to mOrders and refreshes the adapter. isHandlerFresh and cannotOnUpTo are
 * shared by these paths to block pull-up paging while a full reload is pending or once the last
 * page has arrived.
 */
package com.google.lzl.activity.searchhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.TytLog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping a row opens the detail screen through onItemClick, and that screen's result can trigger
 * a reload.
 */
public class KeepActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "KeepActivity";
    private OrderManager mOrderManager;
    private LayoutInflater mInflater;
    private PullToRefreshListView mKeepList;// 收藏列表
    private KeepListAdapter mSearchListAdapter;// 货源的列表适配器
    private TextView txt_count;
    /**
     * The same values serve as handler message codes and select the query type sent to the server
     * ("1", "0" or "2").
     */
    private int currentGetState = 1;
    private final int refreshDate = 1;
    private final int onDown = 0;
    private final int onUpTo = 2;
    /**
     * Replaced in initList by the application's cached keep list, so the list survives between
     * visits.
     */
    private ArrayList<OrderInfo> mOrders = new ArrayList<OrderInfo>(0);
    /**
     * Set when a reply holds fewer than 30 orders, which treats that reply as the last page and
     * turns further pull-ups into no-ops.
     */
    private boolean cannotOnUpTo = false;
    private final int freshOver = 1118789;
    private final int RESHDATE = 1111;
    /**
     * True from the moment a full reload is scheduled until a reply or error arrives; a pull-up
     * during that window is ignored.
     */
    private boolean isHandlerFresh = false;
    private ImageView mSearchBgImg;

    private TYTApplication mApp;
    private PersonInfo mPerson;
    /**
     * mQureyInfo carries the paging query, while mCancelInfo is handed to the adapter with the
     * same user id and ticket.
     */
    private KeepQueryInfo mQureyInfo;
    private KeepQueryInfo mCancelInfo;
    private int mCurrentMaxId;
    private int mCurrentMinId;
    private List<OrderInfo> selectId;

    public boolean isHandlerFresh() {
        return isHandlerFresh;
    }

    /**
     * 刷新Data
     */
    private Handler mKeepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first stops the refresh indicator, whatever its code.
            mKeepList.onRefreshComplete();
            int newDataSize = msg.arg1;
            switch (msg.what) {
            // A full reload replaces the whole list, while onUpTo below appends the older page
            // after the current rows.
            case refreshDate:
                setUpLoadingText(newDataSize);
                List<OrderInfo> reList = (List<OrderInfo>)msg.obj;
                mOrders.clear();
                mOrders.addAll(reList);
                updateData();
                break;
            case onDown:
                break;
            case onUpTo:
                setUpLoadingText(newDataSize);
                List<OrderInfo> upList = (List<OrderInfo>)msg.obj;
                mOrders.addAll(upList);
                updateData();
                break;
            case freshOver:
                mKeepList.onRefreshComplete();
                break;
            // Starts a full reload only when no refresh is already showing; otherwise it just
            // clears the pending flag so pull-up works again.
            case RESHDATE:
                if (!mKeepList.isRefreshing()) {
                    mKeepList.changeDownMode();
                    mKeepList.setRefreshing();
                    // checkInfo always returns true, so the reload always runs here.
                    if (checkInfo()) {
                        currentGetState = refreshDate;
                        doInFreeThread(mQueryKeepInfo);
                    }
                } else {
                    isHandlerFresh = false;
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Example: a reply of 12 orders sets the "no more info" labels and blocks paging, while a
     * reply of 30 or more restores the "loading" labels.
     */
    private void setUpLoadingText(int size) {
        // Only the pull-up (end) loading layout is relabelled; the pull-down header keeps its
        // default text.
        ILoadingLayout proxy = mKeepList.getLoadingLayoutProxy(false, true);
        if (size < 30) {
            cannotOnUpTo = true;
            proxy.setPullLabel("无更多信息");
            proxy.setRefreshingLabel("无更多信息");
            proxy.setReleaseLabel("无更多信息");
        } else {
            cannotOnUpTo = false;
            proxy.setPullLabel("正在载入...");
            proxy.setRefreshingLabel("正在载入...");
            proxy.setReleaseLabel("正在载入...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityName("我的收藏");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.keep);
        // initData must run first because checkInfo reads mPerson, and checkInfo must run before
        // initList because the adapter receives mCancelInfo.
        initData();
        checkInfo();
        mSearchBgImg = ((ImageView)findViewById(R.id.searchBgImg));
        initList();
        View mBackbefore = findViewById(R.id.backbefore_tv);
        ((TextView)findViewById(R.id.title)).setText("我的收藏");
        mBackbefore.setOnClickListener(this);
        mInflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mOrderManager = OrderManager.getInstance(getApplicationContext());
        findViewById(R.id.title_line).findViewById(R.id.setting).setVisibility(View.GONE);
        selectId = new ArrayList<OrderInfo>();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mOrders = mApp.getKeepOrders();
        if (mOrders.size() > 0) {
            mSearchBgImg.setVisibility(View.GONE);
        }
        mKeepList = (PullToRefreshListView)findViewById(R.id.keep_list);
        mKeepList.setMode(PullToRefreshBase.Mode.BOTH);
        // The override keeps the empty-list background image in step with the row count after
        // every data change.
        mSearchListAdapter = new KeepListAdapter(this, mOrders, null, mCancelInfo) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (getCount() > 0) {
                    mSearchBgImg.setVisibility(View.GONE);
                } else {
                    mSearchBgImg.setVisibility(View.VISIBLE);
                }
            }
        };
        mKeepList.setAdapter(mSearchListAdapter);
        mKeepList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mKeepHandler.sendEmptyMessage(freshOver);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mSearchListAdapter == null) {
                    mKeepHandler.sendEmptyMessage(freshOver);
                } else {
                    if (cannotOnUpTo || isHandlerFresh) {
                        mKeepHandler.sendEmptyMessage(freshOver);
                    } else {
                        // Paging uses the smallest id currently shown, read by mQueryKeepInfo.
                        currentGetState = onUpTo;
                        doInFreeThread(mQueryKeepInfo);
                    }
                }
            }
        });

        // The 500 ms delay posts the reload after the list is set up; the message goes through
        // RESHDATE so an ongoing refresh is not duplicated.
        if (mApp.needDownloadKeepOrders) {
            isHandlerFresh = true;
            mKeepHandler.sendEmptyMessageDelayed(RESHDATE, 500);
        }
    }

    private void initData() {
        mApp = ((TYTApplication)getApplication());
        mPerson = mApp.getPersonInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates both query objects only once and keeps them for the activity's lifetime.
     */
    private boolean checkInfo() {
        if (mQureyInfo == null) {
            mQureyInfo = new KeepQueryInfo();
            mQureyInfo.setUserId(mPerson.getId() + "");
            mQureyInfo.setTicket(mPerson.getTicket());
        }
        if (mCancelInfo == null) {
            mCancelInfo = new KeepQueryInfo();
            mCancelInfo.setUserId(mPerson.getId() + "");
            mCancelInfo.setTicket(mPerson.getTicket());
        }
        return true;
    }

    /**
     * 网络请求相关拼接数据
     */
    private Runnable mQueryKeepInfo = new Runnable() {
        @Override
        public void run() {
            // Runs on a background thread and mutates the shared mQureyInfo, so its fields reflect
            // the latest request.
            switch (currentGetState) {
            case refreshDate:
                TytLog.i(TAG, "refreshDate  ");
                mQureyInfo.setQueryType("1");
                // A full reload clears the paging sign so the server returns the newest page.
                mQureyInfo.setQuerySign(null);
                break;
            case onDown:
                mQureyInfo.setQueryType("0");
                mCurrentMaxId = mSearchListAdapter.getCurrentMaxId();
                TytLog.i(TAG, "onDown  mCurrentMaxId");
                break;
            case onUpTo:
                mQureyInfo.setQueryType("2");
                mCurrentMinId = mSearchListAdapter.getCurrentMinId();
                // Example: if the lowest id shown is 540, the query is sent with type "2" and sign
                // "540".
                mQureyInfo.setQuerySign(mCurrentMinId + "");
                TytLog.i(TAG, "onUpTo  mCurrentMinId");
                break;
            }
            TytLog.i(TAG, "mQureyInfo:" + mQureyInfo.toString());
            HttpManager mHttpManger = HttpManager.getInstance(null, mActivity);
            mHttpManger.getAllNetKeep(mQureyInfo, releaseListener, releaseError);
        }
    };

    /**
     * The fallback adapter built here lacks the background-image override used in initList.
     */
    protected void updateData() {
        if (mSearchListAdapter == null) {
            mSearchListAdapter = new KeepListAdapter(this, mOrders, null, mCancelInfo);
            mKeepList.setAdapter(mSearchListAdapter);
            mSearchListAdapter.notifyDataSetChanged();
        } else {
            mSearchListAdapter.notifyDataSetChanged();
        }
    }

    private Response.Listener<JSONObject> releaseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Replies that arrive after the activity starts finishing are dropped.
            if (!isFinishing()) {
                isHandlerFresh = false;
                if (response.has("data")) {
                    // Parsing is moved off the main thread; the parsed list returns through
                    // mKeepHandler.
                    doInFreeThread(new CompileJSON2Order(response));
                } else {
                    // A reply without "data" is treated like an empty page, so paging is blocked.
                    setUpLoadingText(0);
                }
                // Clearing the application flag stops onActivityResult and the next initList from
                // scheduling another reload.
                mApp.needDownloadKeepOrders = false;
                mKeepList.onRefreshComplete();
            }
        }
    };

    /**
     * 将解析JSONObject的过程转移到子线程中进行
     */
    private class CompileJSON2Order implements Runnable {
        private JSONObject jsonObj;

        public CompileJSON2Order(JSONObject jsonObj) {
            this.jsonObj = jsonObj;
        }

        @Override
        public void run() {
            List<OrderInfo> tempOrders = mOrderManager.getJSONObject2OrderList(jsonObj);
            // currentGetState is read when parsing finishes, so the handler merges the list
            // according to the request mode set at that point.
            Message m = mKeepHandler.obtainMessage(currentGetState, tempOrders);
            // The size goes in arg1 so the handler can decide whether more pages remain.
            m.arg1 = tempOrders.size();
            m.sendToTarget();
        }
    }

    private Response.ErrorListener releaseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the list is left as it was; only the flag and indicator are reset.
            if (!isFinishing()) {
                isHandlerFresh = false;
                mKeepList.onRefreshComplete();
            }
        }
    };

    /**
     * Public entry for a full reload, which runs immediately rather than after the 500 ms delay.
     */
    public void onRefreshData() {
        isHandlerFresh = true;
        mKeepHandler.sendEmptyMessage(RESHDATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backbefore_tv:
            finish();
            break;
        }
    }

    public void onItemClick(OrderInfo itemAtPosition) {
        int itemTsId = itemAtPosition.getTsId();
        int itemId = itemAtPosition.getId();
        startDetailAct(itemTsId, itemId);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // When the detail screen returns, a reload is scheduled only if the application flag asks
        // for it.
        if (mApp.needDownloadKeepOrders) {
            isHandlerFresh = true;
            mKeepHandler.sendEmptyMessageDelayed(RESHDATE, 500);
        }
    }

    private void startDetailAct(int orderTsId, int orderId) {
        Intent mStartDetailAct = new Intent(mActivity, CarGoodsDetaillActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("tsId", orderTsId);
        mBundle.putInt("id", orderId);
        // Together with tsId and id, this extra tells the detail screen which kind of cargo view
        // to show.
        mBundle.putInt("check_cargo_type", 1);
        mStartDetailAct.putExtras(mBundle);
        // Request code 0 brings control back to onActivityResult when the detail screen closes.
        startActivityForResult(mStartDetailAct, 0);
    }

    /**
     * Strips a leading bracketed prefix up to the first dot: "[3].Pick up" gives "Pick up". If the
     * text starts with "[" but has no dot, indexOf returns -1 and substring(0) returns the whole
     * text.
     */
    public String getTaskContent(String content) {
        String s;
        if (content.startsWith("[")) {
            int index = content.indexOf(".");
            s = content.substring(index + 1);
        } else {
            s = content;
        }
        return s;
    }

    @Override
    protected void handleNetErr(String err) {
        super.handleNetErr(err);
    }

    /**
     * Only logs the "id" field of a reply; a reply that is not valid JSON just prints its stack
     * trace.
     */
    @Override
    protected void handleNomal(String msg) {
        try {
            JSONObject response = new JSONObject(msg);
            if (response.has("id")) {
                TytLog.i(TAG, "handleNomal  response.has(JsonTag.ID): " + response.getInt("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The overrides only pass through to QueryInfo; toString builds the text written to the log
     * before each request.
     */
    private class KeepQueryInfo extends QueryInfo implements Serializable {
        private static final long serialVersionUID = 8787093433755205708L;

        @Override
        public String getUserId() {
            return super.getUserId();
        }

        @Override
        public String getTicket() {
            return super.getTicket();
        }

        @Override
        public String getQueryType() {
            return super.getQueryType();
        }

        @Override
        public String getQuerySign() {
            return super.getQuerySign();
        }

        @Override
        public String getId() {
            return super.getId();
        }

        @Override
        public String getTsId() {
            return super.getTsId();
        }

        @Override
        public String toString() {
            return "KeepQueryInfo [getUserId()=" + getUserId() + ", getTicket()=" + getTicket() + ", getQueryType()="
                + getQueryType() + ", getQuerySign()=" + getQuerySign() + ", getTsId()=" + getTsId() + "]";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under both tags so that no callback touches the views after the
        // activity is destroyed.
        HttpManager.getInstance(null, mActivity).cancelAll("KeepActivity");
        HttpManager.getInstance(null, mActivity).cancelAll("cancelKeep");
    }

}
