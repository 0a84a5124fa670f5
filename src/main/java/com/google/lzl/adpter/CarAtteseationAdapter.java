/*
 * Shows a list of CarInfo records as rows of the car_manager_item layout, each with the head plate
 * text, an optional tail plate text and an attested or not-attested badge. The adapter keeps the
 * caller's list object itself, and refreshDate, removeSearchResult and clearResult all change that
 * same object in place. Only refreshDate and removeSearchResult call notifyDataSetChanged, so
 * after clearResult the caller must notify before the list is drawn again. getView builds a
 * ViewHolder on first inflation and stores it in the row's tag, so recycled rows skip
 * findViewById. The two time helpers are standalone and are not used by the row binding.
 */
package com.google.lzl.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.OrderManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

public class CarAtteseationAdapter extends BaseAdapter {

	private List<CarInfo> mCars;
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private DateFormat mDateFormat;
	private OrderManager mOrderManager;
	private HashSet<CarInfo> hs;

	private boolean isStartEnd;

	private SparseArray<TextView> mViewInPosition;
	private Context mContext;

	private Handler mHandler;

	public Drawable mDefault;
	public Drawable mHasRead;
	private static final String TAG = "CarAtteseationAdapter";

	/**
	 * Keeps the given list reference rather than a copy, so the caller's list and this adapter's
	 * methods act on one shared object.
	 */
	public CarAtteseationAdapter(Context context, List<CarInfo> cars,
			Handler handler) {
		mContext = context;
		mCars = cars;
		mHandler = handler;
		mDefault = context.getResources().getDrawable(R.drawable.no_clicked);
		mHasRead = context.getResources().getDrawable(R.drawable.has_clicked);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDateFormat = new SimpleDateFormat("HH:mm:ss");
		mOrderManager = OrderManager.getInstance(context);
	}

	/**
	 * Wraps the millisecond value in a calendar and formats it with a full date-and-time pattern
	 * in the default time zone, building a new formatter on each call; for example 0 in a UTC zone
	 * gives "1970-01-01 00:00:00".
	 */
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

	public List<CarInfo> getSearchResult() {
		return mCars;
	}

	/**
	 * 清楚已有信息
	 */
	public void removeSearchResult() {
		mCars.clear();
		notifyDataSetChanged();
	}

	public TextView getViewInPosition(int position) {
		return mViewInPosition.get(position);
	}

	@Override
	public int getCount() {
		// A list size is never negative, so this always equals mCars.size().
		return mCars.size() > 0 ? mCars.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mCars.size() >= position && mCars.size() >= 1) ? mCars
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (mCars != null && position < mCars.size()) ? mCars.get(
				position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder is a field shared by every getView call, so it is reset here and then either
		// built fresh or taken from the recycled row's tag.
		holder = null;
		// Inflates only when the ListView offers no recycled row; the holder stored with setTag
		// lets later calls reuse the looked-up views.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.car_manager_item, parent, false);
			holder = new ViewHolder();
			holder.mHeadCityNo = (TextView) convertView
					.findViewById(R.id.carNumTv);
			holder.mHeadCityName = (TextView) convertView
					.findViewById(R.id.carMasterNameTv);
			holder.mAttestationState = (ImageView) convertView
					.findViewById(R.id.carAttestationStateIv);
			holder.carMasterName = convertView.findViewById(R.id.car_master_name);
			holder.mHeadCityIcon = (ImageView) convertView.findViewById(R.id.headIconTv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarInfo carInfo = mCars.get(position);
		// Only the exact string "1" selects the attested badge and any other value selects the
		// other; equals is called on the value itself, so getAuth must not return null.
		if(carInfo.getAuth().equals("1")){
			holder.mAttestationState.setBackgroundResource(R.drawable.car_attestation_yes);
		}else{
			holder.mAttestationState.setBackgroundResource(R.drawable.car_attestation_no);
		}
		// String concatenation turns a null part into the text "null", so when both tail fields
		// are null the result is "nullnull", which is treated like empty text.
		String bottomText = carInfo.getTailCity()+carInfo.getTailNo();
		if(TextUtils.isEmpty(bottomText) || bottomText.equals("nullnull")){
			// INVISIBLE rather than GONE keeps the space of both labels, so rows keep the same
			// height whether or not they have tail text.
			holder.carMasterName.setVisibility(View.INVISIBLE);
			holder.mHeadCityName.setVisibility(View.INVISIBLE);
		}else{
			holder.carMasterName.setVisibility(View.VISIBLE);
			holder.mHeadCityName.setVisibility(View.VISIBLE);
			holder.mHeadCityName.setText(bottomText);
		}
		
		holder.mHeadCityNo.setText(carInfo.getHeadCity()+carInfo.getHeadNo());
	
		return convertView;

	}
	/**
	 * Empties the shared list without notifying, unlike removeSearchResult.
	 */
	public void clearResult() {
		mCars.clear();
	}
	

	/**
	 * 获取当天0点0分的时间戳
	 * 
	 * @return
	 */
	public static long getTodayMorning() {
		// Zeroes hour, minute, second and millisecond of the current time in the default time
		// zone, giving the start of today in epoch milliseconds.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	//刷新
	public void refreshDate(ArrayList<CarInfo> mCarInfos) {
		// The list is cleared before the copy, so passing mCars itself here leaves it empty.
		mCars.clear();
		// Fills the same list object the adapter was built with, then notifies so the ListView
		// rebinds every visible row.
		mCars.addAll(mCarInfos);	
		notifyDataSetChanged();
	}
	

	/**
	 * Caches the views of one car_manager_item row so binding does not search the layout again.
	 */
	class ViewHolder {

		TextView mHeadCityNo;
		TextView mHeadCityName;
		ImageView mAttestationState;
		ImageView mHeadCityIcon;
		
		View carMasterName;

	}

}
