/*
 * Binds OrderInfo records to rows of result_list_item, with alternating backgrounds, a read or
 * unread icon, the task text and a start or end distance chosen by setStartOrEndSelectType.
 * simulateResend walks the list, moves each of today's orders' creation time forward by whole
 * resend intervals, posts the removal of older orders to mHandler, then removes duplicates and
 * sorts. The isChicked map holds one armed flag per row index; init resets it, and ClearClick uses
 * it so a first tap on the hide view arms the row and a second removes the order and hands it to
 * OrderManager.blackOrder. Changes to the view from simulateResend go through posts to mHandler,
 * so the adapter is updated on the handler's thread.
 */
package com.google.lzl.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.utils.ComparTimeToOrder;
import com.google.lzl.utils.TytLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SwipeAdapter extends BaseAdapter {

	/**
	 * The order list shown; addSearchResult and simulateResend swap in a new reference, while the
	 * clear methods empty it in place.
	 */
	private List<OrderInfo> mOrders;
	private HashSet<OrderInfo> hashlist;
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private DateFormat mDateFormat;
	private OrderManager mOrderManager;
	private HashSet<OrderInfo> hs;
	/**
	 * Row index to armed flag for the two-tap hide; indexes follow list positions, so init
	 * rebuilds it when positions may change.
	 */
	private HashMap<Integer, Boolean> isChicked;
	private boolean isStartEnd;
	private SharedPreferences sharedPreferences;
	private SparseArray<TextView> mViewInPosition;
	private Context mContext;

	private Handler mHandler;

	public Drawable mDefault;
	public Drawable mHasRead;
	private static final String TAG = "SwipeAdapter";

	public SwipeAdapter(Context context, List<OrderInfo> orders,
			Handler handler) {
		mContext = context;
		mOrders = orders;
		mHandler = handler;
		mDefault = context.getResources().getDrawable(R.drawable.no_clicked);
		mHasRead = context.getResources().getDrawable(R.drawable.has_clicked);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDateFormat = new SimpleDateFormat("HH:mm:ss");
		mOrderManager = OrderManager.getInstance(context);
		mViewInPosition = new SparseArray<TextView>();
		// Runs after mOrders is set, so the flag map covers every initial row.
		init();
	}
	/**
	 * 初始化方法
	 */
	public void init(){
		// Builds a fresh map with false for each index from 0 to size minus 1; a null list leaves
		// it empty.
		isChicked = new HashMap<Integer, Boolean>();
		if (mOrders != null){
			for (int i = 0; i < mOrders.size(); i++){
				isChicked.put(i, false);
			}
		}else{
			return;
		}
	}
	/**
	 * 拿出所有大于今日0点的订单进行重发时间计算
	 */
	public synchronized void simulateResend(boolean isNotify) {
		// Resets every armed flag, since removal, dedup and sorting below can move orders to other
		// indexes.
		init();
		long mTodayMorning = mOrderManager.getTodayMorning();
		TytLog.i(TAG, "SwipeAdapter simulateResend 线程: "
				+ Thread.currentThread().getName() + "  准备检查重发数据  "+mOrders.size()+"条");
		if (mOrders != null) {
			for (int i = 0; i < (mOrders.size()); i++) {
				if (mOrders.get(i).getMtime() > mTodayMorning) {
					OrderInfo orderItem = mOrders.get(i);
					// resend holds a count of minutes as text and must parse as an integer, or
					// parseInt throws; zero or negative values leave the order unchanged.
					if (orderItem.getResend() != null
							&& Integer.parseInt(orderItem.getResend()) > 0) {
						long cTime1 = orderItem.getCtime();
						long reSendTime = Long.parseLong(orderItem.getResend())
								* 60 * 1000;
						
						// Counts whole intervals since creation; for example, ctime at 10:00,
						// resend "15" (900000 ms) and now at 10:40 give 2400000 / 900000 = 2, so
						// ctime becomes 10:30. Under one full interval the count is 0 and ctime
						// stays.
						long mistiming = (System.currentTimeMillis() - cTime1)
								/ reSendTime;
						if (mistiming > 0) {
							long newResendTime = cTime1 + mistiming
									* reSendTime;
							orderItem.setCtime(newResendTime);
						}
					}
				} else {
					// The order from before today is removed later on the handler's thread, not
					// during this loop.
					final OrderInfo oldOrder = mOrders.get(i);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							 mOrders.remove(oldOrder);
							notifyDataSetChanged();
						}
					});
				}
			}
			// The HashSet pass drops duplicates but loses order, so the sort must follow it. Both
			// run once, after the loop, so no order moves while the loop walks the indexes.
			mOrders = getHashset(mOrders);
			Collections.sort(mOrders, new ComparTimeToOrder());
		} 
		if (isNotify) {
			TytLog.i(TAG, "SwipeAdapter   simulateResend"
					+ Thread.currentThread().getName() + " 模拟完成 装备更新数据");
			// The final refresh is also posted, so it runs after any removals posted in the loop
			// above when the handler runs them in order.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SwipeAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * 转化成hashset 去除重复数据
	 * 
	 * @param list
	 * @return
	 */
	public synchronized List<OrderInfo> getHashset(List<OrderInfo> list) {
		// Reuses one set across calls; duplicates are decided by OrderInfo's equals and hashCode.
		if (hashlist == null) {
			hashlist = new HashSet<OrderInfo>();
		} else {
			hashlist.clear();
		}
		hashlist.addAll(list);
		// The passed list is emptied and refilled in the set's iteration order and returned as the
		// same object, so callers holding it see the change.
		list.clear();
		list.addAll(hashlist);
		return list;
	}

	public String getTime(long lon) {
		Date dat = new Date(lon);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(gc.getTime());
	}

	public void setStartOrEndSelectType(boolean selector) {
		isStartEnd = selector;
	}

	/**
	 * Keeps the given list itself and neither notifies nor rebuilds the flag map; the log line
	 * reads searchResult.size(), so a null argument throws.
	 */
	public void addSearchResult(List<OrderInfo> searchResult) {
		TytLog.i(TAG, "SwipeAdapter addSearchResult 线程: "
				+ Thread.currentThread().getName() + "功能：add搜索结果    得到 "
				+ searchResult.size() + " 原本" + mOrders.size());
		mOrders = searchResult;
	}

	public List<OrderInfo> getSearchResult() {
		return mOrders;
	}

	/**
	 * 清楚已有信息
	 */
	public void removeSearchResult() {
		mOrders.clear();
		notifyDataSetChanged();
	}

	public TextView getViewInPosition(int position) {
		return mViewInPosition.get(position);
	}

	@Override
	public int getCount() {
		return mOrders.size() > 0 ? mOrders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mOrders.size() >= position && mOrders.size() >= 1) ? mOrders
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the order's own id for an in-range position, and 0 otherwise.
		return (mOrders != null && position < mOrders.size()) ? mOrders.get(
				position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 holder = null;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.result_list_item, parent, false);
			 holder = new ViewHolder();

			holder.mContent = (TextView) convertView
					.findViewById(R.id.content);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mClickHide = (ImageView) convertView.findViewById(R.id.clickhide);
			holder.mHide = convertView.findViewById(R.id.hide_oder);
			convertView.setTag(holder);
		}else{
		   holder = (ViewHolder) convertView.getTag();// 不为null，则获取holder
		}

		// Even positions use one background and odd positions the other, giving striped rows.
		if(position%2==0){
			convertView.setBackgroundResource(R.drawable.list_item);
		}else{
			convertView.setBackgroundResource(R.drawable.list_item_blue);
		}
		if (mOrders.size() >= position) {
			OrderInfo orderInfo = mOrders.get(position);
			// A new listener is attached on every bind so it captures this row's current position
			// and order.
			holder.mHide.setOnClickListener(new ClearClick(position, orderInfo));
			if (orderInfo.isRead()) {
				holder.mContent.setCompoundDrawablesWithIntrinsicBounds(mHasRead, null,null, null);
			} else {
				holder.mContent.setCompoundDrawablesWithIntrinsicBounds(mDefault, null,null, null);
			}
			holder.mContent.setText(getTask(orderInfo));
			
			mDateFormat
					.format(new Date(orderInfo.getCtime()));
			holder.mTime.setVisibility(View.VISIBLE);
			// The flag set by setStartOrEndSelectType decides which distance fills the time view.
			if (isStartEnd) {
				holder.mTime.setText(String.valueOf(orderInfo
						.getStartDistance()));
			} else {
				holder.mTime.setText(String.valueOf(orderInfo.getEndDistance()));
			}
		
			// Records the content view last bound at each position; recycled rows overwrite
			// earlier entries.
			mViewInPosition.put(position, holder.mContent);
		}
		return convertView;

	}

	/**
	 * Empties the list without notifying or resetting flags.
	 */
	public void clearResult() {
		mOrders.clear();
	}

	/**
	 * Strips a leading bracketed prefix up to the first dot, so "[A]1.text" becomes "text"; with
	 * no dot, indexOf gives -1 and substring(0) keeps the whole string. For source "0", verify
	 * flag 0 adds "[T]" and flag 1 adds "[V]"; other flags add nothing.
	 */
	public String getTask(OrderInfo info) {
		String taskContent = info.getTaskContent();
		if (taskContent.startsWith("[")) {
			int indexOf = taskContent.indexOf(".");
			taskContent = taskContent.substring(indexOf + 1);
		}
		if (info.getSource().equals("0")) {
			if (info.getmVerifyFlag() == 0)
				taskContent = "[T]" + taskContent;
			else if (info.getmVerifyFlag() == 1) 
				taskContent = "[V]" + taskContent;
			
		}
		return taskContent;
	}

	/**
	 * 获取当天0点0分的时间戳
	 * 
	 * @return
	 */
	public static long getTodayMorning() {
		// Zeroes the time fields of the current moment in the default time zone to get today's
		// start.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	class ViewHolder {
		TextView mContent;
		TextView mTime;
		View mHide;
		ImageView mClickHide;

	}

	/**
	 * Handles the hide tap for one bound row, using the position and order captured at bind time.
	 */
	class ClearClick implements View.OnClickListener {
		private int postion;
		private OrderInfo order;

		public ClearClick(int postion, OrderInfo order) {
			this.postion = postion;
			this.order = order;
		}

		public ClearClick() {
		}

		@Override
		public void onClick(View v) {

			int vId = v.getId();
			// Compares against the hide view id of the shared holder; every row comes from the
			// same layout, so the id matches for the hide view of any row.
			if (vId == holder.mHide.getId()) {
				// First tap sets the flag and redraws; a second tap on the same index clears it,
				// removes the order by equality and passes it to OrderManager.blackOrder.
				if (isChicked.get(postion)) {
					isChicked.put(postion, false);

					mOrders.remove(order);
					notifyDataSetChanged();
					mOrderManager.blackOrder(order);
				} else{
					isChicked.put(postion, true);
				}
				notifyDataSetChanged();
			}
		}

	}

}
