/*
 * Shows a holding screen while the app gets an access session key from the server, then moves on
 * to LoginActivity. onCreate starts DetectionService and sends a GET request, and the reply comes
 * back to handler. If the key parses and is stored through SaveUserInfo, login opens at once and
 * this screen finishes. If parsing fails, the stored key is empty, or a failure message arrives,
 * handler waits three seconds on a separate thread and then opens login anyway.
 */
package com.brideza.kafeiattendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brideza.kafeiattendance.R;
import com.brideza.kafeiattendance.http_protocol.HttpProtocol;
import com.brideza.kafeiattendance.util.SaveUserInfo;

import org.json.JSONObject;

public class BufferedPageActivity extends Activity {


    /**
     * Receives the reply to the request sent in onCreate: msg.what holds the code passed to
     * HttpProtocol, and msg.obj holds the response body as a String.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HttpProtocol.GET_ACCESS_SESS_OK:
                    try {
                        String jsonStr10 = (String) msg.obj;
                        JSONObject json10 = new JSONObject(jsonStr10);
                        String ACCESS_SESS = json10.optString("ACCESS_SESS");
                        SaveUserInfo.getInstance(BufferedPageActivity.this).setACCESS_SESS(ACCESS_SESS);
                        // Reads the key back from SaveUserInfo instead of using the parsed value,
                        // so the branch follows what was stored; optString gives an empty string
                        // when the field is absent, which leads to the else branch.
                        String access_sess = SaveUserInfo.getInstance(BufferedPageActivity.this).getACCESS_SESS();
                        if (access_sess != null && access_sess.length() > 0) {
                            Intent intent = new Intent(BufferedPageActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // 没有取得钥匙：同网络出错，稍后进入登录页（登录时再取）
                            sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed takes the same delayed route to login as a
                        // network failure.
                        sendEmptyMessage(HttpProtocol.REQUEST_ISFAIL);
                    }

                    break;
                case HttpProtocol.REQUEST_ISFAIL:
                    // The three-second wait runs on its own thread so the handler's thread is not
                    // blocked while it sleeps.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                Intent intent = new Intent(BufferedPageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        ;
                    }.start();
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buffered_page);

        //启动service
        Intent intent = new Intent(BufferedPageActivity.this, DetectionService.class);
        startService(intent);

        // The reply is expected in handler under GET_ACCESS_SESS_OK.
        HttpProtocol.requestDataByGet(HttpProtocol.SERVER_URL, handler, HttpProtocol.GET_ACCESS_SESS_OK);

    }


    /**
     * Back is ignored, so the user cannot leave this screen before it moves on to login.
     */
    @Override
    public void onBackPressed() {
        return;

    }

}
