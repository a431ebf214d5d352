/*
 * Shows the company help page inside a WebView hosted as one tab of QiYeMainActivity. onCreate
 * sets up the title bar, whose left button toggles the shared sliding menu, and starts loading the
 * fixed help URL. It then posts a help request whose reply, handled by the handler, either loads a
 * server-given URL or hides the WebView and shows plain help text. The static webview and loadUrl
 * let the hosting activity reload the page. dispatchTouchEvent decides per move whether the parent
 * may take the gesture.
 */
package com.brideza.kafeiattendance.enterprise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseHelpActivity extends Activity {
	private SlidingMenu menu;
	private MyTopView top_view;
	private TextView help_tv;
	/**
	 * Static so the static loadUrl can reach it; it holds the view assigned by the last init, so
	 * loadUrl may only run after init.
	 */
	private static WebView webview;
	/**
	 * Touch-down coordinates, kept so each ACTION_MOVE can compare its total horizontal and
	 * vertical travel.
	 */
	private float xDown;
	private float yDown;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to the request posted in getData; msg.obj carries the raw JSON response text.
			case HttpProtocol.GET_HELP_OK:
				if(msg.obj!=null){
					try {
						JSONObject json = new JSONObject((String)msg.obj);
						System.out.println("帮助url==="+(String)msg.obj);
						if(json.optString("result").equals("success")){
							String url = json.optString("help_info_url");
							// optString returns an empty string for a missing key, so a reply
							// without help_info_url takes the plain-text branch.
							if(url!=null&&url.length()>0){
								webview.loadUrl(url);
								help_tv.setVisibility(View.GONE);
							}else{
								webview.setVisibility(View.GONE);
								help_tv.setText(json.optString("help_info_text"));
							}
						}else{
							// Any result other than success only shows the server's comment; the
							// WebView keeps whatever it already loaded.
							Toast.makeText(EnterpriseHelpActivity.this, json.optString("comment"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_help);
		init();
		// init must run first because the reply handler writes to webview and help_tv.
		getData();
	}
	
	private void init() {
		// The menu comes from QiYeMainActivity's static field, which is set in its initView before
		// this tab is created.
		menu = QiYeMainActivity.mMenu;
		top_view = (MyTopView) findViewById(R.id.top_view);
		top_view.setActivity(this);
		top_view.setRightVisibility(false);
		top_view.setLeftVisibility(true);
		top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
		top_view.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
		top_view.setTitle("卡飞考勤");
		
		help_tv = (TextView) findViewById(R.id.help_tv);
		webview = (WebView) findViewById(R.id.webview);
		// The random r parameter makes each request URL differ, so a cached copy of the help page
		// is not reused.
		webview.loadUrl(HttpProtocol.KAOQIN_HELP_URL + "?r=" +Math.random());
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptEnabled(true);  
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true);// 支持缩放
		webview.getSettings().setBuiltInZoomControls(true);// 启用内置缩放
		webview.getSettings().setDisplayZoomControls(false);
		webview.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Called by QiYeMainActivity when the help menu entry is chosen, to fetch the page again with
	 * a fresh random parameter.
	 */
	public static void loadUrl(){
		webview.loadUrl(HttpProtocol.KAOQIN_HELP_URL + "?r="+Math.random());
	}
	
	private void getData() {
		HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.get_help_Params(this, SaveUserInfo.getInstance(this).getCOM_ID()), handler, HttpProtocol.GET_HELP_OK);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = ev.getY();
			float moveX = ev.getX();
			// 横向滑动交给父容器处理，其余由WebView自己处理
			if (Math.abs(moveX - xDown) > Math.abs(moveY - yDown)) {
				webview.getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				webview.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// The event is always passed on; only the parent's permission to intercept changes.
		return super.dispatchTouchEvent(ev);
	}
	
}
