/*
 * Uploads a list of picked media items one at a time to Qiniu cloud storage, then writes each
 * stored key back onto its item. Every constructor ends in initHelper, which builds the
 * UploadManager and keeps only the items whose serverPic is empty. start() then begins the chain.
 * Each doUpload step prepares one file (images are re-encoded into a temp file), builds a key,
 * asks the API for an upload token on an IO thread, and hands the file to the UploadManager on the
 * main thread. Its completion handler calls uploadNextOrComplete, so mCurrentFileIndex and
 * mTmpFile are shared from one step to the next while cancel() sets a flag that each stage checks.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.QiniuUpToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QiniuUploadHelper {
    public final static String MIME_TYPE_IMAGE = "image/jpeg";
    public final static String MIME_TYPE_AUDIO = "audio/mpeg";
    public final static String MIME_TYPE_VIDEO = "video/mpeg";
    public final static String MIME_TYPE_AUDIO_DUB = "audio/dub";
    /**
     * Maximum width and height in pixels given to the image decoder before each image is
     * re-encoded.
     */
    private static final int IMAGE_MAX_SIZE = 1000;
    /**
     * Written by cancel() and read by doUpload, by the completion handler and by the SDK's
     * cancellation signal; volatile makes the write visible to whichever thread reads it.
     */
    volatile boolean mIsCancelled = false;
    private UploadManager mUploadManager;
    private List<PickPicListAdapter.Item> mFileList;
    /**
     * Index of the next item to start. doUpload increments it before the transfer begins, so
     * during a transfer it is one past the item being sent.
     */
    private int mCurrentFileIndex;
    /**
     * Temporary JPEG for the image in flight. When it is non-null the upload reads from it, and
     * the completion handler deletes it.
     */
    private File mTmpFile;
    private Context mContext;
    private Callback mCallback;
    private String mApiToken;
    /**
     * Number of pending items, fixed in initHelper; it is the denominator of the reported
     * progress.
     */
    private int mFileListCount;
    private String mUploadToken;
    private long mUserId;
    private int mSchoolId;
    /**
     * Chooses both the upload zone and the "_as0_" key prefixes. Three constructors fix it to
     * "AS0".
     */
    private String mServerType;
    /**
     * Passed unchanged to the token request; it defaults to "N".
     */
    private String mIsTempFile = "N";
    /**
     * Selects the key format in doUpload: school id plus a random UUID when true, otherwise school
     * id, user id and a timestamp.
     */
    private boolean mForEbaby;

    public QiniuUploadHelper(Context context, long userId, int schoolId, String serverType, String apiToken, List<PickPicListAdapter.Item> fileList, Callback callback) {
        initHelper(context, userId, schoolId, serverType, apiToken, fileList, callback);
    }

    /**
     * Same as the first constructor with the server type fixed to "AS0"; mForEbaby stays false.
     */
    public QiniuUploadHelper(Context context, long userId, int schoolId, String apiToken, List<PickPicListAdapter.Item> fileList, Callback callback) {
        initHelper(context, userId, schoolId, "AS0", apiToken, fileList, callback);
    }

    public QiniuUploadHelper(Context context, boolean forEbaby, long userId, int schoolId, String apiToken, List<PickPicListAdapter.Item> fileList, Callback callback) {
        mForEbaby = forEbaby;
        initHelper(context, userId, schoolId, "AS0", apiToken, fileList, callback);
    }

    public QiniuUploadHelper(Context context, boolean forEbaby, long userId, int schoolId, String apiToken, List<PickPicListAdapter.Item> fileList,String isTempFile, Callback callback) {
        mForEbaby = forEbaby;
        mIsTempFile = isTempFile;
        initHelper(context, userId, schoolId, "AS0", apiToken, fileList, callback);
    }

    public void initHelper(Context context, long userId, int schoolId, String serverType, String apiToken, List<PickPicListAdapter.Item> fileList, Callback callback) {
        mServerType = serverType;
        // A null or empty server type, or any value other than "AS0" and "N", uses AutoZone. Both
        // "AS0" and "N" pin FixedZone.zoneAs0. Files up to the 1 MiB threshold go up in one
        // request, and larger ones go up in 512 KiB chunks.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(30)           // 链接超时（秒）
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(600)         // 服务器响应超时（秒）
                .zone(TextUtils.isEmpty(mServerType) || (!mServerType.equals("AS0") && !mServerType.equals("N")) ? AutoZone.autoZone : FixedZone.zoneAs0)
                .build();
// 重用uploadManager。一般地，只需要创建一个uploadManager对象
        mUploadManager = new UploadManager(config);
        mFileList = fileList;
        // The filtered list is new, but it holds the caller's item objects, so a serverPic set
        // later is visible to the caller. Items that already have a serverPic are skipped, so a
        // fully uploaded list gives a count of 0.
        mFileList = new ArrayList<>();
        if (fileList != null) {
            for (PickPicListAdapter.Item item : fileList) {
                if (TextUtils.isEmpty(item.serverPic)) {
                    mFileList.add(item);
                }
            }
        }
        mContext = context;
        mApiToken = apiToken;
        mCallback = callback;
        mUserId = userId;
        mSchoolId = schoolId;
        if (mFileList != null) {
            mFileListCount = mFileList.size();
        }
    }

    /**
     * With no pending items this returns without invoking any callback, so complete() is not fired
     * in that case.
     */
    public void start() {
        if (mFileListCount == 0) {
            return;
        }
        doUpload();
    }

    /** Uploads the next file, or calls complete() once every file has been started. */
    private void uploadNextOrComplete() {
        // The index equals the size only after the last item's doUpload has run. Example: with 2
        // items, after the second item's upload completes the index is 2, so complete() fires.
        if (mCurrentFileIndex == mFileList.size()) {
            if (mCallback != null) {
                mCallback.complete();
            }
        } else {
            doUpload();
        }
    }

    private void doUpload() {
        if (mIsCancelled) {
            return;
        }
        if (mCurrentFileIndex >= mFileList.size()) {
            return;
        }
        // The post-increment moves the index past this item before any work, which
        // uploadNextOrComplete and the progress formula rely on.
        PickPicListAdapter.Item uploadFile = mFileList.get(mCurrentFileIndex++);
        String filePath = uploadFile.imgPath;
        String mimeType = uploadFile.mimeType;
        String prefix = null;
        String suffix = "";
        final String finalFilePath;
        // Images are decoded to at most 1000x1000 and re-encoded as JPEG quality 90 into a cache
        // temp file. If this fails, the temp file is removed and the item is skipped, so its
        // serverPic stays empty.
        if (uploadFile.mimeType.equals(MIME_TYPE_IMAGE)) {
            // 上传图片时先生成临时文件，后删除
            try {
                // The temp file is named from the current milliseconds inside the app cache
                // directory.
                mTmpFile = new File(TextUtils.concat(Tool.getCacheDir(mContext).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());
                Bitmap bitmap = Tool.decodeImage(uploadFile.imgPath, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, uploadFile.orientation);
                FileOutputStream fileOutputStream = new FileOutputStream(mTmpFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (mTmpFile != null) {
                    mTmpFile.delete();
                    mTmpFile = null;
                }
                uploadNextOrComplete();
                return;
            }
            // A null mServerType takes the non-"AS0" prefix.
            if ("AS0".equals(mServerType)) {
                prefix = "image_as0_";
            } else {
                prefix = "image_";
            }
            suffix = ".jpg";

        } else if (uploadFile.mimeType.equals(MIME_TYPE_AUDIO)) {
            if ("AS0".equals(mServerType)) {
                prefix = "audio_as0_";
            } else {
                prefix = "audio_";
            }
            // Audio, video and dub items hold a URI string, so its path is turned into a plain
            // file path. Audio keys get no suffix.
            File file = new File(Uri.parse(uploadFile.imgPath).getPath());
            filePath = file.getAbsolutePath();

        } else if (uploadFile.mimeType.equals(MIME_TYPE_VIDEO)) {
            if ("AS0".equals(mServerType)) {
                prefix = "video_as0_";
            } else {
                prefix = "video_";
            }
            suffix = ".mp4";
            File file = new File(Uri.parse(uploadFile.imgPath).getPath());
            filePath = file.getAbsolutePath();
        } else if (uploadFile.mimeType.equals(MIME_TYPE_AUDIO_DUB)) {
            prefix = "dub_audio_";
            suffix = ".wav";
            File file = new File(Uri.parse(uploadFile.imgPath).getPath());
            filePath = file.getAbsolutePath();
        }
        finalFilePath = filePath;
        String pictureFileName = null;
        if (mForEbaby) {
            // Example with school id 12 and server type "AS0": an image key is
            // "image_as0_12_cb_<uuid>.jpg" here, or "image_as0_sid12_uid34_<millis>.jpg" in the
            // other branch for user id 34.
            pictureFileName = TextUtils.concat(
                    prefix,
                    String.valueOf(mSchoolId),
                    "_cb_",
                    UUID.randomUUID().toString(),
                    suffix).toString();
        } else {
            pictureFileName = TextUtils.concat(
                    prefix + "sid",
                    String.valueOf(mSchoolId),
                    "_uid",
                    String.valueOf(mUserId),
                    "_",
                    String.valueOf(System.currentTimeMillis()),
                    suffix).toString();
        }
        String finalKey = pictureFileName;
        // The token request carries the chosen key, so the token returned is used to upload to
        // that key.
        ApiHelper.getApiService().getQiniuUpToken(pictureFileName, uploadFile.orientation, mServerType, mApiToken, mIsTempFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // 指定主线程
                .subscribe(new BaseSubscriber<QiniuUpToken>(mContext, false) {
                    @Override
                    public void onNext(QiniuUpToken qiniuUpToken) {
                        if (qiniuUpToken != null) {
                            mUploadToken = qiniuUpToken.token;
                            // 重用uploadManager。一般地，只需要创建一个uploadManager对象
                            mUploadManager.put(mTmpFile != null ? mTmpFile.getAbsolutePath() : finalFilePath, finalKey, mUploadToken,
                                    new UpCompletionHandler() {
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            // The temp file is removed before the cancel check, so
                                            // a cancelled upload still cleans up.
                                            if (mTmpFile != null) { // 上传完成后删除临时文件
                                                mTmpFile.delete();
                                                mTmpFile = null;
                                            }
                                            if (mIsCancelled) {
                                                return;
                                            }
                                            try {
                                                // If the response is null or has no "key", the
                                                // exception is caught, the item's serverPic stays
                                                // empty and the chain still moves on.
                                                String url = (String) response.get("key");
                                                uploadFile.serverPic = url;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            uploadNextOrComplete();
                                        }
                                    }, new UploadOptions(null, mimeType, false,
                                    new UpProgressHandler() {
                                        public void progress(String key, double percent) {
                                            double doneFile = mCurrentFileIndex;
                                            // Example: with 4 files, while the second file (index
                                            // already 2) is at 0.5, the result is (2 + 0.5 - 1) *
                                            // 100 / 4 = 37.
                                            int progress = (int) ((doneFile + percent - 1) * 100 / mFileListCount);
                                            if (mCallback != null) {
                                                mCallback.progress(progress);
                                            }
                                        }
                                    }, new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    return mIsCancelled;
                                }
                            }));
                        }
                    }
                });
    }

    /**
     * An upload in flight is stopped through the cancellation signal. Its completion handler then
     * returns early, so complete() is not called after cancel.
     */
    public void cancel() {
        mIsCancelled = true;
        if (mCallback != null) {
            mCallback.cancel();
        }
    }

    /**
     * Receives whole-list completion, cancellation and overall progress from 0 to 100.
     */
    public interface Callback {
        void complete();

        void cancel();

        void progress(int progress);
    }

}
