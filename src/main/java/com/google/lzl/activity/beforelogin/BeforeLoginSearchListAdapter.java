/*
 * Feeds a list view of cargo orders on the pre-login search screen, binding each OrderInfo to a
 * row with start point, destination, content and publish time. getView greys rows as read when the
 * user is logged in and the order id is in the application's read-record map. Tapping a row either
 * opens the detail activity and records the read in memory and, on a background thread, in the
 * database, or shows a login prompt. notifyDataSetChanged also toggles the empty-state image. A
 * nested singleton observer keeps weak references to adapters so that a deleted order can be
 * removed from every live list.
 */
package com.google.lzl.activity.beforelogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.searchhome.CarGoodsDetaillActivity;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.data.readrecord.ReadRecord;
import com.google.lzl.data.readrecord.ReadRecordDao;
import com.google.lzl.utils.ComparIdToOrder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BeforeLoginSearchListAdapter extends BaseAdapter {
	private static final String TAG = "SwipeAdapter";
	/**
	 * Scratch set reused by getHashset, cleared on each call rather than reallocated.
	 */
	private HashSet<OrderInfo> hashlist;
	public Drawable mDefault;// 未读图片
	public Drawable mHasRead;// 已读的图片
	/**
	 * Backing list for getCount, getItem and getView; the constructor copies the caller's elements
	 * into it, so later changes to the caller's list are not seen here.
	 */
	private List<OrderInfo> orders = new ArrayList<OrderInfo>();
	private BaseActivity mActivity;
	/**
	 * Empty-state image toggled by checkBg; it must be non-null, because checkBg already runs
	 * inside the constructor.
	 */
	private ImageView mBg; // 没有货源
	private LayoutInflater mInflater;
	/**
	 * Holder of the row bound most recently in getView; ClearClick reads it, so it refers to the
	 * last bound row, not necessarily the clicked one.
	 */
	private ViewHolder holder;
	private boolean isNotifyDataSetChanged = false;
	/**
	 * Unboxed in getView and in the click handler, so a null value would throw there.
	 */
	private Boolean isLogin;

	public void clearOrder() {

	}

	// 更新列表items的状态
	@Override
	public void notifyDataSetChanged() {
		// The superclass call refreshes the list views first; checkBg then updates the empty image
		// from the new count.
		super.notifyDataSetChanged();

		checkBg();
	}

	private void checkBg() {
		// INVISIBLE hides the image but keeps its layout space.
		if (getCount() > 0) {
			mBg.setVisibility(View.INVISIBLE);
		} else {
			mBg.setVisibility(View.VISIBLE);
		}
	}

	// 去掉重复项
	public synchronized List<OrderInfo> getHashset(List<OrderInfo> list) {
		// Duplicates are decided by OrderInfo's equals and hashCode; the input list is emptied and
		// refilled in place, so it takes the set's iteration order, and the same list object is
		// returned. synchronized guards the shared hashlist.
		if (hashlist == null) {
			hashlist = new HashSet<OrderInfo>();
		} else {
			hashlist.clear();
		}
		hashlist.addAll(list);
		list.clear();
		list.addAll(hashlist);
		return list;
	}

	public String getTime(long time) {
		// Formats epoch milliseconds as hour:minute in the device's default time zone, so a
		// timestamp at 14:05 local time gives "14:05" and the date is dropped.
		Date dat = new Date(time);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(gc.getTime());
	}

	// 清空数据
	public void removeSearchResult() {
		// Emptying the list and refreshing also brings up the empty-state image.
		orders.clear();
		notifyDataSetChanged();
	}

	class ClearClick implements android.view.View.OnClickListener {
		public ClearClick(int postion, OrderInfo order) {

		}

		public ClearClick() {
		}

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unused")
			int id = v.getId();

			@SuppressWarnings("unused")
			int cargoid = holder.mGoodsInfo.getId();

			notifyDataSetChanged();

		}
	}

	@SuppressLint("UseSparseArrays")
	public BeforeLoginSearchListAdapter(BaseActivity context,
			List<OrderInfo> orders, Handler handler, Boolean isLogin,
			ImageView v) {
		// mBg is assigned before checkBg so the empty check can run on the initial orders straight
		// away.
		mBg = v;
		this.isLogin = isLogin;
		mActivity = context;
		this.orders.addAll(orders);
		checkBg();
		
		mDefault =context.getResources()
				.getDrawable(R.drawable.no_clicked);
		mHasRead=context.getResources()
				.getDrawable(R.drawable.has_clicked);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mViewInPosition = new SparseArray<TextView>();
	}

	private SparseArray<TextView> mViewInPosition;

	public TextView getViewInPosition(int index) {
		return mViewInPosition.get(index);
	}

	@Override
	public int getCount() {

		// A list size is never negative, so this returns the size unchanged.
		return orders.size() > 0 ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; a negative position still
		// reaches get and throws.
		return orders.size() > position && orders.size() >= 1 ? orders
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions give id 0.
		return orders != null && position < orders.size() ? orders.get(position)
				.getId() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Cleared first so the holder field always belongs to the row bound by this call.
		holder = null;

		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			// 找布局
			convertView = mInflater.inflate(
					R.layout.before_login_search_result_list_item, parent,
					false);
			holder = new ViewHolder();
			// 初始化成员
			holder.mStartPoint = (TextView) convertView
					.findViewById(R.id.startPointTv);
			holder.mDestPoint = (TextView) convertView
					.findViewById(R.id.destPointTv);
			holder.mGoodsInfo = (TextView) convertView
					.findViewById(R.id.goodsInfo);

			holder.releaseTimeTv = (TextView) convertView
					.findViewById(R.id.releaseTimeTv);

			holder.mIsReadImg = (ImageView) convertView
					.findViewById(R.id.isReadStatuIv);

			

			// 打tag
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Unread icon, white background and visibility are reset on every bind, because a recycled
		// row may still carry the grey read state of an earlier order.
		holder.mIsReadImg.setBackgroundResource(R.drawable.read_no);
		convertView.setBackgroundColor(mActivity.getResources()
				.getColor(R.color.white));
		holder.mIsReadImg.setVisibility(View.VISIBLE);
		// 显示数据
		final OrderInfo orderInfo = orders.get(position);
		// The read look applies only to logged-in users whose read-record map already holds this
		// order's id.
		if (isLogin == true
				&& mActivity.mApplication.getReadRecordMap()
						.containsKey(orderInfo.getId())) {
			holder.mIsReadImg.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.item_gray);
		}
		holder.mStartPoint.setText(orderInfo.getStartPoint());

		holder.mDestPoint.setText(orderInfo.getDestPoint());
		holder.mGoodsInfo.setText(orderInfo.getTaskContent());

		BigDecimal currentRange = new BigDecimal(
				orderInfo.getCurrentRange() / 1000.0F);
		currentRange = currentRange.setScale(1, BigDecimal.ROUND_HALF_UP);

		holder.releaseTimeTv.setText((getTime(orderInfo.getPubDate())));
		
		//内容监听，需要登录查看内容
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ShowToast")
			public void onClick(View v) {
					// Logged-out users get the login dialog instead of the detail screen.
					if (isLogin) {
						Intent intent = new Intent(mActivity,
								CarGoodsDetaillActivity.class);
						Bundle mBundle = new Bundle();
						// The detail screen receives the order id and check_cargo_type 2.
						mBundle.putInt("id", orderInfo.getId());
						mBundle.putInt("check_cargo_type", 2);
						intent.putExtras(mBundle);
						mActivity.startActivity(intent);

						// Only the first open of an order changes the row and stores a record; the
						// map entry is set on the UI thread at once, so later taps start no
						// further saves.
						if (mActivity.mApplication != null
								&& mActivity.mApplication
										.getReadRecordMap().containsKey(
												orderInfo.getId()) == false) {
							ImageView list_no_read = (ImageView) v
									.findViewById(R.id.isReadStatuIv);
							list_no_read.setVisibility(View.INVISIBLE);
							v.setBackgroundResource(R.drawable.item_gray);
							mActivity.mApplication
									.getReadRecordMap().put(orderInfo.getId(),
											1);
							// The database save runs off the UI thread with the account taken from
							// the person info's phone; any exception is only printed, so the
							// in-memory mark can exist without a stored record.
							new Thread() {
								@Override
								public void run() {
									try {
										ReadRecordDao mReadRecordDao = new ReadRecordDao(
												mActivity);
										ReadRecord rr = new ReadRecord();
										rr.setId(orderInfo.getId());

										rr.setAccount(mActivity.mApplication
												.getPersonInfo().getCellPhone());
										rr.setPubDate(orderInfo.getPubDate());
										mReadRecordDao.save(rr);
									} catch (Exception e) {

										e.printStackTrace();
									}
								}
							}.start();
						}
					} else {
						mActivity.showDialog("下次再说", "登录查看","您还没有登录！");
						

					}

			}
		});
		return convertView;
	}

	class ViewHolder {

		TextView mStartPoint;

		TextView mDestPoint;

		TextView mGoodsInfo;

		TextView mDistance;
		TextView releaseTimeTv;

		ImageView mIsReadImg;
	}

	public String getTask(OrderInfo info) {
		String taskContent = info.getTaskContent();

		// Strips a bracketed prefix up to the first dot, so "[x].steel" becomes "steel"; with no
		// dot, indexOf gives -1 and substring(0) keeps the whole text.
		if (taskContent.startsWith("[")) {
			int index = taskContent.indexOf(".");
			taskContent = taskContent.substring(index + 1);
		}

		// Only source "0" gets a mark: verify flag 0 adds "[T]", 1 adds "[V]", and other flags add
		// nothing; a null source throws here.
		if (info.getSource().equals("0")) {
			if (info.getmVerifyFlag() == 0) {
				taskContent = "[T]" + taskContent;
			} else if (info.getmVerifyFlag() == 1) {
				taskContent = "[V]" + taskContent;
			}
		}
		return taskContent;
	}

	public static long getTodayMorning() {
		// Gives midnight at the start of the current day in the default time zone, as epoch
		// milliseconds.
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 00);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	/**
	 * Process-wide registry of adapters held weakly, so an adapter can be collected even if it is
	 * never removed; removeRecycledOrders drops the entries of collected adapters.
	 */
	public static class BeforeLoginSearchListAdapterOrdersObserver {
		private static BeforeLoginSearchListAdapterOrdersObserver instance = null;

		private List<WeakReference<BeforeLoginSearchListAdapter>> keeper = new ArrayList<WeakReference<BeforeLoginSearchListAdapter>>();

		private BeforeLoginSearchListAdapterOrdersObserver() {

		}

		public static BeforeLoginSearchListAdapterOrdersObserver getInstance() {
			if (instance == null) {
				instance = new BeforeLoginSearchListAdapterOrdersObserver();
			}
			return instance;
		}

		public void add(BeforeLoginSearchListAdapter member) {
			List<OrderInfo> tempList = member.orders;
			// keeper holds weak references, so compare the referents
			boolean contained = false;
			// Referents are compared by identity, so registering the same adapter twice keeps a
			// single entry.
			for (WeakReference<BeforeLoginSearchListAdapter> ref : keeper) {
				if (ref.get() == member) {
					contained = true;
					break;
				}
			}
			if (!contained) {
				WeakReference<BeforeLoginSearchListAdapter> wr = new WeakReference<BeforeLoginSearchListAdapter>(
						member);
				keeper.add(wr);
			}
		}

		// 删除一项时，刷新列表
		public void deleteOrderInfo(OrderInfo orderInfo) {

			// For each live adapter, every order whose getIsCollect value equals the given order's
			// id is removed through the iterator, which avoids a ConcurrentModificationException;
			// only adapters that lost a row are refreshed.
			Iterator<WeakReference<BeforeLoginSearchListAdapter>> it = keeper
					.iterator();
			while (it.hasNext()) {
				WeakReference<BeforeLoginSearchListAdapter> wr = it.next();
				BeforeLoginSearchListAdapter member = wr.get();
				if (member != null) {
					Iterator<OrderInfo> orderIt = member.orders.iterator();
					boolean changed = false;
					while (orderIt.hasNext()) {
						OrderInfo order = orderIt.next();
						if (order.getIsCollect() == orderInfo.getId()) {
							orderIt.remove();
							changed = true;
						}
					}
					if (changed) {
						member.notifyDataSetChanged();
					}
				}
			}
		}

		public void remove(BeforeLoginSearchListAdapter member) {

			Iterator<WeakReference<BeforeLoginSearchListAdapter>> it = keeper
					.iterator();
			while (it.hasNext()) {
				// Passing null removes the entries whose adapters were already collected, since
				// their get() returns null.
				if (it.next().get() == member) {
					it.remove();
				}
			}
		}

		public void removeRecycledOrders() {

			Iterator<WeakReference<BeforeLoginSearchListAdapter>> it = keeper
					.iterator();
			while (it.hasNext()) {
				WeakReference<BeforeLoginSearchListAdapter> wr = it.next();
				if (wr.get() == null) {
					it.remove();
				}
			}
		}

		/**
		 * Only prunes collected entries, the same as removeRecycledOrders; live adapters stay
		 * registered.
		 */
		public void removeAll() {
			removeRecycledOrders();
		}
	}

	public void refreshData(List<OrderInfo> orders) {

		// The view is not refreshed here; the caller must call notifyDataSetChanged to update the
		// rows and the empty image.
		this.orders.clear();
		this.orders.addAll(orders);

	}

	// 时间排序
	public List<OrderInfo> sort2Time() {
		return null;
	}

	// 距离排序
	public List<OrderInfo> sort2Range(OrderManager mOrderManager,
			SelectLocation mStartLocation) {

		return null;
	}

	public int getCurrentMaxId() {
		int maxId = 0;
		// Sorts the backing list in place with ComparIdToOrder and takes element 0, so the
		// displayed order changes on the next redraw; an empty list gives 0.
		if (orders != null && !orders.isEmpty()) {
			Collections.sort(orders, new ComparIdToOrder());
			maxId = this.orders.get(0).getId();
		}
		return maxId;
	}

	public int getCurrentMinId() {
		int minId = 0;
		// Same in-place sort as getCurrentMaxId but takes the last element; an empty list gives 0.
		if (orders != null && !orders.isEmpty()) {
			Collections.sort(orders, new ComparIdToOrder());
			minId = this.orders.get(this.orders.size() - 1).getId();
		}
		return minId;
	}

}
