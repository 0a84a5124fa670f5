/*
 * A list adapter for OrderInfo rows that show a section title only on the first row of each
 * section. It keeps the caller's list object itself: the constructor and refreshData store the
 * reference, and the add and remove methods change it in place. Only removeDate calls
 * notifyDataSetChanged, so after other changes the caller must notify. getCurrentMaxId and
 * getCurrentMinId read the first and last items, so their results depend on the list's current
 * order.
 */
package com.google.lzl.custom_view;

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

	public TitledListAdapter(Context context, ArrayList<OrderInfo> datas) {
		mOrders = datas;
		this.context = context;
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
		// The position is used as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		// New rows are inflated with a ViewHolder stored in the tag; recycled rows reuse that
		// holder and skip the findViewById calls.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.mGoodTitle = (TextView) convertView.findViewById(R.id.titlettt);// 日期
			// 货物状态
			viewHolder.mGoodsStatus = (TextView) convertView.findViewById(R.id.goodsStatusTv);
			// 货物内容
			viewHolder.mTaskContent = (TextView) convertView.findViewById(R.id.goodsContentTv);
			// 起始点
			viewHolder.mStartPoint = (TextView) convertView.findViewById(R.id.startPointTv);
			// 目的地
			viewHolder.mDestPoint = (TextView) convertView.findViewById(R.id.destPointTv);
            convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
		}
        viewHolder.mGoodTitle.setText(mOrders.get(position).getSection());// 设置日期
		// 设置货物状态
		if (mOrders.get(position).getStatus() == 1) {
            viewHolder.mGoodsStatus.setText("有效");
		} else {
            viewHolder.mGoodsStatus.setText("无效");
		}
		// 设置货物内容
        viewHolder.mTaskContent.setText(mOrders.get(position).getTaskContent());
		// 设置起始点
        viewHolder.mStartPoint.setText(mOrders.get(position).getStartPoint());
        viewHolder.mDestPoint.setText(mOrders.get(position).getDestPoint());
		
				// Visibility is set on every path because recycled rows keep the last state. With
				// sections A, A, B, the title shows on rows 0 and 2 and is hidden on row 1.
				if (position == 0) {
                    viewHolder.mGoodTitle.setVisibility(View.VISIBLE);
				}else if (position<getCount()) {                     
					if (!mOrders.get(position).getSection().equals(mOrders.get(position-1).getSection())) {
                            viewHolder.mGoodTitle.setVisibility(View.VISIBLE);                 
					}else {
                            viewHolder.mGoodTitle.setVisibility(View.GONE);
                   }
             }
		
		
		return convertView;
	}

	/**
	 * @param allMessages
	 *            更新list表数据
	 */
	public void refreshData(ArrayList<OrderInfo> allMessages) {
		mOrders = allMessages;
	}

	/**
	 * @param setMestList
	 *            从底部添加数据
	 */
	public void addBottomData(ArrayList<OrderInfo> setMestList) {

		mOrders.addAll(setMestList);
	}

	/**
	 * 返回数据最大的id
	 */
	public int getCurrentMaxId() {
		// Returns 0 for an empty list or a null first item.
		return mOrders.size() > 0 && mOrders.get(0) != null ? mOrders.get(0).getId() : 0;
	}

	/**
	 * 返回数据最小的id
	 */
	public int getCurrentMinId() {
		return mOrders.size() > 0
				&& mOrders.get(mOrders.size() - 1) != null ? mOrders.get(
				mOrders.size() - 1).getId() : 0;
	}

	public Collection<? extends OrderInfo> getDate() {
		// Returns the internal list itself, so changes made by the caller affect the adapter.
		return mOrders;
	}

	/**
	 * 清空数据
	 */
	public void removeDate() {
		// Clears the list shared with the caller, then refreshes the view.
		mOrders.clear();
		TitledListAdapter.this.notifyDataSetChanged();
	}

	public void addHeadData(ArrayList<OrderInfo> mOrs) {
		mOrders.addAll(mOrs);
		// New items are appended and the whole list is then re-sorted with ComparIdToOrder, so
		// where they end up depends only on that comparator.
		Collections.sort(mOrders, new ComparIdToOrder());
	}

	private class ViewHolder {
		private TextView mGoodTitle;
		private TextView mGoodsStatus;
		private TextView mTaskContent;
		private TextView mStartPoint;
		private TextView mDestPoint;
	}
}
