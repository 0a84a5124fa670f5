/*
 * Loads the signed-in user's released orders from the server page by page into a titled
 * pull-to-refresh list, grouping the rows into day-named sections by their position. onCreateView
 * marks the fragment created, builds mQueryInfo from the application's PersonInfo and wires up the
 * list. When the page becomes visible, showData waits two seconds and then runs
 * GetReleaseInfoRunnable through the activity's doInFreeThread. A response carrying data goes to
 * CompileJSON2Order, which parses, sorts and sections the orders into mOrders and posts the
 * current state code to mHandler; the handler then replaces or merges the adapter's rows.
 * currentState is shared by all these steps: each trigger sets it before the runnable reads it,
 * and the parser picks replace or merge from it.
 */
package com.google.lzl.activity.releasehome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.searchhome.CarReleaseGoodsDetaillActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.TitledListAdapter;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.ComparIdToOrder;
import com.google.lzl.utils.ComparTimeToOrder;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TitledPullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.TitledListView1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseMyInfoFragment1 extends Fragment {
	private View contentView;
	private TitledListAdapter titledListAdapter;
	private ArrayList<OrderInfo> datas;
	private ReleaseInfoActivity mActivity;
	private OrderManager mOrderManager;
	private ArrayList<OrderInfo> mOrders;
	private QueryInfo mQueryInfo;
	/**
	 * Sent as the request's status on every query.
	 */
	private int mStatus = 1;
	private TitledListAdapter mReleaseListAdapter;
	private static final String TAG = "ReleaseMyInfoFragment1";
	private TitledPullToRefreshListView mListview;
	private int mCurrentMaxId, mCurrentMinId;
	private GetReleaseInfoRunnable mGetReleaseInfo;
	/**
	 * These three codes are also sent as the request's queryType (currentState + "") and used as
	 * mHandler message codes, so renumbering them changes what the server is asked for.
	 */
	private final int refreshDate = 1;
	private final int onDown = 0;
	private final int onUpTo = 2;
	private int currentState = refreshDate;
    /**
     * Set by the scroll listener to 1 once the top row is past position 1 and to 0 otherwise; it
     * is subtracted from the top position to pick the row compared with it.
     */
    private int index ;
	private long todayMorning;
	

	// onDown 下拉刷新，获取更新数据
	// refreshDate 刷新数据
	// onUpTo 上拉增加数据
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no arguments is bound to the looper of the thread that
			// constructs the fragment, so the adapter is updated there rather than on the thread
			// that parses the response. Any message code other than the three known ones just
			// stops the refresh indicator.
			switch (msg.what) {
			case onDown:
				showResult(mOrders);
				break;
			case refreshDate:
				showResult(mOrders);
				break;
			case onUpTo:
				addResult(mOrders);
				break;
			default:
				mListview.onRefreshComplete();
				break;
			}
		};
	};

	/** 是否初始化了整体 */
	private boolean isInitOverall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting as true lets the first visible showData schedule a load.
		isInitOverall = true;
		mActivity = (ReleaseInfoActivity) getActivity();
	}
	@Override
	public void onResume() {
		super.onResume();
		TytLog.i(TAG, "CarFragment onResume  +openlazyLoadDate        加载-----mCarId-");
		// setUserVisibleHint can arrive before onCreateView, while isCreate is still false, and
		// then loads nothing; this call catches that case. It loads only when the page is visible
		// and no orders are held yet.
		if (getUserVisibleHint() && (mOrders == null || mOrders.size() == 0)) {
			showData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		TytLog.i(TAG, "CarFragment setUserVisibleHint          加载-----mCarId-");
		if (isVisibleToUser) {
			showData();
		}
		else {
			// Hiding the page re-arms isInitOverall, so the next time it becomes visible showData
			// loads again.
			isInitOverall = true;
		}
	}

	/** 是否Create */
	private boolean isCreate = false;

	/**
	 * Builds twenty sample orders with fixed sections by index: 0–5, 6–10, 11–15 and 16–19. Each
	 * group is stamped further before todayMorning, and the sort leaves the assigned sections
	 * unchanged.
	 */
	private ArrayList<OrderInfo> inittestList() {
		ArrayList<OrderInfo> datas = new ArrayList<OrderInfo>();
		boolean flag = true;
		todayMorning = getTodayMorning();// 今天零点
		for (int i = 0; i < 20; i++) {
			OrderInfo ord;
			if (i < 6) {
				ord = new OrderInfo(i, 1, todayMorning + 1, "今天", "1234", "5678",
						"110", "王大侠", "1", "1", "1.11", "1.22", "1.22", "1.22");
				ord.setSection("今天");
			}
			else if (i < 11) {
				ord = new OrderInfo(i, 1, todayMorning - 1, "昨天", "1234", "5678",
						"110", "王大侠", "1", "1", "1.11", "1.22", "111.22", "12.222");
				ord.setSection("昨天");
			}
			else if (i < 16) {
				ord = new OrderInfo(i, 1, todayMorning - 86400 * 10 - 1, "前天",
						"1234", "5678", "110", "王大侠", "1", "1", "1.11", "1.22", "1.22",
						"1.22");
				if (flag) {
					flag = false;
				}
				else {
					flag = true;
				}
				ord.setSection("前天");
			}
			else {
				ord = new OrderInfo(i, 1, todayMorning - 86400 * 20 - 1, "大前天",
						"1234", "5678", "110", "王大侠", "1", "1", "1.11", "1.22",
						"111.22", "12.222");
				ord.setSection("以前");
			}
			datas.add(ord);
		}
		Collections.sort(datas, new ComparTimeToOrder());
		return datas;
	}

	/**
	 * 获取当天时间，零点零分零秒
	 * 
	 * @return
	 */
	public long getTodayMorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		// isCreate guarantees that mListview and mQueryInfo exist before a load starts.
		// isInitOverall is cleared before posting, so repeated visibility calls during the delay
		// schedule only one load.
		if (isInitOverall && isCreate) {
			isInitOverall = false;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					refreshView();
				}
			}, 2000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.release_master_info, null);
		isCreate = true;
		initData();
		initView();
		return contentView;
	}

	private void initView() {
		mListview = (TitledPullToRefreshListView) contentView.findViewById(R.id.titledListView);
		// BOTH enables pull-down and pull-up. Each sets currentState before starting a new
		// runnable, so the request and the parser both see that mode.
		mListview.setMode(PullToRefreshBase.Mode.BOTH);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新，获取更新数据
				currentState = onDown;
				mActivity.doInFreeThread(new GetReleaseInfoRunnable());
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉增加数据
				currentState = onUpTo;
				mActivity.doInFreeThread(new GetReleaseInfoRunnable());
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// With firstVisibleItem 0 or 1, index is 0 and the top row is compared with
				// itself, so the title is only updated there.
				if(firstVisibleItem > 1){
					index = 1;
				}else{
					index = 0;
				}
				if (mOrders != null && mOrders.size() > 0) {
					// The title is left as it is while currentState is onDown, that is from a
					// pull-down until the next load of another kind.
					if(currentState!=onDown){
						   // With rows 0–9 in one section and 10–19 in the next, a top row of 10
						   // is compared with row 9. The sections differ, so the title is pushed
						   // out; at row 11 they match, so the title is updated to the new
						   // section.
						   if (!mOrders.get(firstVisibleItem).getSection()
				            				.equals(mOrders.get(firstVisibleItem-index).getSection())) {
			                	((TitledListView1) view).moveTitle();
			                } else {
			                	((TitledListView1) view).updateTitle(mOrders.get(firstVisibleItem).getSection());
			                }
					}
					if (mOrders != null && mOrders.size() < 0) {
					}
				}
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked row comes from the adapter view, and its id is passed to the detail
				// activity under the key "id".
				OrderInfo mOrderInfo = (OrderInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, CarReleaseGoodsDetaillActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("id", mOrderInfo.getId());
				intent.putExtras(mBundle);
				startActivity(intent);

			}
		});

	}

	private void initData() {
		// The application must already hold a PersonInfo, whose id and ticket identify the user on
		// every request. queryType and status set here are overwritten on each run of
		// GetReleaseInfoRunnable.
		currentState = refreshDate;
		mOrderManager = OrderManager.getInstance(mActivity);
		TYTApplication application = (TYTApplication) mActivity.getApplication();
		PersonInfo personInfo = application.getPersonInfo();
		mQueryInfo = new QueryInfo();
		mQueryInfo.setUserId(personInfo.getId() + "");
		mQueryInfo.setTicket(personInfo.getTicket());
		mQueryInfo.setQueryType("1");
		mQueryInfo.setStatus("1");
		mGetReleaseInfo = new GetReleaseInfoRunnable();
	}
	private void refreshView() {
		currentState = refreshDate;
		mActivity.doInFreeThread(new GetReleaseInfoRunnable());
	}

	private AdapterView.OnItemClickListener getListenerForListView() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		};
	}
	
	public void showResult(ArrayList<OrderInfo> orders) {
		// The first result creates the adapter over mOrders; later results go to refreshData. In
		// both cases onRefreshComplete ends the pull indicator.
		if(mReleaseListAdapter == null){
			mReleaseListAdapter = new TitledListAdapter(getActivity(), mOrders);
			mListview.setAdapter(mReleaseListAdapter);
		}else{
			mReleaseListAdapter.refreshData(orders);
			mReleaseListAdapter.notifyDataSetChanged();
		}
		mListview.onRefreshComplete();

	}


	/**
	 * Same as showResult: orders already holds the adapter's rows merged with the older ones by
	 * getAddReleaseData, so later results replace the adapter's data.
	 */
	public void addResult(ArrayList<OrderInfo> orders) {
		if(mReleaseListAdapter == null){
			mReleaseListAdapter = new TitledListAdapter(getActivity(), mOrders);
			mListview.setAdapter(mReleaseListAdapter);
		}else{
			mReleaseListAdapter.refreshData(orders);
			mReleaseListAdapter.notifyDataSetChanged();
		}
		mListview.onRefreshComplete();

	}

	private class CompileJSON2Order implements Runnable {
		private JSONObject jsonObj;

		public CompileJSON2Order(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		@Override
		public void run() {
			// Replaces mOrders with the parsed page before the state decides whether shown rows
			// are merged in.
			mOrders = mOrderManager.getJSONObject2OrderList(jsonObj);
			TytLog.i(TAG, "search over ~~~~~~~~~~~");
			// Orders are sorted newest first, by id as the adapter's max and min ids expect, because
			// sections are then assigned by position.
			Collections.sort(mOrders, new ComparIdToOrder());
			switch (currentState) {
			case onDown:
				// Pulls merge the new page with the rows already shown, while a plain refresh
				// replaces them.
				mOrders = getAddReleaseData(mOrders);
				mHandler.obtainMessage(onDown).sendToTarget();
				break;
			case refreshDate:
				mOrders = getReleaseData(mOrders);
				mHandler.obtainMessage(refreshDate).sendToTarget();
				break;
			case onUpTo:
				mOrders = getAddReleaseData(mOrders);
				mHandler.obtainMessage(onUpTo).sendToTarget();
				break;
			default:
				break;
			}
		} // end run
	} // end inner class

	private ArrayList<OrderInfo> getReleaseData(ArrayList<OrderInfo> infos) {
		todayMorning = getTodayMorning();// 今天零点
		for (int i = 0; i < infos.size(); i++) {
			OrderInfo order = infos.get(i);
			// Labels come from the position in id order, not from time. For example, 25 orders
			// give rows 0–9 "今天", rows 10–19 "昨天" and rows 20–24 "前天".
			if (i < 10) {
				order.setSection("今天");
			}
			else if (i > 9 && i < 20) {
				order.setSection("昨天");
			}
			else if (i > 19) {
				order.setSection("前天");
			}
		}
		return infos;
	}
	private ArrayList<OrderInfo> getAddReleaseData(ArrayList<OrderInfo> infos) {
		todayMorning = getTodayMorning();// 今天零点
		if(mReleaseListAdapter!=null){
			// Called with mOrders as infos, so sorting mOrders re-sorts the merged list: the shown
			// rows are appended after the new page and the whole list is then reordered by id. For
			// example, 3 new rows plus 15 shown rows give 18, labelled 10 and 8.
			infos.addAll(mReleaseListAdapter.getDate());
			Collections.sort(mOrders, new ComparIdToOrder());
		}
		for (int i = 0; i < infos.size(); i++) {
			OrderInfo order = infos.get(i);
			if (i < 10) {
				order.setSection("今天");
			}
			else if (i > 9 && i < 20) {
				order.setSection("昨天");
			}
			else if (i > 19) {
				order.setSection("前天");
			}
		}
		return infos;
	}

	public class GetReleaseInfoRunnable implements Runnable {

		@Override
		public void run() {
			// A pull-down sends the adapter's highest id as querySign and a pull-up its lowest.
			// Before the first result there is no adapter and no id, so a pull loads the first page.
			if (mReleaseListAdapter == null) {
				currentState = refreshDate;
			}
			switch (currentState) {
			case onDown:
				// A pull-down sends the highest shown id and a pull-up the lowest; both values are
				// read from the adapter.
				mCurrentMaxId = mReleaseListAdapter.getCurrentMaxId();
				mQueryInfo.setQuerySign(mCurrentMaxId+"");
				break;
			case onUpTo:
				mCurrentMinId = mReleaseListAdapter.getCurrentMinId();
				mQueryInfo.setQuerySign(mCurrentMinId+"");
				break;
			default:
				break;
			}
			// queryType carries currentState and overrides the "1" set in initData. For example, a
			// pull-up sends queryType "2" with querySign set to the lowest shown id.
			mQueryInfo.setStatus(mStatus + "");
			mQueryInfo.setQueryType(currentState + "");
			HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);
			mHttpManager.getMyReleaseOrder(mQueryInfo, releaseListener, releaseError);
		}
	}

	/**
	 * 我的发布，Listener
	 */
	private Response.Listener<JSONObject> releaseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// The progress display is dismissed for any successful response, before its content is
			// checked.
			mActivity.dismissProgress();
			try {
				if (response != null) {
					// A response without "data" but with code 200 means there are no further rows,
					// so the user is told and the indicator stops.
					if (response.has("data")) {
						mActivity.doInFreeThread(new CompileJSON2Order(response));
					}
					else if(response.getInt("code")==200){
						ToastUtil.showShortToast(mActivity, "无更多数据");
						mListview.onRefreshComplete();
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				mListview.onRefreshComplete();
			}

		} // onResponse
	}; // Listener

	/**
	 * 我的发布，ErrorListener
	 */
	private Response.ErrorListener releaseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error only the indicator stops; mOrders and the adapter keep their
			// rows.
			mListview.onRefreshComplete();
		}
	}; // ErrorListener
}
