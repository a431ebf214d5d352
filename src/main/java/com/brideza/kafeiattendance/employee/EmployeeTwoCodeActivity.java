/*
 * Shows the stored user name as a QR code, drawn by EnterpriseTwoCodeActivity.createTwoCode at the
 * size given by the screens_two_code_size dimension. The title bar shows its left control and
 * hides the right one.
 */
package com.brideza.kafeiattendance.employee;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.enterprise.setting.EnterpriseTwoCodeActivity;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;

/**
 * 我的二维码：内容为员工的登录邮箱，企业扫描后邀请员工加入
 */
public class EmployeeTwoCodeActivity extends Activity {

    private MyTopView top_view;
    private ImageView two_code_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_two_code);
        init();
    }

    private void init() {
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setTitle("我的二维码");
        top_view.setLeftVisibility(true);
        top_view.setRightVisibility(false);
        two_code_iv = (ImageView) findViewById(R.id.two_code_iv);

        String email = SaveUserInfo.getInstance(this).getUSER_NAME();
        // With no stored user name nothing is encoded, and the ImageView keeps whatever the layout
        // gives it.
        if (email != null && email.length() > 0) {
            two_code_iv.setImageBitmap(EnterpriseTwoCodeActivity.createTwoCode(email,
                    getResources().getDimensionPixelSize(R.dimen.screens_two_code_size)));
        }
    }
}
