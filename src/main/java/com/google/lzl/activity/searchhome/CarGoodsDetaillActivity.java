/*
 * Shows the details of one cargo listing fetched from the server, and offers actions on it that
 * depend on how the screen was opened. onCreate reads the listing ids and a mode flag from the
 * intent and builds the shared mQueryInfo from the logged-in user. It then posts GetOrderInfo to a
 * worker; the response listener stores the favourite state, builds mOrderInfo and calls initview,
 * which fills the fields and chooses the bottom buttons. Button handlers send status updates, a
 * resend, or favourite requests through HttpManager, reusing mQueryInfo and refreshing the view on
 * success. The back button and system back both go through doBack, which returns whether the
 * listing changed.
 */
package com.google.lzl.activity.searchhome;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.TeYunMapActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.DateUtils;
import com.google.lzl.utils.SignUtil;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CarGoodsDetaillActivity extends BaseActivity implements
		OnClickListener {

	private TextView mStartPointTv;
	private TextView mSstartDetaillPointTv;
	private TextView mDestPointTv;
	private TextView mDestDetaillPointTv;
	private TextView mDetaillTv;
	private TextView mOut3Tv;
	private TextView mSizeTv;
	private TextView mWeightTv;
	private TextView mPubtimeTv;
	private TextView mPriceTv;
	private TextView mUoteTv;
	private TextView mContactNameTv;
	PersonInfo mPersonInfo;
	private TYTApplication mApp;
	private QueryInfo mQueryInfo;
	private OrderInfo mOrderInfo;
	/**
	 * Favourite state from the server: 0 means not favourited and any other value means
	 * favourited. updateCollect maps it onto isKeep and the star icon.
	 */
	private int isCollect;
	private View backBtn;
	private View callPhoneBtn, editBtn, cancelBtn, dealBtn, resendBtn;
	private View bottomLayout;
	private ImageView ivRight;
	/**
	 * Removes a parenthesised run of five or more digits that starts with a non-zero digit, so a
	 * nickname such as "Driver(12345)" is shown as "Driver".
	 */
	private String reg = "\\([1-9][0-9]{4,}\\)";
	/**
	 * Removes a group of 3 or 4 digits, any single character, then 7 or 8 digits, such as
	 * "010-12345678", so phone numbers embedded in the nickname are not displayed.
	 */
	private String reg3 = "\\d{3,4}.\\d{7,8}";
	private TextView mPhone1TV, mPhone2TV;
	/**
	 * Server id of the favourite record. It is set from the detail response or the save-favourite
	 * response, and is sent back when the favourite is cancelled.
	 */
	private String collectId;
	/**
	 * Non-empty contact numbers from the listing, in tel, tel3, tel4 order. initview rebuilds it,
	 * and it is the data source for the phone-picker list.
	 */
	private ArrayList<String> arrayList;
	private PopupWindow selectPhonePopupWindow;
	private SelectPhonePupupWindowAdapter selectPhonePupupWindowAdapter;
	protected static final String ORDER_ID = "OrderId";
	private TextView mPutDate;
	public static final String ISCARGOCANCEL = "ISCARGOCANCEL";

	/**
	 * 订单 id
	 */
	private int mOrderId;
	/**
	 * teyun 的id
	 */
	private int mOrderTsId;
	/**
	 * Screen mode from the intent, 0 by default. Mode 0 shows the owner status buttons through
	 * updateStatus. Any other value shows the call button and the favourite star. Mode 1 also asks
	 * for confirmation before removing a favourite, and closes the screen once removal succeeds.
	 */
	private int checkCargoType = 0;
	/**
	 * Mirrors isCollect and decides whether doKeep saves or cancels the favourite.
	 */
	private boolean isKeep = false;
	private boolean isCargoCancel = false;
	/**
	 * Set once the user confirms a deal, cancel or resend, or when the loaded status is 0. doBack
	 * returns it so the caller can tell whether its data is stale.
	 */
	private boolean isCargoInfoChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("货物信息");
		super.onCreate(savedInstanceState);
		// getExtras returns null when the intent has no extras, so the starting intent must carry
		// them. Int extras that are absent read as 0, so a missing "tsId" falls through to the id
		// fallback below.
		Bundle extras = getIntent().getExtras();
		mOrderId = extras.getInt("id");
		mOrderTsId = extras.getInt("tsId");
		isCargoCancel = extras.getBoolean(ISCARGOCANCEL);
		checkCargoType = extras.getInt("check_cargo_type", 0);
		setContentView(R.layout.activity_cargo_detail);
		backBtn = findViewById(R.id.backbefore_tv);
		backBtn.setOnClickListener(this);
		bottomLayout = findViewById(R.id.ll_goodsDetail_bottom);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("货物信息");

		ImageView mVipMark = (ImageView) findViewById(R.id.iv_vip_mark);
		mVipMark.setVisibility(View.INVISIBLE);
		// Must run before mQueryInfo is touched below, because initData is where it is created.
		initData();

		showProgress("", SweetAlertDialog.PROGRESS_TYPE);
		// A non-zero tsId is preferred; otherwise the order id is used. For example, id=57 with
		// tsId=0 sends tsId "57".
		if (mOrderTsId != 0) {
			mQueryInfo.setTsId(mOrderTsId + "");
		} else {
			mQueryInfo.setTsId(mOrderId + "");
		}

		mQueryInfo.setId(mOrderId + "");

		// The progress dialog shown above stays up until the detail response arrives. initview or
		// the error paths dismiss it.
		doInFreeThread(new GetOrderInfo());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	/**
	 * Takes the logged-in PersonInfo from the application and seeds mQueryInfo with its user id
	 * and ticket, which every later request on this screen reuses.
	 */
	private void initData() {
		mApp = (TYTApplication) mActivity.getApplication();
		mPersonInfo = mApp.getPersonInfo();
		mQueryInfo = new QueryInfo();
		mQueryInfo.setTsId(mOrderId + "");
		mQueryInfo.setUserId(mPersonInfo.getId() + "");
		mQueryInfo.setTicket(mPersonInfo.getTicket());
	}

	/**
	 * Runs after the detail load and again after each favourite change. It therefore re-finds its
	 * views and recomputes every visibility from mOrderInfo each time, including the bottom-button
	 * mode.
	 */
	public void initview() {
		dismissProgress();
		ImageView mRealNameImg = (ImageView) findViewById(R.id.iv_realname_mark);
		ImageView mVipImg = (ImageView) findViewById(R.id.iv_vip_mark);
		mVipImg.setVisibility(View.VISIBLE);
		if (mOrderInfo.getUserType().equals("1")) {
			mVipImg.setImageResource(R.drawable.vip_mark);
		} else {
			mVipImg.setImageResource(R.drawable.notvip_mark);
		}
		if (mOrderInfo.getmVerifyFlag() == 1)
			mRealNameImg.setImageResource(R.drawable.realname_mark);
		else
			mRealNameImg.setImageResource(R.drawable.notrealname_mark);

		mStartPointTv = (TextView) findViewById(R.id.goods_startPointTv);
		mStartPointTv.setText(mOrderInfo.getStartPoint());
		mSstartDetaillPointTv = (TextView) findViewById(R.id.goods_startDetaillPointTv);
		// The start detail-address row is collapsed when the detail address is empty; the
		// destination row below follows the same rule.
		if (TextUtils.isEmpty(mOrderInfo.getmStartDetailAdd())) {
			findViewById(R.id.ll_goods_startDetaillPointTv).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.ll_goods_startDetaillPointTv).setVisibility(
					View.VISIBLE);
			mSstartDetaillPointTv.setText(mOrderInfo.getmStartDetailAdd());
		}

		mDestPointTv = (TextView) findViewById(R.id.goods_destPointTv);
		mDestPointTv.setText(mOrderInfo.getDestPoint());

		mDestDetaillPointTv = (TextView) findViewById(R.id.goods_destDetaillPointTv);
		mDestDetaillPointTv.setText(mOrderInfo.getmDestDetailAdd());
		if (TextUtils.isEmpty(mOrderInfo.getmDestDetailAdd())) {
			findViewById(R.id.ll_goods_destDetaillPointTv).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.ll_goods_destDetaillPointTv).setVisibility(
					View.VISIBLE);
			mDestDetaillPointTv.setText(mOrderInfo.getmDestDetailAdd());
		}
		mDetaillTv = (TextView) findViewById(R.id.goods_detaillTv);
		mDetaillTv.setText(mOrderInfo.getTaskContent());

		// The three bottom dividers are only ever turned visible, and only when at least one
		// optional row (weight, size, over-limit flag, price or remark) is shown.
		View bottom1, bottom2, bottom3;
		bottom1 = findViewById(R.id.cargo_detaill_buttom1);
		bottom2 = findViewById(R.id.cargo_detaill_buttom2);
		bottom3 = findViewById(R.id.cargo_detaill_buttom3);
		boolean detaill_buttom_should_show = false;
		// Tracks the divider of the last visible optional row, so the remark step can hide it when
		// no remark follows.
		View lastLine = null;
		{
			String weight;
			View weightLine = findViewById(R.id.cargo_weight_line);
			View weightLL = findViewById(R.id.cargo_weight_ll);
			mWeightTv = (TextView) findViewById(R.id.goods_weightTv);
			weight = mOrderInfo.getWeight();
			// A weight of "12" is displayed as "12   吨". An empty weight hides both its row and
			// its divider.
			if (!TextUtils.isEmpty(weight)) {
				weight = weight + "   吨";
				weightLine.setVisibility(View.VISIBLE);
				lastLine = weightLine;
				weightLL.setVisibility(View.VISIBLE);
				detaill_buttom_should_show = true;
			} else {
				weightLine.setVisibility(View.GONE);
				weightLL.setVisibility(View.GONE);
			}
			mWeightTv.setText(weight);
		}

		{
			String cargoSize;
			View cargoSizeLine = findViewById(R.id.cargo_size_line);
			View cargoSizeLL = findViewById(R.id.cargo_size_ll);
			mSizeTv = (TextView) findViewById(R.id.goods_sizeTv);
			String width = mOrderInfo.getWide();
			String length = mOrderInfo.getLength();
			// Null dimensions become a single space, so the row hides only when all three are
			// exactly "". A single null dimension keeps the row visible, with a blank slot in the
			// "L * W * H" text.
			if (length == null) {
				length = " ";
			}
			if (width == null) {
				width = " ";
			}
			String height = mOrderInfo.getHigh();

			if (height == null) {
				height = " ";
			}
			if (length.equals("") && width.equals("") && height.equals("")) {
				cargoSize = "";
				cargoSizeLine.setVisibility(View.GONE);
				cargoSizeLL.setVisibility(View.GONE);
			} else {
				detaill_buttom_should_show = true;
				cargoSizeLine.setVisibility(View.VISIBLE);
				cargoSizeLL.setVisibility(View.VISIBLE);

				lastLine = cargoSizeLine;
				cargoSize = length + " * " + width + " * " + height + " 米";
			}

			mSizeTv.setText(cargoSize);
		}
		{
			// 三超参数
			View cargoSanchaoLine = findViewById(R.id.cargo_sanchao_line);
			View cargoSanchaoLL = findViewById(R.id.cargo_sanchao_ll);
			mOut3Tv = (TextView) findViewById(R.id.goods_out3Tv);
			// Over-limit flag rules: null leaves the row as laid out, "是" shows yes, "" hides the
			// row, and any other value shows "否".
			if (mOrderInfo.getIsSuperelevation() != null) {// 三超
				if (mOrderInfo.getIsSuperelevation().equalsIgnoreCase("是")) {
					mOut3Tv.setText("是");
					detaill_buttom_should_show = true;
					cargoSanchaoLine.setVisibility(View.VISIBLE);
					cargoSanchaoLL.setVisibility(View.VISIBLE);
					lastLine = cargoSanchaoLine;
				} else {
					if (mOrderInfo.getIsSuperelevation().equals("")) {
						mOut3Tv.setText("");
						cargoSanchaoLine.setVisibility(View.GONE);
						cargoSanchaoLL.setVisibility(View.GONE);
					} else {
						detaill_buttom_should_show = true;
						lastLine = cargoSanchaoLine;
						cargoSanchaoLine.setVisibility(View.VISIBLE);
						cargoSanchaoLL.setVisibility(View.VISIBLE);
						mOut3Tv.setText("否");
					}
				}
			}
		}
		mPubtimeTv = (TextView) findViewById(R.id.goods_pubtimeTv);
		// ctime is epoch milliseconds; DateUtils formats it as the publish time.
		long ctime = mOrderInfo.getCtime();
		String time = DateUtils.getyyyyMMddHHmmss(new Date(ctime));
		mPubtimeTv.setText(time);

		{
			String price;
			View cargoPriceLine = findViewById(R.id.cargo_price_line);
			View cargoPriceLl = findViewById(R.id.cargo_price_ll);
			mPriceTv = (TextView) findViewById(R.id.goods_priceTv);
			price = mOrderInfo.getPrice();
			if (!TextUtils.isEmpty(price)) {
				detaill_buttom_should_show = true;
				price = price + "   元";
				lastLine = cargoPriceLine;
				cargoPriceLine.setVisibility(View.VISIBLE);
				cargoPriceLl.setVisibility(View.VISIBLE);
			} else {
				cargoPriceLine.setVisibility(View.GONE);
				cargoPriceLl.setVisibility(View.GONE);
			}
			mPriceTv.setText(price);
		}
		{
			View cargoRemarLl = findViewById(R.id.cargo_remar_ll);
			mUoteTv = (TextView) findViewById(R.id.goods_noteTv);
			String remark = mOrderInfo.getRemark();
			if (TextUtils.isEmpty(remark)) {
				// With no remark, the last visible row's divider is hidden so the list does not
				// end with a dangling line.
				if (lastLine != null)
					lastLine.setVisibility(View.GONE);
				cargoRemarLl.setVisibility(View.GONE);
			} else {
				detaill_buttom_should_show = true;
				cargoRemarLl.setVisibility(View.VISIBLE);
				mUoteTv.setText(mOrderInfo.getRemark());
			}
		}
		if (detaill_buttom_should_show) {
			bottom1.setVisibility(View.VISIBLE);
			bottom2.setVisibility(View.VISIBLE);
			bottom3.setVisibility(View.VISIBLE);
		}
		mContactNameTv = (TextView) findViewById(R.id.goods_contactNameTv);
		String nickName = mOrderInfo.getNickName();
		if (TextUtils.isEmpty(nickName)) {
			mContactNameTv.setText("");
		} else {
			// Strips embedded numbers from the nickname using reg and then reg3.
			nickName = nickName.replaceAll(reg, "");
			nickName = nickName.replaceAll(reg3, "");
			mContactNameTv.setText(nickName);
		}

		View mMapBtn = findViewById(R.id.goods_mapBtn);
		mMapBtn.setOnClickListener(this);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(this);

		bottomLayout.setVisibility(View.VISIBLE);
		// Mode 0 gets the owner's status buttons. Any other mode gets the call button and the
		// favourite star.
		if (checkCargoType == 0) {
			updateStatus();
		} else if (checkCargoType == 1) {
			setCallPhoneBtn();
		} else {
			setCallPhoneBtn();

		}

		// A fresh list on each call keeps repeated initview calls from duplicating numbers in the
		// picker.
		arrayList = new ArrayList<String>();
		String orderInfoPhone1 = mOrderInfo.getTel();
		String orderInfoPhone2 = mOrderInfo.getTel3();
		String orderInfoPhone3 = mOrderInfo.getTel4();
		if (!TextUtils.isEmpty(orderInfoPhone1)) {
			arrayList.add(orderInfoPhone1);
		}
		if (!TextUtils.isEmpty(orderInfoPhone2)) {
			arrayList.add(orderInfoPhone2);
		}
		if (!TextUtils.isEmpty(orderInfoPhone3)) {
			arrayList.add(orderInfoPhone3);
		}

	}

	/**
	 * Reveals the edit and resend buttons and routes their clicks to onClick.
	 */
	private void setEditBtn() {
		editBtn = findViewById(R.id.goods_edit);
		resendBtn = findViewById(R.id.goods_resend);
		editBtn.setVisibility(View.VISIBLE);
		resendBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);
		resendBtn.setOnClickListener(this);
	}

	private void setCallPhoneBtn() {
		callPhoneBtn = findViewById(R.id.goods_callPhone);
		callPhoneBtn.setVisibility(View.VISIBLE);
		callPhoneBtn.setOnClickListener(this);
		// Users whose sign is 2 or 3 get no favourite star; the call handler refuses the same
		// signs. Everyone else gets the star, with its icon taken from isCollect.
		int userSign = mPersonInfo.getUserSign();
		if (userSign == 3 || userSign == 2) {
			ivRight.setVisibility(View.GONE);
		} else {
			ivRight = (ImageView) findViewById(R.id.iv_right);
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setOnClickListener(this);
			updateCollect();

		}

	}

	/**
	 * Reveals the cancel and deal buttons for a pending listing published today.
	 */
	private void setCancelBtns() {
		cancelBtn = findViewById(R.id.goods_cancel);
		dealBtn = findViewById(R.id.goods_deal);
		cancelBtn.setVisibility(View.VISIBLE);
		dealBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(this);
		dealBtn.setOnClickListener(this);

	}

	private void updateCollect() {
		if (isCollect == 0) { // 未收藏
			isKeep = false;
			ivRight.setImageResource(R.drawable.disfavorite_right_mark);
		} else { // 已收藏
			isKeep = true;
			ivRight.setImageResource(R.drawable.favorite_right_mark);
		}
	}

	/**
	 * Hides all four owner buttons, so updateStatus can start from a blank bar.
	 */
	private void doneAllBtn() {
		cancelBtn = findViewById(R.id.goods_cancel);
		dealBtn = findViewById(R.id.goods_deal);
		cancelBtn.setVisibility(View.GONE);
		dealBtn.setVisibility(View.GONE);
		editBtn = findViewById(R.id.goods_edit);
		resendBtn = findViewById(R.id.goods_resend);
		editBtn.setVisibility(View.GONE);
		resendBtn.setVisibility(View.GONE);
	}

	/**
	 * Starts from all owner buttons hidden, then reveals them by status. Status 1 published today
	 * shows cancel and deal; status 1 from an earlier day shows edit and resend. Status 4 hides
	 * the whole bar, status 5 shows edit and resend, and status 0 marks the listing as changed.
	 * For example, status 1 published yesterday ends with edit and resend visible.
	 */
	private void updateStatus() {
		doneAllBtn();
		int status = mOrderInfo.getStatus();
		if (isToday()) {
			if (status == 1) { // 待成交
				setCancelBtns();
			}
		} else {
			if (status == 1) { // 待成交
				setEditBtn();
			}
		}
		if (status == 4) { // 已成交
			bottomLayout.setVisibility(View.GONE);
		} else if (status == 5) { // 已撤销
			setEditBtn();
		} else if (status == 0) {

			isCargoInfoChanged = true;

		}

	}

	/**
	 * 判断货源是否为今天发布
	 * 
	 * @return
	 */
	private boolean isToday() {
		// Truncates now to local midnight by formatting and parsing through "yyyy-MM-dd". It
		// returns true when ctime is at or after that midnight. For example, ctime at 09:00 today
		// gives a negative diff and true, while 23:00 yesterday gives a positive diff and false.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Date today = new Date();
		String todayStr = df.format(today);
		try {
			today = df.parse(todayStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} // 当订单生成时放进去的时间，
		Date date = new Date(mOrderInfo.getCtime());
		try {
			long diff = today.getTime() - date.getTime();// 这样得到的差值是毫秒级别
			if (diff <= 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.goods_mapBtn:
			Intent toMapIntent = new Intent(this, TeYunMapActivity.class);
			toMapIntent.putExtra("orderInfo", mOrderInfo);
			startActivity(toMapIntent);
			break;

		case R.id.goods_callPhone:
			// Sign 2 or 3 is refused with a toast and never reaches the dialer.
			int userSign = mPersonInfo.getUserSign();

			if (userSign == 3 || userSign == 2) {
				ToastUtil.showShortToast(v.getContext(), "此功能只限车主使用");
				break;
			}
			int days;
			// With phoneOpenFlag 0 the phone-service days are checked; otherwise the general
			// service days are. Zero or fewer days blocks the call.
			if (mPersonInfo.getPhoneOpenFlag() == 0) {
				days = mPersonInfo.getPhoneServeDays();
				if (days <= 0) {
					ToastUtil.showShortToast(v.getContext(), "您的使用期限已到，请开通正式会员");
					break;
				}
			} else {
				days = mPersonInfo.getServeDays();
				if (days <= 0) {
					ToastUtil.showShortToast(v.getContext(), "您的使用期限已到，请开通正式会员");
					break;
				}
			}
			showPopupWindow();
			break;

		case R.id.goods_deal:
			// Deal and cancel both confirm first. Only the confirm button marks the listing
			// changed and sends the status update.
			mActivity.showDialog(true, "取消", "确定", "是否成交", null,
					new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							isCargoInfoChanged = true;
							setDeal();
							sweetAlertDialog.dismiss();
						}
					});

			break;

		case R.id.goods_cancel:
			mActivity.showDialog(true, "取消", "确定", "是否撤销信息", null,
					new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							isCargoInfoChanged = true;
							setCancel();
							sweetAlertDialog.dismiss();
						}
					});

			break;

		// Edit returns result code 123 with a QueryInfo copy of the listing for the caller to
		// edit. The changed flag is not included in that result.
		case R.id.goods_edit:
			Intent i = new Intent();
			QueryInfo info = fillQueryInfo();
			i.putExtra("info", info);
			setResult(123, i);
			finish();
			break;

		case R.id.goods_resend:
			// Resend requires non-empty destination text, and a destination latitude and longitude
			// that are neither empty nor "0". The first failing check shows its toast and stops.
			if (mDestPointTv.getText().toString().equals("")) {
				ToastUtil.showShortToast(v.getContext(), "您的目的地为空，无法发送重发本条信息");
				break;
			}
			String destCoord = mOrderInfo.getDestLatitude();
			if (TextUtils.isEmpty(destCoord)) {
				ToastUtil.showShortToast(v.getContext(), "非法的数据，无法发送重发本条信息");
				break;
			} else if (destCoord.equals("0")) {
				ToastUtil.showShortToast(v.getContext(), "非法的数据，无法发送重发本条信息");
				break;
			}
			destCoord = mOrderInfo.getDestLongitude();
			if (TextUtils.isEmpty(destCoord)) {
				ToastUtil.showShortToast(v.getContext(), "非法的数据，无法发送重发本条信息");
				break;
			} else if (destCoord.equals("0")) {
				ToastUtil.showShortToast(v.getContext(), "非法的数据，无法发送重发本条信息");
				break;
			}

			mActivity.showDialog(true, "取消", "确定", "是否发布？", null,
					new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							isCargoInfoChanged = true;
							reSend();
							sweetAlertDialog.dismiss();
						}
					});
			break;

		case R.id.backbefore_tv:
			doBack();
			break;
		case R.id.iv_right:
			// The application-wide needDownloadKeepOrders flag is set before either path. Mode 1
			// asks for confirmation before toggling the favourite.
			mApp.needDownloadKeepOrders = true;
			if (checkCargoType == 1) {
				showDialog(true, "取消", "删除", "是否删除收藏？", null,
						new OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								doKeep();
							}
						});
			} else {
				doKeep();
			}
			break;
		}
	}

	/**
	 * Result code 111 carries isCargoInfoChanged back to the caller.
	 */
	private void doBack() {
		Intent i = new Intent();
		i.putExtra("isCargoInfoChanged", isCargoInfoChanged);
		setResult(111, i);
		finish();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Shows progress, then posts the cancel runnable if the listing is favourited, or the save
	 * runnable if it is not. Each runnable's callback dismisses the progress.
	 */
	private void doKeep() {
		mActivity.showProgress("", SweetAlertDialog.PROGRESS_TYPE);
		if (isKeep) {// 如果已经收藏，就取消收藏
			mActivity.doInFreeThread(mCancelRun);
		} else {
			mActivity.doInFreeThread(mKeepOrderRunnable);
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
	 * automatically. Empty numbers are ignored.
	 */
	private void callPhone(String num) {
		if (!TextUtils.isEmpty(num)) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ num));
			startActivity(callIntent);
		}
	}

	private void getOhterInfo() {
	}

	@Override
	protected void onDestroy() {
		// Dismisses a showing picker so its window does not outlive the activity, and cancels any
		// pending requests tagged "getOrderInfo".
		if (selectPhonePopupWindow != null && selectPhonePopupWindow.isShowing()) {
			selectPhonePopupWindow.dismiss();
		}
		HttpManager.getInstance(null, mActivity).cancelAll("getOrderInfo");
		super.onDestroy();
	}

	/**
	 * Status "4" is what updateStatus treats as closed, so a successful deal hides the bottom bar.
	 */
	public void setDeal() { // 成交
		mQueryInfo.setStatus("4");
		updateOrder("成交已完成");
	}

	/**
	 * Status "5" makes updateStatus show edit and resend after a successful cancel.
	 */
	public void setCancel() { // 撤销
		mQueryInfo.setStatus("5");
		updateOrder("撤销已完成");
	}

	/**
	 * Builds a fresh QueryInfo from the current listing for edit and resend. The publish time and
	 * date come from SignUtil at call time, not from the listing, and tsId is taken from mOrderId
	 * rather than mOrderTsId.
	 */
	private QueryInfo fillQueryInfo() {
		QueryInfo info = new QueryInfo();
		int mUserId = mPersonInfo.getId();
		String mTicket = mPersonInfo.getTicket();
		info.setUserId(mUserId + "");
		info.setTicket(mTicket);

		info.setTsId(mOrderId + "");
		info.setStartPoint(mOrderInfo.getStartPoint());
		info.setDestPoint(mOrderInfo.getDestPoint());
		info.setStartCoordX(mOrderInfo.getStartCoordX());
		info.setDestCoordX(mOrderInfo.getDestCoordX());
		info.setStartCoordY(mOrderInfo.getStartCoordY());
		info.setDestCoordY(mOrderInfo.getDestCoordY());
		info.setStartDetailAdd(mOrderInfo.getmStartDetailAdd());
		info.setDestDetailAdd(mOrderInfo.getmDestDetailAdd());
		info.setStartLatitude(mOrderInfo.getStartLatitude());
		info.setStartLongitude(mOrderInfo.getStartLongitude());
		info.setDestLatitude(mOrderInfo.getDestLatitude());
		info.setDestLongitude(mOrderInfo.getDestLongitude());
		info.setDistance(mOrderInfo.getDistance());
		info.setTaskContent(mOrderInfo.getTaskContent());
		String pubTime = SignUtil.getHmsTime();
		String pubDate = SignUtil.getDetaillTime();
		info.setPubTime(pubTime);
		info.setPubDate(pubDate);
		info.setTel(mOrderInfo.getTel());
		info.setTel3(mOrderInfo.getTel3());
		info.setTel4(mOrderInfo.getTel4());
		info.setWeight(mOrderInfo.getWeight());
		info.setWide(mOrderInfo.getWide());
		info.setLength(mOrderInfo.getLength());
		info.setHigh(mOrderInfo.getHigh());
		info.setIsSuperelevation(mOrderInfo.getIsSuperelevation());
		info.setPrice(mOrderInfo.getPrice());
		info.setRemark(mOrderInfo.getRemark());
		return info;
	}

	public void reSend() {
		// 重发
		QueryInfo info = fillQueryInfo();
		final HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);
		// Dismissing the progress dialog, including by the user, cancels requests tagged
		// "releaseOrder".
		showProgress("", SweetAlertDialog.PROGRESS_TYPE).setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mHttpManager.cancelAll("releaseOrder");
			}
		});
		mHttpManager.releaseOrder(info, new Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				dismissProgress();
				try {
					// Code 200 shows success and leaves through doBack. Codes 2007, 2008 and 3002
					// show the server's msg, and any other code is silent.
					int code = response.getInt("code");
					if (code == 200) {
						ToastUtil.showShortToast(mActivity, "信息操作成功");
						doBack();
					} else if (code == 2007) {
						ToastUtil.showShortToast(mActivity,
								response.optString("msg"));
					} else if (code == 2008) {
						ToastUtil.showShortToast(mActivity,
								response.optString("msg"));
					} else if (code == 3002) {
						ToastUtil.showShortToast(mActivity,
								response.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
			}
		});
	}

	public void updateOrder(String hint) {
		final HttpManager mHttp = HttpManager.getInstance(null, this);
		// Dismissing the progress dialog cancels requests tagged "updateOrderInfo".
		showProgress("", SweetAlertDialog.PROGRESS_TYPE).setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				 mHttp.cancelAll("updateOrderInfo");
			}
		});
		mHttp.updateOrderInfo(mQueryInfo, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissProgress();
				if (response != null) {
					try {
						int code = response.getInt("code");
						// On 200 the status just sent is copied into mOrderInfo and updateStatus
						// reruns. For example, after setCancel the status becomes 5 and edit and
						// resend appear.
						if (response.getInt("code") == 200) {
							mOrderInfo.setStatus(Integer
									.valueOf(mQueryInfo.getStatus()));

							updateStatus();
							ToastUtil.showShortToast(mActivity, "信息操作成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				TytLog.i("BaseActivity", "updateOrderError: " + error);
			}
		});
	}

	/**
	 * Runs on a worker thread through doInFreeThread. It sleeps one second and then requests the
	 * listing detail with mQueryInfo.
	 */
	private class GetOrderInfo implements Runnable {

		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null,
					CarGoodsDetaillActivity.this);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHttp.getOrderInfo(mQueryInfo, releaseListener, releaseError);
		}
	}

	private Listener<JSONObject> releaseListener = new Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			try {
				// data.isCollect is read first, so a response without data throws here, and the
				// outer catch dismisses the progress.
				isCollect = response.getJSONObject("data")
						.getInt("isCollect");
				if (response.has("data")) {
					try {
						// optString returns "" when collectId is absent. The detailBean object
						// becomes mOrderInfo before initview runs, because initview reads it
						// throughout.
						collectId = response.getJSONObject("data").optString(
								"collectId");
						mOrderInfo = new OrderInfo(response
								.getJSONObject("data").getJSONObject(
										"detailBean"));
						initview();
					} catch (JSONException e) {
						e.printStackTrace();
						dismissProgress();
					}
				} else {
					dismissProgress();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgress();
			}
		}
	};
	private ErrorListener releaseError = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mActivity.dismissProgress();
		}
	};

	private Runnable mKeepOrderRunnable = new Runnable() {
		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null,
					CarGoodsDetaillActivity.this);
			// On code 200 the state is marked favourited, the new record id from data.id is kept
			// for later cancelling, and initview refreshes the star. Any other code shows the
			// server's msg.
			mHttp.saveKeepOrder(mQueryInfo, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mActivity.dismissProgress();
					try {
						if (response.getInt("code") == 200) {
							isCollect = 1;
							collectId = response.getJSONObject("data").optString("id");
							initview();
							ToastUtil.showShortToast(mActivity, "信息已收藏");
						} else {
							ToastUtil.showShortToast(mActivity,
									response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.dismissProgress();
				}
			});
		}
	};
	private Runnable mCancelRun = new Runnable() {

		@Override
		public void run() {
			if (checkCargoType == 1) {
			}
			HttpManager httpManager = HttpManager.getInstance(null, mActivity);
			// On code 200 the state is marked not favourited and the view refreshes. Mode 1 then
			// closes the screen instead of toasting. Code 1001 shows the server's msg.
			httpManager.cancelKeep(collectId + "", mQueryInfo,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mActivity.dismissProgress();
							try {
								if (response.getInt("code") == 200) {
									isCollect = 0;
									initview();
									if (checkCargoType == 1) {
										finish();
										return;
									}
									ToastUtil.showShortToast(mActivity, "信息已取消收藏");
								} else if (response.getInt("code") == 1001) {
									ToastUtil.showShortToast(mActivity,
											response.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mActivity.dismissProgress();
						}
					});
		}
	};

	private void showPopupWindow() {
		// Each open of the picker first reports the call attempt, subject to the application
		// switch.
		updateCallPhoneRecord();
		// The popup is built once and reused. Later opens only refresh the list and show it again.
		if (selectPhonePopupWindow == null) {
			View decor = getWindow().getDecorView();
			int halfWidth = decor.getMeasuredWidth() / 2;
			int thirdHeight = decor.getMeasuredHeight() / 3;
			View v = getLayoutInflater().inflate(
					R.layout.popupwindow_add_cargo, null);
			selectPhonePupupWindowAdapter = new SelectPhonePupupWindowAdapter();
			ListView lv = (ListView) v
					.findViewById(R.id.lv_select_phone_number);
			lv.setAdapter(selectPhonePupupWindowAdapter);

			selectPhonePopupWindow = new PopupWindow(v,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

			// A background drawable, here fully transparent, lets the focusable popup dismiss on
			// outside touches and the back key.
			ColorDrawable dw = new ColorDrawable(0);
			selectPhonePopupWindow.setBackgroundDrawable(dw);
			selectPhonePopupWindow.setAnimationStyle(R.style.PopupAnimation);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectPhonePopupWindow.dismiss();
				}
			});
			v.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK) {
						selectPhonePopupWindow.dismiss();
					}
					return false;
				}
			});
			selectPhonePopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Restores full window opacity, undoing the dimming applied when the
							// popup opens.
							backgroundAlpha(1);
						}
					});
			View cancelBtn = selectPhonePopupWindow.getContentView()
					.findViewById(R.id.cancel);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPhonePopupWindow.dismiss();
				}
			});

		}
		selectPhonePopupWindow.getContentView()
				.findViewById(R.id.lv_select_phone_number)
				.setVisibility(View.VISIBLE);
		// The refresh picks up the numbers from the latest initview before showing.
		selectPhonePupupWindowAdapter.notifyDataSetChanged();
		// The window is dimmed to half opacity while the picker is up; the popup's dismiss
		// listener restores it.
		backgroundAlpha(0.5f);
		selectPhonePopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window; 1 is opaque and 0.5 is half-dimmed.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	/**
	 * Lists arrayList's numbers. A tap closes the picker and opens the dialer with the number
	 * shown on that row.
	 */
	private class SelectPhonePupupWindowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Item views are inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = mActivity
						.getLayoutInflater()
						.inflate(
								R.layout.popopwindow_listview_item_select_phone_number,
								null);
			}
			final TextView tv = (TextView) convertView
					.findViewById(R.id.tv_phone_number);
			tv.setText(arrayList.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectPhonePopupWindow.isShowing()) {
						selectPhonePopupWindow.dismiss();
					}
					callPhone(tv.getText().toString());
				}
			});
			return convertView;
		}

	}

	/**
	 * 拨打电话记录
	 */
	private void updateCallPhoneRecord() {
		// 开关关闭时不上报拨打电话记录
		if (null != mQueryInfo) {
			// No report is sent when the common-resources switch reads 0. If the application
			// object is null, the switch is not checked and the report is sent.
			if (null != mApplication) {
				int callPhoneActionLog = mApplication.getCommonResources()
						.getCallPhoneActionLog();
				if (callPhoneActionLog == 0) {
					return;
				}
			}
			// The report carries only the listing id, ticket and user id, with an empty maxId. Its
			// response is ignored.
			QueryInfo info = new QueryInfo();
			info.setTsId(mQueryInfo.getTsId());
			info.setMaxId("");
			info.setTicket(mQueryInfo.getTicket());
			info.setUserId(mQueryInfo.getUserId());
			HttpManager mHttp = HttpManager.getInstance(null, this);
			mHttp.callPhone(info, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

				}
			});
		}
	}
}
