/*
 * Lets the user pick a departure and a destination region, each with a search range, and returns
 * both to the calling screen. onCreate loads preferences, login state, the region tree and saved
 * history in initData, then fills the labels from the intent extras in initView. Tapping a field
 * opens LocationSelector or SelectLocationRangePop; their callbacks write into
 * mStartSelectLocation or mEndSelectLocation, and the shared flag isStartOrDestPoint decides which
 * side. The search button records a history entry and returns both selections with SELECT_RESULT.
 * onDestroy saves the history back to preferences as JSON.
 */
package com.google.lzl.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.GuidanceView;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.custom_view.SelectLocationRangePop;
import com.google.lzl.data.HostoryLocation;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.fragment.MyOnTouchListener;
import com.google.lzl.my_interface.OnLocationSelectorListener;
import com.google.lzl.utils.FourList;
import com.google.lzl.utils.JsonUtils;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 搜索页面
 * </p>
 */
public class SelectLocationActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Implemented by mRangeListener, which is handed to SelectLocationRangePop; the string it
	 * receives becomes the range of the side that isStartOrDestPoint names.
	 */
	public interface OnSelectorRangeListener {
		void onSelectRangeListener(String selectLocationRange);
	}

	/**
	 * Assigned in onCreate before initData runs, because initData passes it to the SelectLocation
	 * constructors and to LocationManager.
	 */
	private SelectLocationActivity mActivity;

	/**
	 * 出发地 到达地 控件
	 */
	private TextView mStartSelectTv, mEndSelectTv;

	/**
	 * 出发地 到达地 搜索范围 控件
	 */
	private TextView mSelectStartRangeTv, mSelectEndRangeTv;
	/**
	 * Clickable range rows; they also serve as the anchor views the range popup is positioned
	 * against.
	 */
	private View mSelectStartRangeRl, mSelectEndRangeRl;

	/**
	 * 默认值
	 */
	private TextView mSelectStartRangeDefTv, mSelectEndRangeDefTv;
	/**
	 * 用户选择的出发地，目的地
	 */
	private SelectLocation mStartSelectLocation, mEndSelectLocation;

	/**
	 * 选择范围控件
	 */
	private SelectLocationRangePop selectLocationRangePop;

	/**
	 * 地域选择器
	 */
	private LocationSelector locationSelector;

	/**
	 * 各个联级列表 列表数据
	 */
	private List<LocationInfo> allLocationTree;

	/**
	 * 标记 用户是选择的出发地还是到达地
	 */
	private boolean isStartOrDestPoint;


	/**
	 * 历史记录
	 */
	private FourList mHostory;
	/**
	 * Preference key for the history list in JSON form. initData reads it and onDestroy overwrites
	 * it.
	 */
	private static final String HOSTORY = "hostorySearch";

	/**
	 * @Fields mHostoryLv: 历史记录列表view控件
	 */
	private ListView mHostoryLv;
	/**
	 * Created lazily by showHostory, and only once the history holds at least one entry.
	 */
	private HostAdapter mAdatper;
	/**
	 * 搜索
	 */
	private Button search_but;

	/**
	 * Result code set by finishAct; the caller reads START and DEST from the result intent under
	 * this code.
	 */
	public static final int SELECT_RESULT = 2;

	/**
	 * Used both as the incoming intent extra that seeds the screen and as the outgoing result
	 * extra, so the caller reads back the same key it sent.
	 */
	public static final String START = "start";
	public static final String DEST = "dest";
	/**
	 * The "Setting" file; it holds the history JSON and the guidance flags read in initData.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * @Fields isLogin: 是否登录过
	 */
	private boolean isLogin;
	private TYTApplication tyt;
	/**
	 * Footer row of the history list; tapping it empties mHostory and hides both itself and the
	 * history container.
	 */
	private View clean;
	/**
	 * Default ranges taken from the application's common resources in initView; they replace any
	 * range that is empty or "0".
	 */
	private String mStartDefultDistance, mDestDefultDistance;
	/**
	 * Read once in initData; while false, onWindowFocusChanged shows the guidance overlay to
	 * logged-in users.
	 */
	private boolean isGuidanceSelect;
	private boolean isGuidanceDialogShow;
	private View hostory_Ll;
	private int carIndex;

	/**
	 * The order matters: sharedPreferences must exist before initData reads it, the layout must be
	 * set before initView's findViewById calls, and tyt must be assigned before initView reads the
	 * default distances from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		carIndex = getIntent().getIntExtra("car_tag", 0);
		sharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		mActivity = this;
		setContentView(R.layout.activity_select_location);
		initData();
		tyt = (TYTApplication) getApplication();
		tyt.addActivity(this);
		initTitleView();
		initView();
	}

	/**
	 * Runs on every focus gain, so the guidance request repeats for as long as the
	 * isGuidanceSelect value loaded at start stays false; GuidanceView receives the preferences
	 * and the key "is_guidance_select_loaction".
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isLogin && hasFocus && !isGuidanceSelect) {
			GuidanceView guidanceView = new GuidanceView(sharedPreferences);
			guidanceView.showGuidanceView("is_guidance_select_loaction", this,
					R.layout.guidance_custom_layout,
					R.drawable.guidance_selectloation_bg);
		}
	}

	/**
	 * Fills the views from the intent extras and builds the history list. It relies on initData
	 * having created both SelectLocation objects and on tyt already being set.
	 */
	private void initView() {

		mStartDefultDistance = tyt.getCommonResources().getStartDistanceDefaultValue().getDistance();
		mDestDefultDistance = tyt.getCommonResources().getDestDistanceDefaultValue().getDistance();
		// 出发地
		mStartSelectTv = (TextView) findViewById(R.id.startSelectTv);
		mStartSelectTv.setOnClickListener(this);

		// 到达地
		mEndSelectTv = (TextView) findViewById(R.id.endSelectTv);
		mEndSelectTv.setOnClickListener(this);

		// 初始化出发地到达地选择范围
		mSelectStartRangeTv = (TextView) findViewById(R.id.selectStartRangeTv);
		mSelectEndRangeTv = (TextView) findViewById(R.id.selectEndRangeTv);

		mSelectStartRangeDefTv = (TextView) findViewById(R.id.selectStartRangeDefTv);
		mSelectEndRangeDefTv = (TextView) findViewById(R.id.selectEndRangeDefTv);

		mSelectStartRangeRl = findViewById(R.id.selectStartRangeRl);
		mSelectEndRangeRl = findViewById(R.id.selectEndRangeRl);

		mSelectStartRangeRl.setOnClickListener(this);

		mSelectEndRangeRl.setOnClickListener(this);

		// 取出地址，初始化出发地和到达地
		SelectLocation start = (SelectLocation) this.getIntent().getSerializableExtra(START);
		// Copies the extra into the object created in initData rather than replacing it, so
		// references other code holds to mStartSelectLocation stay valid.
		mStartSelectLocation.setLocation(start);
		SelectLocation dest = (SelectLocation) this.getIntent().getSerializableExtra(DEST);
		mEndSelectLocation.setLocation(dest);
		// Labels are filled only when a county is present. A range of "0" shows the default text
		// but leaves "0" in the model; an empty range writes the default into the model and keeps
		// the default hint visible. For example, range "0" with default X shows X while getRange()
		// still returns "0".
		if (mStartSelectLocation.getCounty() != null) {
			mStartSelectTv.setText(getLocationName(mStartSelectLocation));
			if (!TextUtils.isEmpty(mStartSelectLocation.getRange())) {
				if (mStartSelectLocation.getRange().equalsIgnoreCase("0")) {
					mSelectStartRangeTv.setText(mStartDefultDistance);
				} else {
					mSelectStartRangeTv.setText(mStartSelectLocation.getRange());
				}
				mSelectStartRangeDefTv.setVisibility(View.GONE);
			} else {
				mStartSelectLocation.setRange(mStartDefultDistance);
				mSelectStartRangeTv.setText(mStartDefultDistance);
				mSelectStartRangeDefTv.setVisibility(View.VISIBLE);
			}
		}
		// Same rules as the departure side, using mDestDefultDistance.
		if (mEndSelectLocation.getCounty() != null) {
			mEndSelectTv.setText(getLocationName(mEndSelectLocation));
			if (!TextUtils.isEmpty(mEndSelectLocation.getRange())) {
				if (mEndSelectLocation.getRange().equalsIgnoreCase("0")) {
					mSelectEndRangeTv.setText(mDestDefultDistance);
				} else {
					mSelectEndRangeTv.setText(mEndSelectLocation.getRange());
				}
				mSelectEndRangeDefTv.setVisibility(View.GONE);
			} else {
				mEndSelectLocation.setRange(mDestDefultDistance);
				mSelectEndRangeTv.setText(mDestDefultDistance);
				mSelectEndRangeDefTv.setVisibility(View.VISIBLE);
			}
		}

		search_but = (Button) findViewById(R.id.search_but);
		search_but.setOnClickListener(this);
		hostory_Ll = findViewById(R.id.hostoryLl);
		mHostoryLv = (ListView) findViewById(R.id.hostoryLv);
		// On the first initView clean is always null and gets inflated; the else branch only
		// re-shows an existing footer.
		if (clean == null) {
			clean = View.inflate(mActivity, R.layout.hostory_clear, null);
		} else {
			clean.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the history container's space in the layout after
		// clearing.
		clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHostory.removeAll();
				v.setVisibility(View.GONE);
				hostory_Ll.setVisibility(View.INVISIBLE);
				mAdatper.notifyDataSetChanged();
			}
		});
		// Added before showHostory sets the adapter; on older Android releases a footer must be
		// added before setAdapter.
		mHostoryLv.addFooterView(clean);
		showHostory();
	}

	/**
	 * Applies a tapped history entry to the screen. The departure range is first normalised (empty
	 * or "0" becomes the default). Each side with a county is copied into the current selection
	 * and its labels are refreshed through setLocationInfoOnBtn; a side without one is cleared
	 * through resetLocation. The destination's "0" range is handled inside setLocationInfoOnBtn.
	 */
	private void setHostoryItemValue(HostoryLocation itemAtPosition) {
		if (TextUtils.isEmpty(itemAtPosition.getmStartLocation().getRange())
				|| itemAtPosition.getmStartLocation().getRange()
				.equalsIgnoreCase("0")) {
			itemAtPosition.getmStartLocation().setRange(mStartDefultDistance);
		}

		if (itemAtPosition.getmStartLocation() != null) {
			if (itemAtPosition.getmStartLocation().getCounty() != null) {
				mStartSelectLocation.setLocation(itemAtPosition
						.getmStartLocation());
				setLocationInfoOnBtn(mStartSelectLocation, mStartSelectTv,
						mSelectStartRangeTv, mSelectStartRangeDefTv,
						mStartDefultDistance);
			} else {
				resetLocation(mStartSelectLocation, mStartSelectTv,
						mSelectStartRangeTv, mSelectStartRangeDefTv);
			}
		} else {
			resetLocation(mStartSelectLocation, mStartSelectTv,
					mSelectStartRangeTv, mSelectStartRangeDefTv);
		}
		if (itemAtPosition.getmDestLocation() != null) {
			if (itemAtPosition.getmDestLocation().getCounty() != null) {
				mEndSelectLocation
						.setLocation(itemAtPosition.getmDestLocation());
				setLocationInfoOnBtn(mEndSelectLocation, mEndSelectTv,
						mSelectEndRangeTv, mSelectEndRangeDefTv,
						mDestDefultDistance);
			} else {
				resetLocation(mEndSelectLocation, mEndSelectTv,
						mSelectEndRangeTv, mSelectEndRangeDefTv);
			}
		} else {
			resetLocation(mEndSelectLocation, mEndSelectTv, mSelectEndRangeTv,
					mSelectEndRangeDefTv);
		}

	}

	/**
	 * Loads guidance flags, creates both empty selections, decides isLogin from the stored
	 * PersonInfo's ticket and id, fetches the region tree for the selector, and rebuilds history
	 * from the JSON string.
	 */
	private void initData() {
		isGuidanceDialogShow = sharedPreferences.getBoolean(
				"is_guidance_select_loaction_dialog", false);
		isGuidanceSelect = sharedPreferences.getBoolean(
				"is_guidance_select_loaction", false);

		mStartSelectLocation = new SelectLocation(mActivity);
		mEndSelectLocation = new SelectLocation(mActivity);

		TYTApplication application = (TYTApplication) getApplication();
		application.addActivity(this);
		PersonInfo personInfo = application.getPersonInfo();
		// isLogin is true only when a PersonInfo exists and both its ticket and its id text are
		// non-empty.
		if (personInfo != null) {
			if (!TextUtils.isEmpty(personInfo.getTicket())
					&& !TextUtils.isEmpty(personInfo.getId() + "")) {
				isLogin = true;
			} else {
				isLogin = false;
			}
		} else {
			isLogin = false;
		}
		allLocationTree = LocationManager.getInstance(mActivity)
				.getAllLocationTree();
		String hostoryStr = sharedPreferences.getString(HOSTORY, null);
		mHostory = new FourList();
		if (hostoryStr != null) {
			List<HostoryLocation> list = JsonUtils.getHostoryList(hostoryStr);
			// With more than three stored entries, only indices 2, 1, 0 are added, in that order;
			// for example a list of five adds items 2, then 1, then 0 and drops 3 and 4. Shorter
			// lists are added in stored order.
			if (list.size() > 3) {
				for (int i = 2; i >= 0; i--) {
					mHostory.add(list.get(i));
				}
			} else {
				mHostory.addAll(list);
			}
		}
	}

	/**
	 * With an empty history no adapter is set, so the list shows nothing; later calls only swap
	 * the list reference and notify.
	 */
	private void showHostory() {
		if (mHostory != null) {
			if (mHostory.getList().size() >= 1) {
				if (mAdatper == null) {
					mAdatper = new HostAdapter(mActivity, mHostory.getList());
					mHostoryLv.setAdapter(mAdatper);
				} else {
					mAdatper.refreshData(mHostory.getList());
					mAdatper.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Shows history entries as departure/destination name pairs. It holds whatever list
	 * FourList.getList() returned, and refreshData only swaps that reference.
	 */
	private class HostAdapter extends BaseAdapter {
		private Context mContext;
		private List<HostoryLocation> mList;

		public HostAdapter(Context mContext, List<HostoryLocation> list) {
			this.mContext = mContext;
			mList = list;
		}

		public void refreshData(List<HostoryLocation> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return mList.size() > position ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are all 0, so callers cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflate = LayoutInflater.from(mContext);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflate.inflate(R.layout.hostory_item, null);
				viewHolder.mStartTv = (TextView) convertView
						.findViewById(R.id.mStartPointTv);
				viewHolder.mEndTv = (TextView) convertView
						.findViewById(R.id.mEndPointTv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HostoryLocation mHostary = mList.get(position);
			viewHolder.mStartTv.setText(mHostary.getmStartLocationName());
			viewHolder.mEndTv.setText(mHostary.getmDestLocationName());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setHostoryItemValue(mHostary);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView mStartTv, mEndTv;
		}
	}

	/**
	 * Hides the view with id backbefore_tv and shows the one with id backbefore_Tv; the ids differ
	 * only in case, and only the latter is routed to the back branch of onClick.
	 */
	private void initTitleView() {
		findViewById(R.id.backbefore_tv).setVisibility(View.GONE);
		final TextView backTv = (TextView) findViewById(R.id.backbefore_Tv);
		backTv.setOnClickListener(this);
		backTv.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText("搜索");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		TytLog.i("BaseActivity", "onResume startService");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Serialises the current history and writes it with commit(), which blocks until the write
	 * finishes. This runs on every destroy, whether or not the history changed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		String json = JsonUtils.toJson(mHostory.getList());
		sharedPreferences.edit().putString(HOSTORY, json).commit();
	}

	/**
	 * Listeners added and removed through the two methods below; the initial capacity is 10.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	/**
	 * Back finishes without setting a result and plays the slide-out animation; any other key goes
	 * to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.animate_old_aphla,
					R.anim.animate_top_out);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * The side flag is set before a popup opens so the shared callbacks know which selection to
	 * update. LocationSelector and SelectLocationRangePop are each built once, then re-anchored to
	 * the tapped view on later taps.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbefore_Tv:
			finish();
			overridePendingTransition(R.anim.animate_old_aphla,
					R.anim.animate_top_out);
			break;
		case R.id.startSelectTv:
			isStartOrDestPoint = true;
			// The highlight stays on until onRerollView clears it after the selector reports a
			// choice or a cancel.
			mStartSelectTv.setSelected(true);
			if (locationSelector == null) {
				locationSelector = new LocationSelector(mActivity,
						allLocationTree, mStartSelectTv, mSelectorListener);
			} else {
				locationSelector.setmPositionView(mStartSelectTv);
			}
			locationSelector.setToponymeFlag(mStartSelectTv.getText()
					.toString());
			locationSelector.showLocationPop();
			break;
		case R.id.selectStartRangeRl:
			// The range popup opens only once a departure name is shown; the current range is
			// passed in so the popup can mark it.
			if (!TextUtils.isEmpty(mStartSelectTv.getText().toString())) {
				isStartOrDestPoint = true;
				if (selectLocationRangePop == null) {
					selectLocationRangePop = new SelectLocationRangePop(
							mActivity, mSelectStartRangeRl, mRangeListener,
							isStartOrDestPoint);

					selectLocationRangePop.setCurrentRange(mStartSelectLocation
							.getRange());
				} else {
					selectLocationRangePop.setPostionView(mSelectStartRangeRl,
							isStartOrDestPoint);
					selectLocationRangePop.setCurrentRange(mStartSelectLocation
							.getRange());
				}
				selectLocationRangePop.showPop();
			}
			break;
		case R.id.endSelectTv:
			isStartOrDestPoint = false;
			mEndSelectTv.setSelected(true);
			if (locationSelector == null) {
				locationSelector = new LocationSelector(mActivity,
						allLocationTree, mEndSelectTv, mSelectorListener);
			} else {
				locationSelector.setmPositionView(mEndSelectTv);
			}
			locationSelector.setToponymeFlag(mEndSelectTv.getText().toString());
			locationSelector.showLocationPop();
			break;
		case R.id.selectEndRangeRl:
			if (!TextUtils.isEmpty(mEndSelectTv.getText().toString())) {
				isStartOrDestPoint = false;
				if (selectLocationRangePop == null) {
					selectLocationRangePop = new SelectLocationRangePop(
							mActivity, mSelectEndRangeRl, mRangeListener,
							isStartOrDestPoint);
					selectLocationRangePop.setCurrentRange(mEndSelectLocation
							.getRange());
				} else {
					selectLocationRangePop.setPostionView(mSelectEndRangeRl,
							isStartOrDestPoint);
					selectLocationRangePop.setCurrentRange(mEndSelectLocation
							.getRange());
				}
				selectLocationRangePop.showPop();
			}
			break;
		// Both login branches call finishAct and play the same animation.
		case R.id.search_but:
			if (isLogin) {
				finishAct();
				overridePendingTransition(R.anim.animate_old_aphla,
						R.anim.animate_top_out);
			} else {
				finishAct();
				overridePendingTransition(R.anim.animate_old_aphla,
						R.anim.animate_top_out);
			}
			break;
		}
	}

	/**
	 * Stores the chosen range on the active side and hides that side's default hint.
	 */
	private OnSelectorRangeListener mRangeListener = new OnSelectorRangeListener() {

		@Override
		public void onSelectRangeListener(String selectLocationRange) {
			if (isStartOrDestPoint) {
				mStartSelectLocation.setRange(selectLocationRange);
				mSelectStartRangeDefTv.setVisibility(View.GONE);
				mSelectStartRangeTv.setText(selectLocationRange);
			} else {
				mSelectEndRangeDefTv.setVisibility(View.GONE);
				mEndSelectLocation.setRange(selectLocationRange);
				mSelectEndRangeTv.setText(selectLocationRange);
			}
		}
	};

	/**
	 * A departure county is required, and without one only a toast is shown; the destination may
	 * be empty. On success the entry goes into history and both selections are returned as
	 * serializable extras.
	 */
	private void finishAct() {
		if (mStartSelectLocation.getCounty() == null) {
			ToastUtil.showShortToast(mActivity, "请选择出发地");
		} else {
			add();
			Intent intent = new Intent();
			intent.putExtra(START, mStartSelectLocation);
			intent.putExtra(DEST, mEndSelectLocation);
			setResult(SELECT_RESULT, intent);
			finish();
		}
	}

	/**
	 * An entry is added only when at least one side has a county. Names are taken from the label
	 * text, so they match what the user saw.
	 */
	private void add() {
		if (mHostory == null) {
			mHostory = new FourList();
		}
		HostoryLocation hostoryLocation = new HostoryLocation();
		if (mStartSelectLocation.getCounty() != null
				|| mEndSelectLocation.getCounty() != null) {
			if (mStartSelectLocation.getCounty() != null) {
				hostoryLocation.setmStartLocation(mStartSelectLocation);
				hostoryLocation.setmStartLocationName(mStartSelectTv.getText()
						.toString());
			}
			if (mEndSelectLocation != null
					&& mEndSelectLocation.getCounty() != null) {
				hostoryLocation.setmDestLocation(mEndSelectLocation);
				hostoryLocation.setmDestLocationName(mEndSelectTv.getText()
						.toString());
			}
			mHostory.add(hostoryLocation);
		}
	}

	/**
	 * 地域选择框回调
	 */
	private OnLocationSelectorListener mSelectorListener = new OnLocationSelectorListener() {

		@Override
		public void onSelectLocationListener(SelectLocation selectLocation) {
			if (isStartOrDestPoint) {
				setLocation(selectLocation, isStartOrDestPoint);
				mStartSelectTv.setText(getLocationName(selectLocation));
			} else {
				setLocation(selectLocation, isStartOrDestPoint);
				mEndSelectTv.setText(getLocationName(selectLocation));
			}
			onRerollView();
		}

		@Override
		public void onSelectCancelListener(SelectLocation selectLocation) {
			if (isStartOrDestPoint) {
				mStartSelectLocation = reSetSelection(mStartSelectLocation,
						selectLocation);
				mStartSelectTv.setText("");
			} else {
				mEndSelectLocation = reSetSelection(mEndSelectLocation,
						selectLocation);
				mEndSelectTv.setText("");
			}
			onRerollView();
		}
	};

	/**
	 * Mutates and returns the same object, so assigning the result back keeps the field's
	 * identity.
	 */
	private SelectLocation reSetSelection(SelectLocation local,
			SelectLocation location) {
		local.setPro(location.getPro());
		local.setCity(location.getCity());
		local.setCounty(location.getCounty());
		local.setRange(location.getRange());
		return local;
	}

	/**
	 * 设置控件
	 */
	private void onRerollView() {
		mStartSelectTv.setSelected(false);
		mEndSelectTv.setSelected(false);
		refreshRangeBtn();
	}

	/**
	 * The label text decides each side's state. An empty label shows the hint and blanks the range
	 * text but leaves the model's range alone. A non-empty label turns an empty or "0" range into
	 * the default, both in the model and on screen.
	 */
	private void refreshRangeBtn() {

		if (TextUtils.isEmpty(mStartSelectTv.getText().toString())) {
			mSelectStartRangeDefTv.setVisibility(View.VISIBLE);
			mSelectStartRangeTv.setText("");
		} else {
			if (TextUtils.isEmpty(mStartSelectLocation.getRange())
					|| mStartSelectLocation.getRange()
							.equalsIgnoreCase("0")) {
				mStartSelectLocation.setRange(mStartDefultDistance);
				mSelectStartRangeTv.setText(mStartDefultDistance);
			} else {
				mStartSelectLocation.setRange(mStartSelectLocation.getRange());
				mSelectStartRangeTv.setText(mStartSelectLocation.getRange());
			}
			mSelectStartRangeDefTv.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(mEndSelectTv.getText().toString())) {
			mSelectEndRangeDefTv.setVisibility(View.VISIBLE);
			mSelectEndRangeTv.setText("");
		} else {
			if (TextUtils.isEmpty(mEndSelectLocation.getRange())
					|| mEndSelectLocation.getRange().equalsIgnoreCase("0")) {
				mEndSelectLocation.setRange(mDestDefultDistance);
				mSelectEndRangeTv.setText(mDestDefultDistance);
			} else {
				mEndSelectLocation.setRange(mEndSelectLocation.getRange());
				mSelectEndRangeTv.setText(mEndSelectLocation.getRange());
			}
			mSelectEndRangeDefTv.setVisibility(View.GONE);
		}
	}

	/**
	 * The range is set to its own value, so a new region keeps the previously chosen range.
	 */
	private void setLocation(SelectLocation location, boolean isStartOrend) {
		if (isStartOrend) {
			mStartSelectLocation.setPro(location.getPro());
			mStartSelectLocation.setCity(location.getCity());
			mStartSelectLocation.setCounty(location.getCounty());
			mStartSelectLocation.setRange(mStartSelectLocation.getRange());
		} else {
			mEndSelectLocation.setPro(location.getPro());
			mEndSelectLocation.setCity(location.getCity());
			mEndSelectLocation.setCounty(location.getCounty());
			mEndSelectLocation.setRange(mEndSelectLocation.getRange());
		}
	}

	@SuppressWarnings("unused")
	private void setLocationRange(String range, boolean isStartOrend) {
		if (isStartOrend) {
			mStartSelectLocation.setRange(range);
		} else {
			mEndSelectLocation.setRange(range);
		}
	}

	/**
	 * Builds a display name without repeating a prefix. If the city name contains the province
	 * name, the province is dropped; if the county name contains the city name, the city is
	 * dropped too. A leading "全" is removed from the county name. For example 北京/北京市/全北京市 gives
	 * 北京市, and 河北/石家庄/长安区 gives 河北石家庄长安区. A null location or county yields "". When a county is
	 * present, the city and province must be non-null.
	 */
	private String getLocationName(SelectLocation location) {
		String locationName;
		if (location == null)
			return "";
		if (location.getCounty() == null) {
			locationName = "";
		} else if (location.getCity().getName()
				.contains(location.getPro().getName())) {
			if (location.getCounty().getName()
					.contains(location.getCity().getName())) {
				locationName = location.getCounty().getName();
				if(location.getCounty().getName().startsWith("全")){
					locationName = location.getCounty().getName().substring(1);
				}
			} else {
				String name = location.getCounty().getName();
				if(location.getCounty().getName().startsWith("全")){
					name = location.getCounty().getName().substring(1);
				}
				locationName = location.getCity().getName()
						+ name;
			}
		} else if (location.getCounty().getName()
				.contains(location.getCity().getName())) {
			String name = location.getCounty().getName();
			if(location.getCounty().getName().startsWith("全")){
				name = location.getCounty().getName().substring(1);
			}
			locationName = location.getPro().getName()
					+ name;
		} else {
			String name = location.getCounty().getName();
			if(location.getCounty().getName().startsWith("全")){
				name = location.getCounty().getName().substring(1);
			}
			locationName = location.getPro().getName()
					+ location.getCity().getName()
					+ name;
		}
		return locationName;
	}

	/**
	 * A range of "0" becomes the default in both the model and the label. An empty or null range
	 * is stored as "" and the hint is shown, with the range label left unchanged.
	 */
	private void setLocationInfoOnBtn(SelectLocation location,
			TextView mLocationView, TextView rangeBtn, TextView rangeDefTv,
			String mDefultDistance) {
		mLocationView.setText(getLocationName(location));
		if (!TextUtils.isEmpty(location.getRange())) {
			if (!location.getRange().equalsIgnoreCase("0")) {
				rangeBtn.setText(location.getRange());
			} else {
				location.setRange(mDefultDistance);
				rangeBtn.setText(mDefultDistance);
			}
			rangeDefTv.setVisibility(View.GONE);
		} else {
			rangeDefTv.setVisibility(View.VISIBLE);
			location.setRange("");
		}
	}

	/**
	 * Clears the region and range, blanks the location label and shows the default hint.
	 */
	private void resetLocation(SelectLocation location, TextView mLocationView,
			TextView rangeBtn, TextView rangeDefTv) {
		location.setPro(null);
		location.setCity(null);
		location.setCounty(null);
		mLocationView.setText("");
		location.setRange("");
		rangeDefTv.setVisibility(View.VISIBLE);
	}
}
