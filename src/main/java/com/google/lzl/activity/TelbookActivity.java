/*
 * Manages the list of delivery contact phone numbers. The logged-in user's own number always comes
 * first and cannot be deleted, followed by the numbers held by the application object. The add
 * button opens TelbookAddActivity, and the numbers it returns are appended to the list.
 * Long-pressing a deletable row asks for confirmation and sends a delete request. On code 200, the
 * entry is removed from the screen list, and matching numbers are removed from the application's
 * shared list.
 */
package com.google.lzl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话本管理类
 */
public class TelbookActivity extends BaseActivity {
	private PullToRefreshListView telBookList;
	private TelbookAdapter telBookAdapter;
	private TextView rightBtn;
	private TextView titleTv;
	private View backBtn;
	public static final int REQUESTCODE = 11;
	
	private TYTApplication mApp;
	private String ticket;
	private int userId;
	/**
	 * This list backs the adapter; after initBaseData, position 0 holds the user's own number.
	 */
	private List<PhoneNumber> telList = new ArrayList<PhoneNumber>(0);
	private Handler mH = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("发货联系电话");
		super.onCreate(savedInstanceState);
		// Fills telList before the adapter is attached, so the first draw already shows the
		// numbers.
		initBaseData();
		setContentView(R.layout.activity_telbook);
		rightBtn = (TextView) findViewById(R.id.setting);
		rightBtn.setVisibility(View.VISIBLE);
		backBtn = findViewById(R.id.backbefore_tv);
		rightBtn.setText("添加");
		telBookList = (PullToRefreshListView) findViewById(R.id.lv_telbook);
		telBookAdapter = new TelbookAdapter();
		telBookList.setAdapter(telBookAdapter);
		telBookList.setMode(PullToRefreshBase.Mode.DISABLED);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("发货联系电话");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(),TelbookAddActivity.class);
				// The picked numbers come back in onActivityResult.
				startActivityForResult(i, REQUESTCODE);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Deprecated
	private void getPhoneNumbers(){
		HttpManager.getInstance(null, mActivity).getTelBooks(userId + "", ticket, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				telBookList.onRefreshComplete();
				if (jsonObject.optInt("code") == 200) {
					try {
						JSONArray ja = jsonObject.getJSONArray("data");
						Gson gson = new Gson();
						List<PhoneNumber> telList = gson.fromJson(ja.toString(), new TypeToken<List<PhoneNumber>>() {}.getType());
						if (telList != null) {
							TelbookActivity.this.telList.clear();
							addPersonPhone();
							TelbookActivity.this.telList.addAll(telList);
							telBookAdapter.notifyDataSetChanged();
							mApp.getPhoneNumbers().clear();
							mApp.getPhoneNumbers().addAll(telList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				telBookList.onRefreshComplete();
			}
		});
	}
	
	/**
	 * The ticket and user id read here are sent with every request this screen makes.
	 */
	private void initBaseData(){
		mApp = (TYTApplication) getApplication();
		ticket = mApp.getPersonInfo().getTicket();
		userId = mApp.getPersonInfo().getId();
		addPersonPhone();
	}
	
	public void addPersonPhone() {
		PhoneNumber loginNumber = new PhoneNumber();
		loginNumber.canDelete = false;
		String phone = mApp.getPersonInfo().getCellPhone();
		// A missing cell phone becomes an empty string, so the first row is still present but
		// blank.
		if (phone == null) {
			phone = "";
		}
		loginNumber.setTel(phone);
		telList.add(loginNumber);
		telList.addAll(mApp.getPhoneNumbers());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data is accepted; the "listphones" extra must be an ArrayList of
		// PhoneNumber. Only the screen list receives the new numbers here.
		if (data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<PhoneNumber> lists = (ArrayList<PhoneNumber>) data.getSerializableExtra("listphones");
			telList.addAll(lists);
			telBookAdapter.notifyDataSetChanged();
		}
	}
	
	private void deletePhoneNumber(final PhoneNumber phoneNumber) {
		// The dialog is dismissed in the response's finally block, or in the error listener.
		final Dialog  progress = showProgress("正在删除，请稍等。", SweetAlertDialog.PROGRESS_TYPE);
		HttpManager.getInstance(null, mActivity).deleteTelBooks(userId + "", ticket, phoneNumber.getId() + "", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				// Once the activity is finishing, the response is ignored and the views are left
				// alone.
				if (isFinishing()) {
					return;
				}
				try {
					if (json.optInt("code") == 200) {
						// PhoneNumber does not override equals, so this removes only this exact
						// instance.
						telList.remove(phoneNumber);
						telBookAdapter.notifyDataSetChanged();
						// The application's list may hold other instances, so its entries are
						// matched by number text instead.
						removePhone(mApp.getPhoneNumbers(), phoneNumber);
					} else {
						ToastUtil.showShortToast(TelbookActivity.this, "删除失败。");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progress.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (isFinishing()) {
					return;
				}
				progress.dismiss();
				ToastUtil.showShortToast(TelbookActivity.this, "删除失败。");
			}
		});
	}
	
	/**
	 * Removes every entry whose tel equals the given one, so duplicates of the same number also
	 * go.
	 */
	private void removePhone(List<PhoneNumber> list, PhoneNumber phone) {
		for (Iterator<PhoneNumber> it = list.iterator(); it.hasNext();) {
			PhoneNumber pn = it.next();
			if (pn.getTel().equals(phone.getTel())) {
				it.remove();
			}
		}
	}
	
	/**
	 * Serializable so that lists of it can travel as intent extras; canDelete starts as true, and
	 * only addPersonPhone sets it to false.
	 */
	public static class PhoneNumber implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String tel;
		private boolean canDelete = true;
		public int getId() {
			return id;
		}
		public void setId(int id) { 
			this.id = id;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		
	}
	
	private static class ViewHolder {
		private TextView phoneText;
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests under the "deleteTelBooks" tag before the activity is torn
		// down.
		HttpManager.getInstance(null, mActivity).cancelAll("deleteTelBooks");
		super.onDestroy();
	}

	private class TelbookAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return telList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convert, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are recycled; the holder caches the text view so findViewById runs only when a
			// row is first inflated.
			if(convert == null){
				convert = getLayoutInflater().inflate(R.layout.telbook_subitem, null);
				holder = new ViewHolder();
				holder.phoneText = (TextView) convert.findViewById(R.id.tv_phone_number);
				convert.setTag(holder);
			}else{
				holder = (ViewHolder) convert.getTag();
			}
			final PhoneNumber number = telList.get(position);
			holder.phoneText.setText(number.getTel());
			// A recycled row may still carry a listener from a deletable row, so non-deletable
			// rows clear it explicitly.
			if (number.canDelete) {
				convert.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if (number.canDelete) {
							showDialog(true, "取消", "删除", "是否删除电话？", null, new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									deletePhoneNumber(number);
								}
							});
						}
						// Returning false leaves the long click unconsumed, so other handlers
						// still see it.
						return false;
					}
				});
			} else {
				convert.setOnLongClickListener(null);
			}
			return convert;
		}
		
	}

}
