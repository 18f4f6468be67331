/*
 * Keeps the app's local state in one private SharedPreferences file and wraps typed reads and
 * writes, each committed synchronously. Beyond plain values, it stores the logged-in user list as
 * JSON, per-user-and-student baby category lists as JSON, a set of read advice ids, and a password
 * passed through Crpto with a key read from the same file. The user list is also held in a
 * weak-reference cache. getUserInfo serves that cache first, while saveUserInfo and clearLocalData
 * replace or drop it. Saving users subscribes the device to Firebase messaging topics and posts a
 * device record to the API. Clearing local data unsubscribes those topics, posts an emptied record
 * and removes stored login state.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.SlientSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.schedulers.Schedulers;

public class ZyoSharePrefence {

    /**
     * Every accessor reads and writes this one private preferences file, so all keys below share
     * one namespace and their strings must stay distinct.
     */
    private static final String PREF = "ZYO_ISAI_APPBABY_SCHOOL_PREF";
    public static final String SP_KEY_LAST_OPEN_TIME = "LAST_OPEN_TIME";
    public static final String SP_KEY_LANGUAGE = "SP_KEY_LANGUAGE";
    public static final String SP_KEY_USER_ACCOUNT = "USER_ACCOUNT";
    private static final String SP_KEY_USER_PWD = "USER_PWD";
    public static final String SP_KEY_USER_INFO = "USER_INFO";
    public static final String SP_KEY_API_TOKEN = "API_TOKEN";
    public static final String SP_KEY_BADGE_NO = "SP_KEY_BADGE_NO";
    public static final String SP_KEY_USER_SELECTED_USER_ID = "SP_KEY_USER_SELECTED_USER_ID";
    public static final String SP_KEY_PUSH_STOPPED = "SP_KEY_PUSH_STOPPED";
    public static final String SP_KEY_NOTIFY_SOUND_STOPPED = "SP_KEY_NOTIFY_SOUND_STOPPED";
    public static final String SP_KEY_LAST_EDIT_HOME_PAGE_MENU_TIME = "SP_KEY_LAST_EDIT_HOME_PAGE_MENU_TIME";
    public static final String SP_KEY_USER_SELECTED_SCHOOL_ID = "USER_SELECTED_SCHOOL_ID";
    public static final String SP_KEY_LIST_MAX_COUNT = "SP_KEY_LIST_MAX_COUNT";
    public static final String SP_KEY_LIST_PAGE_COUNT = "SP_KEY_LIST_PAGE_COUNT";
    public static final String SP_KEY_LINE_BINDING = "SP_KEY_LINE_BINDING";
    public static final String SP_KEY_FCM_TOKEN = "SP_KEY_FCM_TOKEN";
    public static final String SP_KEY_ADVISE_INFO_READ_SET = "SP_KEY_ADVISE_INFO_READ_SET";

    /**
     * These names are used only as prefixes of derived keys of the form name_userId_studentId,
     * never as keys on their own.
     */
    private static final String SP_KEY_BABY_TRAIT = "SP_KEY_BABY_TRAIT";
    private static final String SP_KEY_BABY_INTELLIGENT = "SP_KEY_BABY_INTELLIGENT";

    /**
     * Read by getKey to get the key used for password encryption and decryption.
     */
    public static final String SP_ENCRY_KEY = "SP_ENCRY_KEY";
    public static final String SP_CRPTO_KEY = "SP_CRPTO_KEY";
    public static final String SP_CRPTO_IV = "SP_CRPTO_IV";

    /**
     * Cache of the last saved or parsed user list. Because it is weak, the garbage collector can
     * clear it once no caller holds the list, after which getUserInfo parses the stored JSON
     * again.
     */
    private static WeakReference<List<User>> userRef;

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key instead of storing it, so a later getStringValue returns its
     * default. commit writes synchronously on the calling thread, as in every setter here.
     */
    public static void setValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (value == null) {
            sharedPreferences.edit().remove(key).commit();
        } else {
            sharedPreferences.edit().putString(key, value).commit();
        }
    }

    public static void setValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setValue(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void setValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Missing keys read as null, except the language key, which falls back to the device locale
     * string, such as en_US.
     */
    public static String getStringValue(Context context, String key) {
        return getSharedPreferences(context).getString(key, SP_KEY_LANGUAGE.equals(key) ? Locale.getDefault().toString() : null);
    }

    /**
     * Missing keys read as 0, except the list max count, which defaults to 100.
     */
    public static int getIntValue(Context context, String key) {
        return getSharedPreferences(context).getInt(key, SP_KEY_LIST_MAX_COUNT.equals(key) ? 100 : 0);
    }

    public static long getLongValue(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    //在写入sp时要对密码进行加密，在读取sp是要对密码进行解密
    public static void saveUserPassword(Context context, String password){
        // Only the output of Crpto.encryptAES, under the key from getKey, is written to the file.
        getSharedPreferences(context)
                .edit()
                .putString(SP_KEY_USER_PWD, Crpto.encryptAES(getKey(context), password, context))
                .commit();
    }

    public static String getUserPassword(Context context){
        // A missing entry is passed on as null to decryptAES, along with the same key that getKey
        // supplies for saving.
        String userPwd = getSharedPreferences(context).getString(SP_KEY_USER_PWD, null);
        return Crpto.decryptAES(getKey(context) , userPwd, context);
    }

    public static User getSelectedUser(Context context){
        // A school id of 0, the default for a missing key, means no school is selected. Otherwise
        // the first stored user whose schoolId matches is returned, or null if none matches or no
        // users are stored.
        int schoolId = getIntValue(context , SP_KEY_USER_SELECTED_SCHOOL_ID);
        if (schoolId == 0){
            return null;
        }
        List<User> users = getUserInfo(context);
        if (users == null){
            return null;
        }

        for (User u :
                users) {
            if (u.schoolId == schoolId) {
                return u;
            }
        }

        return null;
    }

    /**
     * Serialises the list to JSON under a key built from both ids; for example, userId 12 and
     * studentId 34 give SP_KEY_BABY_TRAIT_12_34. A null or empty list returns false and leaves any
     * earlier entry untouched. Otherwise the commit result is returned.
     */
    public static boolean saveBabyTrait(Context context, long userId, int studentId, List<BabyTraitCategory> categories) {

        if (categories == null || categories.size() == 0) {
            return false;
        }

        String categoriesStr = GsonHelper.createGson().toJson(categories, new TypeToken<List<BabyTraitCategory>>() {
        }.getType());

        String key = SP_KEY_BABY_TRAIT + "_" + userId + "_" + studentId;
        return getSharedPreferences(context).edit().putString(key, categoriesStr).commit();
    }

    /**
     * Same scheme as saveBabyTrait but with its own key prefix, for example
     * SP_KEY_BABY_INTELLIGENT_12_34, so the two lists for one student never overwrite each other.
     */
    public static boolean saveBabyIntelligent(Context context, long userId, int studentId, List<BabyIntelligentCategory> categories) {

        if (categories == null || categories.size() == 0) {
            return false;
        }

        String categoriesStr = GsonHelper.createGson().toJson(categories, new TypeToken<List<BabyIntelligentCategory>>() {
        }.getType());

        String key = SP_KEY_BABY_INTELLIGENT + "_" + userId + "_" + studentId;
        return getSharedPreferences(context).edit().putString(key, categoriesStr).commit();
    }

    public static List<BabyTraitCategory> getBabyTraitDev(Context context, long userId, int studentId) {
        String key = SP_KEY_BABY_TRAIT + "_" + userId + "_" + studentId;
        String categoriesStr = getSharedPreferences(context).getString(key, null);
        if (categoriesStr == null) {
            return null;
        }

        // Returns null both when nothing is stored for the pair and when the JSON no longer parses
        // as a category list. A parse error is only logged.
        try {
            return GsonHelper.createGson().fromJson(categoriesStr, new TypeToken<List<BabyTraitCategory>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(ZyoSharePrefence.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors getBabyTraitDev for the intelligent key prefix, with the same null result for a
     * missing or unparsable entry.
     */
    public static List<BabyIntelligentCategory> getBabyIntelligentDev(Context context, long userId, int studentId) {
        String key = SP_KEY_BABY_INTELLIGENT + "_" + userId + "_" + studentId;
        String categoriesStr = getSharedPreferences(context).getString(key, null);
        if (categoriesStr == null) {
            return null;
        }

        try {
            return GsonHelper.createGson().fromJson(categoriesStr, new TypeToken<List<BabyIntelligentCategory>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(ZyoSharePrefence.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes only the entry for this user and student pair. The key must be built exactly as in
     * saveBabyTrait for the removal to match.
     */
    public static void clearLocalBabyTraitByStudentId(Context context, long userId, int studentId) {
        SharedPreferences.Editor preferences = getSharedPreferences(context).edit();

        String key = SP_KEY_BABY_TRAIT + "_" + userId + "_" + studentId;
        preferences.remove(key);

        preferences.commit();
    }

    /**
     * Removes only this pair's entry, with the key built exactly as in saveBabyIntelligent.
     */
    public static void clearLocalBabyIntelligentByStudentId(Context context, long userId, int studentId) {
        SharedPreferences.Editor preferences = getSharedPreferences(context).edit();

        String key = SP_KEY_BABY_INTELLIGENT + "_" + userId + "_" + studentId;
        preferences.remove(key);

        preferences.commit();
    }

    /**
     * Rejects a null or empty list. The first user's API token is stored as the session token, so
     * list order matters to callers.
     */
    public static boolean saveUserInfo(Context context, List<User> users) {
        if (users == null || users.size() == 0) {
            return false;
        }
        // The cache is replaced before the token check. So even when this returns false because
        // the first user has no token, getUserInfo returns this list while it stays reachable.
        userRef = new WeakReference<>(users);

        User.ApiToken apiToken = users.get(0).apiToken;
        if(apiToken == null){
            return false;
        }
        String usersStr = GsonHelper.createGson().toJson(users, new TypeToken<List<User>>() {
        }.getType());
        // The user JSON and the token are committed together in one edit.
        boolean saved = getSharedPreferences(context).edit().putString(SP_KEY_USER_INFO, usersStr)
                .putString(SP_KEY_API_TOKEN, apiToken.token)
                .commit();
        // Push registration runs only after a successful commit.
        if(saved){

            // Duplicate user ids and school tags are skipped. For example, users (userId 7, school
            // 2), (3, 5) and (7, 2) give userIdList [7, 3] and tags ",sid_2,sid_5".
            StringBuilder tagsSb = new StringBuilder();
            ArrayList<Long> userIdList = new ArrayList<>();
            Set<String> tagsSet = new HashSet<>();
            for (User u :
                    users) {
                if(!userIdList.contains(u.userId)){
                    userIdList.add(u.userId);
                }
                String tag = TextUtils.concat("sid_" , String.valueOf(u.schoolId)).toString();
                if (!tagsSet.contains(tag)){
                    tagsSet.add(tag);
                    tagsSb.append(",").append(tag);
                }
            }

            StringBuilder aliasSb = new StringBuilder();
            // Sorting makes the alias independent of list order: [7, 3] becomes [3, 7], giving the
            // alias 3_7.
            Collections.sort(userIdList);
            for (long userId :
                    userIdList) {
                aliasSb.append("_").append(String.valueOf(userId));
            }

            // substring(1) drops the leading separator, turning ",sid_2,sid_5" into sid_2,sid_5.
            // Both builders are non-empty here because the list has at least one user.
            String alias = aliasSb.substring(1);
            String tags = tagsSb.substring(1);

            // For each user, the device subscribes to a topic named by the user id and to one
            // named sid_ plus the school id. Repeated users subscribe to the same topics again.
            for (User u :
                    users) {
                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(u.userId));
                FirebaseMessaging.getInstance().subscribeToTopic("sid_"+u.schoolId);
            }

            // A missing push token is sent as an empty string rather than null.
            String fcm_token = getStringValue(context, SP_KEY_FCM_TOKEN);
            BodyParam.JPushDevice jPushDevice = new BodyParam.JPushDevice();
            jPushDevice.userIdList = userIdList;
            jPushDevice.apiToken = users.get(0).apiToken.token;
            jPushDevice.regId = fcm_token == null ? "" : fcm_token;
            jPushDevice.alias = alias;
            jPushDevice.tags = tags;
            jPushDevice.jpushAppId = context.getString(R.string.jpush_app_id);

            jPushDevice.manufacturer = Build.MANUFACTURER;
            jPushDevice.model = Build.MODEL;
            jPushDevice.osVersion = Build.VERSION.RELEASE;
            // If the package lookup fails, appVersion stays unset and the post still goes out.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                jPushDevice.appVersion = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The request runs on the io scheduler, and its outcome does not affect the value this
            // method returns.
            ApiHelper.getApiService().postJPushDevice(jPushDevice)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SlientSubscriber());
        }
        return saved;
    }

    public static List<User> getUserInfo(Context context) {
        // The cached list is served first, without checking the stored token.
        if (userRef != null && userRef.get() != null) {
            return userRef.get();
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String apiToken = sharedPreferences.getString(SP_KEY_API_TOKEN, null);
        // No stored token means no logged-in user, even if user JSON is still present.
        if(apiToken == null){
            return null;
        }

        try {
            String usersStr = sharedPreferences.getString(SP_KEY_USER_INFO, null);
            List<User> users = GsonHelper.createGson().fromJson(usersStr, new TypeToken<List<User>>() {
            }.getType());
            // The parsed list is cached again so later calls skip parsing while it stays
            // reachable.
            userRef = new WeakReference<List<User>>(users);
            return users;
        } catch (Exception e) {
            Log.e(ZyoSharePrefence.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static void setAdviseInfoRead(Context context, long infoId) {
        SharedPreferences sp = getSharedPreferences(context);
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet. Writing that new instance back is what makes the change persist.
        Set<String> idSet = new HashSet<String>(sp.getStringSet(SP_KEY_ADVISE_INFO_READ_SET, new HashSet<String>()));
        String infoIdStr = String.valueOf(infoId);
        if (!idSet.contains(infoIdStr)) {
            idSet.add(infoIdStr);
        }
        sp.edit().putStringSet(SP_KEY_ADVISE_INFO_READ_SET, idSet).commit();

    }

    /**
     * With no stored set, every id counts as unread.
     */
    public static boolean isAdviseInfoUnRead(Context context, long infoId) {
        String infoIdStr = String.valueOf(infoId);
        Set<String> idSet = getSharedPreferences(context).getStringSet(SP_KEY_ADVISE_INFO_READ_SET, null);
        if (idSet != null) {
            return !idSet.contains(infoIdStr);
        }
        return true;
    }

    public static int getBadgeNo(Context context){
        // Reads the same key as getIntValue(SP_KEY_BADGE_NO), also defaulting to 0.
        return getSharedPreferences(context).getInt(SP_KEY_BADGE_NO, 0);
    }

    public static void setBadgeNo(Context context, int count){
        getSharedPreferences(context).edit().putInt(SP_KEY_BADGE_NO, count).commit();
    }

    /**
     * Unsubscribes the topics that saveUserInfo subscribed, tells the API the device now has no
     * users, alias or tags, then removes stored login data and clears the user cache and the
     * database's user data. The user list must be read here, before the editor below removes it.
     */
    public static void clearLocalData(Context context, boolean clearAccountInfo) {
        String fcm_token = getStringValue(context, SP_KEY_FCM_TOKEN);
            List<User> users = getUserInfo(context);
            if (users != null) {
                for (User u :
                        users) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(u.userId));
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("sid_"+u.schoolId);
                }
            }

        // Same device fields as in saveUserInfo, but with an empty user list, alias and tags.
        BodyParam.JPushDevice jPushDevice = new BodyParam.JPushDevice();
        jPushDevice.userIdList = new ArrayList<>();
        // The token comes from the first stored user. Without one, the device is not posted.
        String apiToken = users == null || users.get(0).apiToken == null ? null : users.get(0).apiToken.token;
        jPushDevice.apiToken = apiToken;
        jPushDevice.regId = fcm_token == null ? "" : fcm_token;
        jPushDevice.alias = "";
        jPushDevice.tags = "";
        jPushDevice.jpushAppId = context.getString(R.string.jpush_app_id);
        jPushDevice.manufacturer = Build.MANUFACTURER;
        jPushDevice.model = Build.MODEL;
        jPushDevice.osVersion = Build.VERSION.RELEASE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            jPushDevice.appVersion = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (apiToken != null) {
            ApiHelper.getApiService().postJPushDevice(jPushDevice)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SlientSubscriber());
        }

            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            // Both branches of the flag remove the stored user list, API token and selected
            // school. When clearAccountInfo is false, the language is also removed, the cache
            // directory is deleted and Tool.changeLang is called with null.
            if(clearAccountInfo){
                if ("com.nordemex.mobile.isai.kcyingge".equals("com.nordemex.mobile.isai.guanjei")){
                    editor.remove(SP_KEY_USER_INFO).remove(SP_KEY_API_TOKEN).remove(SP_KEY_USER_ACCOUNT).remove(SP_KEY_USER_PWD).remove(SP_KEY_USER_SELECTED_SCHOOL_ID);
                }else{
                    editor.remove(SP_KEY_USER_INFO).remove(SP_KEY_API_TOKEN).remove(SP_KEY_USER_SELECTED_SCHOOL_ID);
                }
            }else{
                editor.remove(SP_KEY_USER_INFO).remove(SP_KEY_API_TOKEN).remove(SP_KEY_LANGUAGE).remove(SP_KEY_USER_SELECTED_SCHOOL_ID);
                Tool.getCacheDir(context).delete();
                Tool.changeLang(context, null);
            }
            editor.commit();

            // Dropping the cache makes the next getUserInfo read the file, where the token is now
            // gone, so it returns null.
            userRef = null;

        // A failure while clearing database user data is printed and ignored. The preferences have
        // already been committed by then.
        try {
            SQLiteHelper.getInstance(context).clearUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        userRef = null;
    }

    private static String getKey(Context context){
        try{
            // Falls back to a fixed literal when no key is stored, and also when the read fails,
            // for example with a ClassCastException if SP_ENCRY_KEY holds a non-string value.
            return getSharedPreferences(context).getString(SP_ENCRY_KEY , "PLACEHOLDER_KEY0");
        }catch (Exception e){
            Log.e("ZyoSharePrefence-getKey" , e.toString());
            return "PLACEHOLDER_KEY0";
        }
    }

}
