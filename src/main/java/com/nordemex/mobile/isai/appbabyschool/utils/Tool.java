package com.nordemex.mobile.isai.appbabyschool.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the whole app.
 */
public final class Tool {

    /**
     * All in milliseconds, to compare with System.currentTimeMillis; DAY is 86,400,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The one Toast on screen; a new message replaces the previous one.
     */
    private static Toast sToast;

    private Tool() {
    }

    // ---------------------------------------------------------------------------------------------
    // Toasts

    public static void toastMsg(Context context, int resId) {
        toastMsg(context, context.getString(resId));
    }

    public static void toastMsg(Context context, String msg) {
        // Cancelling first means quick repeated calls show only the latest message instead of
        // queueing.
        cancelToastMsg();
        // The application context, so the static field keeps no Activity alive.
        sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void cancelToastMsg() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Keyboard and system UI

    public static void hideKeyboard(Activity activity) {
        // The focused view supplies the window token. With nothing focused, the keyboard is left
        // as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSystemUI(Window window) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, which clears the flags set by hideSystemUI.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void hideSystemUI(Window window) {
        // With IMMERSIVE_STICKY, a swipe shows the bars briefly, then they hide again without
        // clearing these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the platform resources. Returns 0 when the device has no such
        // dimension.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void setEditTextEnable(EditText editText, boolean enable) {
        editText.setEnabled(enable);
        // setFocusable(false) also clears focusable-in-touch-mode, so enabling needs both calls
        // for a tap to focus the field again.
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
    }

    // ---------------------------------------------------------------------------------------------
    // Units

    /**
     * Rounded to the nearest pixel.
     */
    public static int transDP2PX(Context context, float dp) {
        // For example, 10 dp at density 2.75 is 27.5, which rounds to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // ---------------------------------------------------------------------------------------------
    // Formatting

    /**
     * Grouped whole amount without a currency sign, for example 12345 gives "12,345".
     */
    public static String formatMoney(int money) {
        // The separator follows the default locale; in German, for example, 12345 gives "12.345".
        return new DecimalFormat("#,##0").format(money);
    }

    /**
     * Grouped amount with at most two decimals, for example 1234.5 gives "1,234.5".
     */
    public static String formatMoney(double money) {
        // Trailing zeros are dropped: 3.0 gives "3" and 1234.50 gives "1,234.5".
        return new DecimalFormat("#,##0.##").format(money);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
    }

    public static String formatCnDate(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
    }

    /**
     * For example "2024/03/01~2024/03/31".
     */
    public static String formatDuration(Date startDate, Date endDate) {
        return formatDate(startDate) + "~" + formatDate(endDate);
    }

    /**
     * "Time ago" label: under a minute, minutes, hours; a day or more ago, or a time in the
     * future, shows as "yyyy/MM/dd HH:mm".
     */
    public static String formatIssueTime(Date date) {
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 0 || diff >= DAY) {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(date);
        }
        if (diff < MINUTE) {
            return "just now";
        }
        if (diff < HOUR) {
            long minutes = diff / MINUTE;
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        // Whole units, rounded down: 119 minutes ago gives "1 hour ago".
        long hours = diff / HOUR;
        return hours + (hours == 1 ? " hour ago" : " hours ago");
    }

    /**
     * "yyyyMMdd" to "yyyy/MM/dd", for example "20240315" gives "2024/03/15".
     */
    public static String formatStrDate(String dateStr) {
        // SimpleDateFormat is lenient by default, so "20241345" rolls over to "2025/02/14" instead
        // of failing.
        return formatStrDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()),
                new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()), dateStr);
    }

    /**
     * Parses with from and formats with to. Returns null when the text cannot be parsed.
     */
    public static String formatStrDate(SimpleDateFormat from, SimpleDateFormat to, String dateStr) {
        try {
            return to.format(from.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Milliseconds as "mm:ss", for example 83000 gives "01:23".
     */
    public static String getTime(int millis) {
        // Minutes are not capped at 59, so 3,723,000 ms gives "62:03".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Reads the media duration from a Qiniu "?avinfo" URL and returns it as "mm:ss", or "--:--"
     * when it cannot be read. Runs network I/O, so call it off the main thread.
     */
    public static String readParseTime(String avinfoUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(avinfoUrl).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            conn.disconnect();
            JsonObject avinfo = new JsonParser().parse(sb.toString()).getAsJsonObject();
            // getAsDouble also accepts a numeric string. A missing "format" or "duration" ends in
            // the catch below.
            double seconds = avinfo.getAsJsonObject("format").get("duration").getAsDouble();
            // For example, a duration of 83.4 gives 83400 ms and "01:23".
            return getTime((int) (seconds * 1000));
        } catch (Exception e) {
            Log.e("Tool", e.toString());
            return "--:--";
        }
    }

    /**
     * A clip time such as "01:23.5" or "00:01:23.5" in milliseconds.
     */
    public static int getDurationTime(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            // Each colon multiplies the total so far by 60, so "00:01:23.5" is 83.5 s. A part that
            // is not a number throws NumberFormatException.
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) (seconds * 1000);
    }

    public static CharSequence getProductDuration(Context context, Product product) {
        return Html.fromHtml(context.getString(R.string.sales_duration_format1,
                formatDuration(product.startTime, product.endTime)));
    }

    /**
     * Redeem products show their points; others show the sale price, with the points when there
     * are any.
     */
    public static CharSequence getProductPrice(Context context, Product product) {
        if (product.proudctType == Product.PRODUCT_TYPE_REWARD_REDEEM) {
            return Html.fromHtml(context.getString(R.string.sales_price_format1, product.costPoints));
        } else if (product.costPoints > 0) {
            // (int) drops the decimals of salePrice, so 99.9 shows as 99.
            return Html.fromHtml(context.getString(R.string.sales_price_format2, (int) product.salePrice,
                    product.costPoints));
        } else {
            return Html.fromHtml(context.getString(R.string.sales_price_format3, (int) product.salePrice));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Images

    /**
     * Decodes a file scaled down near reqWidth x reqHeight and rotated by orientation degrees.
     */
    public static Bitmap decodeImage(String path, int reqWidth, int reqHeight, int orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // null when the file cannot be decoded, and then no rotation is tried.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // For 90 or 270 degrees, width and height come out swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // For example, 4000 x 3000 asked at 1000 x 750: the halves 2000 and 1500 pass at 1 and 2
        // and fail at 4, giving 4.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Downloads and decodes an image; null on failure. Runs network I/O, so call it off the main
     * thread.
     */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data that is not an image.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return bitmap;
        } catch (IOException e) {
            Log.e("Tool", e.toString());
            return null;
        }
    }

    /**
     * The EXIF rotation of a picture in degrees: 0, 90, 180 or 270.
     */
    public static int getPictureOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal. Mirrored orientations also give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e("Tool", e.toString());
            return 0;
        }
    }

    /**
     * Saves the bitmap as a JPEG in DCIM/zyo, the folder the app also saves videos to, and adds it
     * to the gallery. A name without an extension gets ".jpg".
     */
    public static boolean saveImageFile(Context context, String name, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "zyo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // "photo" becomes "photo.jpg", but "photo.png" keeps its name and holds JPEG data. An
        // existing file of that name is overwritten.
        File file = new File(dir, TextUtils.isEmpty(getFileExtension(name)) ? name + ".jpg" : name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            if (saved) {
                // Scanned only after the stream is closed, so the scanner sees the whole file.
                scanMediaFile(context, file);
            }
            return saved;
        } catch (IOException e) {
            Log.e("Tool", e.toString());
            return false;
        }
    }

    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Files

    /**
     * The external cache dir, or the internal one when external storage is not available.
     */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The file path behind a picked content Uri, or null when it cannot be found.
     */
    public static String getRealPathFromURI(Context context, Uri uri, boolean isVideo) {
        String column = isVideo ? MediaStore.Video.Media.DATA : MediaStore.Images.Media.DATA;
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider does not offer the column. No row
                // leaves path null.
                path = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            cursor.close();
        }
        return path;
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The text after the last dot, for example "pdf" for "notes.pdf"; "" when there is none.
     */
    public static String getFileExtension(String filename) {
        int index = filename.lastIndexOf('.');
        // Searches the whole string, so ".nomedia" gives "nomedia" and "file." gives "".
        return index >= 0 ? filename.substring(index + 1) : "";
    }

    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Zips the files flat, each entry named after its file name.
     */
    public static void zip(String[] paths, String zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        byte[] buf = new byte[8192];
        for (String path : paths) {
            File file = new File(path);
            // Only the file name is kept, so two paths with the same name make putNextEntry throw
            // a ZipException.
            out.putNextEntry(new ZipEntry(file.getName()));
            InputStream in = new FileInputStream(file);
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.closeEntry();
        }
        out.close();
    }

    // ---------------------------------------------------------------------------------------------
    // Security and validation

    /**
     * MD5 hex of the text, sent as the request's validation code.
     */
    public static String md5ValidCode(String text) {
        return Crpto.md5(text);
    }

    /**
     * MD5 hex of the account followed directly by the password.
     */
    public static String md5UserPassword(String account, String password) {
        // There is no separator, so "ab"+"c" and "a"+"bc" hash the same.
        return Crpto.md5(account + password);
    }

    public static boolean validatePhoneNo(String phoneNo) {
        // Patterns.PHONE is loose: it accepts a leading +, parentheses, and spaces, dashes or dots
        // between digits.
        return Patterns.PHONE.matcher(phoneNo).matches();
    }

    public static boolean validateEMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether now falls inside the user's message window, parentMsgStart to parentMsgEnd. Times
     * are packed as hour*100+minute and both ends are inclusive; a start that is not before the
     * end counts as no window, as in User.parentEnableReplyContactBook.
     */
    public static boolean checkUserMsgEnableTime(User user) {
        // 7:30 packs to 730 and 18:05 to 1805, so integer order matches time order.
        int startTime = user.parentMsgStartHour * 100 + user.parentMsgStartMin;
        int endTime = user.parentMsgEndHour * 100 + user.parentMsgEndMin;
        Calendar calendar = Calendar.getInstance();
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        // A window that crosses midnight, such as 2200 to 0700, is never open.
        return startTime < endTime && startTime <= currentTime && currentTime <= endTime;
    }

    // ---------------------------------------------------------------------------------------------
    // Other

    /**
     * Applies a stored language such as "zh_TW", "zh_CN" or "en_US" to the resources; null or
     * empty restores the system language.
     */
    public static void changeLang(Context context, String lang) {
        Locale locale;
        if (TextUtils.isEmpty(lang)) {
            // Resources.getSystem() keeps the device locale even after the app's own configuration
            // has changed.
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            String[] parts = lang.split("_");
            // Only the first two parts are used; "zh" alone gives a language-only locale.
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Changes the shared Resources in place. Views already inflated keep their old strings
        // until they are recreated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void copyTextToClipboard(Context context, String text) {
        copyTextToClipboard(context, text, context.getString(R.string.copied_to_clipboard));
    }

    /**
     * Copies the text and toasts message.
     */
    public static void copyTextToClipboard(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        toastMsg(context, message);
    }
}
