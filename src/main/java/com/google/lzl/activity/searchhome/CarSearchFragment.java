/*
 * Shows one car's order search results in a pull-to-refresh list and keeps that list current. The
 * car and pager id come from the fragment arguments, and the start and destination come from the
 * parent SearchFragment. A search builds a fresh QueryInfo, and searchRun marks it as a full
 * refresh (REFRESHDATE), a fetch of newer orders (ONDOWN) or a fetch of older orders (ONUPTO)
 * before sending it through HttpManager. Responses are parsed on a background thread and merged
 * into mOrders under lock, then mhandle messages update the adapter and the refresh UI on the main
 * thread. The onDowning and onUpToing flags stop overlapping requests, the identity of mQueryInfo
 * discards stale responses, and a self-rescheduling auto-flush message repeats the pull-down while
 * this page is the visible tab.
 */
package com.google.lzl.activity.searchhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.SelectLocationActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginSearchListAdapter;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.HostoryLocation;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.fragment.SearchFragment;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.TransportVaryGetter;
import com.google.lzl.utils.CheckIsOperate;
import com.google.lzl.utils.ComparDistanceToOrder;
import com.google.lzl.utils.ComparIdToOrder;
import com.google.lzl.utils.ToastUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 按照类型搜索
 */
@SuppressLint("HandlerLeak")
public class CarSearchFragment extends Fragment {

	/**
	 * Combined with mPagerId into queryOrderTagKey, so each pager's requests can be cancelled as a
	 * group.
	 */
	private static final String TAG = "BeforeSearchFragment";

	protected static ArrayList<OrderInfo> mlistItems;

	protected PullToRefreshListView mListView;

	private HttpManager carSearchManager;

	private BeforeLoginSearchListAdapter mSearchListAdapter;

	protected Context mContext;

	/**
	 * Cached value of orderManager.getTodayMorning(); checkMorning compares against it to notice a
	 * day change and clear the list.
	 */
	private long TODAY_MORNING;

	private ImageView mBackTopIv;

	// 只在initParams中检查是否为空
	private PersonInfo mPersonInfo;

	/**
	 * Request type codes: REFRESHDATE replaces the list, ONDOWN fetches orders newer than
	 * mCurrentMaxId, and ONUPTO fetches orders older than mCurrentMinId. searchRun also sends the
	 * number to the server as the query type.
	 */
	private final int REFRESHDATE = 1;

	private final int ONDOWN = 0;

	private final int ONUPTO = 2;

	protected View mMainView;

	
	private OrderManager orderManager;

	private BaseActivity mActivity;

	private ImageView mSearchBgImg;

	/**
	 * True while an older-data (pull-up) request is in flight; searchRunForOldData will not start
	 * another while it is set.
	 */
	private boolean onUpToing = false;

	/**
	 * True while a pull-down, new search or auto refresh is in flight; pull-down and
	 * automaticallyOnDown back off while it is set.
	 */
	private boolean onDowning = false;

	/**
	 * Message codes handled by mhandle; the parse thread and the UI code post them to get work
	 * back onto the main thread.
	 */
	private final int HANDLER_FLAG_COMPLETELISTVIEW_AND_FRESHNEWDATE = 0x1111;

	private final int HANDLER_FLAG_COMPLETELISTVIEW = 0x1110;

	private final int HANDLER_FLAG_FRESHNEWDATE = 0x1112;

	private final int HANDLER_FLAG_ONUPTO_OVER =0x1114;

	//自动刷新message
	private final int HANDLER_FLAG_AUTO_FLUSH =0x1115;

	//自动刷新message完成
	private final int HANDLER_FLAG_AUTO_FLUSH_OVER =0x1116;
	
	/**
	 * Backing list of the adapter; the parse thread changes it under lock, and initParams replaces
	 * it before initView hands it to the adapter.
	 */
	private List<OrderInfo> mOrders = new ArrayList<OrderInfo>();

	/**
	 * True sorts by id with ComparIdToOrder and sends sort type "1"; false sorts by distance and
	 * sends "2".
	 */
	private boolean isOrderByTimeOrRange = true;

	/**
	 * The query of the current search, replaced by refreshdate. A response whose QueryInfo is not
	 * this same object is dropped. It stays null until the first search, and automaticallyOnDown
	 * does nothing while it is null.
	 */
	private QueryInfo mQueryInfo = null;

	/**
	 * Stays empty unless initParams finds a logged-in user.
	 */
	private String userId = "";

	private String ticket = "";

	private String sortType = "1";

	private int mPagerId;

	//运单展示请求时间间隔
	private int refreshIntervalTime;

	//自动刷新获取id时保存最大的id
	private int mCurrentMaxId;
	
	//向下翻页获取id时保存最小的id
	private int mCurrentMinId;

	private SelectLocation mStartSelectLocation;

	private SelectLocation mEndSelectLocation;

	private CarInfo mCarInfo;

	/**
	 * Parent fragment; supplies the default locations, the current sort rule and which content
	 * fragment is showing.
	 */
	private SearchFragment mSearchFragment;

	//模式切换页面停留的时间检查器
	private long switchIntervalTimeOnDownTimeChecker = 0;
	//模式切换页面停留时间默认限制为40s
	private long switchIntervalTimeOnDownTimeoutTime = 40000;
	//自动刷新时间
	private long autoRefreshIntervalTime =  60000;
	/**
	 * Per-instance throttle used by startSearch to reject pull-downs that come faster than
	 * refreshIntervalTime.
	 */
	private CheckIsOperate.CheckIsTimeOut timeoutChecker;
	
	//点击搜索时开始搜索 记录page相关数据 不记录用不到hasNoData属性
	private PageSizeCount pageSizeCount ;
	
	
	/**
	 * 记录翻页相关信息
	 */
	private class PageSizeCount {
		/**
		 * 记录一次搜索的到底时的状态
		 * searchCount=0 首页 =1一次完成 ,2两次完成,
		 * 如无更多数据 hasNoData =true;
		 */
		private boolean hasNoData = false;
		/**
		 * Number of pages loaded since the last startNewSearch; checkHasData uses zero to tell the
		 * first page apart.
		 */
		private int searchCount = 0;
		/**
		 * Defaults that initExtraInfo overrides from configuration when the configured value is
		 * positive.
		 */
		private int firstPageDataCount =100 ;
		private int senondPageDataCount = 30;
		
		/**
		 * 请求数据时需重置
		 */
		public void startNewSearch() {
			searchCount = 0;
			hasNoData = false;
		}
		
		/**
		 * 数据加载完毕后判断该页数据可以加载
		 * @param size
		 */
		private void checkHasData(int size) {
			// 返回数量小于翻页数量 表明无更多数据
			if (size < senondPageDataCount) {
				// A result smaller than the follow-up page size ends paging on any page; with the
				// defaults, 20 items sets hasNoData.
				searchCount++;
				hasNoData = true;
			} else if ( size < firstPageDataCount && searchCount == 0) {
				// 首页 不满一页
				hasNoData = true;
				// A first page between the two sizes also ends paging: 50 items with searchCount 0
				// sets hasNoData. The same 50 items on a later page fall to the else branch and
				// paging continues.
				searchCount++;
			} else {
				hasNoData = false;
				searchCount++;
			}
		}
		
	}

	
	
	
	/**
	 * Receives status changes for orders. It collects each order in mOrders whose id matches a
	 * status other than 1 and queues that group in needRemoveList; removeOrders removes the group
	 * later. For example, ids 5 and 7 with statuses {7:2, 5:1} queue only order 7.
	 */
	private TransportVaryGetter.TransportVaryListener transportVaryListener = 
							new TransportVaryGetter.TransportVaryListener() {
		
		@Override
		public void newStatus(List<TransportVaryGetter.CargoStatus> list) {
			final List<OrderInfo> orderInfoList =new ArrayList<OrderInfo>(0);
			// Held only while reading mOrders, so the parse thread cannot change the list during
			// the scan.
			synchronized(lock){
			int mOrdersSize = mOrders.size();
			int cargoStatusSize = list.size();
			for(int i=0;i<mOrdersSize;i++){
				OrderInfo info = mOrders.get(i);
				for(int j=0;j<cargoStatusSize;j++){
					TransportVaryGetter.CargoStatus status = list.get(j);
					boolean sameId = info.getId() == status.tsId;
					if(sameId){
						if(status.status!=1){
							orderInfoList.add(info);
						}
					}
				}
			}
			}
			needRemoveList.add(orderInfoList);
			
		}
	};
	
	/**
	 * Starts a new switch-interval window that checkSwitchIntervalTimeOnDownTimeout measures
	 * against.
	 */
	private void recordCurrentTime(){
		switchIntervalTimeOnDownTimeChecker =System.currentTimeMillis();
	}
	
	/**
	 * True once more than switchIntervalTimeOnDownTimeoutTime has passed since the last record,
	 * and the window restarts. With 40000 ms: recorded at 0 s, a call at 41 s returns true, and a
	 * call at 50 s returns false because the window restarted at 41 s.
	 */
	private boolean checkSwitchIntervalTimeOnDownTimeout(){
		boolean timeout = (System.currentTimeMillis() - switchIntervalTimeOnDownTimeChecker) > switchIntervalTimeOnDownTimeoutTime;
		if(timeout){
			recordCurrentTime();
		}
		return timeout;
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandle = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every message first dismisses the progress dialog and ends the refresh animation,
			// then the handler stops if the activity is finishing.
			if (mActivity != null) {
				mActivity.dismissProgress();
				mListView.onRefreshComplete();
				if (mActivity.isFinishing()) {
					return;
				}
			}
			switch (msg.what) {
			// Sent after an ONDOWN or REFRESHDATE parse with data, or after a sort change. It
			// shows mOrders and releases onDowning.
			case HANDLER_FLAG_COMPLETELISTVIEW_AND_FRESHNEWDATE:
				completeListViewState();
				refreshData();
				setUpLoadingText();
				onDowning = false;
				break;
			case HANDLER_FLAG_COMPLETELISTVIEW:
				completeListViewState();
				break;

			// Sent when a parse returned no items. arg1 carries the request type, so only that
			// request's flag is released and the adapter is only notified.
			case HANDLER_FLAG_FRESHNEWDATE:
				if (msg.arg1 == ONUPTO) {
					onUpToing = false;
				} else {
					onDowning = false;
				}
				mSearchListAdapter.notifyDataSetChanged();
				setUpLoadingText();
				break;
			// Sent after a pull-up parse with data.
			case HANDLER_FLAG_ONUPTO_OVER:
				refreshData();
				onUpToing = false;
				setUpLoadingText();
				break;
				//自动刷新 定时操作
			case HANDLER_FLAG_AUTO_FLUSH:
				Activity activity = getActivity();
				if(activity instanceof ICurrentTabIndex){
					ICurrentTabIndex index = (ICurrentTabIndex)activity;
					int currentIndex = index.getIndex();
					if (currentIndex != 0) {
						removeAutoFlushMessage();
						break;
					}
				}
				if (mSearchFragment.getCurrentContentFreagment()!=CarSearchFragment.this) {
					removeAutoFlushMessage();
					break;
				}
				
				// Passing true forces the refresh even when the switch interval has not expired.
				automaticallyOnDown(true);
				removeAutoFlushMessage();
				mhandle.sendEmptyMessageDelayed(HANDLER_FLAG_AUTO_FLUSH, autoRefreshIntervalTime);
				break;
			// Sent after an auto refresh (actionType 1) returned data.
			case HANDLER_FLAG_AUTO_FLUSH_OVER:
				
				onDowning = false;
				
				refreshData();
				setUpLoadingText();
				break;
			default:
				completeListViewState();
				refreshData();
				setUpLoadingText();
				break;
			}
		}
	};

	/**
	 * Set by initParams and passed to the adapter when it is created.
	 */
	boolean isLogin = false;

	/**
	 * Hands mOrders to the adapter again before notifying it, so the adapter shows the current
	 * list contents.
	 */
	private void refreshData() {
		mSearchListAdapter.refreshData(mOrders);
		mSearchListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a BaseActivity; mContext keeps the application context rather
		// than the activity.
		mActivity = (BaseActivity) activity;
		mContext = activity.getApplicationContext();
	}

	public CarSearchFragment() {
		super();
	}

	/**
	 * mActivity 在onAttach中赋值 mSearchFragment 在onCreate中赋值
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		// Without arguments the pager id is 0 and there is no car, so obtainQueryInfo leaves the
		// car fields unset.
		mPagerId = arguments != null ? arguments.getInt("car_tag") : 0;
		mCarInfo = (CarInfo) (arguments != null ? arguments
				.getSerializable("car_info") : null);

		// The parent must be a SearchFragment. Later code dereferences it without a null check,
		// except in onResume.
		mSearchFragment = ((SearchFragment) getParentFragment());
		isCreate = true;

		// For example, pager 2 gives the tag key "2BeforeSearchFragment".
		queryOrderTagKey = mPagerId + TAG;

	}

	/**
	 * Set in onCreate; setUserVisibleHint shows its toast only after this is true.
	 */
	boolean isCreate;
	private String queryOrderTagKey =""; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Throttle and paging state are created here, so they are new for each view creation.
		timeoutChecker = new CheckIsOperate.CheckIsTimeOut();
		pageSizeCount = new PageSizeCount();
		
		mMainView = inflater.inflate(R.layout.search_fragment_item, container,
				false);
		mSearchBgImg = ((ImageView) mMainView.findViewById(R.id.searchBgImg));
		// The manager receives mhandle along with the activity.
		carSearchManager = HttpManager.getInstance(mhandle, mActivity);

		initParams();
		initView();

		// Detaches the inflated view from any parent before it is returned as this fragment's
		// view.
		if (mMainView != null) {
			ViewGroup parent = (ViewGroup) mMainView.getParent();
			if (parent != null) {
				parent.removeView(mMainView);
			}
		}
		// Must follow the creation of pageSizeCount, because initExtraInfo writes page sizes into
		// it.
		initExtraInfo();

		// Opens the switch-interval window, so scroll events in the first interval do not force a
		// refresh.
		recordCurrentTime();

		// Loads the default locations and, when setDownDataWithInit(true) was called, starts the
		// first search.
		initList();

		// 添加集合监听器

		TransportVaryGetter.getInstance().addListener(transportVaryListener);
		return mMainView;
	}

	
	/**
	 * 从配置读取分页数量和刷新间隔
	 */
	private void initExtraInfo(){
		// When the application is null, every default below is kept.
		TYTApplication application = mActivity.mApplication;
		if (application != null) {
			
			if (pageSizeCount != null) {
				pageSizeCount.firstPageDataCount = application.getCommonResources().getFirstQuerySize();
				if (pageSizeCount.firstPageDataCount <= 0) {
					pageSizeCount.firstPageDataCount =100;
				}
				
				pageSizeCount.senondPageDataCount = application.getCommonResources().getSlideMaxSize();
				if (pageSizeCount.senondPageDataCount <= 0) {
					pageSizeCount.senondPageDataCount = 30;
				}
			}
			
			//自动刷新时间间隔
			autoRefreshIntervalTime = application.getCommonResources().getAutoRefreshIntervalTime()*1000;
			//自动刷新时间默认值
			if (autoRefreshIntervalTime <= 0) {
				// Configured values are in seconds and multiplied by 1000; zero or negative falls
				// back, so 0 gives 60000 ms and 90 gives 90000 ms.
				autoRefreshIntervalTime = 60000;
			}
			
			//请求切换间隔时间，跟自动刷新无关，即使自动刷新时间未到如果超过此时间仍然请求
			switchIntervalTimeOnDownTimeoutTime = application.getCommonResources().getSwitchIntervalTime()*1000;
			//默认40秒
			if (switchIntervalTimeOnDownTimeoutTime <= 0) {
				// Same conversion for the switch interval: a configured 30 gives 30000 ms, and 0
				// gives the 40000 ms default.
				switchIntervalTimeOnDownTimeoutTime = 40000;
			}
			
		}
	}

	/**
	 * 初始mStartSelectLocation mEndSelectLocation orderManager mOrders
	 * refreshIntervalTime mPersonInfo isLogin
	 * 
	 */
	private void initParams() {

		mStartSelectLocation = new SelectLocation(mContext);
		mEndSelectLocation = new SelectLocation(mContext);

		orderManager = OrderManager.getInstance(mContext);
		TODAY_MORNING = orderManager.getTodayMorning();

		// A fresh list; initView passes this same list to the adapter, so initParams must run
		// first.
		mOrders = new ArrayList<OrderInfo>();
		TYTApplication application = (TYTApplication) mActivity
				.getApplication();
		CommonResources publicUrl = application.getCommonResources();
		if (publicUrl != null) {
			// Without CommonResources, refreshIntervalTime stays 0.
			refreshIntervalTime = publicUrl.getRefreshIntervalTime();
		}
		mPersonInfo = application.getPersonInfo();
		// 用户已登录
		if (mPersonInfo != null) {
			int userId = mPersonInfo.getId();
			String ticket = mPersonInfo.getTicket();
			// Login needs both a non-empty ticket and a nonzero id; otherwise userId and ticket
			// remain empty strings.
			if (!TextUtils.isEmpty(ticket) && userId != 0) {
				this.userId = String.valueOf(userId);
				this.ticket = ticket;

				isLogin = true;
			} else {
				isLogin = false;
			}
		}

	}

	private void initView() {

		mListView = (PullToRefreshListView) mMainView
				.findViewById(R.id.searchLV);
		mListView.setOnScrollListener(MyScollListener);

		mBackTopIv = (ImageView) mMainView.findViewById(R.id.backTopIb);
		mBackTopIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The scroll listener sets the tag to false while the list moves and to true once
				// it is idle, so taps during a scroll do nothing.
				Boolean enable = (Boolean) v.getTag();

				if (enable) {
					if (CheckIsOperate.isTimeOut(1500)) {// 两次点击时间间隔要大于1.5s
						if (mListView.getRefreshableView()
								.getFirstVisiblePosition() != 0)// 如果没有处于位置0
						{
							mListView.getRefreshableView().setSelection(0);
							mBackTopIv.setVisibility(View.INVISIBLE);
							if (!mListView.isRefreshing()) {
								
								// Jumps to the top and starts a pull-down refresh unless one is
								// already running.
								mListView.changeDownMode();
								mListView.setRefreshing();
							}
						}
					}
				}
			}
		});

		mListView.setPUTO_MIN(0.4f); // 上滑刷新范围设小点
		// Enables both the pull-down (newer data) and pull-up (older data) gestures.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						mSearchFragment.hideFirstLoadLayoutForever();
						// A pull-down while a newer-data request is in flight only closes the
						// header; otherwise it claims onDowning and starts a user ONDOWN
						// (actionType 0).
						if (onDowning) {
							mhandle.obtainMessage(
									HANDLER_FLAG_COMPLETELISTVIEW).sendToTarget();
						} else {
							onDowning = true;
							startSearch(ONDOWN, 0);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// With no more data the footer just closes. Otherwise older data loads
						// only if the list is near its end, and the footer closes after 1 s either
						// way.
						boolean hasNoData = pageSizeCount.hasNoData;
						
						if (hasNoData) {
							mhandle.obtainMessage(HANDLER_FLAG_COMPLETELISTVIEW).sendToTarget();
						}else{
							searchRunForOldData();
							
							mhandle.postDelayed(new Runnable() {
								@Override
								public void run() {
									completeListViewState();
								}
							}, 1000);
						}
					}

					
				});

		// The adapter receives mOrders itself, so later changes to the list reach it through
		// notify calls.
		mSearchListAdapter = new BeforeLoginSearchListAdapter(mActivity,
				mOrders, null, isLogin, mSearchBgImg);
		mListView.setAdapter(mSearchListAdapter);

	}

	AbsListView.OnScrollListener MyScollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Every scroll state change tries an auto refresh; automaticallyOnDown decides from
			// the switch interval whether anything happens.
			automaticallyOnDown();

			mBackTopIv.setTag(false);
			// While moving, the button can only appear, and it appears from position 5 on.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {// 滑动中

				if (mBackTopIv.getVisibility() == View.INVISIBLE) {
					mBackTopIv
							.setVisibility(view.getFirstVisiblePosition() < 5 ? View.INVISIBLE
									: View.VISIBLE);
				}

			} else if (scrollState == SCROLL_STATE_FLING) {// 飞滑
				if (mBackTopIv.getVisibility() == View.INVISIBLE) {
					mBackTopIv
							.setVisibility(view.getFirstVisiblePosition() < 5 ? View.INVISIBLE
									: View.VISIBLE);
				}

			} else if (scrollState == SCROLL_STATE_IDLE) {// 正常停止
				mBackTopIv
						.setVisibility(view.getFirstVisiblePosition() < 5 ? View.INVISIBLE
								: View.VISIBLE);
			}

			// When idle, the back-to-top button becomes clickable, and the list loads older data
			// if the last visible row is near the end.
			if (scrollState == SCROLL_STATE_IDLE) {
				// 停止滚动后检查是否需要加载更早的数据
				mBackTopIv.setTag(true);
				
				searchRunForOldData();
				
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * When the day boundary changed, the list and both ids are cleared, so the next ONDOWN starts
	 * again from id 1.
	 */
	private void checkMorning() {
		// 如果今天零时改变 则重新上拉下拉刷新
		if (TODAY_MORNING != orderManager.getTodayMorning()) {
			reInitView();
			TODAY_MORNING = orderManager.getTodayMorning();
		}
	}

	private void onUpTo() {
		onUpToing = true;
		checkMorning();
		// Uses the static CheckIsOperate throttle, while pull-downs use the per-instance
		// timeoutChecker.
		if (CheckIsOperate.checkPullRefreshTime(ONUPTO, refreshIntervalTime)) {
			searchRun(ONUPTO, mQueryInfo,0);
		} else {
			// When throttled, onUpToing is released unless hasNoData is set; in that case it stays
			// true until a new search resets it.
			if (!pageSizeCount.hasNoData) {
				// 在没因为间隔 时间不足修改没有更多数据情况下 恢复标志位
				onUpToing = false;
			}
		}
	}

	/**
	 * A throttled request releases onDowning and closes the header after 1 s instead of searching.
	 */
	private void startSearch(int type,int actionType) {
		checkMorning();
		if (timeoutChecker.checkPullRefreshTime(type, refreshIntervalTime)) {

			searchRun(type, mQueryInfo,actionType);
		} else {
			// 减少间隔时间 拒绝搜索后 释放onDowning
			onDowning = false;
			mhandle.postDelayed(new Runnable() {
				@Override
				public void run() {
					mhandle.obtainMessage(HANDLER_FLAG_COMPLETELISTVIEW)
							.sendToTarget();
				}
			}, 1000);
		}
	}

	private void reInitView() {
		 // Ids and list are reset together under lock, so a parse thread never sees one without
		 // the other.
		 synchronized (lock) {
			mCurrentMaxId = 0;
			mCurrentMinId = 0;
			mOrders.clear();
		}
		
		mSearchListAdapter.notifyDataSetInvalidated();
		mSearchListAdapter.removeSearchResult();
	}

	@Override
	public void onResume() {
		super.onResume();

		Activity activity = getActivity();
		//用于定义自动刷新业务创建message条件  注意不能轻易修改
		if (activity instanceof ICurrentTabIndex) {
			ICurrentTabIndex index = (ICurrentTabIndex) activity;
			int currentIndex = index.getIndex();
			// The auto-refresh chain starts only when this fragment is the content of tab 0.
			if ((currentIndex == 0)&&(mSearchFragment!=null)&&mSearchFragment.getCurrentContentFreagment()==CarSearchFragment.this) {
				automaticallyOnDown();
				sendAutoFlushMessage();
			}
		}
	}
	
	@Override
	public void onPause() {
		// Stops the auto-refresh chain, so no timed refresh fires while paused.
		removeAutoFlushMessage();
		
		super.onPause();
	}



	public void sendAutoFlushMessage() {
		// Clears any pending auto-flush first, so repeated calls leave one timed message from this
		// path.
		removeAutoFlushMessage();
		mhandle.sendEmptyMessageDelayed(HANDLER_FLAG_AUTO_FLUSH, autoRefreshIntervalTime);
	}

	public void removeAutoFlushMessage() {
		mhandle.removeMessages(HANDLER_FLAG_AUTO_FLUSH);
		mhandle.removeMessages(HANDLER_FLAG_AUTO_FLUSH);
		mhandle.removeMessages(HANDLER_FLAG_AUTO_FLUSH);
		mhandle.removeMessages(HANDLER_FLAG_AUTO_FLUSH);
		
	}

	@Override
	public void onDestroy() {

		mActivity.dismissProgress();
		// Cancels this pager's in-flight requests by tag and unregisters the status listener, so
		// no orders are queued after destroy.
		carSearchManager.cancelAll(queryOrderTagKey);
		TransportVaryGetter.getInstance().removeListener(transportVaryListener);
		super.onDestroy();
	}

	private boolean firstStartNewSearch = false;
	
	/**
	 * Runs the first search at most once per instance, whether initList or isCurrentPage asks
	 * first.
	 */
	private void firstStartNewSearch() {
		if (!firstStartNewSearch) {
			firstStartNewSearch = true;
			startNewSearch();
		}
	}

	/**
	 * Takes effect only if called before onCreateView, because initList reads it there.
	 */
	public void setDownDataWithInit(boolean downDataWithInit) {
		this.downDataWithInit = downDataWithInit;
	}

	private boolean downDataWithInit = false;

	/**
	 * 当前显示时需要更新 存入bundle中的fragment当前需要更新
	 */
	private void initList() {
		SearchFragment parentFragment = mSearchFragment;

		// A pager-specific history entry is preferred, then the parent's default; its locations
		// are copied into the existing SelectLocation objects.
		HostoryLocation hostory = parentFragment
				.getCurrentDefultHorst(mPagerId);
		if (hostory == null) {
			hostory = parentFragment.getDefultHorst();
		}

		if (hostory != null) {

			SelectLocation mCarStartLocation = hostory.getmStartLocation();
			mStartSelectLocation.setLocation(mCarStartLocation);

			SelectLocation mCarDestLocation = hostory.getmDestLocation();
			mEndSelectLocation.setLocation(mCarDestLocation);
		}

		if (downDataWithInit) {
			firstStartNewSearch();
		}
	}

	public void setmOrders() {

		if (mSearchListAdapter != null) {
			mSearchListAdapter.refreshData(mOrders);
			mSearchListAdapter.notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged() {
		if (mSearchListAdapter != null) {
			mSearchListAdapter.notifyDataSetChanged();
		}
	}

	public void testOrders() {
		
		if (mSearchListAdapter != null) {
			
			// Applies the queued status removals to mOrders but does not notify the adapter.
			removeOrders();

		}

	}

	public void setmOrdersAndNotifyDataSetChanged() {

		if (mSearchListAdapter != null) {
			mSearchListAdapter.refreshData(mOrders);
			mSearchListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies province, city, county and range into the existing object, so references to
	 * mStartSelectLocation and mEndSelectLocation stay valid.
	 */
	private void setLocation(SelectLocation location, boolean isStartOrend) {
		if (isStartOrend) {
			mStartSelectLocation.setPro(location.getPro());
			mStartSelectLocation.setCity(location.getCity());
			mStartSelectLocation.setCounty(location.getCounty());
			mStartSelectLocation.setRange(location.getRange());
		} else {
			mEndSelectLocation.setPro(location.getPro());
			mEndSelectLocation.setCity(location.getCity());
			mEndSelectLocation.setCounty(location.getCounty());
			mEndSelectLocation.setRange(location.getRange());
		}
	}

	/**
	 * Called on the response thread. Parsing and merging run on a new thread under lock, and all
	 * UI work goes back through mhandle messages.
	 */
	public void onResponseInMainThread(final int type, final JSONObject response, final QueryInfo quearInfo,final int actionType) {
		if (response.has("data")) {

			Thread parseThread = new Thread() {
				public void run() {

					List<OrderInfo> temps = orderManager
							.getJSONObject2SearchOrderList(response,
									mStartSelectLocation);
					int tempsListSize = 0;
					if (temps != null) {
						tempsListSize = temps.size();
					} else {
						temps = new ArrayList<OrderInfo>(0);
					}

					// The sort rule is read at parse time, so a change made during the request
					// still applies.
					isOrderByTimeOrRange = mSearchFragment
							.getCurrentSortRule();
					

					synchronized (lock) {
						//在任何use与mQueryInfo的东西之前进行判断
						if (mQueryInfo != quearInfo) {
							if (actionType != 1) {
								mhandle.obtainMessage(HANDLER_FLAG_COMPLETELISTVIEW)
								.sendToTarget();
							} 
							onDowning = false;
							return;
						}
						
						switch (type) {
						// Newer orders go in front of the list; mCurrentMaxId takes the first
						// result's id, and testSameCarInfo compares the results with the existing
						// list.
						case ONDOWN:
							if (tempsListSize > 0) {
								mCurrentMaxId = temps.get(0).getId();
								orderManager.testSameCarInfo(mOrders, temps);
							}
							// 如果搜索到数据为 firstPageDataCount 可以假设服务器数据还有剩余
							if (tempsListSize==pageSizeCount.firstPageDataCount) {
								pageSizeCount.checkHasData(pageSizeCount.firstPageDataCount);
								mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										onUpToing = false;
									}
								});
								
							}
							mOrders.addAll(0, temps);
							break;
						// Replaces the whole list. Result ids 90, 85, 61 set mCurrentMaxId to 90
						// and mCurrentMinId to 61.
						case REFRESHDATE:
							if (tempsListSize > 0) {
								mCurrentMaxId = temps.get(0).getId();
								mCurrentMinId = temps.get(temps.size() - 1).getId();
							}
							// 刷新时差异数据已清空temps要全部加入
							mOrders.clear();
							mOrders.addAll(temps);
							pageSizeCount.checkHasData(tempsListSize);
							break;
						// Older orders are appended, and mCurrentMinId moves to the last result's
						// id for the next page.
						case ONUPTO:
							if (tempsListSize > 0) {
								mCurrentMinId = temps.get(temps.size() - 1).getId();
								orderManager.testSameCarInfo(mOrders, temps);
							}
							mOrders.addAll(temps);
							pageSizeCount.checkHasData(tempsListSize);
							break;
						}

						// An empty result only updates flags and labels. Otherwise the list is
						// sorted, and the message is chosen by source: auto refresh, pull-up, or
						// any other request.
						if (tempsListSize == 0) {
							// 如果有数据必须更新 使用更新且计算文本的方法 没数据只更新文本
							Message m = mhandle
									.obtainMessage(HANDLER_FLAG_FRESHNEWDATE);
							m.arg1 = type;
							m.sendToTarget();
						} else {
							sortLinstener(isOrderByTimeOrRange);
							if(actionType == 1){
								mhandle.obtainMessage(
										HANDLER_FLAG_AUTO_FLUSH_OVER).sendToTarget();
								
							}else if(type == ONUPTO){
								mhandle.obtainMessage(
										HANDLER_FLAG_ONUPTO_OVER).sendToTarget();
								
							}else {
								mhandle.obtainMessage(
										HANDLER_FLAG_COMPLETELISTVIEW_AND_FRESHNEWDATE).sendToTarget();
							}
						}
					
					}
					
					
				}
			};
			parseThread.start();

		} else {// 什么不返回会留下空白页

			completeListViewState();
			setonUpToingFalse(type);

			// A pull-up with nothing returned ends paging, because checkHasData(0) is below any
			// page size.
			if (type == ONUPTO) {
				pageSizeCount.checkHasData(0);
				setUpLoadingText();
			} else {

				onDowning = false;
				if (type == REFRESHDATE) {
					// 刷新为空隐藏掉上滑
					pageSizeCount.hasNoData = true;
					setUpLoadingText();
					
				}
			}
		}

	}

	private void completeListViewState() {

		mListView.onRefreshComplete();
		mActivity.dismissProgress();
	}

	private void setonUpToingFalse(int type) {
		if (type == ONUPTO) {
			onUpToing = false;
		}
	}

	/**
	 * Cancels pending requests and creates a new QueryInfo, which makes any response still in
	 * flight stale, then runs a full refresh.
	 */
	private void refreshdate() {
		carSearchManager.cancelAll(queryOrderTagKey);
		mQueryInfo = obtainQueryInfo();
		searchRun(REFRESHDATE, mQueryInfo,0);
	}
	
	

	/**
	 * Asks TransportVaryGetter for changes above its own max id; results arrive in
	 * transportVaryListener.
	 */
	private void loadVaryData() {
		QueryInfo varyInfo = new QueryInfo();
		varyInfo.setMaxId(TransportVaryGetter.getInstance().getMaxId()+"");
		TransportVaryGetter.getInstance().loadVaryData(varyInfo);
	}
	
	

	/**
	 * Sets the query sign by type. ONDOWN with no data sends "1" because mCurrentMaxId 0 becomes
	 * 1, REFRESHDATE sends "", and ONUPTO sends mCurrentMinId, for example "61". The QueryInfo
	 * passed in, normally mQueryInfo, is modified in place.
	 */
	private void searchRun(final int type, final QueryInfo quearInfo,final int actionType) {
		int queryMinId = 0;
		switch (type) {
		case ONDOWN:// downToing
			if (mCurrentMaxId == 0) {
				mCurrentMaxId = 1;
			}

			quearInfo.setQuerySign(mCurrentMaxId + "");

			break;
		case REFRESHDATE:
			//为了多次播放数据置空不写1
			quearInfo.setQuerySign("");
			break;
		case ONUPTO:// uping
			queryMinId = mCurrentMinId;
			quearInfo.setQuerySign(queryMinId + "");

			break;
		}
		// Each request also polls for order status changes.
		loadVaryData();
		isOrderByTimeOrRange = mSearchFragment
				.getCurrentSortRule();
		if (isOrderByTimeOrRange) {

			sortType = "1";
		} else {

			sortType = "2";
		}
		// Sends the type as "0", "1" or "2" and the sort as "1" or "2".
		quearInfo.setQueryType(type + "");
		quearInfo.setSortType(sortType);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// A response for a replaced query only closes the refresh UI.
				if(mQueryInfo != quearInfo){
					//停止 取消上一次请求
					completeListViewState();
				}else {
					onResponseInMainThread(type, response, quearInfo,actionType);
				}
				
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// A failed pull-down or new search releases onDowning, a failed pull-up onUpToing.
				if (type != ONUPTO) {
					onDowning = false;
				}
				completeListViewState();
				setonUpToingFalse(type);
			}
		};


		// Tagged with queryOrderTagKey, so refreshdate and onDestroy can cancel it.
		carSearchManager.getOrderByTimeList(queryOrderTagKey, quearInfo, listener,
				errorListener);
	}

	public void orderByTime() {
		// Sorts mOrders in place without taking lock itself.
		Collections.sort(mOrders, new ComparIdToOrder());
	}

	public void orderByRange() {
		Collections.sort(mOrders, new ComparDistanceToOrder());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles SELECT_RESULT: copies the start and destination, clears the list, and searches
		// if either city is set. When the day changed, it only updates TODAY_MORNING and starts no
		// search.
		switch (resultCode) {
		case SelectLocationActivity.SELECT_RESULT:
			Bundle extras = data.getExtras();
			SelectLocation start = (SelectLocation) extras
					.getSerializable("start");
			SelectLocation dest = (SelectLocation) extras
					.getSerializable("dest");
			setLocation(start, true);
			setLocation(dest, false);

			if (mSearchListAdapter != null) {
				 synchronized(lock){
					mOrders.clear();
				 }
				mSearchListAdapter.removeSearchResult();
			}

			if (mStartSelectLocation.getCity() == null
					&& mEndSelectLocation.getCity() == null) {
			} else {
				mCurrentMinId = 0;
				mCurrentMaxId = 0;
				mActivity.showProgress("正在搜索", SweetAlertDialog.PROGRESS_TYPE);

				if (TODAY_MORNING != orderManager.getTodayMorning()) {
					TODAY_MORNING = orderManager.getTodayMorning();
				} else {

					recordCurrentTime();
					startNewSearch();
				}

			}
		default:
			break;
		}
	}

	/**
	 * 切换到当前CarSearchFragment时调用
	 */
	public void isCurrentPage(){
		// Called when this page becomes current: maybe refreshes, runs the first search once, and
		// restarts the auto-refresh chain.
		automaticallyOnDown();
		firstStartNewSearch();
		sendAutoFlushMessage();
	}
	/**
	 * 点击搜索时启动请求刷新列表
	 */
	private void startNewSearch() {
		if (mBackTopIv != null) {
			mBackTopIv.setVisibility(View.INVISIBLE);
		}
		onUpToing = false;
		// Claims onDowning before the request, so pull-downs and auto refreshes wait for it;
		// paging state and footer labels are reset too.
		onDowning = true;
		
		pageSizeCount.startNewSearch();
		setUpLoadingText();
		
		refreshdate();
	}

	
	/**
	 * 根据排序规则更新字段使用
	 * 搜索的时候也 需要 用这个
	 * @param isOrderByTimeOrRange
	 */
	private void sortLinstener(boolean isOrderByTimeOrRange){
		// Sorts mOrders and records the sort type that searchRun will send.
		this.isOrderByTimeOrRange = isOrderByTimeOrRange;
		if (this.isOrderByTimeOrRange) {
			orderByTime();
			sortType = "1";
		} else {
			orderByRange();
			sortType = "2";
		}
		
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Shows the pager id as a toast each time the page becomes visible after onCreate.
		if (isCreate && isVisibleToUser) {
			ToastUtil.showLongToast(mActivity, String.valueOf(mPagerId));
		}
	}

	/**
	 * Guards mOrders and the max and min ids between the parse thread and the UI thread.
	 */
	public Object lock = new Object();


	/**
	 * Groups of orders queued by transportVaryListener; removeOrders applies all of them and
	 * clears the queue.
	 */
	List<List<OrderInfo>> needRemoveList = new ArrayList<List<OrderInfo>>(0);

	private void removeOrders() {
		
		int needRemoveListSize = needRemoveList.size();
		for (int i=0;i<needRemoveListSize;i++) {
			
			List<OrderInfo> ordersToRemove = needRemoveList.get(i);
			
			// removeAll matches orders by OrderInfo.equals.
			mOrders.removeAll(ordersToRemove);
			
		}
		
		needRemoveList.clear();
		
	}

	/**
	 * 按排序规则重新排序并刷新列表
	 * @param isTimeOrRange
	 */
	public void refreshSortDate(boolean isTimeOrRange) {
		
		// Re-sorts, then posts a message that refreshes the adapter and releases onDowning.
		sortLinstener(isTimeOrRange);
		mhandle.obtainMessage(HANDLER_FLAG_COMPLETELISTVIEW_AND_FRESHNEWDATE).sendToTarget();
			
	}
	
	// 测试函数 进行测试.

	/**
	 * 移除needRemoveList中第一组数据
	 */
	public void removeAllTest() {
		
		// Removes from mOrders each order in the first queued group and leaves needRemoveList
		// unchanged.
		Iterator<OrderInfo> it = mOrders.iterator();
		List<OrderInfo> ordersToRemove = needRemoveList.get(0);
		while (it.hasNext()) {
			OrderInfo in = it.next();
			if (ordersToRemove.contains(in)) {
				it.remove();
			}
		}
		
		
	}
	
	/**
	 * 检查是否能够自动刷新 
	 * 超过切换间隔时间或指定为自动刷新时 列表在顶部则下拉刷新 否则只加载变化数据
	 */
	public void automaticallyOnDown(boolean aotu){
		
		// Does nothing while the activity finishes, before the first search, or while a pull-down
		// is in flight; in that last case the window restarts.
		if (mActivity != null) {
			if( mActivity.isFinishing()){
				return;}
		}
		
		if (mQueryInfo == null) {
			return;
		}
		
		if (onDowning) {
			//取消重来 更新检查时间
			
			recordCurrentTime();
			
			return ;
		}
		
		//是否超过切换间隔时间
		boolean checkSwitchIntervalTimeOnDownTimeout = checkSwitchIntervalTimeOnDownTimeout();
		// Calls closer together than the interval never trigger. With 40 s, calls every 10 s never
		// refresh, but a call 41 s after the previous one does.
		if ((checkSwitchIntervalTimeOnDownTimeout)||aotu) {
			//更新一次数据
			int firstPosition = mListView.getRefreshableView()
							.getFirstVisiblePosition();
			// When the list is not at the top, it only checks the day and polls status changes, so
			// no new orders are added while the user is scrolled down.
			if (firstPosition != 0) {
				
				checkMorning();
				loadVaryData();
				return;
			}
			onDowning = true;
			// actionType 1 marks this as an auto refresh, which changes the message sent after
			// parsing.
			startSearch(ONDOWN,1);
			

		} else {
			recordCurrentTime();
		}
		
	}
	public void automaticallyOnDown(){
		automaticallyOnDown(false);
	}
	

	private String ifNullGetDefaultDistance(String dis) {
		TYTApplication mApplication = null;
		if (mActivity != null) {
			mApplication = mActivity.mApplication;
		}
		// An empty or "0" range becomes "300".
		if (TextUtils.isEmpty(dis)) {
			
			return "300";
		}else if (dis.equals("0")) {
			
			return "300";
		}
		
		return dis;
	}

	private QueryInfo obtainQueryInfo(){
		QueryInfo newQueryInfo = new QueryInfo();
		if(mCarInfo!=null){
			
			newQueryInfo.setCarId(String.valueOf(mCarInfo.getId()));
			newQueryInfo.setHeadCity(mCarInfo.getHeadCity());
			newQueryInfo.setHeadNo(mCarInfo.getHeadNo());
			
		}
		
		newQueryInfo.setUserId(userId);
		newQueryInfo.setTicket(ticket);
		// Without a county, the start coordinate and lonlat are empty and no start distance is
		// set; the destination branch clears all three fields.
		if (mStartSelectLocation != null && mStartSelectLocation.getCounty()!=null) {
			newQueryInfo
					.setStartCoord(mStartSelectLocation.getCounty()
							.getmCoord());
			newQueryInfo
					.setStartLonLat(mStartSelectLocation.getCounty()
							.getmLonlat());
			
			
			newQueryInfo.setStartDistance(ifNullGetDefaultDistance(mStartSelectLocation.getRange()));
		}else{
			newQueryInfo.setStartCoord("");
			newQueryInfo.setStartLonLat("");
		}

		if (mEndSelectLocation != null && mEndSelectLocation.getCounty()!=null) {
			newQueryInfo
					.setDestCoord(mEndSelectLocation.getCounty()
							.getmCoord());
			newQueryInfo
					.setDestLonLat(mEndSelectLocation.getCounty()
							.getmLonlat());
			newQueryInfo.setDestDistance(ifNullGetDefaultDistance(mEndSelectLocation.getRange()));
			
		}else{
			newQueryInfo.setDestDistance("");
			newQueryInfo.setDestCoord("");
			newQueryInfo.setDestLonLat("");
			
		}
		
		return newQueryInfo;
	}
		
	/**
	 * 滑动到最后4项以内时加载更早的数据
	 */
	private void searchRunForOldData() {
		
		final int count = mSearchListAdapter.getCount();
		if(count==0){
			return ;
		}
		
		
		// With 20 rows the threshold is 17, so older data loads once the last visible position
		// reaches 17.
		int smallShowPosition = count - 4 + 1; //由于增加一项 需要减1
		int lastVisibleItemPosition = mListView.getRefreshableView()
				.getLastVisiblePosition();
		// The last visible position is capped at count before the comparison.
		if(lastVisibleItemPosition>count){
			lastVisibleItemPosition = count;
		}
		if ((lastVisibleItemPosition >= smallShowPosition) && (onUpToing == false)&&pageSizeCount.hasNoData==false ) {
			onUpTo();
			return;
		}
		
	}
	
	private void setUpLoadingText(){
		
		// Sets the pull-up footer labels to "no more cargo info" when paging ended, otherwise to
		// "loading".
		boolean hasNoData = pageSizeCount.hasNoData;
		
		ILoadingLayout proxy = mListView.getLoadingLayoutProxy(false, true);
		
		if (hasNoData) {
			
			proxy.setPullLabel("无更多货物信息");// 刚上拉时，显示的提示
			proxy.setRefreshingLabel("无更多货物信息");// 刷新时
			proxy.setReleaseLabel("无更多货物信息");// 上拉达到一定距离时，显示的提示
		} else {
			proxy.setPullLabel("正在载入...");// 刚上拉时，显示的提示
			proxy.setRefreshingLabel("正在载入...");// 刷新时
			proxy.setReleaseLabel("正在载入...");// 上拉达到一定距离时，显示的提示
		}
	}


}
