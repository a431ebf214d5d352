/*
 * Colours one attendance cell from two numeric codes passed as strings: an approval-progress code
 * paints a pair of background strips, and a type code paints the time label, whose text comes from
 * the given time.
 */
package com.brideza.kafeiattendance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.util.DataFormatUtil;

@SuppressLint("NewApi")
public class MyLinearLayout extends LinearLayout {

	private View left_bg ; 
	private View right_bg ;
	private Context context;
	private TextView time_tv;
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_my_linearlayout, this, true);
		this.context = context;
		left_bg = findViewById(R.id.left_bg);
		right_bg = findViewById(R.id.right_bg);
		time_tv = (TextView)findViewById(R.id.time_tv);
	}
	
	public void setState(String kaoqin_ab_approve_prog,String kaoqin_ab_type,String time){
		// An empty time leaves the previous label text; the text is set before the type switch so
		// that type 40 can clear it afterwards.
		if(time.length() > 0){
			time_tv.setText(DataFormatUtil.getHour(time));
		}
		// Integer.parseInt throws NumberFormatException on a blank or non-numeric code.
		int pro = Integer.parseInt(kaoqin_ab_approve_prog);
		int type = Integer.parseInt(kaoqin_ab_type);
		// Codes 10, 20, 30 and 40 each pick a left and right colour; any other code leaves both
		// strips with whatever background they had.
		switch (pro) {
		case 10:
			left_bg.setBackgroundResource(R.color.zhengchang);
			right_bg.setBackgroundResource(R.color.zhengchang);
			break;
		case 20:
			left_bg.setBackgroundResource(R.color.jieshi_pizhun);
			right_bg.setBackgroundResource(R.color.zhengchang);
			break;
		case 30:
			left_bg.setBackgroundResource(R.color.jieshi_pizhun);
			right_bg.setBackgroundResource(R.color.bei_jujue);
			break;
		case 40:
			left_bg.setBackgroundResource(R.color.jieshi_pizhun);
			right_bg.setBackgroundResource(R.color.jieshi_pizhun);
			break;
		}	
		// Types 10, 20, 30, 40 and 60 set the label colour; other values keep the previous
		// background.
		switch (type) {
		case 10:
			time_tv.setBackgroundResource(R.color.zhengchang);
			break;
		case 20:
			time_tv.setBackgroundResource(R.color.tiqian_daka);
			break;
		case 30:
			time_tv.setBackgroundResource(R.color.yanhou_daka);
			break;
		case 40:
			time_tv.setBackgroundResource(R.color.wei_daka);
			time_tv.setText("");
			break;
		case 60:
			time_tv.setBackgroundResource(R.color.xin_zhongduan);
			break;
		}	
	}
}
