/*
 * Base for screens that fetch a server file into the public Downloads folder and then offer to
 * open it. A subclass supplies the URL through getFileUrl and calls downloadFile. A background
 * task first checks that the URL answers HTTP 200. On Android 6.0 and later it then asks for
 * storage permission, and finally either opens an existing file of the same name or enqueues a
 * DownloadManager request and keeps its id in mEnqueue. The receiver registered in onCreate waits
 * for the completion broadcast with that id and passes the file name to openDocument; onDestroy
 * unregisters it. A granted permission result runs downloadFile again from the start.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 下载页面基类
 */
public abstract class DownloadActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * reply.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private BroadcastReceiver mDownloadReceiver;
    /**
     * Id of the last enqueued download. Completion broadcasts for any other id are ignored.
     */
    private long mEnqueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    // The progress dialog is dismissed on every completion broadcast, before the
                    // id is compared.
                    BaseActivity.dismissDialog();
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (mEnqueue != downloadId) {
                        return;
                    }
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // Looks up the finished download by its id and reads only the first row.
                    Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // The title column holds the bare file name given to setTitle at
                            // enqueue time. openDocument expects a name, not a path.
                            String downloadLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            openDocument(downloadLocalUri);
                        } else {
                            // Any status other than successful, such as failed, shows the
                            // file-not-found message.
                            Toast.makeText(DownloadActivity.this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        };
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDownloadReceiver);
    }

    /**
     * 子类提供这个获取文件下载URL，用来下载服务器上文件
     *
     * @return 文件下载的URL
     */
    protected abstract String getFileUrl();

    /**
     * 启动下载服务
     */
    protected void downloadFile() {
        String url = getFileUrl();
        // A null or empty URL does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 判断文件是否存在
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Only response code 200 counts as found. Any other code, or any exception
                    // such as a malformed URL or no network, yields null. The check runs in
                    // doInBackground because network calls are not allowed on the main thread.
                    HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                    if (connection.getResponseCode() == 200) {
                        return params[0];
                    }
                } catch (Exception ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String downloadUrl) {
                if (TextUtils.isEmpty(downloadUrl)) {
                    Toast.makeText(DownloadActivity.this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    // Below Android 6.0 the check is skipped. When askPermissions returns false,
                    // the request is still pending and a grant restarts the whole flow through
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !askPermissions()) {
                        return;
                    }
                    // The name is guessed from the URL alone. The same name is used both to look
                    // for an earlier copy and as the download destination, so an existing file
                    // with that name is opened instead of being downloaded again.
                    String filename = URLUtil.guessFileName(downloadUrl, null, null);
                    String exists = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + filename;

                    if (new File(exists).exists()) {
                        openDocument(filename);
                    } else {
                        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                                .setTitle(filename)
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        // The id lets the receiver pick out this download's completion. The
                        // progress dialog shown next is closed there.
                        mEnqueue = downloadManager.enqueue(request);
                        showProgressDialog(R.string.downloading);
                    }
                }
            }
        }.execute(url);
    }

    /*
      打开下载的文件
     */
    private void openDocument(final String filename) {
        // The full path is rebuilt from the name inside the public Downloads folder.
        final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + filename;
        new AlertDialog.Builder(this).setMessage(getString(R.string.file_download_complete, path))
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(path);
                        String fileExtension = Tool.getFileExtension(filename);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                        // The file is shared as a content URI from FileProvider, using the package
                        // name plus ".fileprovider" as the authority.
                        Uri uri = FileProvider.getUriForFile(DownloadActivity.this, getPackageName() + ".fileprovider", file);

                        if (!fileExtension.equalsIgnoreCase("") && mimeType != null) {
                            intent.setDataAndType(uri, mimeType);
                        } else {
                            intent.setDataAndType(uri, "text/*");
                        }

                        // Read and write access to the URI is granted to every app whose activity
                        // can handle the intent, before the chooser is shown.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        startActivity(Intent.createChooser(intent, getString(R.string.choose_an_application)));
                    }
                })
                .setNegativeButton(R.string.close, null).show();
    }

    /**
     * 检测是否有存储卡权限
     * @return 有返回true,否则false
     */
    public boolean askPermissions() {
        // Returns false after starting the permission request, and true only when the permission
        // is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * 存储卡权限回调
     * @param requestCode 请求码
     * @param permissions 请求权限名字
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only a grant retries the download. A denial or empty results leave things as
                // they are.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile();
                }
        }
    }
}
