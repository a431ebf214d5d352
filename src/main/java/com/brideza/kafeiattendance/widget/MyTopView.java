/*
 * A title bar holding a back image, a title, and a right image or a right text, with a word label
 * under each image. By default tapping the back image finishes the activity passed to setActivity.
 * The visibility setters keep each word label in step with its image, and setRightVisibility and
 * setRightText each show one of the right image and right text while hiding the other.
 */
package com.brideza.kafeiattendance.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;

@SuppressLint("NewApi")
public class MyTopView extends LinearLayout {
	
	private RelativeLayout title_re;
	private TextView right_tv, title_tv;
	private TextView back_word_tv, right_word_tv;// 左右按钮图下的字
	private ImageView back_iv,right_iv;
	private Activity mActivity;

	public MyTopView(Context context) {
		// Delegates with null attributes so both constructors share one setup.
		this(context, null);
		
	}

	public MyTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title, this, true);
		title_re = (RelativeLayout) findViewById(R.id.title_re);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		right_iv = (ImageView) findViewById(R.id.right_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		back_word_tv = (TextView) findViewById(R.id.back_word_tv);
		right_word_tv = (TextView) findViewById(R.id.right_word_tv);
		// The right text starts hidden; setRightText is what reveals it.
		right_tv.setVisibility(View.GONE);
		back_iv.setOnClickListener(onClickListener);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_iv:
				// Without setActivity the back tap does nothing.
				if (mActivity != null) {
					mActivity.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 设置Activity
	 */
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	/*
	 * 设置内容
	 */
	public void setTitle(String title) {
		title_tv.setText(title);

	}
	
	/*
	 * 设置背景颜色
	 */
	public void setBackgGround(int background) {
		title_re.setBackgroundResource(background);
	}

	/*
	 * 用于右边textView的设置
	 */
	public void setRightText(String text) {
		// Hiding through setRightVisibility also hides the right image and its word label before
		// the text is shown.
		setRightVisibility(false);
		right_tv.setText(text);
		right_tv.setVisibility(View.VISIBLE);
	}

	/*
	 * 设置返回按钮的可见性
	 */
	public void setLeftVisibility(boolean result) {
		if (result) {
			back_iv.setVisibility(View.VISIBLE);
		} else {
			back_iv.setVisibility(View.GONE);
		}
		// The word label copies the image's visibility, so both appear or vanish together.
		back_word_tv.setVisibility(back_iv.getVisibility());
	}

	/*
	 * 设置右边ImageView的可见性，右边的textView总是隐藏
	 */

	public void setRightVisibility(boolean result) {
		if (result) {
			right_tv.setVisibility(View.GONE);
			right_iv.setVisibility(View.VISIBLE);
		} else {
			right_tv.setVisibility(View.GONE);
			right_iv.setVisibility(View.GONE);
		}
		right_word_tv.setVisibility(right_iv.getVisibility());
	}
	/*
	 * 设置右边Iv监听
	 */
	public void setRightOnClickListener(OnClickListener onClickListenner) {
		if (onClickListenner != null) {
			right_iv.setOnClickListener(onClickListenner);
		}
	}
	/*
	 * 设置右边Textview监听
	 */
	public void setRightTextViewOnClickListener(OnClickListener onClickListenner) {
		if (onClickListenner != null) {
			right_tv.setOnClickListener(onClickListenner);
		}
	}

	/*
	 * 设置左边的Iv监听
	 */
	public void setLeftOnClickListener(OnClickListener onClickListenner) {
		// Replaces the default listener, so the back image no longer finishes the activity unless
		// the new listener does so itself.
		if (onClickListenner != null) {
			back_iv.setOnClickListener(onClickListenner);
		}
	}

	/*
	 * 设置右边点击的背景
	 */
	public void setRightBackground(Drawable drawable){
		right_iv.setImageDrawable(drawable);
	}	
	
	/*
	 * 设置左边点击的背景
	 */
	public void setLeftBackground(Drawable drawable){
		back_iv.setImageDrawable(drawable);
		// 侧滑菜单开关与返回共用左边的按钮
		boolean menu = drawable.getConstantState() == getResources().getDrawable(R.drawable.main_menu).getConstantState();
		back_word_tv.setText(menu ? "菜单" : "返回");
	}
	

}
