/*
 * Builds the screen for searching by vehicle: a content ViewPager with one CarSearchFragment page
 * per authenticated car (at least one page), a title pager of plate numbers kept in step with it,
 * and start and destination labels. onAttach, then onCreateView, run initParams (login state,
 * default location), getDBData, initCustomView and getTitleData, which ends in initFragment
 * building the pages. Each page keeps its own start and destination history in a TreeMap keyed by
 * page index; it is loaded from and saved as JSON in the "Setting" preferences. Picks from
 * SelectLocationActivity come back through onActivityResult, which updates the current page's
 * history. A pull hint is shown through a delayed Handler message, at most three times across
 * launches, counted in the activity's preferences.
 */
package com.google.lzl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.LoginActivity;
import com.google.lzl.activity.SelectLocationActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarAttestationActivity;
import com.google.lzl.activity.searchhome.CarSearchFragment;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.SortSelector;
import com.google.lzl.custom_view.SortSelector.OnSortListener;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.HostoryLocation;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.data.readrecord.ReadRecordDao;
import com.google.lzl.my_interface.ResetObserver;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.TransportVaryGetter;
import com.google.lzl.utils.CheckIsOperate;
import com.google.lzl.utils.JsonUtils;
import com.google.lzl.utils.TytLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 找车的Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class SearchFragment extends Fragment implements ResetObserver,	OnClickListener{

	public static final String ALERT_DIALOG_TAG = "ALERT_DIALOG_TAG";
	private static final String TAG = "SearchFragment";
	/**
	 * Preference key of the JSON list of per-page histories, written by saveCarHostory and read
	 * back by initFragment.
	 */
	private static final String CAR_HOSTORY = "car_hostory";
	public ViewPager mContentViewPager;
	protected View mMainView;
	private TextView mStartSelectTv;
	private TextView mEndSelectTv;
	private Button mSortBut2;
	private List<LocationInfo> allLocationTree;
	private SelectLocation mStartSelectLocation;
	private SelectLocation mEndSelectLocation;
	/**
	 * Set by getTitleData when the cached car list holds at least one car with auth "1"; it picks
	 * which title stub initCarTitleView inflates.
	 */
	private boolean isCarAuth = false;
	/**
	 * Authenticated cars, one per content page; stays null when there are none or the user is not
	 * logged in, and initContentViewPager then adds no car_info argument.
	 */
	private List<CarInfo> mCarInfos;
	/**
	 * Page count: starts at 1, and initFragment raises 0 to 1, so the content pager always has at
	 * least one page.
	 */
	private int mCarNum = 1;
	private ViewPager mCarTitleVp;
	private ImageView lastCarTv;
	private ImageView nextCarTv;
	private TYTApplication application;
	private QueryInfo mQueryInfo;
	private PersonInfo mPersonInfo;
	private final int refreshDate = 1;
	private final int onDown = 0;
	private final int onUpTo = 2;
	private ViewStub mCarTitleNoVs;
	private ViewStub mCarTitleOkVs;
	private ArrayList<View> pageItems;
	protected static ArrayList<OrderInfo> mlistItems;
	/**
	 * Kept current by both pagers' page listeners and sent as car_tag when opening the location
	 * picker.
	 */
	private int currentPageIndex = 0;
	private boolean isStartOrDestPoint = true;
	private boolean isOrderByTimeOrRange = true;
	/**
	 * Set by initParams; if the application has no PersonInfo the field keeps its previous value.
	 */
	private boolean isLogin;
	private SharedPreferences sharedPreferences;
	private boolean isGuidanceSearch;
	/**
	 * 自定义排序框
	 */
	private SortSelector sortSelector;

	/**
	 * Page currently shown; null until initContentViewPager runs, which is why onHiddenChanged
	 * checks it first.
	 */
	private CarSearchFragment mCurrentContentFreagment;
	private ArrayList<Fragment> fragments;
	private MyFragmentPageAdapter myFragmentPageAdapter;
	/**
	 * True while the stored FIRST_LOAD_PULL_HINT_COUNT is below 3; the handler clears it once the
	 * count reaches 3.
	 */
	private boolean isFirstLoadPullHintFlag = false;
	private LinearLayout firstLoadPullHintLayout;
	private ViewStub firstLoadLayout;
	/**
	 * Used only as the what code of messages on mhandle that re-show the pull hint.
	 */
	private final int SHOWPULLHINTLAYOUT = 43943;
	/**
	 * Page index to that page's history; a TreeMap so saveCarHostory walks the entries in index
	 * order.
	 */
	private TreeMap<Integer, HostoryLocation> mCarTitleHostoryLocation = new TreeMap<Integer, HostoryLocation>();
	/**
	 * Fallback history built by initDefultSearchInfo; setCurrentPageLocation copies it for pages
	 * without an entry.
	 */
	private HostoryLocation defHostory;

	public CarSearchFragment getCurrentContentFreagment() {
		return mCurrentContentFreagment;
	}

	private MyOnTouchListener myOnTouchListener;
	private BaseActivity mActivity;

	/**
	 * When the fragment is shown again, the current page runs automaticallyOnDown and restarts its
	 * auto flush messages; when hidden, its pending auto flush messages are removed. Nothing
	 * happens before the content pager exists.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (mCurrentContentFreagment != null) {
			if (!hidden) {
				currentFragmentAutomaticallyOnDown();
				mCurrentContentFreagment.sendAutoFlushMessage();
			} else {
				mCurrentContentFreagment.removeAutoFlushMessage();
			}
		}
		super.onHiddenChanged(hidden);
	}

	private void currentFragmentAutomaticallyOnDown() {
		mCurrentContentFreagment.automaticallyOnDown();
	}
	
	/**
	 * Runs from the handler. Pending hint messages are dropped first; the first time, the stub is
	 * inflated, which also shows the hint, and later calls only show the inflated layout if the
	 * flag still allows it.
	 */
	private void showOn30Sec() {
		mhandle.removeMessages(SHOWPULLHINTLAYOUT);
		if(firstLoadLayout == null) {
			processFirstLoadLayout(getView());
		}else {
			showFirstLoad();
		}
	}
	
	public void showFirstLoad() {
		if(isFirstLoadPullHintFlag) {
			showFirstLoadLayout();
		}
	}
	
	public void hideFirstLoad() {
		if (firstLoadPullHintLayout != null
				&& firstLoadPullHintLayout.getVisibility() == View.VISIBLE) {
			hideFirstLoadLayout();
		}
	}
	
	/**
	 * Slides the hint in over 500 ms, from one own height above its place (Y from -1 to 0,
	 * relative to itself) down to its resting position.
	 */
	private void showFirstLoadLayout() {
		if (firstLoadPullHintLayout != null) {
			firstLoadPullHintLayout.setVisibility(View.VISIBLE);
			TranslateAnimation actions = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0);
			actions.setDuration(500);
			firstLoadPullHintLayout.setAnimation(actions);
			actions.start();
		}
	}
	
	/**
	 * The view is set GONE before the animation starts, so the slide up (Y from 0 to -1 of its own
	 * height) plays as it leaves.
	 */
	private void hideFirstLoadLayout() {
		if (firstLoadPullHintLayout != null) {
			TranslateAnimation actions = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1f);
			actions.setDuration(500);
			firstLoadPullHintLayout.setAnimation(actions);
			firstLoadPullHintLayout.setVisibility(View.GONE);
			actions.start();
		}
	}
	
	/**
	 * Storing 3 makes the check in onCreateView fail on later launches, so the hint is not
	 * scheduled again; this happens only if the hint is visible at that moment.
	 */
	public void hideFirstLoadLayoutForever() {
		mhandle.removeMessages(SHOWPULLHINTLAYOUT);
		if (firstLoadPullHintLayout != null
				&& firstLoadPullHintLayout.getVisibility() == View.VISIBLE) {
			hideFirstLoadLayout();
			Editor edit = mActivity.getmSharedPreferences().edit();
			edit.putInt("FIRST_LOAD_PULL_HINT_COUNT", 3);
			edit.commit();
			isFirstLoadPullHintFlag = false;
		}
	}
	
	/**
	 * A ViewStub can inflate only once, which is why showOn30Sec calls this only while
	 * firstLoadLayout is still null. The close mark hides the hint without changing the stored
	 * count, so it can come back.
	 */
	private void processFirstLoadLayout(View v) {
		if (v != null && isFirstLoadPullHintFlag) {
			firstLoadLayout = (ViewStub) v
					.findViewById(R.id.just_first_loadLayout);
			firstLoadPullHintLayout = (LinearLayout) firstLoadLayout.inflate();
			showFirstLoadLayout();
			View xMark = firstLoadPullHintLayout.findViewById(R.id.xmark_iv);
			xMark.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mhandle.removeMessages(SHOWPULLHINTLAYOUT);
					hideFirstLoad();
				}
			});
		}
	}

	/**
	 * Serves the fixed fragment list built by initContentViewPager; getItem returns those same
	 * instances. Returning POSITION_NONE makes the pager treat every item as changed whenever
	 * notifyDataSetChanged is called.
	 */
	public class MyFragmentPageAdapter extends FragmentStatePagerAdapter implements ResetObserver {
		private ArrayList<Fragment> fragments;
		private FragmentManager mSupportFragmentManager;

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAdapter(FragmentManager supportFragmentManager,ArrayList<Fragment> fragments) {
			super(supportFragmentManager);
			this.mSupportFragmentManager = supportFragmentManager;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * The cast assumes every page is a CarSearchFragment, which holds for the list
		 * initContentViewPager builds.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return (CarSearchFragment) super.instantiateItem(container, position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mSupportFragmentManager.beginTransaction().detach((CarSearchFragment) object);
			mSupportFragmentManager.beginTransaction().remove((CarSearchFragment) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public void onReset() {
			
		}

	}
	
	/**
	 * The cast requires a BaseActivity host. Both fields are set here because initParams, which
	 * runs later from onCreateView, needs them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
		mContext = activity.getApplicationContext();
	}
	
	/**
	 * The location tree and the two selection objects must exist before initDefultSearchInfo,
	 * which indexes into the tree and fills the start selection. The query gets auth, user id and
	 * ticket only for a logged-in user.
	 */
	private void initParams() {
		application = (TYTApplication) mActivity.getApplication();
		mPersonInfo = application.getPersonInfo();
	
		sharedPreferences = mActivity.getSharedPreferences("Setting", 
				Context.MODE_PRIVATE);
		isGuidanceSearch = sharedPreferences.getBoolean("is_guidance_search", 
				false);
		
		mQueryInfo = new QueryInfo();
		mStartSelectLocation = new SelectLocation(mContext);
		mEndSelectLocation = new SelectLocation(mContext);
	
		allLocationTree = LocationManager.getInstance(mContext).
				getAllLocationTree();
		initDefultSearchInfo();
		if (mPersonInfo != null) {
			int userId = mPersonInfo.getId();
			String ticket = mPersonInfo.getTicket();
			boolean isNotLogin = false;
			// A BeforeLoginActivity host that was reached from LoginActivity counts as not logged
			// in, even when a ticket is stored.
			if(mActivity instanceof BeforeLoginActivity) {
				BeforeLoginActivity ba = (BeforeLoginActivity) mActivity;
				if(!TextUtils.isEmpty(ba.whereFrom) && ba.whereFrom.equals("LoginActivity")) {
					isNotLogin = true;
				}
			}
			// For example, a ticket "t" with id 42 gives auth "1", userId "42" and isLogin true,
			// while id 0 or an empty ticket gives false.
			if (!TextUtils.isEmpty(ticket) && userId != 0 && !isNotLogin) {
				mQueryInfo.setAuth("1");
				mQueryInfo.setUserId(userId + "");
				mQueryInfo.setTicket(ticket);
				isLogin = true;
			} else {
				isLogin = false;
			}
		}
	}

	/**
	 * Logged-in users only. deleteRecords runs on a new thread; getRecords then runs on the
	 * calling thread without waiting for it. Its result is merged into the application's
	 * read-record map, keyed by the user's cell phone.
	 */
	private void getDBData() {
		
		if(isLogin) {
			final ReadRecordDao mReadRecordDao = new ReadRecordDao(mContext);
			new Thread() {
				public void run() {
					mReadRecordDao.deleteRecords();
				};
			}.start();

			String phone = mPersonInfo.getCellPhone();
			Map<Integer, Integer> tempReadRecord = mReadRecordDao.getRecords(phone);
			application.getReadRecordMap().putAll(tempReadRecord);
		}
	}

	/**
	 * The start defaults to the entry at index 17 of the location tree, that entry's first city
	 * and that city's first county, with the county's coordinates and the default start distance
	 * as its range. The destination is left as constructed. Both names are worked out with
	 * getLocationName.
	 */
	private void initDefultSearchInfo() {
		String defultDistance = application.getCommonResources()
				.getStartDistanceDefaultValue().getDistance();
		LocationInfo provinceInfo = allLocationTree.get(17);
		List<LocationInfo> cityInfos = provinceInfo.getChildInfos();
		mStartSelectLocation.setPro(provinceInfo);
		mStartSelectLocation.setCity(cityInfos.get(0));
		mStartSelectLocation.setCounty(cityInfos.get(0).getChildInfos()
				.get(0));
		mStartSelectLocation.setX(cityInfos.get(0).getChildInfos().get(0)
				.getPx());
		mStartSelectLocation.setY(cityInfos.get(0).getChildInfos().get(0)
				.getPy());
		
		mStartSelectLocation.setRange(defultDistance);
		defHostory = new HostoryLocation();
		defHostory.setmStartLocation(mStartSelectLocation);
		defHostory.setmStartLocationName(getLocationName(mStartSelectLocation));
		defHostory.setmDestLocation(mEndSelectLocation);
		defHostory.setmDestLocationName(getLocationName(mEndSelectLocation));
	}
	
	/**
	 * Reloads the location tree before rerunning initParams; getDefultHorst uses it when called
	 * before onCreateView has built the defaults.
	 */
	private void reInint() {
		allLocationTree = LocationManager.getInstance(mActivity)
				.initLocationInfo();
		initParams();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters: initParams sets isLogin, which initCustomView and getTitleData both branch
	 * on, and initCustomView finds the title stubs that getTitleData later inflates. The listener
	 * registered here is removed in onDestroy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initParams();
		if (mActivity.getmSharedPreferences().getInt(
				"FIRST_LOAD_PULL_HINT_COUNT", 0) < 3) {
			isFirstLoadPullHintFlag = true;
		}
		getDBData();
		mMainView = inflater.inflate(R.layout.search_fragment_group, container,
				false);
		initCustomView();
		getTitleData();
		TransportVaryGetter.getInstance().setOverListener(
				transportVaryOverListener);
		showGuidance();
		return mMainView;
	}

	/**
	 * Keeps only cached cars whose auth equals "1"; for example, auth values "1","0","1" give two
	 * cars. Any exception, such as a null list or a null auth, is printed and the cars collected
	 * so far are returned.
	 */
	private List<CarInfo> getAuthedCarList() {
		List<CarInfo> result = new ArrayList<CarInfo>(0);
		try {
			List<CarInfo> temp = mActivity.mApplication.getCarInfos();//缓存中的车辆信息
			for(int i=0;i<temp.size();i++) {
				if(temp.get(i).getAuth().equals("1")) {
					result.add(temp.get(i));
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Users with userSign 2 or 3 get a single page with no car lookup. Others see a progress
	 * dialog, which initFragment dismisses at its end, and get one page per authenticated car when
	 * there are any. Logged-out users get one page, and the labels are set to the defaults again
	 * afterwards.
	 */
	private void getTitleData() {
		
		if(isLogin) {
			if (mPersonInfo.getUserSign() == 3 || mPersonInfo.getUserSign() == 2) {
				initFragment();
			}else {
				mActivity.showProgress("初始化",SweetAlertDialog.PROGRESS_TYPE);
				List<CarInfo> tempList = getAuthedCarList();
				int  size= tempList.size();
				if (size < 1) {
					isCarAuth = false;
				} else {
					isCarAuth = true;
					mCarNum = size;
					mCarInfos = tempList;
				}
				initFragment();
			}
		} else {
			initFragment();
			reSetLocationTv(mStartSelectLocation, mEndSelectLocation);
		}
	}

	private void initFragment() {
		
		if (mCarNum == 0) {
			mCarNum = 1;
		}
		
		// The title stubs are found only for logged-in users in initCustomView, so the car title
		// is built only then.
		if (isLogin) {
			initCarTitleView();
		} 

		List<HostoryLocation> hostoryList = JsonUtils
				.getHostoryList(sharedPreferences.getString(CAR_HOSTORY, null));
		if (hostoryList == null || hostoryList.size() <= 0) {
			hostoryList = new ArrayList<HostoryLocation>();
		}
		// A page gets an entry only if the saved list has one at the same index. Pages beyond the
		// list have no map entry, pages saved without history have a null one, and
		// setCurrentPageLocation then falls back to a copy of defHostory.
		for (int i = 0; i < mCarNum; i++) {
			
			if(hostoryList == null && hostoryList.size() <= 0) {
				mCarTitleHostoryLocation.put(i, defHostory);
			} else {
				if(i < hostoryList.size()) {
					mCarTitleHostoryLocation.put(i, hostoryList.get(i));
				}
			}
		}

		if (mCarTitleHostoryLocation != null
				&& mCarTitleHostoryLocation.get(0) != null) {
			// Keys are put from 0 upward with no gaps, but a page saved without history holds null.
			HostoryLocation hostoryLocation = mCarTitleHostoryLocation.get(0);
			// A history missing its start or destination leaves that selection as it is, but the
			// labels are still taken from the history, so a missing side shows an empty name.
			if (hostoryLocation.getmStartLocation() != null) {
				mStartSelectLocation.setLocation(hostoryLocation
						.getmStartLocation());
			}
			if (hostoryLocation.getmDestLocation() != null) {
				mEndSelectLocation.setLocation(hostoryLocation.getmDestLocation());
			}
			reSetLocationTv(hostoryLocation.getmStartLocation(),
					hostoryLocation.getmDestLocation());

		} else {
			reSetLocationTv(mStartSelectLocation, mEndSelectLocation);
		}

		// Pages are created after the histories are loaded; dismissProgress closes the dialog
		// opened in getTitleData.
		initContentViewPager(mCarNum);
		mActivity.dismissProgress();
	}

	/**
	 * An inflated ViewStub no longer has a parent, so a repeat call sets visibility instead of
	 * inflating a second time, which would throw.
	 */
	private void initCarTitleView() {

		if (isCarAuth) {
			if (mCarTitleOkVs.getParent() != null) {
				mCarTitleOkVs.inflate();
			} else {
				mCarTitleOkVs.setVisibility(View.VISIBLE);
			}
			mCarTitleVp = (ViewPager) mMainView.findViewById(R.id.carVp);
			// Both pagers' listeners move the other pager only when its current item differs, so
			// one swipe does not bounce back and forth between them.
			mCarTitleVp.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					currentPageIndex = mCarTitleVp.getCurrentItem();
					setCarIndexBtnState(currentPageIndex, mCarNum);
					if(mContentViewPager != null && 
							mContentViewPager.getCurrentItem() != currentPageIndex) {
						mContentViewPager.setCurrentItem(currentPageIndex);
					}
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			lastCarTv = (ImageView) mMainView.findViewById(R.id.lastCarTv);
			// The button state is set for the page shown before the move; the title pager's
			// onPageSelected then sets it for the new page.
			lastCarTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentFragmentAutomaticallyOnDown();
					int currentItem = mCarTitleVp.getCurrentItem();
					setCarIndexBtnState(currentItem, mCarNum);
					if (currentItem - 1 >= 0) {
						mCarTitleVp.setCurrentItem(currentItem - 1);
					}
				}
			});
			nextCarTv = (ImageView) mMainView.findViewById(R.id.nextCarTv);
			// With a single car the next arrow gets no click listener at all.
			if (mCarNum > 1) {
				nextCarTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						currentFragmentAutomaticallyOnDown();
						int currentItem = mCarTitleVp.getCurrentItem();
						setCarIndexBtnState(currentItem, mCarNum);
						if (mCarNum > currentItem + 1) {
							mCarTitleVp.setCurrentItem(currentItem + 1);
						}
					}
				});
			}
			setCarIndexBtnState(0, mCarNum);

			TextView add_car_btn = (TextView) mMainView
					.findViewById(R.id.add_car_btn);
			add_car_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the car attestation screen only when CheckIsOperate.isTimeOut(1500)
					// returns true.
					if(CheckIsOperate.isTimeOut(1500)) {
						currentFragmentAutomaticallyOnDown();
						Intent intent = new Intent(getActivity(),
								CarAttestationActivity.class);
						startActivity(intent);
					}
				}
			});
			initCarViewPage();
		} else {
			// Without an authenticated car the plain title is shown, with an add-car button that
			// is hidden again for userSign 2 or 3.
			if (mCarTitleNoVs.getParent() != null) {
				mCarTitleNoVs.inflate();
			} else {
				mCarTitleNoVs.setVisibility(View.VISIBLE);
			}

			mMainView.findViewById(R.id.backbefore_tv).setVisibility(
					View.GONE);
			((TextView) mMainView.findViewById(R.id.title)).setText("找货");
			TextView addCarTv = (TextView) mMainView.findViewById(R.id.setting);
			addCarTv.setVisibility(View.VISIBLE);
			addCarTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CheckIsOperate.isTimeOut(1500)) {
						currentFragmentAutomaticallyOnDown();
						Intent intent = new Intent(getActivity(),
								CarAttestationActivity.class);
						startActivity(intent);
					}
				}
			});
			if (mPersonInfo.getUserSign() == 2
					|| mPersonInfo.getUserSign() == 3) {
				addCarTv.setVisibility(View.GONE);
			}
			addCarTv.setText("添加车辆");
		}
	}

	/**
	 * Picks the gray arrows at the ends. For example, with total 3: index 0 grays the left arrow,
	 * index 2 grays the right arrow, and index 1 enables both; total 1 grays both. Both arrows
	 * must have been found by initCarTitleView before this runs.
	 */
	private void setCarIndexBtnState(int index, int total) {
		if (total == 1) {
			nextCarTv.setImageResource(R.drawable.car_title_right_gray);
			lastCarTv.setImageResource(R.drawable.car_title_left_gray);
		} else if (index == 0) {
			nextCarTv.setImageResource(R.drawable.car_title_right);
			lastCarTv.setImageResource(R.drawable.car_title_left_gray);
		} else if (index == total - 1) {
			lastCarTv.setImageResource(R.drawable.car_title_left);
			nextCarTv.setImageResource(R.drawable.car_title_right_gray);
		} else {
			nextCarTv.setImageResource(R.drawable.car_title_right);
			lastCarTv.setImageResource(R.drawable.car_title_left);
		}
	}

	/**
	 * Builds one title view per car, showing head city plus head number; mCarInfos is set here
	 * because this runs only when isCarAuth is true.
	 */
	private void initCarViewPage() {
		pageItems = new ArrayList<View>();
		for (int i = 0; i < mCarInfos.size(); i++) {
			View layout = mActivity.getLayoutInflater().inflate(
					R.layout.car_title_view, null);
			TextView mCarNumberTv = (TextView) layout.findViewById(
					R.id.carNumberTv);
			mCarNumberTv.setText(mCarInfos.get(i).getHeadCity()
					+ mCarInfos.get(i).getHeadNo());
			pageItems.add(layout);
		}
		mCarTitleVp.setAdapter(new CarTitleAdapter());
	}

	/**
	 * The car title stubs exist only inside the logged-in title, so they are found only in that
	 * branch. The logged-out title wires its login button to onClick.
	 */
	private void initCustomView() {

		if (isLogin) {
			View titleView = mMainView.findViewById(R.id.car_title_ll);
			ViewStub afterLoginTitleVs = (ViewStub) titleView.findViewById(
					R.id.afterLoginTitleVs);
			afterLoginTitleVs.inflate();
			mCarTitleOkVs = (ViewStub) titleView
					.findViewById(R.id.car_title_ok_vs);
			mCarTitleNoVs = (ViewStub) titleView
					.findViewById(R.id.car_title_no_vs);
		} else {
			View titleView = mMainView.findViewById(R.id.car_title_ll);
			ViewStub beforLoginTitleVs = (ViewStub) titleView
					.findViewById(R.id.beforLoginTitleVs);
			beforLoginTitleVs.inflate();
			titleView.findViewById(R.id.beforeLoginBtn).setOnClickListener(this);		

		}

		mMainView.findViewById(R.id.isopen_select_tv).setOnClickListener(this);
		mStartSelectTv = (TextView) mMainView
				.findViewById(R.id.mSearchStartPointTv);
		mEndSelectTv = (TextView) mMainView.findViewById(R.id.mSearchEndPointTv);
		mSortBut2 = (Button) mMainView.findViewById(R.id.rangeSotrBtn2);
		mSortBut2.setOnClickListener(this);
	}

	/**
	 * On a page change, the old page's auto flush is stopped before the field moves to the new
	 * page. The new page's history is then loaded into the shared selections and labels, the page
	 * is told it is current and refreshed, and the title pager follows.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			
			mCurrentContentFreagment.removeAutoFlushMessage();
			currentPageIndex = mContentViewPager.getCurrentItem();
			setCarIndexBtnState(currentPageIndex, mCarNum);
			mCurrentContentFreagment = (CarSearchFragment) myFragmentPageAdapter
					.getItem(currentPageIndex);
			HostoryLocation hostoryLocation = mCarTitleHostoryLocation.get(
					currentPageIndex);
			setCurrentPageLocation(hostoryLocation);
			mCurrentContentFreagment.isCurrentPage();
			mCurrentContentFreagment.notifyDataSetChanged();
			if(mCarTitleVp != null && mCarTitleVp.getCurrentItem() != currentPageIndex) {
				mCarTitleVp.setCurrentItem(currentPageIndex);
			}
		}
	}

	/**
	 * Page i gets car_tag i and, when there are cars, car i; mCarInfos and mCarNum are set
	 * together, so the indexes match. Only page 0 is marked to load data on init. The child
	 * fragment manager is used because the pages live inside this fragment.
	 */
	private void initContentViewPager(int pageNum) {
		mContentViewPager = (ViewPager) mMainView.findViewById(R.id.mViewPager);
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < pageNum; i++) {
			Bundle data = new Bundle();
			data.putInt("car_tag", i);
			if (mCarInfos != null) {
				data.putSerializable("car_info", mCarInfos.get(i));
			}
			CarSearchFragment carFragment = new CarSearchFragment();
			if (i == 0) {
				carFragment.setDownDataWithInit(true);
			}
			carFragment.setArguments(data);
			fragments.add(carFragment);
		}

		myFragmentPageAdapter = new MyFragmentPageAdapter(getChildFragmentManager(),fragments);
		mContentViewPager.setAdapter(myFragmentPageAdapter);
		mContentViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mContentViewPager.setCurrentItem(0);
		mCurrentContentFreagment = (CarSearchFragment) myFragmentPageAdapter
				.getItem(0);
	}


	@Override
	public void onResume() {
		super.onResume();
		setUserVisibleHint(true);
	}

	/**
	 * Shown only to logged-in users who have not dismissed it before. A tap hides it, resets the
	 * window alpha to 1 and stores the flag, so it does not appear again.
	 */
	private void showGuidance() {
		if (isLogin && !isGuidanceSearch) {
			ViewStub guiView = (ViewStub) mMainView.findViewById(
					R.id.isGuidanceView);
			View inflate = guiView.inflate();
			ImageView iv = (ImageView) inflate.findViewById(R.id.guidanceIv);
			iv.setImageResource(R.drawable.guidance_search_bg);
			inflate.setBackgroundResource(R.color.guidance_search_bg);
			inflate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					setBackgroundAlpha((float) 1);
					isGuidanceSearch = true;
					sharedPreferences.edit().putBoolean("is_guidance_search",
							isGuidanceSearch).commit();
				}
			});
		}
	}

	private void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}

	/**
	 * For each page, testOrders runs on the calling thread under that page's lock, then a UI task
	 * applies the orders. Only the page that was current when its iteration read the pager also
	 * notifies its data set.
	 */
	private TransportVaryGetter.TransportVaryOverListener transportVaryOverListener = new TransportVaryGetter.TransportVaryOverListener() {

		@Override
		public void over() {
			int size = fragments.size();//CarSearchFragment
			for (int i = 0; i < size; i++) {
				final CarSearchFragment searchF = (CarSearchFragment) fragments
						.get(i);
				synchronized (searchF.lock) {
					final int item = mContentViewPager.getCurrentItem();
					final int position = i;
					searchF.testOrders();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (position == item) {
								searchF.setmOrdersAndNotifyDataSetChanged();
							}else {
								searchF.setmOrders();
							}
						}
					});
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onReset() {
	}

	/**
	 * The leading 全 character is stripped from county names, and names already contained in the
	 * next level are not repeated. For example, province A, city B and county C give "ABC"; city
	 * "AB" under province A with county "全AB" gives "AB". A null location or a null county gives
	 * "". The initial " " is replaced in every branch.
	 */
	private String getLocationName(SelectLocation location) {
		String mCityString = " ";
		if (location == null) {
			mCityString = "";
		} else if (location.getCounty() == null) {
			mCityString = "";
		} else if (location.getCity().getName()
				.contains(location.getPro().getName())) {
			if (location.getCounty().getName()
					.contains(location.getCity().getName())) {
				mCityString = location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全")) {
					mCityString = location.getCounty().getName().substring(1);
				}
			} else {
				String name = location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全")) {
					name = location.getCounty().getName().substring(1);
				}
				mCityString = location.getCity().getName() + name;
			}
		} else if (location.getCounty().getName()
				.contains(location.getCity().getName())) {
			String name = location.getCounty().getName();
			if (location.getCounty().getName().startsWith("全")) {
				name = location.getCounty().getName().substring(1);
			}
			mCityString = location.getPro().getName() + name;
		} else {
			String name = location.getCounty().getName();
			if (location.getCounty().getName().startsWith("全")) {
				name = location.getCounty().getName().substring(1);
			}
			mCityString = location.getPro().getName()
					+ location.getCity().getName()
					+ name;
		}
		return mCityString;
	}

	private void reSetLocationTv(SelectLocation startLocation,
			SelectLocation endLocation) {
		String startStr = getLocationName(startLocation);
		String destStr = getLocationName(endLocation);
		mStartSelectTv.setText(startStr);
		mEndSelectTv.setText(destStr);
	}

	/**
	 * A page with no history entry gets a fresh copy of defHostory, so the shared default object
	 * is not changed by later selections.
	 */
	private void setCurrentPageLocation(HostoryLocation hostory) {
		if (hostory == null) {
			hostory = new HostoryLocation();
			hostory.setAll(defHostory);
		}
		mStartSelectLocation.setLocation(hostory.getmStartLocation());
		mEndSelectLocation.setLocation(hostory.getmDestLocation());
		reSetLocationTv(mStartSelectLocation, mEndSelectLocation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Only SELECT_RESULT carries the "start" and
		// "dest" extras; data must be non-null then.
		switch (resultCode) {
		case SelectLocationActivity.SELECT_RESULT:
			Bundle extras = data.getExtras();
			SelectLocation start = (SelectLocation) extras.getSerializable(
					"start");
			SelectLocation dest = (SelectLocation) extras.getSerializable(
					"dest");
			// Only province, city, county and range are copied into the shared selections; both
			// extras must be present, or setLocation dereferences null.
			setLocation(start, true);
			setLocation(dest, false);
			int currentItem = mContentViewPager.getCurrentItem();
			HostoryLocation tempHostory = initHostory(mStartSelectLocation,
					mEndSelectLocation);
			// The current page's history entry is replaced, which is what a later switch back to
			// this page restores.
			mCarTitleHostoryLocation.put(currentItem, tempHostory);
			reSetLocationTv(mStartSelectLocation, mEndSelectLocation);
			CarSearchFragment currentItemFragment = 
					(CarSearchFragment) myFragmentPageAdapter.getItem(
							currentItem);
			currentItemFragment.onActivityResult(requestCode, resultCode, data);
			if (isLogin) {
				// Hides the pull hint and, while it may still be shown, schedules it to appear
				// again after 15000 ms, dropping any earlier pending message first.
				hideFirstLoad();
				if (isFirstLoadPullHintFlag && 
						(firstLoadPullHintLayout == null ||  
						firstLoadPullHintLayout.getVisibility() == View.GONE)) {
					mhandle.removeMessages(SHOWPULLHINTLAYOUT);
					mhandle.sendEmptyMessageDelayed(SHOWPULLHINTLAYOUT, 15000);
				}
			}
			// Persisted on every selection, so the next onCreateView starts each page from its
			// last pick.
			saveCarHostory();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the history from the shared start and destination fields, which are exactly what the
	 * only caller passes.
	 */
	private HostoryLocation initHostory(SelectLocation startLocation,
			SelectLocation endLocation) {
		HostoryLocation hostoryLocation = new HostoryLocation();
		hostoryLocation.setmStartLocation(mStartSelectLocation);
		hostoryLocation.setmDestLocation(mEndSelectLocation);
		hostoryLocation
				.setmStartLocationName(getLocationName(mStartSelectLocation));
		hostoryLocation
				.setmDestLocationName(getLocationName(mEndSelectLocation));
		return hostoryLocation;
	}

	/**
	 * X and Y coordinates are not copied, so the selection keeps its previous ones.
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
	 * The sort popup is created once and later only re-anchored to the button. Each sort choice is
	 * stored and forwarded to the current page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.isopen_select_tv:
			toSelectAct();
			break;

		case R.id.rangeSotrBtn2:
			if (sortSelector == null) {
				sortSelector = new SortSelector(mActivity,
						null, mSortBut2, new OnSortListener() {
							@Override
							public void sortListener(boolean isTimeOrRange) {
								isOrderByTimeOrRange = isTimeOrRange;
						
								mCurrentContentFreagment
										.refreshSortDate(isTimeOrRange);
							}
						});
			} else {
				sortSelector.setPositionView(mSortBut2);
			}
			sortSelector.showLocationPop();
			currentFragmentAutomaticallyOnDown();
			break;
		case R.id.beforeLoginBtn:
			mActivity.startActivity(mActivity, LoginActivity.class);
		}
	}

	/**
	 * Opens the picker, at most once per isTimeOut(1500) window, with the page index and both
	 * current selections; the result arrives in onActivityResult and is matched by resultCode.
	 */
	private void toSelectAct() {
		if(CheckIsOperate.isTimeOut(1500)) {
			TytLog.i(TAG, "点击onclikxin:");
			Intent intent = new Intent(mActivity, SelectLocationActivity.class);
			intent.putExtra("car_tag", currentPageIndex);
			intent.putExtra("start", mStartSelectLocation);
			intent.putExtra("dest", mEndSelectLocation);
			startActivityForResult(intent, 0);
			mActivity.overridePendingTransition(R.anim.animate_top_in,
					R.anim.animate_old_aphla);
		}
	}

	/**
	 * Cancels the requests tagged "transportsortlog" and removes the listener that onCreateView
	 * registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		HttpManager.getInstance(null, mContext).cancelAll("transportsortlog"); 
		
		TransportVaryGetter.getInstance().removeOverListeners(transportVaryOverListener);
	}

	private void saveCarHostory() {

		if (mCarTitleHostoryLocation != null) {
			// TreeMap iterates in ascending key order, so the saved list is ordered by page index.
			// initFragment maps list position i back to page i, so a page without history keeps its
			// place as a null entry.
			Iterator<Entry<Integer, HostoryLocation>> it = mCarTitleHostoryLocation.entrySet()
					.iterator();
			List<HostoryLocation> arrayList = new ArrayList<HostoryLocation>();
			while (it.hasNext()) {
				Map.Entry<Integer, HostoryLocation> entry = it.next();
				// Pads gaps with null so that list position equals page index; for example, keys
				// {0, 2} give [h0, null, h2].
				while (arrayList.size() < entry.getKey()) {
					arrayList.add(null);
				}
				arrayList.add(entry.getValue());
			}
			String json = JsonUtils.toJson(arrayList);
			sharedPreferences.edit().putString(CAR_HOSTORY, json).commit();
		}
	}

	/**
	 * Returns the entry for the given car index while that index is below the map's size, else
	 * null; the entry itself can be null for a page saved without history.
	 */
	public HostoryLocation getCurrentDefultHorst(int mCarId) {
		if (mCarTitleHostoryLocation == null) {
			return defHostory;
		} else if (mCarId < mCarTitleHostoryLocation.size()){
			return mCarTitleHostoryLocation.get(mCarId);
		}else {
			return null;
		}
	}

	/**
	 * Builds the defaults on demand if they are requested before onCreateView has run.
	 */
	public HostoryLocation getDefultHorst() {
		if(defHostory == null) {
			reInint();
		}
		return defHostory;
	}

	protected Context mContext;
	/**
	 * Every message first dismisses the progress dialog. The hint message shows the hint and adds
	 * one to the stored count; for example, a count of 2 becomes 3 and the flag is cleared, so no
	 * further shows are scheduled.
	 */
	private Handler mhandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mActivity.dismissProgress();
			switch (msg.what) {
			case SHOWPULLHINTLAYOUT:
				showOn30Sec();
				int count = mActivity.getmSharedPreferences().getInt(
						"FIRST_LOAD_PULL_HINT_COUNT", 0);
				count++;
				Editor edit2 = mActivity.getmSharedPreferences().edit();
				edit2.putInt("FIRST_LOAD_PULL_HINT_COUNT", count);
				edit2.commit();
				if(count >= 3) {
					isFirstLoadPullHintFlag = false;
				}
				break;
			}
		}
	};

	/**
	 * Serves the title views inflated in initCarViewPage, adding them to and removing them from
	 * the pager; a page matches its object only when both are the same view.
	 */
	private class CarTitleAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageItems.get(position));
			return pageItems.get(position);
		}

		@Override
		public int getCount() {
			return pageItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view == object) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * Last choice from the sort popup; true until the user first picks a sort.
	 */
	public boolean getCurrentSortRule() {
		
		return isOrderByTimeOrRange;
	}
}
