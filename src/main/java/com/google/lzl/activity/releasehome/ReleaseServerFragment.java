/*
 * Shows a service page with a title bar and image entries, and opens another screen when an entry
 * is tapped. onCreateView inflates the layout, hides the back button, sets the title and registers
 * this fragment as the click listener for three entries. onClick starts activities through the
 * host ReleaseInfoActivity captured in onAttach, passing ShowWebActivity with 3 for the insurance
 * entry and TeYunMapActivity with 0 for the map entry.
 */
package com.google.lzl.activity.releasehome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.activity.ShowWebActivity;
import com.google.lzl.activity.TeYunMapActivity;
import com.google.lzl.activity.searchhome.LazyFragment;

public class ReleaseServerFragment extends LazyFragment implements View.OnClickListener {

	private ReleaseInfoActivity mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ReleaseInfoActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (ReleaseInfoActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initTitle(View contentView) {
		contentView.findViewById(R.id.backbefore_tv).setVisibility(View.GONE);
		TextView tv = (TextView) contentView.findViewById(R.id.title);
		tv.setText("服务");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters from the XML are not applied.
		View contentView = inflater.inflate(R.layout.beforelogin_server_layout, null);
		initTitle(contentView);
		View view = contentView.findViewById(R.id.webInsuranceIv);
		view.setOnClickListener(this);
		view = contentView.findViewById(R.id.webWeatherIv);
		view.setOnClickListener(this);
		view = contentView.findViewById(R.id.webMapIv);
		view.setOnClickListener(this);
		return contentView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webInsuranceIv:{
			mActivity.startActivityForData(mActivity, ShowWebActivity.class,3);
		}	break;
		case R.id.webMapIv:{
			mActivity.startActivityForData(mActivity, TeYunMapActivity.class,0);
		}break;
		default:
			break;
		}
		
	}
	
}
