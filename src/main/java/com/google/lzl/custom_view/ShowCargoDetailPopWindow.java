/*
 * A full-width popup form for editing one cargo record: length, width, height, weight, an
 * over-height yes/no choice, freight price and notes, all stored in a QueryInfo. The caller passes
 * the record in with setReleaseInfo and can load its values into the fields with setViewValues.
 * Pressing OK writes the fields back through setOk and closes the window, while Cancel closes it
 * without writing. The over-height choice is held in is3out and mirrored by two checkbox images,
 * whose Boolean tags carry their checked state for checkBoxOnClick. Tapping above the form closes
 * the window, and most taps hide the soft keyboard first.
 */
package com.google.lzl.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.lzl.R;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.utils.InputMethodManagerUtils;

public class ShowCargoDetailPopWindow extends PopupWindow {

	private View mMainView;
	private EditText mGoodsLongEt;
	private EditText mGoodsWidthEt;
	private EditText mGoodsHeightEt;
	private EditText mGoodsWeightEt;
	
	private EditText mTransportMoneyEt;
	private EditText mNotesTt;
	
	/**
	 * Yes/No checkbox images for the over-height choice; each tag holds a Boolean checked flag and
	 * is null until first set, which checkBoxOnClick treats as unchecked.
	 */
	private ImageView m3outOkTv;
	private ImageView m3ouNoTv;
	
	/**
	 * Current over-height choice: "是" for the Yes box, "否" for the No box, and "" or null when
	 * neither is chosen; setOk copies it into releaseInfo unchanged.
	 */
	private String is3out;
	
	
	/**
	 * Must be set with setReleaseInfo before setOk or setViewValues runs, because both read it
	 * without a null check.
	 */
	QueryInfo releaseInfo=null;

	private int customWidth=0;
	

	public void setReleaseInfo(QueryInfo releaseInfo) {
		this.releaseInfo = releaseInfo;
	}

	@SuppressLint("InflateParams")
	public ShowCargoDetailPopWindow(Context context, View.OnClickListener itemsOnClick,int cusWidth) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.subwindow_cargo_detail_input_info,
				null);
		mMainView.findViewById(R.id.more_info_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hideInPopwindow(v);
			}
		});
		mMainView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hideInPopwindow(v);
			}
		});
		// Assigned before initView because setViewWidth reads it while the labels are being set
		// up.
		customWidth=cusWidth;
		initView();
		// 设置弹出窗体的View
		this.setContentView(mMainView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 0x80000000 is black at alpha 0x80, about half transparent, so the area outside the form
		// is dimmed.
		this.setBackgroundDrawable(dw);
		// mMainView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMainView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is relative to mMainView, the same frame as event.getY, so a release
				// above the form closes the popup; with top 300 a tap at y=120 dismisses and one
				// at y=400 does not. Returning true consumes every touch on the root view.
				int height = mMainView.findViewById(R.id.more_info_ll).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		mMainView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hideInPopwindow(v);
			}
		});
	}
	
	private void setViewWidth(int id) {
		// The cast requires each passed id to be a FixedWidthTextViewWithOtherViewId in the
		// layout; any other view type throws ClassCastException.
		FixedWidthTextViewWithOtherViewId w=(FixedWidthTextViewWithOtherViewId)mMainView.findViewById(id);
		w.setCustomWidth(customWidth);
	}

	private void initView() {

		setViewWidth(R.id.weight_tv);
		setViewWidth(R.id.size_tv);
		
		
		setViewWidth(R.id.shifousc_tv);
		setViewWidth(R.id.freightPaidTV);
		
		
		
		mGoodsLongEt = (EditText) mMainView.findViewById(R.id.goods_long_et);
		mGoodsWidthEt = (EditText) mMainView.findViewById(R.id.goods_width_et);
		mGoodsHeightEt = (EditText) mMainView.findViewById(R.id.goods_height_et);

		mGoodsWeightEt = (EditText) mMainView.findViewById(R.id.goods_weight_et);

		m3outOkTv = (ImageView) mMainView.findViewById(R.id.out3ofrange_ok_tv);
		View isBidYesLL = mMainView.findViewById(R.id.isBidYesLL);
		isBidYesLL.setOnClickListener(checkBoxOnClick);
		
		m3ouNoTv = (ImageView) mMainView.findViewById(R.id.out3ofrange_no_tv);
		View isBidNoLL = mMainView.findViewById(R.id.isBidNoLL);
		isBidNoLL.setOnClickListener(checkBoxOnClick);

		mTransportMoneyEt = (EditText) mMainView.findViewById(R.id.transport_money_et);
		
		mNotesTt = (EditText) mMainView.findViewById(R.id.notes_et);
		
		View cancel=mMainView.findViewById(R.id.btn_cancel);
		View ok=mMainView.findViewById(R.id.btn_ok);
		
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hideInPopwindow(v);
				dismiss();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hideInPopwindow(v);
				// setOk runs before dismiss so the fields are read while they still hold the
				// user's input.
				setOk();
				dismiss();
			}
		});
	}
	
	public void setOk(){
		
		// Each empty field becomes null, so QueryInfo receives null rather than ""; a blank weight
		// gives setWeight(null) and "12" stays "12". Text is not trimmed, so a single space is
		// kept.
		String weight=mGoodsWeightEt.getText().toString();
		if(weight.equalsIgnoreCase("")){
			weight=null;
		}
		String mGoodsLengs=mGoodsLongEt.getText().toString();
		if(mGoodsLengs.equalsIgnoreCase("")){
			mGoodsLengs=null;
		}
		String mGoodsWidth=mGoodsWidthEt.getText().toString();
		if(mGoodsWidth.equalsIgnoreCase("")){
			mGoodsWidth=null;
		}
		String mGoodsHigh=mGoodsHeightEt.getText().toString();
		if(mGoodsHigh.equalsIgnoreCase("")){
			mGoodsHigh=null;
		}
		
		releaseInfo.setWeight(weight);
		releaseInfo.setLength(mGoodsLengs);
		releaseInfo.setWide(mGoodsWidth);
		releaseInfo.setHigh(mGoodsHigh);
		
		String isSuperelevation=is3out;
		if(isSuperelevation==null){
			isSuperelevation=null;
		}
		
		String price= mTransportMoneyEt.getText().toString();
		if(price.equalsIgnoreCase("")){
			price=null;
		}
		
		String remark=mNotesTt.getText().toString();
		if(remark.equalsIgnoreCase("")){
			remark=null;
		}
		
	
		
		releaseInfo.setIsSuperelevation(isSuperelevation);
		releaseInfo.setPrice(price);
		
		releaseInfo.setRemark(remark);
		
	}
	
	public void setViewValues(){
		
		String length=releaseInfo.getLength();
		String wide=releaseInfo.getWide();
		String high=releaseInfo.getHigh();
		
		
		mGoodsLongEt.setText(length);
		mGoodsWidthEt.setText(wide);
		mGoodsHeightEt.setText(high);
		
		mGoodsWeightEt.setText(
				releaseInfo.getWeight()
				);
		
		is3out=releaseInfo.getIsSuperelevation();
		
		// Only the exact string "是" checks Yes, null or "" clears both boxes, and any other value,
		// including "否", checks No.
		if("是".equals(is3out)){
			
			m3ouNoTv.setTag(false);
			m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
			
			m3outOkTv.setTag(true);
			m3outOkTv.setImageResource(R.drawable.checkbox_checked3);
			
		}else if(is3out == null || is3out.equals("")){
			m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
			m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
			m3outOkTv.setTag(false);
			m3ouNoTv.setTag(false);
		}
		
		else{
			
			m3outOkTv.setTag(false);
			m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
			
			m3ouNoTv.setTag(true);
			m3ouNoTv.setImageResource(R.drawable.checkbox_checked3);
			
		}
		
		
		
		mTransportMoneyEt.setText(releaseInfo.getPrice());
		
		mNotesTt.setText(releaseInfo.getRemark());
	}
	
	
	
	
	@Deprecated
	public void resetViews(){
		mGoodsLongEt.setText("");
		mGoodsWidthEt.setText("");
		mGoodsHeightEt.setText("");
	
		
		mGoodsWeightEt.setText("");
		// Sets both tags back to false so the next tap on either row checks it.
		is3out="";
		m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
		m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
		m3outOkTv.setTag(false);
		m3ouNoTv.setTag(false);
		
		mTransportMoneyEt.setText("");
		
		mNotesTt.setText("");
	}
	

	/**
	 * One listener serves both rows: the isBidYesLL id selects the Yes branch and any other view
	 * is handled as the No row.
	 */
	private android.view.View.OnClickListener checkBoxOnClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.isBidYesLL) {
				Boolean isChecked = (Boolean) m3outOkTv.getTag();
				if (isChecked == null) {
					isChecked = false;
				}
				// Checking one box unchecks the other; tapping an already checked box unchecks
				// only that box and leaves is3out as "", so neither choice is recorded.
				if (!isChecked) {
					is3out="是";
					m3outOkTv.setImageResource(R.drawable.checkbox_checked3);
					m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
					m3outOkTv.setTag(true);
					m3ouNoTv.setTag(false);
				} else {
					m3outOkTv.setTag(false);
					m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
					is3out="";
				}
			} else {
				Boolean isChecked = (Boolean) m3ouNoTv.getTag();
				if (isChecked == null) {
					isChecked = false;
				}
				if (!isChecked) {
					m3outOkTv.setTag(false);
					m3ouNoTv.setTag(true);
					m3ouNoTv.setImageResource(R.drawable.checkbox_checked3);
					m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
					is3out="否";
				} else {
					m3ouNoTv.setTag(false);
					is3out=null;
					m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
					is3out="";
				}
			}
		}

	};

}
