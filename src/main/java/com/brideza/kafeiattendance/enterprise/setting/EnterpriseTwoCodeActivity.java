/*
 * Shows the enterprise's brief name from the "com_brief_name" extra and a QR code of the stored
 * user name. The static createTwoCode turns any string into a square black-and-white bitmap. The
 * employee QR screen calls it too, so a change to it affects both screens.
 */
package com.brideza.kafeiattendance.enterprise.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.util.SaveUserInfo;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 企业二维码：内容为企业的登录邮箱，员工扫描后申请加入企业
 */
public class EnterpriseTwoCodeActivity extends Activity {

    private MyTopView top_view;
    private TextView com_name_tv;
    private ImageView two_code_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiye_two_code);
        init();
    }

    private void init() {
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setTitle("企业二维码");
        top_view.setLeftVisibility(true);
        top_view.setRightVisibility(false);
        com_name_tv = (TextView) findViewById(R.id.com_name_tv);
        // A missing extra gives null, which the TextView shows as empty text.
        com_name_tv.setText(getIntent().getStringExtra("com_brief_name"));
        two_code_iv = (ImageView) findViewById(R.id.two_code_iv);

        String email = SaveUserInfo.getInstance(this).getUSER_NAME();
        if (email != null && email.length() > 0) {
            two_code_iv.setImageBitmap(createTwoCode(email,
                    getResources().getDimensionPixelSize(R.dimen.screens_two_code_size)));
        }
    }

    // 把字符串生成二维码图片（员工二维码也用它）
    public static Bitmap createTwoCode(String str, int size) {
        try {
            // ZXing encodes the text into a matrix of size by size. Width and height are then read
            // back from the matrix rather than assumed equal to size.
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: pixel (x, y) goes to index y * width + x. For
                    // example, x 3 and y 2 with width 300 gives index 603.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
