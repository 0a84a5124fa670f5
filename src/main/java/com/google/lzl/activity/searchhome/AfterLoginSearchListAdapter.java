/*
 * Backs a list of orders on a search screen. getView fills each recycled row with an order's start
 * and destination points taken from mOrders, and the other public methods replace, append to,
 * clear or reorder that same list. Ordering happens in place with Collections.sort: by id through
 * ComparIdToOrder, or by a distance that orderByRange first writes into each order with
 * setCurrentRange. getCurrentMaxId and getCurrentMinId also sort mOrders before reading its ends.
 * Only removeSearchResult and ClearClick call notifyDataSetChanged, so after any other change the
 * caller must call it.
 */
package com.google.lzl.activity.searchhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.utils.ComparDistanceToOrder;
import com.google.lzl.utils.ComparIdToOrder;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

public class AfterLoginSearchListAdapter extends BaseAdapter {

	public Drawable mDefault;
	public Drawable mHasRead;
	private List<OrderInfo> mOrders;
	private LayoutInflater mInflater;
	private OrderManager mOrderManager;
	private Context mContext;
	private DateFormat mDateFormat;
	private Handler mHandler;
	private SparseArray<TextView> mViewInPosition;
	private boolean mIsOrderByTime = true;
	private ViewHolder holder;
	private HashSet<OrderInfo> hs;
	private SharedPreferences sharedPreferences;
	private static final String TAG = "SwipeAdapter";
	/**
	 * The list is kept by reference, so later changes made by the caller show up here, and
	 * clearing it here also empties the caller's list.
	 */
	public AfterLoginSearchListAdapter(Context ctx, List<OrderInfo> objects, Handler handler) {
		mContext = ctx;
		mOrders = objects;
		mHandler = handler;
		mDefault = ctx.getResources().getDrawable(R.drawable.no_clicked);
		mHasRead = ctx.getResources().getDrawable(R.drawable.has_clicked);
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDateFormat = new SimpleDateFormat("HH:mm:ss");
		mOrderManager = OrderManager.getInstance(ctx);
		mViewInPosition = new SparseArray<TextView>();
	}
	private HashSet<OrderInfo> hashlist;

	/**
	 * Removes duplicates from src in place by passing it through a reused HashSet, which relies on
	 * OrderInfo's equals and hashCode. The original order is lost: [a, b, a] comes back as a and b
	 * in hash order. The same list object is returned, and synchronized guards the shared
	 * hashlist.
	 */
	public synchronized List<OrderInfo> getHashset(List<OrderInfo> src) {
		if (null == hashlist) {
			hashlist = new HashSet<OrderInfo>();
		} else {
			hashlist.clear();
		}
		hashlist.addAll(src);
		src.clear();
		src.addAll(hashlist);
		return src;
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone. For example, 0 prints
	 * 1970-01-01 00:00:00 only when that zone is UTC.
	 */
	public String getTime(long timestamp) {
		// 时间戳转化为Sting或Date
		Date dat = new Date(timestamp);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(gc.getTime());
	}

	private boolean isStartEnd;

	/**
	 * 用来判断是否是出发地
	 * 
	 * @param selector
	 */
	public void setStartOrEndSelectType(boolean selector) {
		isStartEnd = selector;
	}

	public List<OrderInfo> getSearchResult() {
		return mOrders;
	}

	public void removeSearchResult() {
		mOrders.clear();
		notifyDataSetChanged();
	}

	public TextView getViewInPosition(int pos) {
		return mViewInPosition.get(pos);
	}

	@Override
	public int getCount() {
		return mOrders.size() > 0 ? mOrders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end of the list.
		return mOrders.size() > position && mOrders.size() >= 1 ? mOrders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 when the list is null or the position is past its end.
		return (mOrders != null && position < mOrders.size()) ? mOrders.get(position).getId() : 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder is a field, so after each call it refers to the row bound last, and ClearClick
		// reads that row.
		holder = null;
		// A row is inflated only when the ListView offers no recycled view. A recycled view
		// carries its ViewHolder as its tag, which saves repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.before_login_search_result_list_item, parent, false);
			holder = new ViewHolder();
			holder.mStartPoint = (TextView) convertView.findViewById(R.id.startPointTv);
			holder.mDestPoint = (TextView) convertView.findViewById(R.id.destPointTv);
			holder.mGoodsInfo = (TextView) convertView.findViewById(R.id.goodsInfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only start and destination are written here. The other holder views keep whatever the
		// layout or a previous binding left in them.
		holder.mStartPoint.setText(mOrders.get(position).getStartPoint());
		holder.mDestPoint.setText(mOrders.get(position).getDestPoint());
		return convertView;
	}

	public void clearResult() {
		mOrders.clear();
	}

	/**
	 * Drops a leading bracket prefix up to and including the first dot, so "[x].text" becomes
	 * "text"; with no dot, indexOf gives -1 and substring(0) keeps the whole string. Orders whose
	 * source is "0" then get "[T]" for verify flag 0 or "[V]" for flag 1, and other flags get no
	 * mark.
	 */
	public String getTask(OrderInfo order) {
		String sSource = order.getTaskContent();
		if (sSource.startsWith("[")) {
			int i = sSource.indexOf(".");
			sSource = sSource.substring(i + 1);
		}
		if (order.getSource().equals("0")) {
			if (order.getmVerifyFlag() == 0) {
				sSource = "[T]" + sSource;
			} else if (order.getmVerifyFlag() == 1) {
				sSource = "[V]" + sSource;
			}
		}
		return sSource;
	}

	/**
	 * Midnight at the start of today in the default time zone, as epoch milliseconds.
	 */
	public static long getTodayMorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Click listener that asks the list to redraw all of its rows.
	 */
	class ClearClick implements View.OnClickListener {
		private int postion;
		private OrderInfo order;

		public ClearClick(int pos, OrderInfo order) {
			postion = pos;
			this.order = order;
		}

		public ClearClick() {

		}

		@Override
		public void onClick(View v) {
			int tag = v.getId();
			int holderTag = holder.mGoodsInfo.getId();
			notifyDataSetChanged();
		}
	}
	/**
	 * Swaps in a different backing list without notifying the ListView.
	 */
	public void refreshData(List<OrderInfo> objects) {
		mOrders = objects;
	}
	/**
	 * Appends at the end without re-sorting or notifying.
	 */
	public void addBottomData(List<OrderInfo> list) {
		mOrders.addAll(list);
	}

	public List<OrderInfo> sort2Range(OrderManager mOrderManager, SelectLocation mStartLocation) {
		return null;
	}

	public List<OrderInfo> sort2Time() {
		return null;
	}
	
	/**
	 * Sorts mOrders in place as a side effect. Takes the first element as the maximum, so it
	 * relies on ComparIdToOrder putting the largest id first.
	 */
	public int getCurrentMaxId() {
		if (mOrders != null && !mOrders.isEmpty()) {
			Collections.sort(mOrders, new ComparIdToOrder());
			return mOrders.get(0).getId();
		} else {
			return 0;
		}
	}

	/**
	 * Reads the last element after the same id sort, so under largest-first order it yields the
	 * smallest id. It returns 0 for a null or empty list.
	 */
	public int getCurrentMinId() {
		if (mOrders != null && !mOrders.isEmpty()) {
			Collections.sort(mOrders, new ComparIdToOrder());
			return mOrders.get(mOrders.size() - 1).getId();
		} else {
			return 0;
		}
	}
	/**
	 * In this adapter, time order means the id order given by ComparIdToOrder.
	 */
	public void orderByTime(boolean isOrderByTime) {
		mIsOrderByTime = isOrderByTime;
		Collections.sort(mOrders, new ComparIdToOrder());
	}

	/**
	 * Stores each order's distance from the chosen county in the order itself, then sorts by that
	 * value. Absolute values are taken on both sides, so coordinate signs are ignored.
	 */
	public void orderByRange(SelectLocation mStartSelectLocation, boolean isOrderByTime) {
		mIsOrderByTime = isOrderByTime;
		float currentPx = Math.abs(mStartSelectLocation.getCounty().getPx());
		float currentPy = Math.abs(mStartSelectLocation.getCounty().getPy());
		for (int i = 0; i < mOrders.size(); i++) {
			OrderInfo orderInfo = mOrders.get(i);
			String coord = orderInfo.getStartCoord();
			float distance = getXyToDisTance(currentPx, currentPy, coord);
			orderInfo.setCurrentRange(distance);
		}
		Collections.sort(mOrders, new ComparDistanceToOrder());
	}

	/**
	 * Yields the squared distance, with no square root taken, rounded to two decimals. For
	 * example, from (1,1) to "4,5" it gives 3²+4²=25.00. A null coordinate, or one without a
	 * comma, yields Integer.MAX_VALUE, far above any real value. A non-numeric part throws
	 * NumberFormatException.
	 */
	private float getXyToDisTance(float currentPx, float currentPy, String coord) {
		float forSure = 0;
		if (coord != null && coord.contains(",")) {
			String[] items = coord.split(",");
			float x = Math.abs(Float.parseFloat(items[0]));
			float y = Math.abs(Float.parseFloat(items[1]));
			float distance = (float) Math.abs(Math.pow(x - currentPx, 2) + Math.pow(y - currentPy, 2));
			BigDecimal bg = new BigDecimal(distance);
			forSure = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();// distance 保留两位小数
		} else {
			forSure = Integer.MAX_VALUE;
		}
		return forSure;
	}
	/**
	 * Unlike addBottomData, this re-sorts by id after appending, so the new orders move to where
	 * their ids place them.
	 */
	public void addHeadData(ArrayList<OrderInfo> mOrs) {
		mOrders.addAll(mOrs);
		Collections.sort(mOrders, new ComparIdToOrder());

	}
	class ViewHolder {
		TextView mGoodsInfo;
		TextView mStartPoint;
		TextView mDestPoint;
	TextView mDistance;
	}

}
