/*
 * Downloads an installer from the URL in the start intent on a background thread, saves it under
 * the app's external files directory, then opens the system installer. On failure it logs and
 * shows a toast instead, and either way the service stops itself when the thread ends.
 */
package com.cybetix.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cybetix.common.MyConstants;
import com.cybetix.common.util.L;
import com.cybetix.common.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后交给系统安装
 */
public class UpdataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("URL");
        // Network and file work run off the main thread, which onStartCommand is called on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                stopSelf();
            }
        }).start();
        // If the process is killed mid-download, the system does not restart the service.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the public
        // storage root is used instead.
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        File file = new File(dir, MyConstants.APK_NAME);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            L.v("UpdataService", e.toString());
            // This catch runs on the download thread, and a toast must be shown from a thread with
            // a looper, so it is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    T.showShort(getApplicationContext(), "下载失败");
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
