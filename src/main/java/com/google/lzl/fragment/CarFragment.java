/*
 * Fragment that lists orders filtered by a start and an end location. onCreate reads carId,
 * registers mHandler with the application and builds the location tree on a free thread through
 * initOverall. onCreateView inflates one layout and reuses it afterwards. Range clicks open
 * LocationRangeSelector popups bound to mStart or mEnd; selectOverToSearch and cancelSelectData
 * then update labels and state. Search runnables call OrderManager.searchInRange off the main
 * thread, replace mResult and post a message to mHandler, so mStart, mEnd and mResult are shared
 * between worker threads and the main-thread handler.
 */
package com.google.lzl.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.adpter.SwipeAdapter;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.LocationRangeSelector;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.OrderChangeObserver;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.utils.TytLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Timer;

@SuppressLint({"ValidFragment", "HandlerLeak"})
public class CarFragment extends Fragment implements View.OnClickListener, OrderChangeObserver,
		AdapterView.OnItemClickListener {

	protected static final String TAG = "CarFragment";
	private boolean isOpenSimulate = true;
	private boolean isResend = true;
	private boolean isRefrshCar = true;
	/** 是否需要初始化**/
	private boolean isInitOverall;
	/**判断视图是否已经被创建出来，就是防止多次进行重复创建**/
	private boolean isCreate = false;
	private TYTApplication tyt;

	/**筛选之后刷新listview*/
	private static final int REFRESH = R.string.refresh;
	/**当前选择的是否为出发地*/
	private boolean mIsSelectStartLocation = false;
	/**当前选择的是否为出发地范围*/
	private boolean mIsSelectStartRange = false;
	private Timer timer = null;
	
	// Taken from the "carId" argument in onCreate; it is 0 when no arguments were supplied.
	private int mCarId = 0;

	private SelectLocation mStart;
	private SelectLocation mEnd;

	private Drawable mDefaultFlag;
	private Drawable mClickFlag;
	private Drawable mClickLine;
	private int mDefaultColor;
	private int mClickColor;
	private TextView mTv_StartView, mStartRange;
	private TextView mTv_EndView, mEndRange;

	private PullToRefreshListView mResultShow;
	private List<OrderInfo> mResult;
	private View mSelect_bts;
	private View loading_progress;
	private View searchCarLayout;
	private List<LocationInfo> mAllLocationInfos;

	private LocationSelector mLocationSelector;// 出发地城市选择视图
	private LocationRangeSelector mRangeSelector; // 出发地范围筛选视图
	private LocationRangeSelector mEndRangeSelector; // 目的地范围筛选视图
	private SwipeAdapter mSearchAdapter;
	private OrderManager mOrderManager;// 载入数据的管理类

	long todayMorningTime = 0;

	// Reset to 0 by every search().
	private long mLastShowOrderId;
	int resetWindowBackground = 5;
	protected int minRange = 49;

	// Every message posted by the selectors, the adapter and the runnables lands here on the main
	// thread.
	@SuppressLint("ValidFragment")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// initOverall creates mStart and mEnd on a free thread, so a message can arrive before
			// it has run; these guards stop the null dereferences that would follow.
			if (mStart == null)
			{ // 初始化 数据以防万一
				mStart = new SelectLocation(tyt);
			}
			if (mEnd == null)
			{ // 初始化 数据以防万一
				mEnd = new SelectLocation(tyt);
			}
			// Only REFRESH redraws the list. Every other code, including ok, nodata, resendok and
			// noselection, falls to default, which hides the progress view and reveals the select
			// buttons.
			switch (message.what) {
			case REFRESH:
				showResult(mResult);
				break;

			default:
				loading_progress.setVisibility(View.GONE);
				mSelect_bts.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	// mIsSelectStartLocation picks the target. Province, city, county and coordinates are copied,
	// but the range is not.
	private void setLocationInfo(SelectLocation selected) {
		if (mIsSelectStartLocation) { // 出发地点
			mStart.setPro(selected.getPro());// 设置省
			mStart.setCity(selected.getCity());// 设置市
			mStart.setCounty(selected.getCounty());// 设置区
			mStart.setX(selected.getX());// 设置坐标
			mStart.setY(selected.getY());// 设置坐标

		} else {
			mEnd.setPro(selected.getPro());// 目的地
			mEnd.setCity(selected.getCity());// 目的地
			mEnd.setCounty(selected.getCounty());
			mEnd.setX(selected.getX());// 设置坐标
			mEnd.setY(selected.getY());// 设置坐标
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isResend is raised on every resume and cleared in onPause.
		isResend = true;
		TytLog.i("CarFragment", "CarFragment onResume  +openlazyLoadDate        加载-----mCarId-"
				+ mCarId);
		getUserVisibleHint();
	}

	// Requires initOverall to have finished, with at least 18 provinces in the tree and a first
	// city that has at least one county; otherwise a NullPointerException or
	// IndexOutOfBoundsException is thrown. The flag is set first so later handling treats the
	// selection as the start location.
	public void defultSearch() {
		mIsSelectStartLocation = true;
		LocationInfo pro = mAllLocationInfos.get(17);
		List<LocationInfo> cityletters = pro.getChildInfos();
		mStart.setPro(pro);
		mStart.setCity(cityletters.get(0));
		mStart.setCounty(cityletters.get(0).getChildInfos().get(0));
		mStart.setX(cityletters.get(0).getChildInfos().get(0).getPx());
		mStart.setY(cityletters.get(0).getChildInfos().get(0).getPy());
		setSelectLocationViewText(mStart, mTv_StartView, mStartRange);
		search();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsSelectStartLocation = false;
		isRefrshCar = true;
		isResend = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments the id falls back to 0 rather than failing.
		mCarId = args != null ? args.getInt("carId") : 0;
		TytLog.i("CarFragment", "onCreate ------mCarId---" + args);
		isInitOverall = true;
		// The application object holds the handler and the free-thread pool that the rest of this
		// class relies on.
		tyt = (TYTApplication) getActivity().getApplication();
		tyt.setmHandler(mHandler);
		mOrderManager = OrderManager.getInstance(tyt);
		// The tree load runs asynchronously, so mStart, mEnd and mAllLocationInfos may still be
		// null when the view is built or clicked.
		tyt.doInFreeThread(new Runnable() {
			@Override
			public void run() {
				initOverall();
			}
		});

	}

	private void initOverall() {// 预先载入地区数据
		mStart = new SelectLocation(tyt);
		mEnd = new SelectLocation(tyt);
		LocationManager locationManager = LocationManager.getInstance(tyt);
		mAllLocationInfos = locationManager.getAllLocationTree();
		TytLog.i("CarFragment", "mAllLocationInfos 1" + (mAllLocationInfos == null));
		// When the tree is not cached yet, build it once and then read it again.
		if (mAllLocationInfos == null) {
			locationManager.initLocationInfo();
			mAllLocationInfos = locationManager.getAllLocationTree();
			TytLog.i("CarFragment", "mAllLocationInfos 2" + (mAllLocationInfos == null));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call, and isCreate records that so showData can
		// act.
		if (searchCarLayout == null) { // 创建先判空
			searchCarLayout = inflater.inflate(R.layout.search_result_content, container, false);
			isCreate = true;
		}
		// initView runs on every call, so views and click listeners are looked up again on the
		// reused layout.
		initView();
		// A view can have only one parent, and Android throws if a view that still has one is
		// added, so the reused layout is detached first.
		ViewGroup parent = (ViewGroup) searchCarLayout.getParent(); // 复用的视图先从旧的父视图中移除
		if (parent != null) {
			parent.removeView(searchCarLayout);
		}
		TytLog.i("CarFragment", " onCreateView  +openlazyLoadDate        加载------");
		return searchCarLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		TytLog.i("CarFragment", "CarFragment setUserVisibleHint          加载-----mCarId-" + mCarId);
		// Hiding the fragment before any result exists re-arms isInitOverall, and showData clears
		// it again on the next visible call once the view exists.
		if (isVisibleToUser) {
			showData();
		} else if (mResult == null) {
			isInitOverall = true;
		}
	}

	private void showData() {
		if (isInitOverall && isCreate) {
			isInitOverall = false;
		}
	}

	private void initView() {
		loading_progress = searchCarLayout.findViewById(R.id.loading_progress);
		mSelect_bts = searchCarLayout.findViewById(R.id.select_bts);
		// Hidden until mHandler's default branch shows it after a message arrives.
		mSelect_bts.setVisibility(View.GONE);
		mTv_StartView = (TextView) searchCarLayout.findViewById(R.id.start);
		mTv_StartView.setOnClickListener(this);
		mStartRange = (TextView) searchCarLayout.findViewById(R.id.range);
		mStartRange.setOnClickListener(this);

		mEndRange = (TextView) searchCarLayout.findViewById(R.id.end_range);
		mEndRange.setOnClickListener(this);
		mTv_EndView = (TextView) searchCarLayout.findViewById(R.id.end);
		mTv_EndView.setOnClickListener(this);

		mDefaultFlag = getResources().getDrawable(R.drawable.default_flag);
		mClickColor = getResources().getColor(R.color.red);
		mDefaultColor = getResources().getColor(R.color.black);

		mResultShow = (PullToRefreshListView) searchCarLayout.findViewById(R.id.result_list);
		mResultShow.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// resetAllView runs first in each case, so only the clicked label ends up highlighted.
		switch (view.getId())
		{
		case R.id.range:
			resetAllView();
			mIsSelectStartRange = true;
			mIsSelectStartLocation = true;
			// The selector is created lazily and bound to mStart, so selections made in it write
			// straight into the start location.
			if (mRangeSelector == null) {
				mRangeSelector = new LocationRangeSelector(mHandler, getActivity(), mStart,
						mStartRange, 1); // 这个按钮里最先被创建的一定是起始地
			}
			mStartRange.setCompoundDrawablesWithIntrinsicBounds(null, null, mClickFlag, mClickLine);
			mStartRange.setTextColor(mClickColor);

			mRangeSelector.showLocationPop();
			break;
		case R.id.end_range:
			resetAllView();
			mIsSelectStartRange = false;
			mIsSelectStartLocation = false;
			// Bound to mEnd, so this popup edits the destination.
			if (mEndRangeSelector == null) {
				mEndRangeSelector = new LocationRangeSelector(mHandler, getActivity(), mEnd,
						mEndRange, 1);
			}
			mEndRangeSelector.showLocationPop();
			mEndRange.setCompoundDrawablesWithIntrinsicBounds(null, null, mClickFlag, mClickLine);
			mEndRange.setTextColor(mClickColor);
			break;
		}
	}

	// Returns true only when the location and its county are set; otherwise it posts noselection,
	// which the handler treats through its default branch.
	public boolean checkSelectRange(SelectLocation selectLocation) {
		boolean notNull = false;
		if (selectLocation != null) {
			if (selectLocation.getCounty() != null) {
				notNull = true;
			} else {
				mHandler.obtainMessage(R.string.noselection).sendToTarget();
			}
		} else {
			mHandler.obtainMessage(R.string.noselection).sendToTarget();
		}
		return notNull;
	}

	// Synchronized with showResult on this fragment, so clearing the shared list and rendering it
	// do not interleave.
	private synchronized void search() {

		mLastShowOrderId = 0;
		if (mResult != null) {
			// The list is cleared in place rather than replaced, so anything else holding this
			// list sees it empty.
			mResult.clear();
		}
		mResultShow.setVisibility(View.VISIBLE);
	}

	// Returns all four labels to the default flag and colour and makes the destination views
	// visible again.
	public void resetAllView() {
		mStartRange.setCompoundDrawablesWithIntrinsicBounds(null, null, mDefaultFlag, null);
		mStartRange.setTextColor(mDefaultColor);

		mEndRange.setCompoundDrawablesWithIntrinsicBounds(null, null, mDefaultFlag, null);
		mEndRange.setTextColor(mDefaultColor);

		mEndRange.setVisibility(View.VISIBLE);
		mTv_EndView.setVisibility(View.VISIBLE);
		mTv_StartView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDefaultFlag, null);
		mTv_StartView.setTextColor(mDefaultColor);
		mTv_EndView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDefaultFlag, null);
		mTv_EndView.setTextColor(mDefaultColor);

	}

	// info must not be null; the log line below already calls size() on it.
	private synchronized void showResult(List<OrderInfo> info) {
		TytLog.i("CarFragment", "showResult " + Thread.currentThread().getName() + "刷新数据 "
				+ info.size());
		// The adapter is built once, from the first list passed in. Later calls hand it the
		// list passed in, which a search may have replaced, and post resendok.
		if (mSearchAdapter == null) {
			TytLog.i("CarFragment", "showResult  mSearchAdapter 创建");
			mSearchAdapter = new SwipeAdapter(getActivity().getApplicationContext(), info, mHandler);
			mResultShow.setAdapter(mSearchAdapter);
		} else {
			mSearchAdapter.addSearchResult(info);
			mSearchAdapter.init();
			mSearchAdapter.notifyDataSetChanged();
			mHandler.obtainMessage(R.string.resendok).sendToTarget();
		}
	}

	public void setOnclickItem() {
	}

	@Override
	public synchronized void onDataChange() {

	}

	public String getTask(OrderInfo info) {
		String task = info.getTaskContent();
		// Example: "[x]1.abc" is cut after its first "." and gives "abc". When "[" is present but
		// there is no ".", indexOf returns -1 and substring(0) keeps the whole text. A null task
		// content throws here.
		if (task.startsWith("[")) {
			int index = task.indexOf(".");// 去掉第一个"."及之前的前缀
			task = task.substring(index + 1);
		}
		return task;
	}

	public void backgroundSearch() {
		// Only after the first result has been shown, since the adapter is created in showResult;
		// each call starts a new thread.
		if (mSearchAdapter != null) {
			new Thread(new ReSearchRunnable()).start();
		}
	}

	// Builds the label from province P, city C and county K, dropping a leading "全" from K. When P
	// equals C: K alone if K contains C, else C+K. When P differs from C: P+K if K contains C,
	// else P+C+K. Province, city and county must all be non-null.
	public void setSelectLocationViewText(SelectLocation location, TextView text,
			TextView mRangeText) {
		if (location.getPro().getName().equals(location.getCity().getName()))
		{// 省市同名
			if (location.getCounty().getName()
					.contains(location.getCity().getName()))
			{// 县名也有市名，或者还有省名，并且包含了市名
				String countyName = location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全"))
				{
					countyName = location.getCounty().getName().substring(1);
				}
				text.setText(countyName);
			} else
			{// 县名不包括，补上市名
				String countyName = location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全"))
				{
					countyName = location.getCounty().getName().substring(1);
				}
				text.setText(location.getCity().getName() + countyName);
			}
		} else
		{// 省市不同名
			if (location.getCounty().getName()
					.contains(location.getCity().getName()))
			{// 县名也有市名，或者还有省名，并且包含了市名
				String countyName = location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全"))
				{
					countyName = location.getCounty().getName().substring(1);
				}
				text.setText(location.getPro().getName() + countyName);
			} else
			{// 县名不包括，补上市名和省名
				String countyName = location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全"))
				{
					countyName = location.getCounty().getName().substring(1);
				}
				text.setText(location.getPro().getName() + location.getCity().getName() + countyName);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TytLog.i("CarFragment",
				"onDestroy \u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300bkill ");
	}

	// Dims the window to 0.8 alpha while a popup is shown and restores full opacity when it
	// closes.
	private void resetBackgroundView(boolean popShowFlag) {
		// 弹窗显示时设置背景变暗
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		if (popShowFlag) {
			lp.alpha = 0.8f;
			getActivity().getWindow().setAttributes(lp);
		} else {

			lp.alpha = 1f;
			getActivity().getWindow().setAttributes(lp);
		}
	}

	public void selectOverToSearch() {
		// Labels change only when province, city and county are all set, and each update is
		// followed by resetAllView to clear the highlight.
		if (mStart != null && mStart.getPro() != null && mStart.getCity() != null
				&& mStart.getCounty() != null) {// 三个范围要同时存在否则不要
			TytLog.i("CarFragment", "selectOverToSearch 当前条件：" + mStart.toString());
			setSelectLocationViewText(mStart, mTv_StartView, mStartRange);
			resetAllView();
		}
		if (mEnd != null && mEnd.getPro() != null && mEnd.getCity() != null
				&& mEnd.getCounty() != null) // 三个范围要同时存在否则不要
		{
			setSelectLocationViewText(mEnd, mTv_EndView, mEndRange);
			resetAllView();
		}
	}

	public void cancelSelectData() {
		mIsSelectStartLocation = mIsSelectStartLocation;
		mIsSelectStartRange = false;
		// Nothing is reset when no search result exists yet, because the whole reset sits inside
		// this check.
		if (mResult != null) {
			mResult.clear();
			// mIsSelectStartLocation decides which side is cleared. The empty list is rendered
			// first, then the location is emptied and the labels restored. Clearing the start sets
			// the flag to false; clearing the destination sets it to true.
			if (mIsSelectStartLocation) { // 当前清空的是出发地
				showResult(mResult);
				mIsSelectStartLocation = false;
				mStart.setPro(null);
				mStart.setCity(null);
				mStart.setCounty(null);
				mStart.setX(0);
				mStart.setY(0);
				mStart.setRange("");
				search();
				mTv_StartView.setText(getResources().getString(R.string.start));
				mStartRange.setText(R.string.range);
				TytLog.i("CarFragment", "cancelSelectData 重置出发地");
				resetAllView();
			} else {
				TytLog.i("CarFragment", "cancelSelectData 线程: "
						+ Thread.currentThread().getName() + "mResult" + mResult.size());
				showResult(mResult);
				mIsSelectStartLocation = true;
				mEnd.setPro(null);
				mEnd.setCity(null);
				mEnd.setCounty(null);
				mEnd.setX(0);
				mEnd.setY(0);
				mEnd.setRange("");
				search();
				mTv_EndView.setText(getResources().getString(R.string.end));
				mEndRange.setText(getString(R.string.range));

				TytLog.i("CarFragment", "cancelSelectData 重置目的地");
				resetAllView();
			}
		}
		TytLog.i("CarFragment", "cancelSelectData 线程: " + Thread.currentThread().getName()
				+ mStart + mEnd);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TytLog.i("CarFragment", "onItemClick 线程: " + Thread.currentThread().getName()
				+ "parent.getCount()" + parent.getCount());
		// Also returns when the list is empty.
		if (position == 0 || position > parent.getCount() || parent.getCount() == 0)
		{
			return; // Ignore clicks on the list header and positions beyond the count.
		}
		OrderInfo info = (OrderInfo) parent.getItemAtPosition(position);
		// Marks the order read once and persists that through OrderManager.
		if (!info.isRead()) {
			info.setIsRead(true);
			mOrderManager.setRead(info);
		}
		TytLog.i("CarFragment", "onItemClick 点击生效+" + info.toString());
		Bundle arg = new Bundle();
		// position - 1 maps the list position past the header at 0 to the adapter's own index.
		TextView tv = mSearchAdapter.getViewInPosition(position - 1);
		if (tv != null) {
			tv.setCompoundDrawablesWithIntrinsicBounds(mSearchAdapter.mHasRead, null, null, null); // 点击过后更换为已读图标
			// resendok is handled by mHandler's default branch.
			mHandler.obtainMessage(R.string.resendok).sendToTarget();
		}
	}

	// Reloads orders and repeats the current range search; backgroundSearch runs it on a new
	// thread.
	class ReSearchRunnable implements Runnable {

		@Override
		public void run() {
			TytLog.i("CarFragment", "CarFragment oPenResend backgroundSearch "
					+ Thread.currentThread().getName() + " mIsSelectStartLocation "
					+ mIsSelectStartLocation);
			// 只在后台线程且已选择出发地或目的地时重新搜索
			if (!Thread.currentThread().getName().contains("main")
					&& (mStart.getCounty() != null || mEnd.getCounty() != null)) {
				mOrderManager.reloadData();
				// mResult is replaced with a new list rather than cleared, and the ok code posted
				// next falls to mHandler's default branch.
				mResult = mOrderManager.searchInRange(mStart, mEnd);
				mHandler.obtainMessage(R.string.ok).sendToTarget();
				TytLog.i("CarFragment",
						"oPenResend ReSearchRunnable 后台线程: " + Thread.currentThread().getName()
								+ "功能:后台搜索 count" + mResult.size());
			}

		}
	}

	// Runs a single range search without reloading, provided at least one county is chosen, and
	// posts nodata for an empty result or ok otherwise.
	class SearchRunnable implements Runnable {
		@Override
		public void run() {

			if (mStart.getCounty() != null || mEnd.getCounty() != null)
			{
				mResult = mOrderManager.searchInRange(mStart, mEnd);
				TytLog.i("CarFragment", "SearchRunnable  mResult" + mResult.size());

				if (mResult.size() < 1) {
					mHandler.obtainMessage(R.string.nodata).sendToTarget();
				} else {
					mHandler.obtainMessage(R.string.ok).sendToTarget();
				}
			}

		}
	}
}
