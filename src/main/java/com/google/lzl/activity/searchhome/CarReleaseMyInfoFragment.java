/*
 * Shows the orders published by the user in the application's PersonInfo in a pull-to-refresh
 * expandable list, grouped by publish day and narrowed by a status filter chosen from a popup. A
 * pull gesture or refreshPull sets currentState, and GetReleaseInfoRunnable sends the query on a
 * worker thread. releaseListener then replaces or extends mOrders according to that state and
 * posts a message to mHandler. The handler rebuilds groupOrders from the whole of mOrders through
 * filterOrder, expands every group and ends the refresh. The Adapter and the filter popup share
 * groupOrders, mOrders and currentType, so a filter change regroups the loaded orders without a
 * new request, while a tapped row opens the detail screen, whose result leads either to editing or
 * to a reload.
 */
package com.google.lzl.activity.searchhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.google.lzl.utils.CheckIsOperate;
import com.google.lzl.utils.DateUtils;
import com.google.lzl.utils.TytLog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarReleaseMyInfoFragment extends Fragment {

	private static final String TAG = "CarReleaseMyInfoFragment";
	private PullToRefreshExpandableListView mListview;
	private View contentView;
	private OrderManager mOrderManager;
	private QueryInfo mQueryInfo;
	/**
	 * Built over the same mOrders list object as the fragment, so orders added or cleared in
	 * releaseListener are seen by its id lookups.
	 */
	private Adapter mReleaseListAdapter;
	private BaseActivity mActivity;
	private CarReleaseFragment carReleaseFragment;
	/**
	 * Hold the id last sent as querySign for a paged request.
	 */
	private int mCurrentMaxId;
	private int mCurrentMinId;
	/**
	 * Background view that the Adapter shows only while there are no groups to list.
	 */
	private View searchBgImg;

	/**************** 筛选的窗口 **********************/
	private PopupWindow selectPopupWindow;
	private SelectPupupWindowAdapter selectPupupWindowAdapter;
	/**
	 * Each pair holds a filter type matched by filterOrder and the label shown in the popup. Index
	 * 0 is "all" (-1), which agrees with the popup's default selectedPosition 0 and the default
	 * currentType.
	 */
	private List<Pair<Integer, String>> conditions = new ArrayList<Pair<Integer, String>>();
	/**
	 * Active status filter from conditions; -1 lets every order through.
	 */
	private int currentType = -1;

	/**
	 * These values serve as currentState, as mHandler message codes and, through setQueryType, as
	 * the query type sent to the server.
	 */
	private final int refreshDate = 1;
	private final int onDown = 0;
	private final int onUpTo = 2;
	private int currentState = refreshDate;
	/**
	 * Set by setUpLoadingText when the last page came back short; while true, a pull-up sends no
	 * request.
	 */
	private boolean cannotOnUpTo = false;

	/**
	 * Fills the popup's choices in display order; each first value must match a case in
	 * filterOrder or that choice hides every order.
	 */
	private void addConditions() {
		Pair<Integer, String> pair = new Pair<Integer, String>(-1, "全部信息");
		Pair<Integer, String> pair2 = new Pair<Integer, String>(1, "发布中");
		Pair<Integer, String> pair3 = new Pair<Integer, String>(4, "已成交");
		Pair<Integer, String> pair4 = new Pair<Integer, String>(5, "已撤销");
		Pair<Integer, String> pair5 = new Pair<Integer, String>(-2, "已过期");
		conditions.add(pair);
		conditions.add(pair2);
		conditions.add(pair3);
		conditions.add(pair4);
		conditions.add(pair5);
	}

	public CarReleaseFragment getCarReleaseFragment() {
		return carReleaseFragment;
	}

	public void setCarReleaseFragment(CarReleaseFragment carReleaseFragment) {
		this.carReleaseFragment = carReleaseFragment;
	}

	/**
	 * Midnight of the current day in the default time zone, in epoch milliseconds.
	 */
	public long getTodayMorning() {
		Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
	}

	/**
	 * A page of fewer than 30 orders is taken as the last one. For example, 12 new orders block
	 * further pull-ups and set the footer labels to "no more", while 30 re-enable loading.
	 */
	private void setUpLoadingText(int size) {
		ILoadingLayout proxy = mListview.getLoadingLayoutProxy(false, true);
		if (size < 30) {
			cannotOnUpTo = true;
			proxy.setPullLabel("无更多货物信息");
			proxy.setRefreshingLabel("无更多货物信息");
			proxy.setReleaseLabel("无更多货物信息");
		} else {
			cannotOnUpTo = false;
			proxy.setPullLabel("正在载入...");
			proxy.setRefreshingLabel("正在载入...");
			proxy.setReleaseLabel("正在载入...");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TytLog.i(TAG, "CarFragment onResume  +openlazyLoadDate"
				+ "        加载-----mCarId-");
	}

	// 延迟刷新数据
	private void showData() {
		// The fetch starts two seconds after the refresh indicator is shown by the RESHDATE
		// branch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		}, 2000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.goods2_master_info, null);
		searchBgImg = contentView.findViewById(R.id.searchBgImg);
		// initData needs mActivity from onCreate, and initView must assign mListview before the
		// adapter is attached to it.
		initData();
		initView();
		mReleaseListAdapter = new Adapter(getActivity(), mOrders);
		mListview.setAdapter(mReleaseListAdapter);
		openListView();
		// carReleaseFragment must be set through setCarReleaseFragment before the view is created,
		// since its right button opens the filter popup.
		carReleaseFragment.getRightBtn().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow();
					}
				});
		addConditions();
		return contentView;
	}

	// 初始化列表控件
	private void initView() {
		mListview = (PullToRefreshExpandableListView) contentView
				.findViewById(R.id.titledListView);
		// 关闭分割线，打开ListView
		ExpandableListView listView = (ExpandableListView) mListview
				.findViewById(android.R.id.list);
		listView.setGroupIndicator(null);
		listView.setSelector(R.drawable.empty_selector);
		listView.setDivider(null);
		mListview.setMode(PullToRefreshBase.Mode.BOTH);
		mListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// While a handler-driven refresh is pending, a pull-down starts no request
						// of its own, so the delayed call from showData stays the only fetch.
						if (isHandlerFresh) {
							return;
						}
						// When CheckIsOperate.isTimeOut returns false, no request is sent and the
						// indicator is closed at once.
						if (CheckIsOperate.isTimeOut()) {
							currentState = refreshDate;
							mActivity
									.doInFreeThread(new GetReleaseInfoRunnable());
						} else {
							mListview.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Load-more pages backwards from the oldest loaded id, and only if the
						// previous page was full.
						if (CheckIsOperate.isTimeOut() && !cannotOnUpTo) {
							currentState = onUpTo;
							mActivity
									.doInFreeThread(new GetReleaseInfoRunnable());
						} else {
							// 未处理的消息，由handler的默认分支结束刷新
							mHandler.sendEmptyMessage(5677456);
						}
					}
				});
	}

	// 持有货物下拉更新
	public void refreshPull() {
		// Stays true until releaseListener or releaseError clears it, which keeps
		// onPullDownToRefresh from starting a second request.
		isHandlerFresh = true;
		mHandler.sendEmptyMessage(RESHDATE);
	}

	private void initData() {
		currentState = refreshDate;
		mOrderManager = OrderManager.getInstance(mActivity);
		PersonInfo personInfo = ((TYTApplication) mActivity.getApplication())
				.getPersonInfo();
		mQueryInfo = new QueryInfo();
		mQueryInfo.setUserId(String.valueOf(personInfo.getId()));
		mQueryInfo.setTicket(personInfo.getTicket());
		// Initial query type "1" equals refreshDate; GetReleaseInfoRunnable overwrites it with
		// currentState on each request.
		mQueryInfo.setQueryType("1");
	}

	/**
	 * Used both as the request code for the detail screen and as the result code with which that
	 * screen asks to edit the cargo.
	 */
	private final int CARRELEASEGOODSDETAILLACTIVITY = 123;
	private final int CHANGETOEDIT = 124;
	/**
	 * Chosen apart from refreshDate and onUpTo, because all of these codes arrive at the same
	 * handleMessage switch.
	 */
	private final int RESHDATE = 1111;
	private boolean isHandlerFresh = false;

	// 刷新界面
	private void refreshView() {
		mActivity.doInFreeThread(new GetReleaseInfoRunnable());
	}

	// 发布中...是否进入编辑..是否跳转到刷新... handler处联合
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CARRELEASEGOODSDETAILLACTIVITY) {
			// The edit request carries a QueryInfo under "info"; it is passed to the parent
			// fragment's gotoEditInfo after 500 ms through the CHANGETOEDIT message.
			if (resultCode == CARRELEASEGOODSDETAILLACTIVITY) {
				QueryInfo info = (QueryInfo) data.getSerializableExtra("info");
				if (info == null)
					return;
				Message msg = mHandler.obtainMessage(CHANGETOEDIT, info);
				mHandler.sendMessageDelayed(msg, 500);
			} else {
				// Any other result reloads the list only when the detail screen reports that the
				// cargo changed; a result without data (cancelled) reports no change.
				boolean changed = data != null && data.getBooleanExtra("isCargoInfoChanged",
						false);
				if (changed) {
					isHandlerFresh = true;
					mHandler.sendEmptyMessage(RESHDATE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the size of the page just received, not the total, so setUpLoadingText
			// judges only the latest page.
			final int newDataSize = msg.arg1;
			switch (msg.what) {
			case refreshDate:// 下拉
				setUpLoadingText(newDataSize);
				// groupOrders is emptied and the adapter notified before regrouping, so the list
				// never holds group positions from the old grouping while it is rebuilt from the
				// whole of mOrders.
				groupOrders.clear();
				if (mReleaseListAdapter != null) {
					mReleaseListAdapter.notifyDataSetChanged();
				}
				groupOrders(mOrders);
				showResult(mOrders);
				break;
			case onUpTo:// 上拉
				setUpLoadingText(newDataSize);
				groupOrders.clear();
				if (mReleaseListAdapter != null) {
					mReleaseListAdapter.notifyDataSetChanged();
				}
				groupOrders(mOrders);
				showResult(mOrders);
				break;
			case CHANGETOEDIT:
				QueryInfo info = (QueryInfo) msg.obj;
				carReleaseFragment.gotoEditInfo(info);
				break;
			case RESHDATE:
				// A refresh already in progress is left alone. Otherwise the list is switched to
				// pull-down mode, its indicator is shown, and the load is started through
				// showData.
				if (!mListview.isRefreshing()) {
					mListview.changeDownMode();
					mListview.setRefreshing();
					currentState = refreshDate;
					showData();
				}
				break;
			default:
				mListview.onRefreshComplete();
				break;
			}
		};
	};
	private ArrayList<OrderInfo> mOrders = new ArrayList<OrderInfo>();

	/**
	 * Clears isHandlerFresh on every response, so later pull-downs are accepted again.
	 */
	private Response.Listener<JSONObject> releaseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			mActivity.dismissProgress();
			isHandlerFresh = false;
			if (response == null)
				return;
			try {
				if (response.has("data")) {
					ArrayList<OrderInfo> newData = mOrderManager
							.getJSONObject2OrderList(response);
					switch (currentState) {
					case refreshDate:
						// A refresh replaces the whole list, and a load-more appends. For example,
						// 30 loaded orders plus a page of 12 give 31 plus 11 more, 42 in all, and
						// the short page ends paging.
						mOrders.clear();
						mOrders.addAll(newData);
						Message m = mHandler
								.obtainMessage(refreshDate);
						m.arg1 = newData.size();
						m.sendToTarget();
						break;
					case onUpTo:
						mOrders.addAll(newData);
						Message m2 = mHandler
								.obtainMessage(onUpTo);
						m2.arg1 = newData.size();
						m2.sendToTarget();
						break;
					}
				} else {
					// A reply without "data" but with code 200 is taken to mean nothing more to
					// load, so paging is closed as for an empty page.
					if (response.getInt("code") == 200) {// 数据小小于30代表以为加载所有的数据
						setUpLoadingText(0);
						mListview.onRefreshComplete();
					} else {
						mListview.onRefreshComplete();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListview.onRefreshComplete();
			}
		}
	};
	/**
	 * On failure only the indicator is closed; mOrders and the groups keep what was loaded before.
	 */
	private Response.ErrorListener releaseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			isHandlerFresh = false;
			mListview.onRefreshComplete();
		}
	};

	/**
	 * Display model built from mOrders; each entry is one header with its orders, in the order the
	 * groups were first met.
	 */
	private List<GroupOrderInfo> groupOrders = new ArrayList<GroupOrderInfo>();

	public class GetReleaseInfoRunnable implements Runnable {

		@Override
		public void run() {
			// Runs off the main thread. In the refreshDate case querySign is left as it was, and
			// the load-more case reads the smallest loaded id from the adapter.
			switch (currentState) {
			case refreshDate:
				break;
			case onDown:
				mCurrentMaxId = mReleaseListAdapter.getCurrentMaxId();
				mQueryInfo.setQuerySign(String.valueOf(mCurrentMaxId));
				break;
			case onUpTo:
				mCurrentMinId = mReleaseListAdapter.getCurrentMinId();
				mQueryInfo.setQuerySign(String.valueOf(mCurrentMinId));
				break;
			}
			// The same value picks both the server query type and, in releaseListener, whether
			// mOrders is replaced or extended.
			mQueryInfo.setQueryType(String.valueOf(currentState));
			mQueryInfo.setMaxId("");// 因为发布板块的不需要发送maxid
			HttpManager mHttpManager = HttpManager
					.getInstance(null, mActivity);
			mHttpManager.getMyReleaseOrder(mQueryInfo, releaseListener,
					releaseError);
		}
	}

	/**
	 * Every group is expanded by code, because group headers consume touches and cannot be opened
	 * by the user.
	 */
	public void openListView() {
		int size = mReleaseListAdapter.getGroupCount();

		ExpandableListView listView = (ExpandableListView) mListview
				.findViewById(android.R.id.list);
		for (int i = 0; i < size; i++) {
			listView.expandGroup(i);
		}
	}

	public void showResult(ArrayList<OrderInfo> orders) {
		openListView();
		mReleaseListAdapter.notifyDataSetChanged();
		mListview.onRefreshComplete();
	}

	/**
	 * Groups and children come from groupOrders, and its own mOrders is used only for the paging
	 * id lookups.
	 */
	private class Adapter extends BaseExpandableListAdapter {

		private ArrayList<OrderInfo> mOrders;

		public Adapter(Context context, ArrayList<OrderInfo> datas) {
			mOrders = datas;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupIndex, final int position,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.listview_item_mycargo_childview, null);
				convertView.setTag(groupIndex + "groupIndex==" + position);
			}
			// groupIndex and position refer to groupOrders as it was at the last
			// notifyDataSetChanged; the handler and the popup notify after each regroup.
			GroupOrderInfo groupInfo = groupOrders.get(groupIndex);
			TextView tvStartPosition = (TextView) convertView
					.findViewById(R.id.tv_start_position);

			TextView tvEndPosition = (TextView) convertView
					.findViewById(R.id.tv_end_position);
			TextView tvCargoDesc = (TextView) convertView
					.findViewById(R.id.tv_cargo_desc);
			ImageView cargoStatus = (ImageView) convertView
					.findViewById(R.id.cargo_status);
			ImageView ivStartPoint = (ImageView) convertView
					.findViewById(R.id.iv_start_point);
			ImageView ivDestPoint = (ImageView) convertView
					.findViewById(R.id.iv_dest_point);
			View line1 = convertView.findViewById(R.id.bottom_line1);
			View line2 = convertView.findViewById(R.id.bottom_line2);

			final OrderInfo info = groupInfo.list.get(position);
			tvStartPosition.setText(info.getStartPoint());
			tvEndPosition.setText(info.getDestPoint());
			tvCargoDesc.setText(info.getTaskContent());
			int status = info.getStatus();
			// Status 1 shows as publishing only in the today group. In any other group the same
			// status gets the invalid icon and grey points, which matches the expired filter in
			// filterOrder.
			if (groupInfo.name.equals("今天")) {
				if (status == 1) { // 今天发布的货物并且有效
					cargoStatus.setImageResource(R.drawable.send_cargo_ing);
				}
				ivStartPoint.setImageResource(R.drawable.start_point2);
				ivDestPoint.setImageResource(R.drawable.dest_point2);

			} else {
				if (status == 1) {
					cargoStatus
							.setImageResource(R.drawable.send_cargo_invalid);
					ivStartPoint
							.setImageResource(R.drawable.start_point_gray);
					ivDestPoint.setImageResource(R.drawable.dest_point_gray);
				} else {
					ivStartPoint.setImageResource(R.drawable.start_point2);
					ivDestPoint.setImageResource(R.drawable.dest_point2);
				}
			}
			// Done (4) and cancelled (5) icons are set whatever the group.
			if (status == 4) {
				cargoStatus.setImageResource(R.drawable.send_cargo_done);
			} else if (status == 5) {
				cargoStatus.setImageResource(R.drawable.send_cargo_cancel);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							CarGoodsDetaillActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("id", info.getId());
					mBundle.putInt("tsId", info.getTsId());
					intent.putExtras(mBundle);
					// The result arrives in onActivityResult under this request code.
					startActivityForResult(intent,
							CARRELEASEGOODSDETAILLACTIVITY);
				}
			});

			// Only the last child of a group shows the second bottom line, and every other child
			// shows the first one.
			int lastPosition = groupInfo.list.size() - 1;
			if (position == lastPosition) {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.VISIBLE);
			} else {
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int position) {
			return groupOrders.get(position).list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupOrders.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Hides the empty-state background whenever at least one group exists, even if
			// filtering left other orders out.
			if (getGroupCount() > 0) {
				searchBgImg.setVisibility(View.GONE);
			} else {
				searchBgImg.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.listview_item_mycargo_groupview, null);
			}
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;// 消费触摸事件，分组标题不响应点击和折叠
				}
			});
			GroupOrderInfo info = groupOrders.get(position);
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_listview_group_name);
			tv.setText(info.name);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public int getCurrentMaxId() {
			return mOrders.get(0) != null ? mOrders.get(0).getId() : 0;
		}

		public int getCurrentMinId() {
			// Id of the last, oldest loaded order, or 0 when nothing is loaded; sent as querySign
			// for load-more.
			return (mOrders.size() > 0 && mOrders.get(mOrders.size() - 1) != null) ? mOrders
					.get(mOrders.size() - 1).getId() : 0;
		}

	}

	/**
	 * name is both the header text and the key used by getOrderInfoList to find the group.
	 */
	public static class GroupOrderInfo {
		String name;
		List<OrderInfo> list;
	}

	private void groupOrders(List<OrderInfo> mOrders) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();
		String todayStr = df.format(today);
		try {
			// Formatting then parsing "yyyy-MM-dd" cuts today down to local midnight, the boundary
			// for the day buckets below.
			today = df.parse(todayStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		int size = mOrders.size();
		for (int i = 0; i < size; i++) {
			OrderInfo info = mOrders.get(i);

			Date date = new Date(info.getPubDate());
			try {
				// The difference is midnight minus the publish time. For example, 23:00 on the
				// previous day gives 3,600,000 ms and lands in yesterday, while any time from
				// midnight on gives 0 or less and lands in today. Anything older than 86,400,000
				// ms goes to a group named by DateUtils.getYMDFromLong.
				if (today.getTime() - date.getTime() > 0 && today.getTime() - date.getTime() <= 86400000) {// 昨天
					if (filterOrder(info, "昨天")) {
						continue;
					}
					GroupOrderInfo goInfo = getOrderInfoList("昨天");
					goInfo.list.add(info);

				} else if (today.getTime() - date.getTime() <= 0) {// 今天
					if (filterOrder(info, "今天")) {
						continue;
					}
					GroupOrderInfo goInfo = getOrderInfoList("今天");
					goInfo.list.add(info);
				} else {
					// filterOrder only tests for the today label, so any other label here counts
					// as not today.
					if (filterOrder(info, "test")) {
						continue;
					}
					GroupOrderInfo goInfo = getOrderInfoList(DateUtils
							.getYMDFromLong(date));
					goInfo.list.add(info);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the order must be hidden. Status 1 splits by day: under type 1 it is kept
	 * only in the today group, and under -2 only outside it. A currentType with no case hides
	 * every order.
	 */
	private boolean filterOrder(OrderInfo mOrder, String date) {
		boolean flag = true;
		switch (currentType) {
		case -1:
			flag = false;
			break;
		case 1:
			if (mOrder.getStatus() == 1 && date.equals("今天")) {
				flag = false;
			}
			break;
		case 5:// 已撤销
			if (mOrder.getStatus() == 5) {
				flag =  false;
			}
			break;
		case 4:// 已成交
			if (mOrder.getStatus() == 4) {
				flag =  false;
			}
			break;
		case -2:// 已过期
			if (mOrder.getStatus() == 1 && !date.equals("今天")) {
				flag = false;
			}
			break;
		}
		return flag;
	}

	/**
	 * Linear search by name; a group is created and appended only when none matches, so names stay
	 * unique and groups keep the order in which they were first met.
	 */
	private GroupOrderInfo getOrderInfoList(String key) {
		int size = groupOrders.size();
		GroupOrderInfo result = null;
		for (int i = 0; i < size; i++) {
			GroupOrderInfo info = groupOrders.get(i);
			if (info.name.equals(key)) {
				result = info;
			}
		}
		if (result == null) {
			result = new GroupOrderInfo();
			result.name = key;
			result.list = new ArrayList<OrderInfo>();
			groupOrders.add(result);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// Cancels pending requests under the getMyReleaseOrder key so no late response reaches
		// this fragment's listeners.
		HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);
		mHttpManager.cancelAll("getMyReleaseOrder");
		super.onDestroy();
	}

	/******************** 筛选条件 **************/
	// 现在按钮的筛选条件
	private class SelectPupupWindowAdapter extends BaseAdapter {
		/**
		 * Row drawn in the highlight colour; starts at 0, the "all" entry.
		 */
		public int selectedPosition = 0;

		@Override
		public int getCount() {
			return conditions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.popopwindow_listview_item_select_condition_number,
						null);
			}
			final Pair<Integer, String> pair = conditions.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_text);
			if (selectedPosition == position) {
				tv.setTextColor(mActivity.getResources().getColor(
						R.color.dark_green2));
			} else {
				tv.setTextColor(mActivity.getResources().getColor(
						R.color.black_text));
			}
			tv.setText(pair.second);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = position;
					// The filter works only on orders already loaded, so regrouping needs no
					// request and paging state is unchanged.
					currentType = pair.first;
					// Same clear, notify and regroup order as the handler, followed by expanding
					// the new groups.
					groupOrders.clear();
					mReleaseListAdapter.notifyDataSetChanged();
					groupOrders(mOrders);
					openListView();
					mReleaseListAdapter.notifyDataSetChanged();
					if (selectPopupWindow.isShowing()) {
						selectPopupWindow.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	private void showPopupWindow() {
		// The popup and its adapter are built once and reused, so the selected row survives later
		// openings.
		if (selectPupupWindowAdapter == null) {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.popupwindow_add_cargo, null);
			selectPupupWindowAdapter = new SelectPupupWindowAdapter();
			ListView lv = (ListView) v
					.findViewById(R.id.lv_select_phone_number);
			lv.setAdapter(selectPupupWindowAdapter);
			selectPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Gives the popup a transparent background drawable; together with the focusable flag,
			// a touch outside then closes it.
			ColorDrawable dw = new ColorDrawable(0);
			selectPopupWindow.setBackgroundDrawable(dw);
			selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
		// Dims the window while the popup is open, and the dismiss listener restores full opacity.
		backgroundAlpha(0.5f);
		selectPopupWindow.showAsDropDown((View) carReleaseFragment
				.getRightBtn().getParent());
	}

	/**
	 * 添加黑色半透明背景
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha runs from 0.0, fully transparent, to 1.0, opaque, and applies to the whole
		// activity window.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}
}
