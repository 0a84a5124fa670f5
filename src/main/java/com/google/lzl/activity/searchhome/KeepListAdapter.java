/*
 * Binds a list of saved cargo orders to rows in the owning activity, and lets the user cancel a
 * saved order over the network. For each row, getView picks the status and point icons by
 * comparing the order's publish time with local midnight. A long press asks for confirmation,
 * writes the order id into the shared mCancelKeepInfo and hands mCancelRun to the activity's
 * worker. mCancelRun calls HttpManager.cancelKeep, whose Volley listeners dismiss the progress
 * dialog, show a toast and ask the activity to reload. Helper methods deduplicate the list, sort
 * it in place with ComparIdToOrder and read the ids at its ends.
 */
package com.google.lzl.activity.searchhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.ComparIdToOrder;
import com.google.lzl.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepListAdapter extends BaseAdapter implements OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "SwipeAdapter";

    private KeepActivity mActivity;
    private List<OrderInfo> mOrders;
    private OrderManager mOrderManager;
    private DateFormat mDateFormat;

    private SparseArray<TextView> mViewInPosition;

    private Handler mHandler;

    private LayoutInflater mInflater;

    public Drawable mDefault;
    public Drawable mHasRead;

    private ViewHolder holder;

    private boolean isStartEnd;

    private SharedPreferences sharedPreferences;

    /**
     * The context must be a KeepActivity or the cast throws ClassCastException. The orders list is
     * stored by reference, so clearing or adding here also changes the caller's list, and
     * mCancelInfo is reused for every cancel request.
     */
    public KeepListAdapter(Activity context, List<OrderInfo> orders, Handler mHandler, QueryInfo mCancelInfo) {
        mActivity = (KeepActivity) context;
        mOrders = orders;
        this.mHandler = mHandler;
        mDefault = context.getResources().getDrawable(R.drawable.no_clicked);
        mHasRead = context.getResources().getDrawable(R.drawable.has_clicked);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDateFormat = new SimpleDateFormat("HH:mm:ss");
        mOrderManager = OrderManager.getInstance(context);
        mViewInPosition = new SparseArray<TextView>();
        this.mCancelKeepInfo = mCancelInfo;
    }

    private HashSet<OrderInfo> hashlist;
    private HashSet<OrderInfo> hs;

    /**
     * Duplicates are decided by OrderInfo's equals and hashCode, and the same list instance passed
     * in is changed and returned. The method is synchronized because the scratch set is a field
     * that every call reuses.
     */
    public synchronized List<OrderInfo> getHashset(List<OrderInfo> list) {
        if (hashlist == null) {
            hashlist = new HashSet<OrderInfo>();// 初始化一次
        } else {
            hashlist.clear();// 清空一次
        }
        hashlist.addAll(list);// 把刷选好的结果放到hashset中去
        list.clear();
        list.addAll(hashlist);// 把list清空，在集合中取出来就是去重后的数据，但是也是按照hashmap的规则去排列顺序
        return list;
    }

    /**
     * A new formatter is built on each call and uses the default time zone; in a UTC zone, 0 gives
     * "1970-01-01 00:00:00".
     */
    public String getTime(long timestemp) {
        Date date = new Date(timestemp);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(gc.getTime());
    }

    public void setStartOrEndSelectType(boolean selector) {
        isStartEnd = selector;
    }

    public List<OrderInfo> getSearchResult() {
        return mOrders;
    }

    /**
     * Because mOrders is the list handed in, this also empties the caller's list before the view
     * is told to redraw.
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
        // Returns null for any position at or past the end, including every position when the list
        // is empty.
        return (mOrders.size() <= position || mOrders.size() < 1) ? null : mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the list is null or the position is out of range, so callers cannot tell
        // that case from an order whose id is 0.
        return mOrders == null || position >= mOrders.size() ? 0 : mOrders.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // A new row is inflated without attaching it to the parent, because the list view does
        // that itself; the ViewHolder is kept in the tag so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.keep_result_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvStartPosition = (TextView) convertView.findViewById(R.id.tv_start_position);
            holder.tvEndPosition = (TextView) convertView.findViewById(R.id.tv_end_position);
            holder.cargoStatus = (ImageView) convertView.findViewById(R.id.cargo_status);
            holder.tvCargoDesc = (TextView) convertView.findViewById(R.id.tv_cargo_desc);
            holder.ivStartPoint = (ImageView) convertView.findViewById(R.id.iv_start_point);
            holder.ivDestPoint = (ImageView) convertView.findViewById(R.id.iv_dest_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderInfo info = mOrders.get(position);
        holder.tvStartPosition.setText(info.getStartPoint());
        holder.tvEndPosition.setText(info.getDestPoint());
        holder.tvCargoDesc.setText(info.getTaskContent());
        // Formatting the current time as a date only and parsing it back drops the time of day,
        // leaving local midnight; if parsing fails, date keeps the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String tempDate = sdf.format(date);
        try {
            date = sdf.parse(tempDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Date starTime = new Date(info.getPubDate());
        long time = date.getTime() - starTime.getTime();
        // The date holds midnight today, so a publish time at or after midnight counts as today.
        // With midnight at 00:00 and a publish time of 09:30 today, the difference is negative and
        // the row gets the active icons. A status with no icon (0) leaves none, not a recycled row's.
        holder.cargoStatus.setImageDrawable(null);
        if (time <= 0) {// 今天
            if (info.getStatus() == 1) {
                holder.cargoStatus.setImageResource(R.drawable.send_cargo_ing);
            }
            holder.ivStartPoint.setImageResource(R.drawable.start_point2);
            holder.ivDestPoint.setImageResource(R.drawable.dest_point2);
        } else {// 过去
            // A past order with status 1 gets the expired icon and gray points, while past orders
            // with any other status keep the normal point icons.
            if (info.getStatus() == 1) {
                holder.cargoStatus.setImageResource(R.drawable.send_cargo_invalid);
                holder.ivStartPoint.setImageResource(R.drawable.start_point_gray);
                holder.ivDestPoint.setImageResource(R.drawable.dest_point_gray);
            } else {
                holder.ivStartPoint.setImageResource(R.drawable.start_point2);
                holder.ivDestPoint.setImageResource(R.drawable.dest_point2);
            }
        }
        // Statuses 4 and 5 overwrite any status icon set above, whether the order is from today or
        // earlier.
        if (info.getStatus() == 4) {
            holder.cargoStatus.setImageResource(R.drawable.send_cargo_done);
        } else if (info.getStatus() == 5) {
            holder.cargoStatus.setImageResource(R.drawable.send_cargo_cancel);
        }
        // The listeners are set again on every bind, so a recycled row always acts on the order it
        // now shows and not on the one it showed before.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onItemClick(info);
            }
        });

        convertView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // While the activity reports a refresh in progress, a long press shows nothing,
                // but it still returns true so the press is consumed and no click follows.
                if (!mActivity.isHandlerFresh()) {
                    mActivity.showDialog(true, "取消", "删除", "是否删除收藏？", null,
                            new OnSweetClickListener() {
                        @Override
                        public void onClick(
                                SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            int cargoId = info.getId();
                            mActivity.showProgress("正在取消", SweetAlertDialog.PROGRESS_TYPE);
                            // The id must be stored before the runnable is queued, because
                            // mCancelRun reads mCancelKeepInfo only when it runs; a second cancel
                            // started before then would replace the id.
                            mCancelKeepInfo.setId(cargoId + "");
                            mActivity.doInFreeThread(mCancelRun);
                        }
                    });
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Unlike removeSearchResult, this does not notify the view, so the caller must call
     * notifyDataSetChanged.
     */
    public void clearResult() {
        mOrders.clear();
    }

    class ViewHolder {
        TextView tvStartPosition;
        TextView tvEndPosition;
        ImageView cargoStatus;
        TextView tvCargoDesc;
        ImageView ivStartPoint;
        ImageView ivDestPoint;
    }

    public String getTask(OrderInfo orderInfo) {
        String task = orderInfo.getTaskContent();
        // If the text starts with '[', everything up to and including the first '.' is dropped;
        // for "[x]1.abc", indexOf gives 4 and the result is "abc". With no '.', indexOf is -1 and
        // substring(0) keeps the whole text.
        if (task.startsWith("[")) {
            int start = task.indexOf(".");
            task = task.substring(start + 1);
        }
        // Only orders whose source is "0" get a prefix: flag 0 gives "[T]", flag 1 gives "[V]",
        // and any other flag leaves the text unchanged.
        if (orderInfo.getSource().equals("0")) {
            if (orderInfo.getmVerifyFlag() == 0) {
                task = "[T]" + task;
            } else if (orderInfo.getmVerifyFlag() == 1) {
                task = "[V]" + task;
            }
        }
        return task;
    }

    /**
     * 获取今天凌晨的毫秒值
     */
    public static long getTodayMorning() {
        // Uses the default time zone and locale calendar; called at 15:42, it returns today's
        // 00:00:00.000 in milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public void refreshData(List<OrderInfo> orders) {
        // Only the reference is replaced, with no notify; later clears and additions act on this
        // new list.
        mOrders = orders;
    }

    public void addBottomData(List<OrderInfo> orders) {
        // Appends as given, with no deduplication, sorting or view refresh.
        mOrders.addAll(orders);
    }

    public List<OrderInfo> sort2Range(OrderManager mOrderManager,
            SelectLocation mStartLocation) {
        return null;
    }

    public List<OrderInfo> sort2Time() {
        return null;
    }

    /**
     * Sorting changes the order of the shared list as a side effect; the result is the id of the
     * first element after the sort, or 0 when there are no orders.
     */
    public int getCurrentMaxId() {
        if (mOrders != null && mOrders.size() != 0) {
            Collections.sort(mOrders, new ComparIdToOrder());
            return mOrders.get(0).getId();
        } else {
            return 0;
        }
    }

    /**
     * Same in-place sort as getCurrentMaxId, but it returns the id of the last element, or 0 for a
     * null or empty list.
     */
    public int getCurrentMinId() {
        int id = 0;
        if (mOrders != null && mOrders.size() != 0) {
            Collections.sort(mOrders, new ComparIdToOrder());
            id = mOrders.get(mOrders.size() - 1).getId();
        }
        return id;
    }

    public void orderByTime(boolean isOrderByTime) {
        Collections.sort(mOrders, new ComparIdToOrder());
    }

    private float getXyToDisTance(float currentPx, float currentPy,
            String startPoint) {
        float length;
        if ((startPoint != null) && (startPoint.contains(","))) {
            String[] point = startPoint.split(",");
            float startX = Math.abs(Float.parseFloat(point[0]));
            float startY = Math.abs(Float.parseFloat(point[1]));
            length = (float) Math.abs((Math.pow(startX - currentPx, 2.0D) + Math
                    .pow(startY - currentPy, 2.0D)));
            BigDecimal bg = new BigDecimal(length);
            length = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            length = Integer.MAX_VALUE;
        }
        return length;
    }

    /**
     * Request data shared by the long-press path, onClick and mCancelRun, holding the order id as
     * a string.
     */
    private QueryInfo mCancelKeepInfo;

    /**
     * The whole list is sorted again after appending, so where the new orders end up depends on
     * ComparIdToOrder and not on the method's name.
     */
    public void addHeadData(ArrayList<OrderInfo> mOrs) {
        mOrders.addAll(mOrs);
        Collections.sort(mOrders, new ComparIdToOrder());
    }

    class ClearClick implements OnClickListener {
        private int postion;
        private OrderInfo order;

        public ClearClick(int position, OrderInfo order) {
            this.postion = position;
            this.order = order;
        }

        public ClearClick() {
        }

        @Override
        public void onClick(View v) {
            v.getId();
            holder.tvCargoDesc.getId();
            notifyDataSetChanged();
        }
    }

    /**
     * Expects the view's tag to be an Integer position, and starts the same cancel as the long
     * press but without a confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        int cargoId;
        int position = (Integer) v.getTag();
        OrderInfo order = (OrderInfo) getItem(position);
        cargoId = order.getId();
        mActivity.showProgress("正在取消", SweetAlertDialog.PROGRESS_TYPE);
        mCancelKeepInfo.setId(cargoId + "");
        mActivity.doInFreeThread(mCancelRun);
    }

    /**
     * Runs on whatever thread doInFreeThread uses, and passes both the id and the whole query
     * object to cancelKeep.
     */
    private Runnable mCancelRun = new Runnable() {

        @Override
        public void run() {
            HttpManager httpManager = HttpManager.getInstance(null, mActivity);
            httpManager.cancelKeep(mCancelKeepInfo.getId(), mCancelKeepInfo,
                    releaseListener, releaseError);
        }
    };

    private Listener<JSONObject> releaseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Responses that arrive after the activity starts finishing are dropped, so no dialog
            // or toast touches an activity that is going away.
            if (mActivity.isFinishing()) {
                return;
            }
            mActivity.dismissProgress();
            try {
                // Code 200 shows a fixed success message and code 1001 shows the server's "msg";
                // any other code shows nothing.
                if (response.getInt("code") == 200) {
                    ToastUtil.showShortToast(mActivity, "取消成功");
                } else if (response.getInt("code") == 1001) {
                    ToastUtil.showShortToast(mActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try block, so the list reloads even when the code is not 200 or
            // the JSON cannot be read.
            mActivity.onRefreshData();
        }

    };

    private ErrorListener releaseError = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mActivity.isFinishing()) {
                return;
            }
            // A network error only closes the progress dialog: no toast is shown and the list is
            // not reloaded.
            mActivity.dismissProgress();
        }
    };

}
