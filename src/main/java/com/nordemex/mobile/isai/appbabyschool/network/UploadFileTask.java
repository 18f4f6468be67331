/*
 * Uploads picked images in the background. Each local image is decoded to at most 1000 pixels a
 * side and saved as a JPEG in the cache directory. The images are then zipped together, or in
 * skip-zip mode only the first is taken, and the file is posted as a hand-built multipart form
 * with the user, school and token fields. Progress runs on a 0–100 scale: 3 per image, 25 after
 * zipping, then 25 to 100 while bytes are written. The callback receives the success flag and
 * either the server's returned value or the zip name, and temporary files are deleted after the
 * attempt.
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UploadFileTask extends AsyncTask<PickPicListAdapter.Item, Integer, UploadFileTask.Result> {

    /**
     * Passed as both the width and the height limit to Tool.decodeImage for each image.
     */
    private static final int IMAGE_MAX_SIZE = 1000;
    /**
     * Chunk size in bytes for copying the file into the request body.
     */
    private static final int MAX_BUFFER_SIZE = 512;
    private static final String TAG = "UploadFileTask";

    private String mFileDir;
    private String mTargetUrl;
    private Context mContext;
    private Callback mCallback;
    private boolean mSkipZip = false;
    private HashMap<String, Object> mParams;

    /**
     * skipZip selects the UploadSingleFile endpoint instead of UploadFile; userId, schoolId and
     * token become multipart form fields. ApiHelper.init must have run, since the URL is built
     * from its API base, e.g. ".../api/UploadFile".
     */
    public UploadFileTask(Context context, long userId, int schoolId, String token , boolean skipZip, Callback callback) {
        super();
        mFileDir = Tool.getCacheDir(context).getAbsolutePath();
        if (skipZip) {
            mTargetUrl = TextUtils.concat(ApiHelper.getApiUrl(), "UploadSingleFile").toString();

        } else {
            mTargetUrl = TextUtils.concat(ApiHelper.getApiUrl(), "UploadFile").toString();
        }
        mContext = context;
        mCallback = callback;
        mSkipZip = skipZip;
        mParams = new HashMap<>();
        mParams.put("userId", userId);
        mParams.put("schoolId", schoolId);
        mParams.put("apiToken", token);
    }

    /**
     * A result made with the no-argument constructor stands for failure: isSuccess is false and
     * there is no name.
     */
    public static class Result {
        boolean isSuccess ;
        String  zipFilename;
        public Result(){};
        public Result(boolean bIsSuccess , String strZipfilename) {
            isSuccess = bIsSuccess;
            zipFilename = strZipfilename ;
        }
    }

    /**
     * onProgress always receives a length of 100 from this task; onFinish runs on the main thread
     * after the upload or on cancel.
     */
    public interface Callback {
        public abstract void onFinish(boolean isSuccess, String zipFilename);
        void onProgress(int position, int length);
    }


    @Override
    protected void onPreExecute() {
            super.onPreExecute();
    }

    @Override
    protected Result doInBackground(PickPicListAdapter.Item... items) {

        publishProgress(0, 100);
        long timestamp = System.currentTimeMillis();

        if (items == null) {
            return null;
        }
        ArrayList<String> imagePaths = new ArrayList<>();
        int index = 0;
        for (PickPicListAdapter.Item item : items) {

            // Remote images (paths starting with "http") and empty entries are skipped and not
            // counted.
            if (item == null) continue;
            if (TextUtils.isEmpty(item.imgPath)) continue;
            if (item.imgPath.startsWith("http")) continue;

            // The timestamp grows by one per image, so names within one run differ: starting at
            // 1000, images become 1000.jpg and 1001.jpg, and the zip takes the next value,
            // 1002.zip.
            String imagePath = TextUtils.concat(mFileDir, "/", String.valueOf(timestamp++), ".jpg").toString();
            Bitmap bitmap = Tool.decodeImage(item.imgPath, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, item.orientation);
            try {
                FileOutputStream out = new FileOutputStream(imagePath);
                // Saved at JPEG quality 90; if writing fails the path is not added, but the count
                // and progress still advance.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                imagePaths.add(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap.recycle();
            index++;
            // Each image adds 3 to progress, so the third image reports 9 of 100.
            publishProgress(index * 3, 100);
        }
        // Having nothing local to send counts as success with no file name, and no request is
        // made.
        if (index == 0) {
            return new Result(true, null);
        }

        String zipFilename = null;
        if (mSkipZip) {
            // In skip-zip mode only the first saved image is uploaded.
            zipFilename = imagePaths.get(0);
        } else {
            try {
                zipFilename = (String) TextUtils.concat(mFileDir, "/", String.valueOf(timestamp), ".zip");
                Tool.zip(imagePaths.toArray(new String[imagePaths.size()]), zipFilename);
                publishProgress(25, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Result result = new Result();
        if (!TextUtils.isEmpty(zipFilename)) {
            File zipFilefile = new File(zipFilename);
            ServerResponse serverResponse = sendFileToServer(zipFilefile, new SendFile2ServerCallback() {
                @Override
                public void updateProgress(int i, int contentLength) {
                    // Maps bytes written onto 25–100, with integer division before rounding, e.g.
                    // 512 of 2048 bytes gives 38400 / 2048 = 18, reported as 43.
                    int progress = Math.round((i * 75) / contentLength);
                    publishProgress(25 + progress, 100);
                }
            });
            // Only HTTP 200 counts as success; the single-file upload takes its name from the
            // parsed result value, while the zip upload reports the local zip's file name.
            if (serverResponse.code == 200) {
                publishProgress(100, 100);
                result.isSuccess = true;
                result.zipFilename = mSkipZip ? serverResponse.result.value :  zipFilefile.getName();
                publishProgress(100, 100);
            }
            // Temporary files are removed whether or not the upload succeeded; in skip-zip mode
            // the first image is the same file as zipFilename.
            zipFilefile.delete();

            for (String iPath: imagePaths) {
                File imageFile = new File(iPath);
                imageFile.delete();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // Reports the final outcome; a failed upload gives false with a null name.
        if (mCallback != null) {
            mCallback.onFinish(result.isSuccess, result.zipFilename);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mCallback != null) {
            mCallback.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task gets this call instead of onPostExecute, so the callback is told of
        // failure here.
        Tool.toastMsg(mContext, R.string.cancel_upload);
        if (mCallback != null) {
            mCallback.onFinish(false, null);
        }
    }

    /**
     * Posts the file as a hand-built multipart/form-data body and returns the status, message and
     * parsed JSON. Any exception leaves code at 0 and message "error", which the caller treats as
     * failure. HTTP error statuses also end there, because getInputStream throws for them.
     */
    private ServerResponse sendFileToServer(File imagePathNName, SendFile2ServerCallback sendcallback){

        ServerResponse result = new ServerResponse();
        result.message = "error";

        Log.d(TAG, "Image filename:" + imagePathNName.getAbsolutePath());
        Log.d(TAG, "url:" + mTargetUrl);
        String urlString = mTargetUrl;
        String newline = "\r\n";
        String boundary = "---------------------------" + System.currentTimeMillis();
        String twoHyphens = "--";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");

        try
        {
            FileInputStream fileInputStream = new FileInputStream(imagePathNName);
            // The total used for progress is the file's available byte count plus the form header
            // bytes added below.
            int fileLength = fileInputStream.available();

            StringBuilder sb = new StringBuilder();
            // Each form field is written as a boundary line, a Content-Disposition line, a blank
            // line and the value; HashMap order decides the field order.
            for(String key : mParams.keySet()) {
                String value =  mParams.get(key).toString();
                sb.append(TextUtils.concat(twoHyphens + boundary,newline).toString());
                sb.append("Content-Disposition: form-data; name=\"");
                sb.append(key);
                sb.append("\"");
                sb.append(newline);
                sb.append(newline);
                sb.append(value);
                sb.append(newline);
            }
            //傳遞檔案參數
            sb.append(TextUtils.concat(twoHyphens + boundary,newline).toString());
            // The file part header ends with a blank line, and the raw file bytes follow directly
            // after it.
            sb.append("Content-Disposition: form-data; name=\"uploadedfile\";filename="+imagePathNName.getName());
            sb.append(newline);
            sb.append("Content-Type: image/zip");
            sb.append(newline);
            sb.append(newline);
            byte [] otherBytes = sb.toString().getBytes("UTF-8");
            fileLength += otherBytes.length;
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("Content-Type", "Multipart/form-data;boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(otherBytes);
            int current = otherBytes.length;
            sendcallback.updateProgress(current,fileLength);
            // create a buffer of maximum size
            int bytesAvailable = Math.min(fileLength, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bytesAvailable];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
            Log.e("Image length", fileLength+"");
            while (bytesRead > 0)
            {
                try {
                    try {
                        dos.write(buffer, 0, bytesAvailable);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        // A distinct message marks memory exhaustion while writing; code stays 0.
                        result.message = "outofmemoryerror";
                        return result;
                    }

                    bytesAvailable = Math.min(fileInputStream.available(), MAX_BUFFER_SIZE);
                    bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
                    current += bytesAvailable;
                    sendcallback.updateProgress(current,fileLength);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.message = "error";
                    return result;
                }
            }
            // write closing boundary
            dos.writeBytes(newline);
            // The closing delimiter is the boundary with two extra hyphens, preceded by a line
            // break that ends the file part.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + newline);
            sendcallback.updateProgress(fileLength,fileLength);
            //get Server response
            Date serverResponseTime = new Date(conn.getDate());
            String time = null;
            try {
                time = sdf.format(serverResponseTime);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Date Exception:" + e.getMessage() + " Parse Exception");
            }
            Log.d(TAG, "Server Response Time:" + time);

            // close the streams //
            fileInputStream.close();
            dos.flush();
            dos.close();

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();

            String line;
            while((line = rd.readLine()) != null) {
                sb.append(line);
            }

            result.code = conn.getResponseCode();
            result.message = conn.getResponseMessage();

            String content = sb.toString();
            if (!TextUtils.isEmpty(content)) {
                // The body is parsed as RequestResult<String>; an empty body yields a new empty
                // RequestResult instead of null.
                Type type = new TypeToken<RequestResult<String>>(){}.getType();
                result.result = GsonHelper.createGson().fromJson(content, type);
            } else {
                result.result = new RequestResult<String>();
            }
            Log.d(TAG, "Server Response Code :" + result.code);
            Log.d(TAG, "Server Response Message :" + result.message);
            Log.d(TAG, "Server Response Content :" + content);

            conn.disconnect();

        } catch (Exception e){
            result.message = "error";
            Log.d(TAG, "Send file Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    } // end sendFileToServer()

    /**
     * code stays 0 unless a response status was read, so anything other than 200 counts as
     * failure.
     */
    class ServerResponse {
        int code;
        String message;
        RequestResult<String> result;
    }

    private interface SendFile2ServerCallback {
        void updateProgress(int current, int contentLength);
    }
}
