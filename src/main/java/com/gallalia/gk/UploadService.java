/*
 * Runs as a started service that uploads one screenshot file, named in the start intent, to the
 * server's screenshot endpoint. Work runs on a new thread per start request and only when Wi-Fi is
 * active. After a successful upload, the file name without its extension is recorded in the
 * application's uploadedScreenShot collection. The local file is deleted whether the upload
 * succeeds or fails.
 */
package com.gallalia.gk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallalia.gk.net.GKHttpWrapper;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.UploadUtil;

import java.io.File;

/**
 * 后台上传service
 */
public class UploadService extends Service {

    /**
     * Endpoint is built once per service instance from the shared server base URL.
     */
    final private String Url = GKHttpWrapper.SERVER_URL + "front/upload_UI_screenshot/";

    public UploadService() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The system can redeliver a start with a null intent; that case starts no thread.
        if (intent != null) {
            // The upload is network I/O, so it runs off the main thread; each start request gets
            // its own thread.
            new Thread() {
                @Override
                public void run() {
                    // Without Wi-Fi the request is dropped and the file is left on disk untouched.
                    if (GKTools.isWifiActive(UploadService.this)) {
                        final String filePath = intent.getStringExtra("filename");
                        File file = new File(filePath);
                        UploadUtil.uploadFile(file, Url, null, new UploadUtil.OnUploadListener() {
                            @Override
                            public void onUploadFinish(File file) {
                                // Keeps the part before the first dot, so "shot.1.png" is recorded
                                // as "shot".
                                String filename = file.getName();
                                ((BiBiApplication) getApplication()).uploadedScreenShot.add(filename.substring(0, filename.indexOf(".")));
                                file.delete();
                            }

                            @Override
                            public void onUploadFailed(File file) {
                                // Deleting on failure means a failed upload is never retried.
                                file.delete();
                            }
                        });
                    }
                }
            }.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }
}
