/*
 * Shows the user's released orders in three states (today, today's turnover, history). The state
 * changes through the tab buttons or through horizontal flings on the content view, and each
 * change goes through refreshUi with the new state. Network results arrive as Messages to the
 * static MyHandler: what 0 carries a JSON reply, 1 a network failure, and 200 a dialog request. On
 * a reply with code 200, status updates and re-released orders go to OrderManager through
 * doInFreeThread. OrderManager's observers are then notified.
 */
package com.google.lzl.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.fragment.MyCustomDialog;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的车源 货源 ：分为今日发布和历史发布 今日货源：今日未签收 今日车源：今日未预定 历史货源：历史已签收 历史车源：历史已预定
 */
public class MyReleaseActivity extends BaseActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {
	/**** 视图类成员 *****/

	private TextView mBtnToday, mBtnTodayTurnover, mBtnHistory;

	/** fragment成员 **/
	private Fragment mTodayFragment, mTodayTurnoverFragment,
			mHistoryFragment;

	private View mReleaseView;

	private final static String TAG = "MyReleaseActivity";

	private ProgressDialog mProgressDialog;

	private FragmentManager mFragmentManager;

	/**
	 * Gesture detection
	 */

	private GestureDetector mGestureDetector;

	/**
	 * Minimum horizontal travel, in pixels, for a fling to switch state; the comparisons are
	 * strict, so a travel of exactly 220 does nothing.
	 */
	private static final int DISTANT = 220;

	/** fragment对应的id **/

	private static final int STATE_TODAY = 0;
	private static final int STATE_HISTORY = 1;
	private static final int STATE_SUCCEED = 2;

	/**
	 * Starts at STATE_TODAY, and onCreate passes it straight to refreshUi.
	 */
	private int mState = STATE_TODAY;

	private MyCustomDialog myCustomDialog;

	/**
	 * Equal to the arg1 value at which handleMessage skips the order status update.
	 */
	public static final int FLAG_RELEASE = -1;

	private Handler mHandler;
	
	OrderManager mOrderManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_release);
		initView();
		refreshUi(mState);
	}

	private void initView() {

		// Release title
		mReleaseView = findViewById(R.id.release_content);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.my_release);
		FrameLayout mTitleView = (FrameLayout) findViewById(R.id.title_release);
		mTitleView.findViewById(R.id.setting).setVisibility(View.GONE);
		TextView mFeedBackBut = (TextView) mTitleView.findViewById(R.id.backbefore_tv);
		mFeedBackBut.setVisibility(View.VISIBLE);
		mFeedBackBut.setOnClickListener(this);
		mOrderManager=OrderManager.getInstance(getApplicationContext());
		// Created before any message can be posted, since the handler's cases post further
		// messages through mHandler.
		mHandler = new MyHandler(this);
		myCustomDialog = new MyCustomDialog();

		// Button
		mBtnToday = (TextView) findViewById(R.id.today);
		mBtnToday.setOnClickListener(this);
		mBtnTodayTurnover = (TextView) findViewById(R.id.today_turnover);
		mBtnTodayTurnover.setOnClickListener(this);
		mBtnHistory = (TextView) findViewById(R.id.history);
		mBtnHistory.setOnClickListener(this);

		// Fragment manger
		mFragmentManager = getSupportFragmentManager();

		// The activity is its own OnGestureListener; touches on mReleaseView reach it through
		// onTouch.
		mGestureDetector = new GestureDetector(this);
		mReleaseView.setOnTouchListener(this);
		// onDown returns false, so the detector never consumes ACTION_DOWN. A long-clickable view
		// consumes it itself, which keeps the rest of the gesture coming to onTouch so onFling can
		// fire.
		mReleaseView.setLongClickable(true);
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	@Override
	public void onResume() {
		super.onResume();
		TytLog.i(TAG, "onResume ");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	static class MyHandler extends Handler {
		/**
		 * Held weakly so queued messages don't keep a destroyed activity alive; handleMessage
		 * drops a message once get() returns null.
		 */
		private WeakReference<MyReleaseActivity> mReleaseActivity;
		private int orderId;

		public MyHandler(MyReleaseActivity releaseAct) {
			mReleaseActivity = new WeakReference<MyReleaseActivity>(releaseAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MyReleaseActivity relReleaseAct = mReleaseActivity.get();
			if (relReleaseAct != null) {
				switch (msg.what) {
				// A network failure posts a 200 message with arg1 2, which reSetView ignores, so
				// only the error toast appears.
				case 1: {
					Message messageErr = relReleaseAct.mHandler
							.obtainMessage(200);
					messageErr.arg1 = 2;
					messageErr.sendToTarget();
					relReleaseAct
							.handleNetErr(relReleaseAct.getString(R.string.err_net));
				}
					break;
				case 0: {
					Message messageNo = relReleaseAct.mHandler
							.obtainMessage(200);
					messageNo.arg1 = 2;
					messageNo.sendToTarget();
					JSONObject msgJson;
					try {
						// msg.obj must be the reply body as a String. A malformed body or a
						// missing "code" throws JSONException, which is logged, and refreshData
						// still runs afterwards.
						msgJson = new JSONObject((String) msg.obj);
						int code = msgJson.getInt("code");
						final Bundle data = msg.getData();

						if (code == 200) {
							// arg1 carries the order id and arg2 its new status; the locals are
							// final so the Runnable below can capture them.
							final int id = msg.arg1;
							if (id != -1) {
								final int status = msg.arg2;

								relReleaseAct.doInFreeThread(new Runnable() {
									@Override
									public void run() {
										relReleaseAct.mOrderManager.updateOrderStatus(
												id, status);
									}
								});
							}

							// If the Bundle carries an OrderInfo under "ReRelease", it is added to
							// the local order store as well.
							final OrderInfo mOrderInfo = (OrderInfo) data
									.getSerializable("ReRelease");
							if (mOrderInfo != null) {
								relReleaseAct.doInFreeThread(new Runnable() {
									@Override
									public void run() {
										relReleaseAct.mOrderManager
												.addOrderInfo(mOrderInfo);
									}
								});
							}
						} else if (code == 500) {
							// A 500 reply passes the server's "msg" text on; handleServerErr only
							// reacts when that text contains "transport exist".
							relReleaseAct.handleServerErr(msgJson.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					relReleaseAct.refreshData();
				}
					break;
				// arg1 chooses whether reSetView shows the dialog; arg2 is stored in orderId.
				case 200:
					int flag = msg.arg1;
					orderId = msg.arg2;
					relReleaseAct.reSetView(flag);
					break;
				default:
					break;
				}
			}
		}
	}

	public void reSetView(int flag) {
		// Only flag 1 opens the settings-done dialog; the messages from cases 0 and 1 carry 2.
		if (flag == 1) {
			myCustomDialog.showDialog(this,
					getString(R.string.myrelease_setting),
					getString(R.string.compile_ok), null, null, null, 7);
		}
	}

	private void showProgress() {
		// Built once and then reused on later calls; it cannot be cancelled by the user.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle(getString(R.string.seting));
			mProgressDialog.setMessage(getString(R.string.waiting));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();
	}

	private void refreshData() {
		// Asks OrderManager to notify its observers, which is how order data changed here reaches
		// the views that show it.
		mOrderManager.notifyObservers();
	}

	private void refreshUi(int state) {

	}

	@Override
	public void handleNetErr(String err) {
		// The err argument is ignored; the toast always shows the fixed network-error string.
		ToastUtil.showShortToast(mActivity, R.string.err_net);
	}

	@Override
	public void handleServerErr(String err) {
		TytLog.i(TAG, "MyReleaseActivity handleServerErr "+err);
		if(err.contains("transport exist")){
			ToastUtil.showShortToast(mActivity, R.string.order_exist);
		}
	}

	@Override
	public void onClick(View v) {
		// The back text finishes the screen; each tab stores its state in mState before calling
		// refreshUi.
		switch (v.getId()) {
		case R.id.backbefore_tv:
			finish();
			break;
		case R.id.today:
			mState = STATE_TODAY;
			refreshUi(mState);
			break;
		case R.id.today_turnover:
			mState = STATE_SUCCEED;
			refreshUi(mState);
			break;
		case R.id.history:
			mState = STATE_HISTORY;
			refreshUi(mState);
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		TytLog.i(TAG, "e1 x:" + e1.getX() + " e1 y:" + e1.getY() + " e2 x:"
				+ e2.getX() + " e2 y:" + e2.getY());

		// Rightward flings cycle TODAY→SUCCEED→HISTORY→TODAY, leftward ones the reverse. Example:
		// e1.x 100 and e2.x 400 give 400 > 320, a right fling, so TODAY becomes SUCCEED.
		if (mState == STATE_TODAY) {
			if ((e2.getX() > e1.getX() + DISTANT)) {
				refreshUi(STATE_SUCCEED);
				mState = STATE_SUCCEED;
			} else if ((e2.getX() + DISTANT) < e1.getX()) {
				refreshUi(STATE_HISTORY);
				mState = STATE_HISTORY;
			}
		} else if (mState == STATE_SUCCEED) {
			if ((e2.getX() > e1.getX() + DISTANT)) {
				refreshUi(STATE_HISTORY);
				mState = STATE_HISTORY;
			} else if ((e1.getX() > e2.getX() + DISTANT)) {
				refreshUi(STATE_TODAY);
				mState = STATE_TODAY;
			}
		} else if (mState == STATE_HISTORY) {
			if ((e2.getX() > e1.getX() + DISTANT)) {
				refreshUi(STATE_TODAY);
				mState = STATE_TODAY;
			} else if ((e1.getX() > e2.getX() + DISTANT)) {
				refreshUi(STATE_SUCCEED);
				mState = STATE_SUCCEED;
			}
		}

		// Returns false even after switching state, so the fling is not reported as consumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Whatever the detector returns is passed on as the touch result.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The custom dialog is dismissed when the activity is destroyed.
		myCustomDialog.dissmissDialog();
	}

}
