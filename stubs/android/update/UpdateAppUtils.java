/*
 * Stand-in for UpdateAppUtils' update.UpdateAppUtils (not served by any registry): update() shows
 * a dialog with the update content in the activity on screen; "立即更新" downloads the APK from
 * apkUrl (HttpURLConnection, so the JVM proxy settings apply) into the app's files dir, showing the
 * progress and reporting it to the UpdateDownloadListener, then hands the file to the package
 * installer. init(context) must run once (in the Application) so the stand-in knows the activity
 * on screen.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private static Activity topActivity;

    private String apkUrl;
    private String updateContent = "";
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    private UpdateDownloadListener downloadListener;

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    /** Follows the resumed activity, where update() shows its dialog. */
    public static void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent == null ? "" : updateContent;
        return this;
    }

    /**
     * This stub stores the UiConfig but never reads it, so the dialog always uses the platform
     * AlertDialog with fixed titles and button texts, unlike the library, where UiConfig styles
     * its own update screen.
     */
    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    /**
     * Of the UpdateConfig, this stub reads only isCheckWifi, which adds a mobile-data note to the
     * message; the library's other update options have no effect here.
     */
    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public void update() {
        final Activity activity = topActivity;
        final String url = apkUrl;
        final UpdateDownloadListener listener = downloadListener;
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onError(new IllegalStateException("UpdateAppUtils: no activity on screen (init not called)"));
            }
            return;
        }
        String message = updateContent;
        if (updateConfig != null && updateConfig.isCheckWifi() && !onWifi(activity)) {
            message += "\n\n当前不是 Wi-Fi 网络，下载将使用移动数据";
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message)
                .setNegativeButton("暂不更新", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, url, listener);
                    }
                })
                .show();
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static void download(Activity activity, final String url, final UpdateDownloadListener listener) {
        final Context app = activity.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (listener != null) {
            listener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = app.getExternalFilesDir(null);
                if (dir == null) {
                    dir = app.getFilesDir();
                }
                final File apk = new File(dir, "update.apk");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    int last = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                int p = (int) (done * 100 / total);
                                if (p != last) {
                                    last = p;
                                    postProgress(main, progressDialog, listener, p);
                                }
                            }
                        }
                    }
                    if (last != 100) {
                        postProgress(main, progressDialog, listener, 100);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (listener != null) {
                                listener.onFinish();
                            }
                            install(app, apk, listener);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void postProgress(Handler main, final ProgressDialog progressDialog,
                                     final UpdateDownloadListener listener, final int progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
                if (listener != null) {
                    listener.onDownload(progress);
                }
            }
        });
    }

    /** Opens the package installer on the downloaded file. */
    private static void install(Context app, File apk, UpdateDownloadListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            app.startActivity(intent);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
