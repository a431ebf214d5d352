/*
 * Shows the attendance help page in a WebView under a top bar whose left button toggles the shared
 * sliding menu. The WebView sits in a static field so the static loadUrl can reload the page from
 * outside the activity, which works only after init has run. Touch dispatch decides on each move
 * whether the parent may intercept the gesture.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.brideza.kafeiattendance.widget.SlidingMenu;

/**
 * 员工帮助界面webview
 */
public class EmployeeHelpActivity extends Activity {
    /**
     * Static so loadUrl can reach it; it holds the view assigned by the most recent init call.
     */
    private static WebView webview;

    private MyTopView top_view;
    private SlidingMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_employee_help);
        init();
    }
    private void init(){
        menu = MainActivity.mMenu;
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setRightVisibility(false);
        top_view.setLeftVisibility(true);
        top_view.setLeftBackground(getResources().getDrawable(R.drawable.main_menu));
        top_view.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
            }
        });
        top_view.setTitle("卡飞考勤");
        webview = (WebView) findViewById(R.id.webview);
        // A random "r" query value makes each load request a distinct URL.
        webview.loadUrl(HttpProtocol.KAOQIN_HELP_URL + "?r=" + Math.random());

        webview.getSettings().setUseWideViewPort(true); //设定支持viewport
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Requires that an instance has already run init, since webview is null before that.
     */
    public static void loadUrl(){
        webview.loadUrl(HttpProtocol.KAOQIN_HELP_URL + "?r=" + Math.random());
    }
    /**
     * Touch-down position, used on ACTION_MOVE to judge the direction of movement.
     */
    private float xDown;
    private float yDown;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getX();
                yDown = ev.getY();
                break;
            // Mostly horizontal moves, such as 30 px across and 10 px down, let the parent
            // intercept; vertical or equal moves keep the gesture in the WebView for scrolling.
            case MotionEvent.ACTION_MOVE:
                float yDistance = Math.abs(ev.getY() - yDown);
                float xDistance = Math.abs(ev.getX() - xDown);
                if (xDistance > yDistance) {
                    webview.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    webview.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
