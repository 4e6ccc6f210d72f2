/*
 * Each start reads the URL from its intent and runs the download on its own thread, streaming the
 * response into one fixed file. After a complete copy it opens the package installer on that file;
 * on any exception it only logs. In both cases it calls stopSelf with its own start id.
 */
package com.cyroto.shiqi.settings.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk (extra "apkUrl") into the app's external files folder and opens
 * the installer with it, then stops.
 */
public class DownLoadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra ends this start at once.
        final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        if (apkUrl == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The download runs on a new thread because network access on the main thread throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Always the same file name, so each download overwrites the previous apk.
                File apk = new File(getExternalFilesDir(null), "shiqi.apk");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    try {
                        FileOutputStream out = new FileOutputStream(apk);
                        try {
                            byte[] buffer = new byte[8192];
                            // read returns -1 at the end of the stream, which ends the copy.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            // The nested finally blocks close the file and then the network stream
                            // even when writing fails.
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // NEW_TASK is required to start an activity from a Service context.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    Log.e("DownLoadService", "download failed: " + apkUrl, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Runs after success or failure; stopSelf with this start id stops the service
                    // only if no later start has arrived.
                    stopSelf(startId);
                }
            }
        }).start();
        // NOT_STICKY means a killed service is not restarted, so an interrupted download is not
        // resumed.
        return START_NOT_STICKY;
    }
}
