/*
 * Builds a fixed sample of seven orders and shows them in a titled pull-to-refresh list whose
 * floating header names the section of the top visible row. onCreateView calls initList, which
 * first stores today's local midnight in todayMorning. It then creates orders stamped one
 * millisecond after or before that instant, sorts them with ComparTimeToOrder and labels each
 * through checkTime by comparing its time with todayMorning. The same list is given to the adapter
 * and read by onScroll, so the header text always comes from the rows being shown.
 */
package com.google.lzl.activity.releasehome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.lzl.R;
import com.google.lzl.custom_view.TitledListAdapter;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.utils.ComparTimeToOrder;
import com.handmark.pulltorefresh.library.TitledPullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.TitledListView1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ReleaseMyInfoFragment extends Fragment implements AbsListView.OnScrollListener{
	private View contentView;
	private TitledListAdapter titledListAdapter;
	private ArrayList<OrderInfo> datas;
	private long todayMorning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	private ArrayList<OrderInfo> initList() {
		ArrayList<OrderInfo> datas = new ArrayList<OrderInfo>();
		boolean flag = true;
		todayMorning = getTodayMorning();//今天零点
		// The flag alternates the two kinds. It starts true, so i=0 gets todayMorning+1 and the
		// flag becomes false; i=1 flips it back and gets todayMorning-1. The result is four later
		// orders (i=0,2,4,6) and three earlier ones (i=1,3,5).
		for(int i=0;i<7;i++){
			OrderInfo ord;
			if(flag){
				ord = new OrderInfo(i, 1, todayMorning+1, "今天", "1234", "5678", "110", "王大侠", "1", "1", "1.11", "1.22", "北上广", "穷忙族");
				if(flag){
					flag=false;
				}else{
					flag=true;
				}
			}else{
				if(flag){
					flag=false;
				}else{
					flag=true;
				}
				ord = new OrderInfo(i, 1, todayMorning-1, "昨天", "1234", "5678", "110", "王大侠", "1", "1", "1.11", "1.22", "北上广", "穷忙族");
			}
			datas.add(ord);
		}
		// Sections are set after sorting but from each order's time, not its position, so the sort
		// order never changes a label.
		Collections.sort(datas, new ComparTimeToOrder());
		for(int i=0;i<datas.size();i++){
			checkTime(datas.get(i));
		}
		return datas;
	}
	private void checkTime(OrderInfo ord) {
		// The comparison is strict, so an order stamped exactly at midnight lands in the earlier
		// section. todayMorning must already be set, as initList does before calling this.
		if(ord.getCtime()>todayMorning){
			ord.setSection("今天");
		}else{
			ord.setSection("昨天");
		}
	}
	/**
	 * 获取当天时间，零点零分零秒
	 * @return
	 */
	 public long getTodayMorning(){
		 // Calendar.getInstance holds the current time in the default time zone. Zeroing hour,
		 // minute, second and millisecond gives the start of the local day: 15:42:10.500 becomes
		 // 00:00:00.000 of the same date.
		 Calendar cal = Calendar.getInstance();
		  cal.set(Calendar.HOUR_OF_DAY, 0);
		  cal.set(Calendar.SECOND, 0);
		  cal.set(Calendar.MINUTE, 0);
		  cal.set(Calendar.MILLISECOND, 0);
		 return cal.getTimeInMillis();
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.release_master_info, null);
		TitledPullToRefreshListView listview = (TitledPullToRefreshListView) contentView.findViewById
				(R.id.titledListView);
		// Kept in a field because onScroll indexes it with firstVisibleItem, so it must stay the
		// very list the adapter shows.
		datas = initList();
		listview.setAdapter(new TitledListAdapter(getActivity(), datas));
		listview.setOnScrollListener(this);
		return contentView;
	}

	private AdapterView.OnItemClickListener getListenerForListView() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		};
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When the top row and the one below it differ in section, a boundary is reaching the top,
		// so the title is pushed out rather than replaced; the last row has none below it. The view
		// passed in must be a TitledListView1.
		if (firstVisibleItem + 1 < datas.size() && !datas.get(firstVisibleItem).getSection()
				.equals(datas.get(firstVisibleItem + 1).getSection())) {
			((TitledListView1) view).moveTitle();
		} else {
			((TitledListView1) view).updateTitle(datas.get(firstVisibleItem)
					.getSection());
		}
	}

}
