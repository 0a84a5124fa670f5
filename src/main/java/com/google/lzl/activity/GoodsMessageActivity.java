/*
 * Shows one goods listing's detail screen and wires its action buttons. onCreate inflates the
 * layout and binds every view first, then attaches listeners, because the listeners dereference
 * the button fields that binding fills in. The two call buttons build a "tel:" URI from the text
 * currently shown in their paired number view. The map button opens TeYunMapActivity with the
 * start and end address keys packed into a nested Bundle.
 */
package com.google.lzl.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.lzl.R;

public class GoodsMessageActivity extends Activity implements View.OnClickListener{
	private TextView startmessage;
	private TextView endaddress;
	private TextView goodsname;
	private TextView longaddress;
	private TextView startlongaddress;
	private TextView goodsweight;
	private TextView goodssize;
	private TextView goodsabove;
	
	private TextView othermessage;
	private TextView linkman;
	private TextView telphoneone;
	private Button callphoneone;
	private TextView telphonetwo;
	private Button callphonetwo;
	private Button collect;
	private Button watchmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initlisner: until findViewById assigns them, callphoneone, callphonetwo
		// and watchmap are null, and setting their listeners would throw.
		initview();
		initlisner();
	}
	public void initview(){
		// The layout has to be inflated first, since every findViewById below looks up its id
		// inside this content view.
		setContentView(R.layout.goodsmessage);//启动
		startmessage=(TextView) findViewById(R.id.goodsmessage_startaddress);//起始地
		endaddress=(TextView) findViewById(R.id.goodsmessage_endaddress);//终点
		goodsname=(TextView) findViewById(R.id.goodsmessage_goodsname);//物品的名字
		longaddress=(TextView) findViewById(R.id.goodsmessage_longaddress);//装货点距离
		startlongaddress=(TextView) findViewById(R.id.goodsmessage_startlongaddress);//起始地直线距离
		goodsweight=(TextView) findViewById(R.id.goodsmessage_goodsweight);//物品重量
		goodssize=(TextView) findViewById(R.id.goodsmessage_goodssize);//物品大小
		goodsabove=(TextView) findViewById(R.id.goodsmessage_goodsabove);
		
		othermessage=(TextView) findViewById(R.id.goodsmessage_othermessage);//其他信息
		linkman=(TextView) findViewById(R.id.goodsmessage_linkman);//联系人
		telphoneone=(TextView) findViewById(R.id.goodsmessage_telphoneone);//电话1
		callphoneone=(Button) findViewById(R.id.goodsmessage_callphoneone);//打电话
		telphonetwo=(TextView) findViewById(R.id.goodsmessage_telphonetwo);//电话2
		callphonetwo=(Button) findViewById(R.id.goodsmessage_callphonetwo);//打电话2
		collect=(Button) findViewById(R.id.goodsmessage_collect);//收藏
		watchmap=(Button) findViewById(R.id.goodsmessage_watchmap);//查看地图

	}
	private void  initlisner(){
		callphoneone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read when the button is tapped, not when the screen is built, so
				// any text set on the view later is what gets dialled; for example, text "12345"
				// becomes "tel:12345".
				String num = telphoneone.getText()
						.toString();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to press call.
				Intent dialIntent = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
								+ num));
				startActivity(dialIntent);
			}
		});
		callphonetwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = telphonetwo.getText()
						.toString();
				// Unlike the first button, ACTION_CALL places the call at once, and Android
				// requires the CALL_PHONE permission for this action.
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ num));
				startActivity(dialIntent);
			}
		});
		
		watchmap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent goformap= new Intent(GoodsMessageActivity.this,TeYunMapActivity.class);
				Bundle amp=new Bundle();
				amp.putString("startaddress", "");
				amp.putString("endaddress", "");
				// The addresses travel inside a Bundle stored under the extra key "bundle", not as
				// top-level extras, so the receiver has to unwrap that Bundle first.
				goformap.putExtra("bundle",amp );
				startActivity(goformap);
			}
		});
	}
	@Override
	public void onClick(View v) {
		
	}

}
