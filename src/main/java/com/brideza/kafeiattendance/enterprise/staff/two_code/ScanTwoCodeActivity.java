/*
 * Camera QR scanner. Once the surface exists it opens the default camera, starts a portrait
 * preview and registers itself for frames. Each frame is decoded as a QR code, and the first
 * success closes the camera and finishes with SCAN_OK and the decoded text in the "str" extra. The
 * camera is released when the surface is destroyed or after a hit. closeCamera checks for null, so
 * repeated calls do nothing.
 */
package com.brideza.kafeiattendance.enterprise.staff.two_code;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.widget.MyTopView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：扫到后把内容（登录邮箱）放在 "str" 里返回，结果码 457
 */
public class ScanTwoCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final int SCAN_OK = 457;//扫描成功
    private MyTopView top_view;
    private SurfaceView scan_surface;
    private Camera camera;
    // 预览画面的大小
    private int previewWidth, previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_two_code);
        top_view = (MyTopView) findViewById(R.id.top_view);
        top_view.setActivity(this);
        top_view.setTitle("扫描二维码");
        top_view.setLeftVisibility(true);
        top_view.setRightVisibility(false);
        scan_surface = (SurfaceView) findViewById(R.id.scan_surface);
        scan_surface.getHolder().addCallback(this);
    }

    // 画面准备好后打开相机开始预览
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Only the on-screen preview is rotated 90 degrees; the frame bytes given to
            // onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // The preview size is read once here and used to read every frame buffer.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {// 相机被占用或不让用时 open 抛 RuntimeException
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    // 每一帧预览画面（NV21）按二维码解析
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is the crop area and is not mirrored. The luminance plane is the first
        // previewWidth * previewHeight bytes of the buffer.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is closed before finishing, so no later frame is decoded and no second
            // result is set.
            closeCamera();
            Intent intent = new Intent();
            intent.putExtra("str", result.getText());
            setResult(SCAN_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered to a
            // released camera. Setting camera to null makes a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
