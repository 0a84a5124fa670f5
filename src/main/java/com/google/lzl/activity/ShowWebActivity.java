/*
 * Shows a web page chosen by the integer "direction" extra, taking most addresses from the
 * application's CommonResources and finishing at once if those are absent. The WebView runs
 * JavaScript and keeps every link inside itself except tel links, which start a call. The loading
 * bar hides when a page finishes. For the insurance page with a logged-in user, the address
 * depends on a lookup of the user's phone number, so loading happens in that lookup's callbacks
 * instead of at the end of ininDate.
 */
package com.google.lzl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.net.HttpManager;

/**
 * 动态显示网页的地址
 */
public class ShowWebActivity extends BaseActivity implements View.OnClickListener {
	private WebView protocalContent;
	private CommonResources mTytPublicUrl;
	private TextView mTitle;
	private View progress;
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		// getExtras must be non-null. A missing "direction" reads as 0, which matches no case, so
		// no page is loaded.
		int dir = getIntent().getExtras().getInt("direction");
		TYTApplication ttApplication = (TYTApplication) getApplication();
		mTytPublicUrl = ttApplication.getCommonResources();

		if (mTytPublicUrl == null) {
			finish();
			return;
		}
		View mBack = findViewById(R.id.backbefore_tv);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		progress = findViewById(R.id.loading_pb);
		progress.setVisibility(View.VISIBLE);
		protocalContent = (WebView) findViewById(R.id.webView);
		protocalContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel links start a call with ACTION_CALL, and everything else loads in this view.
				// Returning true stops the WebView's default handling in both branches.
				if (!TextUtils.isEmpty(url) && url.startsWith("tel")) {
					Intent kefu = new Intent(Intent.ACTION_CALL,
							Uri.parse(url));
					mActivity.startActivity(kefu);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			// 加载完成关闭进度条
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.INVISIBLE);
			}
		});
		ininDate(dir);
		// Runs after ininDate, so the activity name takes the title set for the chosen page.
		setActivityName(mTitle.getText().toString());

	}

	private void ininDate(int dir) {
		WebSettings mWebSettings = protocalContent.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true); // 设置适应Html5
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setDatabaseEnabled(true); // 数据库
		mWebSettings.setBlockNetworkImage(false);
		// Directions 4 and 9 to 15 have no case and leave url empty, so nothing is loaded.
		switch (dir) {
		case 1:
			url = mTytPublicUrl.getHelpUrl();
			mTitle.setText(R.string.web_help);
			break;
		case 2:
			url = mTytPublicUrl.getAgreementUrl();
			mTitle.setText(R.string.tyt_protocol);
			break;
		case 3:
			// 保险页面,需要判断是否为河北保定地区
			TYTApplication tytApplication = (TYTApplication) getApplication();
			PersonInfo personInfo = tytApplication.getPersonInfo();
			// With a logged-in user, the number lookup runs and url stays empty, so the check
			// after the switch loads nothing yet. Without a user, the other-region page loads
			// directly.
			if (personInfo != null) {
				checkNumberLocation();
			} else {
				url = mTytPublicUrl.getInsureOtherUrl();
			}
			mTitle.setText(R.string.insurance);
			break;

		case 5:
			url = mTytPublicUrl.getAboutUsUrL();
			mTitle.setText(R.string.about_us);
			break;
		case 6:
			url = mTytPublicUrl.getPraiseRecommendUrl();
			mTitle.setText(R.string.web_userAuth);
			break;
		case 7:
			url = mTytPublicUrl.getUserAuthUrl();
			mTitle.setText(R.string.web_userAuth);
			break;
		case 8:
			url = mTytPublicUrl.getTwoDimensionUrl();
			mTitle.setText(R.string.web_twoDimension);
			break;
		case 16:
			url = mTytPublicUrl.getPraiseDriverUrl();
			mTitle.setText(R.string.web_priase_url);
			break;
		case 17:
			url = mTytPublicUrl.getPraiseCarUrl();
			mTitle.setText(R.string.web_priase_url);
			break;
		case 18:
			url = mTytPublicUrl.getPraiseGoodsUrl();
			mTitle.setText(R.string.web_priase_url);
			break;
		case 19:
			url = mTytPublicUrl.getServerMapUrl();
			mTitle.setText("地图");
			break;
		case 20:
			url = mTytPublicUrl.getWeatherUrl();
			mTitle.setText("天气");
			break;
		case 21:
			url = "http://www.portal.example/index-phone.html";
			mTitle.setText("官网");
		}
		// Skips loading for unmatched directions and while the insurance lookup is pending.
		if (!TextUtils.isEmpty(url)) {
			protocalContent.loadUrl(url);
		}
	}

	/**
	 * 检查号码所在地址
	 */
	private String checkNumberLocation() {
		// The lookup reply is searched for the text of R.string.hebeibaoding: a match picks the
		// insurance URL, and anything else picks the other-region URL. The returned string is
		// always empty and ininDate ignores it.
		HttpManager userHttpHelp = HttpManager.getInstance(mHandler,
				getApplicationContext());
		userHttpHelp.checkNumber(initUrl(),new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(response.contains(getString(R.string.hebeibaoding))){
					url = mTytPublicUrl.getInsureUrl();
				} else {
					url = mTytPublicUrl.getInsureOtherUrl();
				}
				protocalContent.loadUrl(url);
				progress.setVisibility(View.INVISIBLE);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Region unknown: the page for other regions, as when no one is logged in.
				url = mTytPublicUrl.getInsureOtherUrl();
				protocalContent.loadUrl(url);
				progress.setVisibility(View.INVISIBLE);
			}
		});
		return "";
	}

	private String initUrl() {
		TYTApplication tytApplication = (TYTApplication) getApplication();
		PersonInfo personInfo = tytApplication.getPersonInfo();
		// Called only from the logged-in branch of ininDate, so personInfo is non-null here; the
		// cell phone becomes the tel query parameter.
		String phone_num = personInfo.getCellPhone();
		return "https://tcc.taobao.com/cc/json/mobile_tel_segment.htm?tel=" + phone_num;
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered with this listener, so every click closes the page.
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of stepping back through the WebView history; other
		// keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
