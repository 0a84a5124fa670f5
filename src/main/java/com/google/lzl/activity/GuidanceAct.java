/*
 * Shows the first-run guide: three inflated pages in a ViewPager with a circle indicator, the last
 * holding a start button that sets "is_first" and opens BeforeLoginActivity. While the guide
 * shows, it requests common resources and stores them on the application when the code is 200,
 * sending the user to network settings on a request error or bad JSON. Location data is loaded on
 * a worker thread at the same time.
 */
package com.google.lzl.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.CommonOperate;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航页
 */
public class GuidanceAct extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("导航页");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_layout);
		// Called only for its effect; the returned manager is not kept.
		HttpManager.getInstance(mHandler, this);
		HttpManager.getInstance(null, mActivity).getCustomUlrNoTag(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A null response or a non-200 code stores nothing and does not redirect.
					if (response != null && response.getInt("code") == 200) {
						JSONArray jas = response.getJSONArray("data");
						CommonResources tCommonResources = CommonResources.obtain(jas);
						TYTApplication tytApplication = ((TYTApplication) getApplication());
						tytApplication.setCommonResources(tCommonResources);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonOperate.gotoNetSet(mActivity);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonOperate.gotoNetSet(mActivity);
			}
		});
		initLocationTyt();
		initGuiView();
	}

	private void initGuiView(){
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		ArrayList<View> mPages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Inflated with no parent; ViewPagerAdapter attaches each page when the pager instantiates
		// it.
		View page1 = inflater.inflate(R.layout.guidance_1, null);
		View page2 = inflater.inflate(R.layout.guidance_2, null);
		View page4 = inflater.inflate(R.layout.guidance_4, null);
		page4.findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written with commit, so the flag is on disk before the next activity starts.
				mSharedPreferences.edit().putBoolean("is_first", true).commit();
				mActivity.startActivity(mActivity,BeforeLoginActivity.class);
				// Finishing keeps the guide off the back stack.
				GuidanceAct.this.finish();
			}
		});

		mPages.add(page1);
		mPages.add(page2);
		mPages.add(page4);
		mPager.setAdapter(new ViewPagerAdapter(mPages));
		indicator.setViewPager(mPager);
	}

	@Override
	public void initLocationTyt() {
		// Runs off the UI thread; the returned list is only checked for null and not kept.
		doInFreeThread(new Runnable(){
			@Override
			public void run() {
				List<LocationInfo> locals = LocationManager.getInstance(getApplicationContext()).initLocationInfo();
				if (locals != null) {
					locals.size();
				}
			}
		});
	}
	public class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public ViewPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		public int getCount() {
			// A null list gives zero pages instead of a crash.
			return views != null ? views.size() : 0;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the View itself, which instantiateItem returns.
			return arg0 == arg1;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Returns the page view itself as the key that isViewFromObject compares.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
	}
}
