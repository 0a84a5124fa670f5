/*
 * Draws AMap POI markers as bitmaps rendered from a FrameLayout that holds a pin image and a
 * number label. PoiOverlay calls getBitmapDescriptor for each position, and each call renders the
 * pin at index pressed and the others normal. Each result is also appended to mBitmapDescriptors.
 * getDefBitmapDescriptorIndex reads that list back to give an unpressed icon, and
 * getPressBitmapDescriptorIndex builds a pressed one on demand, so a caller can swap a marker
 * between the two states.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.google.lzl.R;
import com.google.lzl.activity.NearbyMapActivity;

import java.util.ArrayList;
import java.util.List;

public class TytPoiOverlay extends PoiOverlay {
	private Activity mActivity;
	private List<BitmapDescriptor> mBitmapDescriptors = new ArrayList<BitmapDescriptor>();
	/**
	 * Position of the marker drawn pressed. It becomes -1 once that marker is rebuilt unpressed,
	 * so later builds press none.
	 */
	private int index;

	/**
	 * PoiOverlay的构造器
	 *
	 * @param amap
	 *            amap对象
	 * @param pois
	 *            poi列表
	 */
	public TytPoiOverlay(AMap amap, List<PoiItem> pois,NearbyMapActivity activity,int index) {
		super(amap, pois);
		mActivity=activity;
		this.index=index;
		
	}

	@Override
	protected BitmapDescriptor getBitmapDescriptor(int position) {

		return initBitmapDescriptor(position);
	}

	protected BitmapDescriptor initBitmapDescriptor(int position) {
		FrameLayout ll = new FrameLayout(mActivity);
		ImageView iv = new ImageView(mActivity);
		if (position == index) {
			iv.setImageResource(R.drawable.nearby_marker_press);
		} else {
			iv.setImageResource(R.drawable.nearby_marker_nomal);
		}
		ll.addView(iv);
		// Labels are 1-based: position 0 shows "1", position 4 shows "5".
		ll.addView(getTextView((position + 1) + ""));
		BitmapDescriptor bmd = BitmapDescriptorFactory.fromView(ll);
		// getDefBitmapDescriptorIndex looks up descriptors by position in this list, so positions
		// line up only with the append order.
		mBitmapDescriptors.add(bmd);
		return bmd;
	}

	/**
	 * 获取默认样式的 BitmapDescriptor
	 */
	public BitmapDescriptor getDefBitmapDescriptorIndex(int position) {
		// This relies on markers having been built once each, in order 0, 1, 2. The marker at index
		// was built pressed, so it is rebuilt with no marker pressed, kept in its place (the rebuild
		// also adds another list entry), and returned.
		if (position == index) {
			index = -1;
			mBitmapDescriptors.set(position, initBitmapDescriptor(position));
		}
		return mBitmapDescriptors.get(position);
	}

	public BitmapDescriptor getPressBitmapDescriptorIndex(int position) {
		FrameLayout ll = new FrameLayout(mActivity);
		ImageView iv = new ImageView(mActivity);
		iv.setImageResource(R.drawable.nearby_marker_press);
		ll.addView(iv);
		// Unlike initBitmapDescriptor, this shows position itself rather than position + 1, so the
		// caller passes the number to display.
		ll.addView(getTextView((position + "")));
		return BitmapDescriptorFactory.fromView(ll);
	}

	private TextView getTextView(String index) {
		TextView def = new TextView(mActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER_VERTICAL);
		// The bottom margin of 15 moves the centred label up inside the frame.
		params.setMargins(0, 0, 0, 15);
		def.setLayoutParams(params);
		def.setText(index);
		def.setTextSize(16);
		def.setTextColor(mActivity.getResources().getColor(R.color.white));
		def.setGravity(Gravity.CENTER);
		return def;
	}
}
