/*
 * Shows a paged list of points of interest found within a radius of the host activity's current
 * location, using the AMap PoiSearch service. getQueryInfo or onRefresh starts a search.
 * startQueryInfo builds the query and search objects once and searches asynchronously. The result
 * listener fills the adapter, hands the page to the activity through saveInfo and updates the pull
 * labels. Pulling down asks for the previous page and pulling up for the next one. All of these
 * share isAllowSearch, mCurrentPageNum, listMode and nomoreInfo, and setInitParam must run before
 * results arrive because the listener reads parentActivity.
 */
package com.google.lzl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.lzl.R;
import com.google.lzl.activity.NearbyMapActivity;
import com.google.lzl.activity.RouteActivity;
import com.google.lzl.custom_view.ViewHolder;
import com.google.lzl.utils.ToastUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

// 主要处理列表相关任务
public class NearbyListFragment extends Fragment{
	/**
	 * Values for listMode; pulls set DOWN_TO or UP_TO, startQueryInfo sets REFRESH, and
	 * adapterListView and rollbackPageNumber branch on it.
	 */
	public static final int DOWN_TO = 1;// 下拉刷新
	public static final int UP_TO = 2;// 上拉刷新
	public static final int REFRESH = 0;// 重新查询
	// 检索配置
	public static final String QUERY_RANGE = "query_range";
	public static final String QUERY_INFO = "queryinfo";
	// PoiSearch的检索条件
	private PoiSearch.Query mQuery = null;
	private PoiSearch mPoiSearch = null; // 查询周边地理位置
	/**
	 * Centre of the latest search; row taps also pass it to RouteActivity as the start location.
	 */
	private LatLonPoint mLatlonPoint; // 查询周边地理位置
	private String mQueryInfo = null;// 检索的内容
	/**
	 * Search radius in metres given to SearchBound; zero is raised to one metre when searching.
	 */
	private int mCurreanSearchRange = 5000;// 查询范围
	// 当前分页
	private int mCurrentPageNum;
	private PullToRefreshListView mNearbyInfoListLv;
	NearbyInfoAdapter mNearbyInfoAdapter = null;
	// 当前列表模式
	private int listMode = DOWN_TO;// 在此之前的位移模式
	/**
	 * Last non-empty page, kept so onCreateView can refill a recreated view.
	 */
	private List<PoiItem> mPoiItems;

	// 查询到的结果
	private PoiResult mPoiResult; // poi返回的结果

	// 查询完毕后，布局显示
	private TextView mNearbyNoHavaPoiTv;// 无poi点时提醒
	private LinearLayout noHavePoiLl;// 无poi时,所在布局
	// 控制开关
	private boolean isAllowSearch = true;// 是否允许发起查询
	/**
	 * Set when a page comes back empty; it blocks getNextPageInfo until a later page has results.
	 */
	private boolean nomoreInfo = false;
	private NearbyMapActivity.ObeserverInfoChange mObeserver;
	private NearbyMapActivity mActivity;

	private NearbyMapActivity parentActivity;

	public NearbyMapActivity getParentActivity() {
		return parentActivity;
	}

	/**
	 * Stores the parent used by onRefresh and by the result listener's isFinishing check, plus the
	 * query text and radius.
	 */
	public void setInitParam(NearbyMapActivity mainActivity,
			String mQueryInfo, int CurreanSearchRange) {
		this.parentActivity = mainActivity;
		this.mQueryInfo = mQueryInfo;
		mCurreanSearchRange = CurreanSearchRange;
	}

	public List<PoiItem> getmPoiItems() {
		return mPoiItems;
	}

	public void onAttach(Activity activity) {
		// The host must be a NearbyMapActivity, or this cast throws ClassCastException.
		mActivity = (NearbyMapActivity) activity;
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.nearby_list_fragment_item,container, false);
		initView(contentView);
		// After view recreation the cached page is shown again without a new search.
		if (mPoiItems != null && mPoiItems.size() > 0) {
			adapterListView(mPoiItems);
		}
		return contentView;
	}

	public void registerDataChange(NearbyMapActivity.ObeserverInfoChange obeserver) {
		mObeserver = obeserver;
	}

	private void initView(View contentView) {
		// A new view needs a new adapter; adapterListView builds it for the new list view.
		mNearbyInfoAdapter = null;
		noHavePoiLl = (LinearLayout) contentView.findViewById(R.id.noHavePoiLl);
		mNearbyNoHavaPoiTv = (TextView) contentView.findViewById(R.id.nearbyNoHavaPoiTv);
		Button nearbyNoHavaPoiBtn = (Button) contentView.findViewById(R.id.nearbyNoHavaPoiBtn);
		nearbyNoHavaPoiBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getQueryInfo(mActivity, mQueryInfo);// 恢复当前页面的位置
			}
		});
		mNearbyInfoListLv = (PullToRefreshListView) contentView.findViewById(R.id.nearbyListInfoLv);
		mNearbyInfoListLv.setMode(PullToRefreshBase.Mode.BOTH);
		// Initial labels derive from the page index; at index 0 the header shows page 1 and the
		// footer offers page 2.
		setHeaderContent("当前显示第" + (mCurrentPageNum + 1) + "页", null, null);
		setFootContent("上推加载第" + (mCurrentPageNum + 2) + "页", null, null);
		mNearbyInfoListLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull while a search is running only ends the refresh animation, so
						// requests never overlap.
						if (isAllowSearch) {
							listMode = NearbyListFragment.DOWN_TO;
							isAllowSearch = false;
							getLastPageInfo();
						} else {
							freshOver();
						}
					}

					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (isAllowSearch) {
							listMode = NearbyListFragment.UP_TO;
							isAllowSearch = false;
							getNextPageInfo();
						} else {
							freshOver();
						}
					}
				});
	}

	private void setHeaderContent(String start, String doing, String end) {
		ILoadingLayout pullDownLabel = mNearbyInfoListLv.getLoadingLayoutProxy(true, false);
		if (start != null) {
			pullDownLabel.setPullLabel(start);
		}
		if (doing != null) {
			pullDownLabel.setRefreshingLabel(doing);
		}
		if (end != null) {
			pullDownLabel.setReleaseLabel(end);
		}
	}

	private void setFootContent(String start, String doing, String end) {
		ILoadingLayout pullUpLabel = mNearbyInfoListLv.getLoadingLayoutProxy(false, true);
		if (start != null) {
			pullUpLabel.setPullLabel(start);
		}
		if (doing != null) {
			pullUpLabel.setRefreshingLabel(doing);
		}
		if (end != null) {
			pullUpLabel.setReleaseLabel(end);
		}
	}

	private void freshOver() {
		// Runs later on the view's message queue, not inside the pull callback, then reopens the
		// gate and hides the spinner.
		mNearbyInfoListLv.postDelayed(new Runnable() {
			public void run() {
				isAllowSearch = true;
				mNearbyInfoListLv.onRefreshComplete();
			}
		}, 1L);
	}

	protected void getNextPageInfo() {
		// Paging needs one earlier successful result; otherwise the pull just ends. Example: from
		// index 2 it asks for index 3, and if that page is empty the listener moves back to 2.
		if (mQuery != null && mPoiSearch != null && mPoiResult != null) {
			if (!nomoreInfo) {
				mCurrentPageNum++;
				mQuery.setPageNum(mCurrentPageNum);// 设置查后第几页
				mPoiSearch.searchPOIAsyn();// 异步搜索
			} else {
				freshOver();
			}
		} else {
			freshOver();
		}
	}

	protected void getLastPageInfo() {
		if (mQuery != null && mPoiSearch != null && mPoiResult != null) {
			// At index 0 there is no earlier page, so the pull only ends.
			if (mCurrentPageNum > 0) {
				mCurrentPageNum--;
				mQuery.setPageNum(mCurrentPageNum);// 设置查后第几页
				mPoiSearch.searchPOIAsyn();// 异步搜索
			} else {
				freshOver();
			}
		} else {
			freshOver();
		}
	}

	// 使用上次查找记录 重新查询
	public void reQuery() {
		// Repeats the current page with the existing query; it does nothing while a search is
		// running.
		if (isAllowSearch) {
			isAllowSearch = false;
			if (mQuery != null && mPoiSearch != null) {
				mQuery.setPageNum(mCurrentPageNum);// 设置查后第几页
				mPoiSearch.searchPOIAsyn();// 异步搜索
			}
		}
	}

	// 查询，关键字即可进行查询操作
	public void getQueryInfo(NearbyMapActivity mActivity, String mQueryInfos) {
		// The text is stored even when the gate is closed, so the next search uses it.
		this.mQueryInfo = mQueryInfos;
		if (isAllowSearch) {
			isAllowSearch = false;
			startQueryInfo(mActivity, this.mQueryInfo);
		}
	}

	private void rollbackPageNumber() {
		// 回退查询记录
		if (listMode == DOWN_TO) {
			mCurrentPageNum++;
		} else if (listMode == UP_TO) {
			mCurrentPageNum--;
		}
	}

	private void startQueryInfo(NearbyMapActivity mActivity, String mQueryInfo) {
		// REFRESH makes adapterListView scroll to the top and keeps rollbackPageNumber from
		// changing the page.
		listMode = REFRESH;
		AMapLocation locationInfo = mActivity.getLocationInfo();
		// Without a fix the gate reopens and no search starts.
		if (locationInfo == null) {// 没有地图信息
			isAllowSearch = true;
		} else {
			mActivity.showProgress("", 0);
			// 根据经纬度进行查询
			mLatlonPoint = new LatLonPoint(locationInfo.getLatitude(),
					locationInfo.getLongitude());
			// The query and search objects are built on the first call only and then reused, so
			// later calls change just the page, the listener and the bound.
			if (mQuery == null) {
				mQuery = new PoiSearch.Query(mQueryInfo, "", "");
				mQuery.setPageSize(10);// 设置每页最多返回多少条poiItem
				mQuery.setLimitDiscount(false);// 设置是否只返回打折的POI
				mQuery.setLimitGroupbuy(false);// 是否只返回团购的POI
			}
			mQuery.setPageNum(mCurrentPageNum);// 设置查后第几页
			if (mPoiSearch == null) {
				// 生成搜索对象
				mPoiSearch = new PoiSearch(mActivity, mQuery);
			}
			// Replaced on every call, so only the newest listener gets results.
			mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
						public void onPoiSearched(PoiResult result, int rcode) {
							// Once the parent is finishing, the result is ignored and the gate
							// stays closed.
							if (!parentActivity.isFinishing()) {
								isAllowSearch = true;
								mActivity.dismissProgress();
								if (rcode == 0) {
									if (result != null&& result.getQuery() != null) {// 搜索poi的结果
										// 是同一条
										if (result.getQuery().equals(mQuery)) {
											mPoiResult = result;
											ArrayList<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据，页数从数字0开始
											if (poiItems != null&& poiItems.size() > 0) {
												adapterListView(poiItems);// 加载到列表中
												mPoiItems = poiItems;
												mActivity.saveInfo(NearbyListFragment.this,poiItems);
												if (noHavePoiLl != null) {
													noHavePoiLl.setVisibility(View.GONE);
												}
												// For example, at index 2 the header offers to go
												// back to page 2 while page 3 is shown.
												if (mCurrentPageNum > 0) {
													setHeaderContent("下拉回到第"
																	+ mCurrentPageNum
																	+ "页\n当前显示第"
																	+ (mCurrentPageNum + 1)
																	+ "页",
																	null, null);
												} else {
													setHeaderContent("当前已到第"+ (mCurrentPageNum+ 1)+ "页", null,null);
												}
												nomoreInfo = false;
												setFootContent("上推加载第"
																+ (mCurrentPageNum + 2)
																+ "页",
														"放开以刷新...",
														"正在载入...");
											} else {
												// The empty-area message appears only when the list
												// shows nothing. The radius is formatted like row
												// distances: 800 gives metres, 5000 becomes 5.0
												// before RouteActivity.doubleConvert formats it.
												if (mNearbyInfoAdapter == null||mNearbyInfoAdapter.getCount() == 0) {
													noHavePoiLl.setVisibility(View.VISIBLE);
													String range = "";
													int disatance = mCurreanSearchRange;
													if (disatance < 1000) {
														range = disatance + "米";
													} else {
														double newDis = disatance* 1.0f / 1000.0f;
														BigDecimal roundedDistance = new BigDecimal(newDis).setScale(1, BigDecimal.ROUND_HALF_UP);
														range = RouteActivity.doubleConvert(roundedDistance.doubleValue())+ "公里";
													}
													mNearbyNoHavaPoiTv.setText("您所在位置周边"+ range+ "内没有查询到信息，可能您所在的位置比较偏僻");
												}
												nomoreInfo = true;
												// Steps back to the last index that had results, so
												// the next pull-down continues from there.
												if (mCurrentPageNum > 0) {
													mCurrentPageNum = mCurrentPageNum - 1;
												}
												setFootContent("没有更多内容了","没有更多内容了", "没有更多内容了");
											}
										}
									}
								} else if (rcode == 27) {
									rollbackPageNumber();// 回退查询记录
									ToastUtil.showLongToast(mActivity, "网络异常");
								} else if (rcode == 32) {
									rollbackPageNumber();// 回退查询记录
								} else {
									rollbackPageNumber();// 回退查询记录
									ToastUtil.showLongToast(mActivity, "网络异常");
								}
								// Every result, good or bad, ends the refresh and scrolls to the
								// top.
								if (mNearbyInfoListLv != null) {
									mNearbyInfoListLv.onRefreshComplete();
									mNearbyInfoListLv.getRefreshableView().setSelection(0);
								}
							}
						}
					});// 设置查询结果的监听
			int tempRang = mCurreanSearchRange;
			// A zero radius becomes one metre before it goes into SearchBound.
			if (tempRang == 0) {
				tempRang = 1;
			}

			try {
				PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(mLatlonPoint,tempRang, true);// 设置搜索区域为以latlonPoint为圆心，其周围tempRang米范围
				mPoiSearch.setBound(searchBound);
				mPoiSearch.searchPOIAsyn();// 异步搜索
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.dismissProgress();
				isAllowSearch = true;
			}
		}
	}

	/**
	 * The first call after a view is built creates the adapter; later calls swap in the new page.
	 * The list mode then picks the scroll and animation.
	 */
	protected void adapterListView(List<PoiItem> poiItems) {
		if (mNearbyInfoListLv != null) {
			if (mNearbyInfoAdapter == null) {
				mNearbyInfoAdapter = new NearbyInfoAdapter(poiItems);
				mNearbyInfoListLv.setAdapter(mNearbyInfoAdapter);
			} else {
				mNearbyInfoAdapter.updateDate(poiItems);
				mNearbyInfoAdapter.notifyDataSetChanged();
			}
			switch (listMode) {
			case REFRESH:
				mNearbyInfoListLv.getRefreshableView().setAnimation(null);
				mNearbyInfoListLv.getRefreshableView().setSelection(0);
				break;
			case DOWN_TO:
				mNearbyInfoListLv.getRefreshableView().setAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.map_top_anim));
				break;
			case UP_TO:
				// A forward page scrolls to the top and plays the bottom animation; pull-down only
				// plays the top animation.
				mNearbyInfoListLv.getRefreshableView().setAnimation(null);
				mNearbyInfoListLv.getRefreshableView().setSelection(0);
				mNearbyInfoListLv.getRefreshableView().setAnimation(AnimationUtils.loadAnimation(mActivity,R.anim.map_bottom_anim));
				mNearbyInfoListLv.getRefreshableView().setSelection(0);
				break;
			default:
				break;
			}
		}
	}

	// 界面刷新 通知fragment刷新数据
	public void onRefresh(boolean isShow) {
		// Showing the list restarts from page 0 with the stored query, unless a search is running
		// or setInitParam has not supplied a parent and text.
		if (isShow && parentActivity != null && mQueryInfo != null
				&& isAllowSearch) {
			mCurrentPageNum = 0;
			getQueryInfo(parentActivity, mQueryInfo);
		}
	}

	// nearby list adapter
	class NearbyInfoAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy, so updateDate can clear it without touching the caller's list.
		 */
		private List<PoiItem> mNearbyInfos; // 周边信息

		public NearbyInfoAdapter(List<PoiItem> poiItems) {
			this.mNearbyInfos = new ArrayList<PoiItem>(poiItems);
		}

		/**
		 * Replaces the whole content; the caller then calls notifyDataSetChanged.
		 */
		public void updateDate(List<PoiItem> poiItems) {
			this.mNearbyInfos.clear();
			mNearbyInfos.addAll(poiItems);
		}

		public int getCount() {
			return mNearbyInfos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and hides the divider on the last row. The distance is shown in
		 * metres below 1000, otherwise in kilometres rounded half-up to one decimal, so 1250
		 * becomes 1.3.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.nearby_map_item, parent, false);
			}
			PoiItem poiItem = mNearbyInfos.get(position);
			String poiTitle = poiItem.getTitle();
			String poiSnippet = poiItem.getSnippet();
			// 最后一行，分割线不显示
			if (position != mNearbyInfos.size() - 1) {
				convertView.findViewById(R.id.bottom_line2).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.bottom_line2).setVisibility(View.GONE);
			}
			TextView mNearbyInfoNameTv = (TextView) ViewHolder.get(convertView, R.id.nearbyInfoNameTv);
			mNearbyInfoNameTv.setText(poiTitle);
			TextView mNearbyInfoLocationTv = (TextView) ViewHolder.get(convertView, R.id.nearbyInfoLocationTv);
			mNearbyInfoLocationTv.setText(poiSnippet);
			TextView mNnearbyDistanceTv = (TextView) ViewHolder.get(convertView, R.id.nearbyDistanceTv);
			int disatance = poiItem.getDistance();
			String range = "";
			if (disatance < 1000) {
				range = disatance + "米";
			} else {
				double newDis = disatance * 1.0f / 1000.0f;
				BigDecimal roundedDistance = new BigDecimal(newDis).setScale(1, BigDecimal.ROUND_HALF_UP);
				range = RouteActivity.doubleConvert(roundedDistance.doubleValue())+ "公里";
			}
			mNnearbyDistanceTv.setText(range);
			convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// A tap opens RouteActivity with the search centre, the tapped item,
							// and its phone text after RouteActivity.remove400.
							Intent intent = new Intent(getActivity(),RouteActivity.class);
							intent.putExtra("my_location", new LatLng(mLatlonPoint.getLatitude(),mLatlonPoint.getLongitude()));
							String tels = RouteActivity.remove400(mNearbyInfos.get(position).getTel());
							intent.putExtra("TELS", tels);
							intent.putExtra("end_location", mNearbyInfos.get(position));
							mActivity.startActivity(intent);
						}
					});
			return convertView;
		}
	}
}
