/*
 * Shows OrderInfo records grouped under section titles, with a status label, task text and start
 * and destination points on each row of the listitem layout. A title is shown on the first row and
 * on each row whose section differs from the row above, so rows must be ordered by section for
 * each group to get a single title. refreshData, addBottomData and addHeadData change the data
 * without notifying, so the caller must call notifyDataSetChanged afterwards. getCurrentMaxId and
 * getCurrentMinId read the ids of the first and last rows.
 */
package com.google.lzl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.utils.ComparIdToOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class TitledListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<OrderInfo> mOrders;

    /**
     * Keeps the given list reference, so later changes through this adapter also show in the
     * caller's list.
     */
    public TitledListAdapter(Context context, ArrayList<OrderInfo> datas) {
        this.context = context;
        mOrders = datas;
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public OrderInfo getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id, so ids change when rows are inserted or sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up from the context on every call, including for recycled rows.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.mGoodTitle = (TextView) convertView
                    .findViewById(R.id.titlettt);
            viewHolder.mGoodsStatus = (TextView) convertView
                    .findViewById(R.id.goodsStatusTv);
            viewHolder.mTaskContent = (TextView) convertView
                    .findViewById(R.id.goodsContentTv);
            viewHolder.mStartPoint = (TextView) convertView
                    .findViewById(R.id.startPointTv);
            viewHolder.mDestPoint = (TextView) convertView
                    .findViewById(R.id.destPointTv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mGoodTitle.setText(mOrders.get(position).getSection());
        // Status 1 selects one label and any other value selects the other.
        if (mOrders.get(position).getStatus() == 1) {
            viewHolder.mGoodsStatus.setText("有效"); 
        } else {
            viewHolder.mGoodsStatus.setText("无效"); 
        }
        viewHolder.mTaskContent.setText(mOrders.get(position).getTaskContent());
        viewHolder.mStartPoint.setText(mOrders.get(position).getStartPoint());
        viewHolder.mDestPoint.setText(mOrders.get(position).getDestPoint());

        // For sections A, A, B, rows 0 and 2 show their title and row 1 hides it with GONE, so
        // that row takes no space.
        if (position == 0) {
            viewHolder.mGoodTitle.setVisibility(View.VISIBLE);
        } else {
            if (position < getCount()
                    && !mOrders
                            .get(position)
                            .getSection()
                            .equals(mOrders.get(position - 1).getSection())) {
                viewHolder.mGoodTitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mGoodTitle.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
    /**
     * 用传入的数据替换当前列表
     * @param orders 传人的改变数据
     */
    public void refreshData(ArrayList<OrderInfo> orders){
    	// Swaps in the given list reference without notifying.
    	mOrders = orders;
    }
    
    
    public void addBottomData(ArrayList<OrderInfo> orders) {
    	// Appends in the given order with no sort, so the list's order depends on the caller
    	// passing older rows.
    	mOrders.addAll(orders);
	}

	public int getCurrentMaxId() {	
    	// Treats the first row's id as the largest; an empty list or a null first element gives 0.
    	return (mOrders.size() > 0 && mOrders.get(0) != null) ? mOrders.get(0).getId() : 0;
	}

	public int getCurrentMinId() {
    	// Treats the last row's id as the smallest; an empty list or a null last element gives 0.
    	return (mOrders.size() >0 && mOrders.get(mOrders.size()-1) != null) ? mOrders.get(mOrders.size()-1).getId() : 0;
	}

	public Collection<? extends OrderInfo> getDate() {
		// Returns the live list, so the caller's changes act on the adapter's data.
		return mOrders;
	}

	public void removeDate() {
		mOrders.clear();
		notifyDataSetChanged();
	}

	/**
	 * 顶部添加数据
	 * @param mOrs
	 */
	public void addHeadData(ArrayList<OrderInfo> mOrs) {
		// Appends the new rows and then sorts the whole list with ComparIdToOrder, so new rows
		// land by id order rather than strictly at the head; no notify follows.
		mOrders.addAll(mOrs);
		Collections.sort(mOrders,new ComparIdToOrder());
	}

    /**
     * Caches the five text views of one row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView mGoodTitle;
        private TextView mGoodsStatus;
        private TextView mTaskContent;
        private TextView mStartPoint;
        private TextView mDestPoint;

    }

}
