/*
 * A started service that checks once for a newer app version. Fifteen seconds after it is created,
 * it posts the installed versionName to the server. If the reply reports success and its
 * new_version differs from the installed one, it broadcasts action "SUCC" with the download url,
 * the info text and the new version. After handling the reply or a failure message, it stops
 * itself.
 */
package com.brideza.kafeiattendance.activity;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brideza.kafeiattendance.http_protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

//更新客户版本
public class DetectionService extends Service {
    @Override
    public IBinder onBind(Intent arg0) {

        // Binding is not supported; the service is only ever started.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        new Thread() {
            public void run() {
                try {

                    // The check is delayed fifteen seconds after the service is created, and
                    // getData is called from this background thread.
                    Thread.sleep(15000);
                    getData();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    public void getData() {

        HttpProtocol.requestDataByPost(HttpProtocol.SERVER_URL, HttpProtocol.version_check_update_Params(DetectionService.this, getVersionName()), handler, HttpProtocol.UPDATE_APK);
    }

    // 下面接口返回结果
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A failure message falls through into the same code; with a null obj, parsing is
                // skipped and the service just stops.
                case HttpProtocol.REQUEST_ISFAIL:
                case HttpProtocol.UPDATE_APK:
                    if (msg.obj != null) {
                        try {

                            System.out.println("版本更新的JSON==" + (String) msg.obj);
                            JSONObject json = new JSONObject((String) msg.obj);
                            if (json.optString("result").equals("success")) {
                                String url = json.optString("new_android_app_url");
                                String info = json.optString("new_android_info_text");
                                // Compares the raw strings for equality only: for example, an
                                // installed "1.2" and a server "1.3" differ, so the broadcast is
                                // sent, while identical strings send nothing.
                                if (!getVersionName().equals(json.optString("new_version"))) {
                                    String new_version = json.optString("new_version");

                                    Intent updateVersion = new Intent();
                                    // Receivers registered for action "SUCC" get the extras
                                    // "path", "info" and "new_version".
                                    updateVersion.setAction("SUCC");
                                    updateVersion.putExtra("path", url);
                                    updateVersion.putExtra("info", info);
                                    updateVersion.putExtra("new_version", new_version);
                                    sendBroadcast(updateVersion);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops after this single check, whether or not an update was found or the
                    // reply could be parsed.
                    stopSelf();
                    break;
            }
        }

    };


    /**
     * Returns the versionName from this app's own PackageInfo, looked up by its package name.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

}
