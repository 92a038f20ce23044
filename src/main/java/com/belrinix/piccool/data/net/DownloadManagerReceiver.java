/*
 * Opens a finished download from the system DownloadManager as a package install. onReceive
 * handles both the notification-click and the download-complete broadcasts and passes one download
 * id to openDownloadedFile. That method looks up the row's status and local URI and, on success,
 * starts an install view. The receiver is held as one shared instance, and its enabled flag is
 * only stored and returned here.
 */
package com.belrinix.piccool.data.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.net.URI;

public class DownloadManagerReceiver extends BroadcastReceiver {
    /**
     * Created eagerly; the private constructor stops other code from making more.
     */
    private static DownloadManagerReceiver instance = new DownloadManagerReceiver();

    private DownloadManagerReceiver() {
    }

    public static DownloadManagerReceiver getInstance() {
        return instance;
    }

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            // A click can cover several downloads, but only the first id is opened.
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            if (ids == null || ids.length == 0) {
                return;
            }
            openDownloadedFile(context, ids[0], true);
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing extra gives -1, which matches no row, so openDownloadedFile returns at its
            // empty-cursor check.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            openDownloadedFile(context, downloadId, false);
        }
    }

    private void openDownloadedFile(Context context, long downloadId, boolean notificationClicked) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // If there is no row for this id, the cursor is closed and nothing else happens.
        if (!c.moveToFirst()) {
            c.close();
            return;
        }

        // here well get the status of the downloaded file, here its either failed or successful, success code is 8.
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        // Both columns are read before closing, because the cursor cannot be read afterwards.
        c.close();

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider",
                            new File(new URI(uriString)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // From Android O the user must allow this app to install packages. Without
                    // that, a toast is shown, the per-app unknown-sources settings screen opens,
                    // and the install is skipped, so the download has to be opened again after
                    // granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                        Toast.makeText(context, "没有安装权限", Toast.LENGTH_SHORT).show();
                        Uri packageUrl = Uri.parse("package:" + context.getPackageName());
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUrl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                        return;
                    }
                } else {
                    // Before N, the DownloadManager's local URI is handed over unchanged.
                    intent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
                }
                context.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                // Any failure, such as a malformed URI or no activity to handle the intent, is
                // only printed.
                e.printStackTrace();
            }
        }
    }
}
