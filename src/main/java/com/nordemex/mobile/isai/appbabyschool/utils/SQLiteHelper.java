/*
 * Single SQLite store for the app, built on ORMLite's open helper. Four tables come from ORMLite
 * entity classes and the rest from hand-written CREATE statements; onCreate builds all of them,
 * and onUpgrade rebuilds some of them by comparing the stored version against a series of
 * thresholds. Callers take the one shared instance from getInstance and then use pairs of write
 * and read methods. Short text histories keep each string once and return it newest first; message
 * targets are replaced per school and box type, with nested targets stored as JSON; emoji stickers
 * are replaced as a whole set. Every box-type argument goes through getMsgTargetTableName, so a
 * type with no table makes a sync do nothing and makes a read return null.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookCache;
import com.nordemex.mobile.isai.appbabyschool.vo.ContactBookCache;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.UserDubDetlTable;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgEmoji;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteDataBase 工具
 *
 */

public class SQLiteHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Database file name passed to the open helper; public, so other code can refer to the same
     * file by name.
     */
    public static final String DATABASE_NAME = "zyo_isai_appbayschool.db";

    //DATABASE VERSION
    private static final int DATABASE_VERSION = 2021112201;

    //tableName Name: TN_XXXXXXXXXX
    private static final String TN_MsgTargetParent = "MsgTargetParent";
    /**
     * Each MsgTarget table below is chosen at run time by getMsgTargetTableName from a box type.
     * All of them share the columns schoolId, targetId, targetName and subTargets.
     */
    private static final String TN_MsgTargetClass = "MsgTargetClass";
    private static final String TN_MsgTargetUser = "MsgTargetUser";
    private static final String TN_MsgTargetBranch = "MsgTargetBranch";
    private static final String TN_MsgTargetBill = "MsgTargetBill";
    private static final String TN_MsgTargetClassReviewContactBook = "MsgTargetClassReviewContactBook";
    private static final String TN_MsgTargetClassReviewCommBook = "MsgTargetClassReviewCommBook";
    private static final String TN_MsgTargetClassReviewReportCard = "MsgTargetClassReviewReportCard";
    private static final String TN_MsgTargetChildren = "MsgTargetChildren";
    private static final String TN_MsgTargetStudentClass = "MsgTargetStudentClass";
    
    /**
     * Reached through box type 14; it is created, rebuilt and cleared together with the other
     * target tables.
     */
    private static final String TN_MsgTargetQuestClass = "MsgTargetQuestClass";

    /**
     * Holds the emoji sticker set written by syncMsgSticks and read by the three emoji lookups;
     * clearUserData does not empty it.
     */
    private static final String TN_MsgSticks = "MsgEmoji";

    /**
     * Each of these three tables keeps a list of distinct strings under an autoincrement id, and
     * that id gives the newest-first order on read.
     */
    private static final String TN_StayNotificationReason = "StayNotificationReason";
    private static final String TN_ExamComment = "ExamScoreComment";
    /**
     * Besides being built by initTable, this table is also created by its own onUpgrade block for
     * versions below 2016060401.
     */
    private static final String TN_SearchHistory = "TN_SearchTextHistory";

    /**
     * Raw table names used by clearUserData to delete the cached contact-book and comm-book rows
     * with plain SQL.
     */
    private static final String TN_ContactBookCache = "ContactBookCache";
    private static final String TN_CommBookCache= "CommBookCache";

    //@formatter:off
    //欄位Name: CN_XXXXXXXXX
    private static final String CN_MsgTargetSchoolId = "schoolId";
    /**
     * targetId and schoolId together select one row in getMsgTarget; schoolId alone scopes the
     * sync, list and delete calls.
     */
    private static final String CN_MsgTargetId = "targetId";
    private static final String CN_MsgTargetName = "targetName";
    /**
     * Holds the target's nested target list serialized to JSON text, written as '[]' when the
     * target has none.
     */
    private static final String CN_MsgSubTargets = "subTargets";
    
    /**
     * Exists only in the Parent table, which is the table for box type 2; it holds a JSON list of
     * Long ids.
     */
    private static final String CN_MsgTargetSchoolCourseId = "schoolCourseId";

    /**
     * The sticker columns carry no key, so the id lookup in getMsgEmojiPic takes whichever row
     * matches first.
     */
    private static final String CN_MsgSticks_id = "emojiId";
    private static final String CN_MsgSticks_name = "name";
    private static final String CN_MsgSticks_type = "type";
    private static final String CN_MsgSticks_pic = "pic";

    /**
     * Autoincrement id, used only to order reads newest first.
     */
    private static final String CN_StayNotificationReason_id = "id";
    private static final String CN_StayNotificationReason_reason = "reason";

    private static final String CN_ExamComment_id = "id";
    private static final String CN_ExamComment_comment = "comment";

    /**
     * Same two-column layout as the reason and comment tables above.
     */
    private static final String CN_Search_id = "id";
    private static final String CN_Search_text = "text";

    /**
     * Lazily created singleton, so all callers share one helper and the database it keeps open.
     */
    private static SQLiteHelper self;
    /**
     * Cached by getPushRecordDao on first use.
     */
    private Dao<PushDataRecord, Integer> pushDataDao;

    /**
     * Private, so instances come only from getInstance. The raw ormlite_config resource supplies
     * ORMLite's table configs, and the version constant decides whether onCreate or onUpgrade
     * runs.
     */
    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Synchronized, so concurrent first calls still create just one helper. Only the context from
     * the first call is kept; contexts passed later are ignored.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (self == null) {
            self = new SQLiteHelper(context);
        }
        return self;
    }

    /**
     * Removes every history row. The table stays in place, and SQLite's AUTOINCREMENT counter
     * keeps counting from where it was.
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TN_SearchHistory);
    }

    /**
     * Moves text to the top of the search history. Any row with the same text is deleted, then a
     * fresh row is inserted, whose new autoincrement id is the largest. Example: history b(id 2),
     * a(id 1) plus 'a' becomes a(id 3), b(id 2). Returns false and leaves the table unchanged when
     * text is null or empty.
     */
    public boolean updateSearchHistory(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_Search_text);
        where.append("=?");
        // The parameterized delete removes earlier copies, so after this call the string appears
        // once.
        db.delete(TN_SearchHistory, where.toString(), new String[]{text});

        ContentValues cv = new ContentValues();
        cv.put(CN_Search_text, text);
        db.insert(TN_SearchHistory, null, cv);
        return true;
    }

    /**
     * Reads the whole history ordered by id descending, so the text added most recently comes
     * first. No row limit is applied; an empty table gives an empty list.
     */
    public List<String> getSearchHistoryList() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(TN_SearchHistory, new String[]{CN_Search_text}, null, null, null, null,
                TextUtils.concat(CN_Search_id, " desc").toString(), null);
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }


    /**
     * Same delete-then-insert scheme as updateSearchHistory, applied to exam score comments;
     * returns false for null or empty input.
     */
    public boolean updateExamComment(String comment) {
        if (TextUtils.isEmpty(comment)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_ExamComment_comment);
        where.append("=?");
        db.delete(TN_ExamComment, where.toString(), new String[]{comment});

        ContentValues cv = new ContentValues();
        cv.put(CN_ExamComment_comment, comment);
        db.insert(TN_ExamComment, null, cv);
        return true;
    }

    /**
     * Comments come back newest first, or as an empty list when none are stored.
     */
    public List<String> getExamCommentList() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(TN_ExamComment, new String[]{CN_ExamComment_comment}, null, null, null, null,
                TextUtils.concat(CN_ExamComment_id, " desc").toString(), null);
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Same scheme again for stay-notification reasons: a repeated reason moves to the front
     * instead of being stored twice.
     */
    public boolean updateStayNotificationReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_StayNotificationReason_reason);
        where.append("=?");
        db.delete(TN_StayNotificationReason, where.toString(), new String[]{reason});

        ContentValues cv = new ContentValues();
        cv.put(CN_StayNotificationReason_reason, reason);
        db.insert(TN_StayNotificationReason, null, cv);
        return true;
    }

    /**
     * Reasons come back ordered by autoincrement id, highest first.
     */
    public List<String> getStayNotificationReasonList() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(TN_StayNotificationReason, new String[]{CN_StayNotificationReason_reason}, null, null, null, null,
                TextUtils.concat(CN_StayNotificationReason_id, " desc").toString(), null);
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Replaces every cached target for one school and box type. Rows for schoolId are deleted
     * first, then each target is inserted, with subTargets serialized to JSON. A null list, or a
     * type that has no table, returns before anything is touched. An empty list clears the
     * school's rows and inserts nothing.
     */
    public void syncMsgTargets(int schoolId, int type, List<MsgTarget> targets) {
        if (targets == null) {
            return;
        }
        String TN_MsgTarget = getMsgTargetTableName(type);
        if (TN_MsgTarget == null) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        try {
            StringBuilder where = new StringBuilder();
            where.append(CN_MsgTargetSchoolId);
            where.append("=?");
            // Only this school's rows are removed; targets of other schools in the same table
            // remain.
            db.delete(TN_MsgTarget, where.toString(), new String[]{String.valueOf(schoolId)});

            // The inserts run inside one transaction, so they commit together at
            // setTransactionSuccessful.
            db.beginTransaction();
            for (MsgTarget target : targets) {
                ContentValues cv = new ContentValues();

                cv.put(CN_MsgTargetSchoolId, schoolId);
                cv.put(CN_MsgTargetId, target.targetId);
                cv.put(CN_MsgTargetName, target.targetName);

                String json = "[]";
                if (target.subTargets != null) {
                    json = GsonHelper.createGson().toJson(target.subTargets);
                }
                cv.put(CN_MsgSubTargets, json);
                
                // only the parent table has a schoolCourseId column
                if (type == 2) {
                    // Type 2 is the value getMsgTargetTableName maps to the Parent table; the
                    // course id list is stored as JSON, or '[]' when it is null.
                    String jsonId = "[]";
                    if (target.schoolCourseId != null) {
                        jsonId = GsonHelper.createGson().toJson(target.schoolCourseId);
                    }
                    cv.put(CN_MsgTargetSchoolCourseId, jsonId);
                }

                db.insert(TN_MsgTarget, null, cv);
            }
            // Marks the batch for commit; if an exception escapes before this point,
            // endTransaction rolls the inserts back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Wrapped in its own try because, when the delete throws before beginTransaction, no
            // transaction is open and endTransaction throws; that exception is caught here.
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up one target by id within a school and returns null only when type has no table. When
     * no row matches it still returns a MsgTarget with just targetId set. Only the first matching
     * row is read, and schoolCourseId is not loaded here even for type 2.
     */
    public MsgTarget getMsgTarget(int schoolId, long targetId, int type) {
        String TN_MsgTarget = getMsgTargetTableName(type);
        if (TN_MsgTarget == null) {
            return null;
        }

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_MsgTargetId);
        where.append("=? and ");
        where.append(CN_MsgTargetSchoolId);
        where.append("=?");

        // Both values are bound as strings; SQLite applies the NUMERIC columns' affinity to them
        // when comparing, so the bound text '42' matches a stored 42.
        Cursor cursor = db.query(TN_MsgTarget, new String[]{CN_MsgTargetId, CN_MsgTargetName, CN_MsgSubTargets},
                where.toString(), new String[]{String.valueOf(targetId), String.valueOf(schoolId)}, null, null, null, null);

        MsgTarget target = new MsgTarget();
        target.targetId = targetId;
        if (cursor.moveToNext()) {
            target.targetId = cursor.getInt(0);
            target.targetName = cursor.getString(1);
            String jsonSubTargets = cursor.getString(2);
            if (!TextUtils.isEmpty(jsonSubTargets)) {
                try {
                    // The TypeToken gives Gson the generic List<MsgTarget> type, which it cannot
                    // get from the class alone. Malformed JSON is printed and ignored, and
                    // subTargets stays unset.
                    target.subTargets = GsonHelper.createGson().fromJson(jsonSubTargets,
                            new TypeToken<List<MsgTarget>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return target;
    }

    /**
     * Returns all targets of a school in table order, since no ORDER BY is given. The result is an
     * empty list when the school has none, and null when type has no table.
     */
    public ArrayList<MsgTarget> getMsgTargetList(int schoolId, int type) {
        String TN_MsgTarget = getMsgTargetTableName(type);
        if (TN_MsgTarget == null) {
            return null;
        }

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_MsgTargetSchoolId);
        where.append("=?");
        // The column list must fit the table. schoolCourseId is requested only for type 2, because
        // the other tables lack that column, and index 3 is read only in that same case.
        Cursor cursor = db.query(TN_MsgTarget, type == 2 ? new String[]{CN_MsgTargetId, CN_MsgTargetName, CN_MsgSubTargets, CN_MsgTargetSchoolCourseId} : new String[]{CN_MsgTargetId, CN_MsgTargetName, CN_MsgSubTargets},
                where.toString(), new String[]{String.valueOf(schoolId)}, null, null, null, null);

        ArrayList<MsgTarget> targets = new ArrayList<>();
        while (cursor.moveToNext()) {
            MsgTarget target = new MsgTarget();
            target.targetId = cursor.getInt(0);
            target.targetName = cursor.getString(1);
            String jsonSubTargets = cursor.getString(2);
            if (!TextUtils.isEmpty(jsonSubTargets)) {
                try {
                    target.subTargets = GsonHelper.createGson().fromJson(jsonSubTargets,
                            new TypeToken<List<MsgTarget>>() {
                            }.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            
            if(type == 2){
                String jsonCourseIds = cursor.getString(3);
                if(!TextUtils.isEmpty(jsonCourseIds)){
                    try{
                        
                        // Parsed as List<Long>; a bad value is printed and leaves schoolCourseId
                        // unset, while the rest of the target is still added.
                        target.schoolCourseId = GsonHelper.createGson().fromJson(jsonCourseIds, new TypeToken<List<Long>>(){}.getType());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            
            targets.add(target);
        }
        cursor.close();
        return targets;
    }

    /**
     * Replaces the whole sticker table with the given list. Unlike syncMsgTargets, a null or empty
     * list returns before the delete, so the stored set is kept rather than cleared.
     */
    public void syncMsgSticks(List<MsgEmoji> sticks) {
        if (sticks == null || sticks.size() == 0) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TN_MsgSticks, null, null);

            db.beginTransaction();
            for (MsgEmoji stick : sticks) {
                ContentValues cv = new ContentValues();

                // Each row copies emojiId, name, type and pic straight from the MsgEmoji; entries
                // repeated in the list are inserted repeatedly.
                cv.put(CN_MsgSticks_id, stick.emojiId);
                cv.put(CN_MsgSticks_name, stick.name);
                cv.put(CN_MsgSticks_type, stick.type);
                cv.put(CN_MsgSticks_pic, stick.pic);

                db.insert(TN_MsgSticks, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                // Same guarded endTransaction as in syncMsgTargets.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stickers whose type equals the argument, in table order, or an empty list when
     * none match.
     */
    public ArrayList<MsgEmoji> getMsgEmojiList(int type) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_MsgSticks_type);
        where.append("=?");
        // type is bound as text and compared against the NUMERIC type column the same way as in
        // the target queries.
        Cursor cursor = db.query(TN_MsgSticks, new String[]{CN_MsgSticks_id, CN_MsgSticks_name, CN_MsgSticks_type, CN_MsgSticks_pic},
                where.toString(), new String[]{String.valueOf(type)}, null, null, null, null);

        ArrayList<MsgEmoji> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            MsgEmoji student = new MsgEmoji();
            student.emojiId = cursor.getInt(0);
            student.name = cursor.getString(1);
            student.type = cursor.getInt(2);
            student.pic = cursor.getString(3);
            datas.add(student);
        }
        cursor.close();
        return datas;
    }

    /**
     * Returns the pic of the first row with this emojiId, or null. DatabaseUtils.stringForQuery
     * throws SQLiteDoneException when no row matches; the empty catch turns that, and any other
     * failure, into the null result.
     */
    public String getMsgEmojiPic(int emojiId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder queryString = new StringBuilder();
            queryString.append("SELECT ");
            queryString.append(CN_MsgSticks_pic);
            queryString.append(" FROM ");
            queryString.append(TN_MsgSticks);
            queryString.append(" WHERE ");
            queryString.append(CN_MsgSticks_id);
            queryString.append("=?");
            return DatabaseUtils.stringForQuery(db, queryString.toString(), new String[]{String.valueOf(emojiId)});
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Name-based lookup that uses a plain cursor, so a miss yields null without an exception.
     * String.valueOf turns a null name into the text 'null', so a null argument matches rows named
     * 'null' rather than failing.
     */
    public String getMsgEmojiPic(String name) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder();
        where.append(CN_MsgSticks_name);
        where.append("=?");
        Cursor cursor = db.query(TN_MsgSticks, new String[]{CN_MsgSticks_pic},
                where.toString(), new String[]{String.valueOf(name)}, null, null, null, null);

        String pic = null;
        // On an empty cursor, moveToFirst leaves isAfterLast true, which is how a miss is detected
        // here.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            pic = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return pic;
    }

    /**
     * Runs when the database file has no version yet. ORMLite builds its four entity tables first,
     * then initTable builds the hand-written ones. If any createTable throws, the error is printed
     * and the tables after it, including all hand-written ones, are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PushDataRecord.class);
            TableUtils.createTable(connectionSource, ContactBookCache.class);
            TableUtils.createTable(connectionSource, CommBookCache.class);
            TableUtils.createTable(connectionSource, UserDubDetlTable.class);
            initTable(database);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each block rebuilds one set of tables and runs when the stored oldVersion is below its
     * threshold, so older installs pass through more blocks. Rebuilding drops the table and its
     * rows. Example: from 2018062001 the blocks for 2021112201, 2021011901, 2019091201 and
     * 2018122201 run. The target tables are rebuilt twice, and CommBookCache and UserDubDetlTable
     * once each.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The rebuilt target tables stay empty until the next syncMsgTargets call fills them.
            if (oldVersion < 2021112201) {
                initMsgTargetTables(database);
            }

            if (oldVersion < 2021011901) {
                TableUtils.dropTable(connectionSource, CommBookCache.class, true);
                TableUtils.createTable(connectionSource, CommBookCache.class);
            }
            
            if (oldVersion < 2019091201) {
                initMsgTargetTables(database);
            }

            if (oldVersion < 2018122201) {
                TableUtils.dropTable(connectionSource, UserDubDetlTable.class, true);
                TableUtils.createTable(connectionSource, UserDubDetlTable.class);
            }

            if (oldVersion < 2018062001) {
                TableUtils.dropTable(connectionSource, CommBookCache.class, true);
                TableUtils.createTable(connectionSource, CommBookCache.class);
            }

            if (oldVersion < 2018031601) {
                initMsgTargetTables(database);
            }

            if (oldVersion < 2017110602) {
                initMsgTargetTables(database);
            }

            if (oldVersion < 2017102401) {
                TableUtils.dropTable(connectionSource, ContactBookCache.class, true);
                TableUtils.createTable(connectionSource, ContactBookCache.class);
            }
            if (oldVersion < 2017090801) {
                TableUtils.dropTable(connectionSource, CommBookCache.class, true);
                TableUtils.createTable(connectionSource, CommBookCache.class);
            }
            // From below 2016031202, PushDataRecord is dropped and recreated, and initTable
            // rebuilds every hand-written table, running initMsgTargetTables once more.
            if (oldVersion < 2016031202) {
                TableUtils.dropTable(connectionSource, PushDataRecord.class, true);
                // initTable recreates the hand-written tables, dropping each first. The other
                // ORMLite tables were already recreated by the earlier branches, so only
                // PushDataRecord is created here.
                TableUtils.createTable(connectionSource, PushDataRecord.class);
                initTable(database);
            }
            // This check follows the 2016031202 block, so an upgrade from below 2016031202
            // rebuilds the search history table a second time here; the DROP keeps that from
            // clashing.
            if (oldVersion < 2016060401) {//加搜尋歷史紀錄
                database.execSQL("DROP TABLE IF EXISTS " + TN_SearchHistory);
                StringBuilder sbCreateTable = new StringBuilder();
                sbCreateTable.append("CREATE TABLE IF NOT EXISTS ")
                        .append(TN_SearchHistory)
                        .append(" (")
                        .append(CN_Search_id).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                        .append(", ").append(CN_Search_text).append(" TEXT")
                        .append(");");
                database.execSQL(sbCreateTable.toString());
            }
        } catch (java.sql.SQLException e) {
            // Only ORMLite's checked SQLException is caught here. A failing execSQL throws
            // Android's unchecked SQLException, which propagates out of onUpgrade.
            e.printStackTrace();
        }
    }

    /**
     * Empties the listed tables with DELETE and keeps their schemas. The sticker table and the
     * PushDataRecord and UserDubDetlTable tables are not touched. Each statement runs on its own,
     * outside any transaction.
     */
    public void clearUserData() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TN_MsgTargetClass);
        db.execSQL("DELETE FROM " + TN_MsgTargetParent);
        db.execSQL("DELETE FROM " + TN_MsgTargetUser);
        db.execSQL("DELETE FROM " + TN_MsgTargetBranch);
        db.execSQL("DELETE FROM " + TN_MsgTargetBill);
        db.execSQL("DELETE FROM " + TN_MsgTargetClassReviewContactBook);
        db.execSQL("DELETE FROM " + TN_MsgTargetClassReviewCommBook);
        db.execSQL("DELETE FROM " + TN_MsgTargetClassReviewReportCard);
        db.execSQL("DELETE FROM " + TN_MsgTargetChildren);
        db.execSQL("DELETE FROM " + TN_MsgTargetStudentClass);
        db.execSQL("DELETE FROM " + TN_StayNotificationReason);
        db.execSQL("DELETE FROM " + TN_ExamComment);
        db.execSQL("DELETE FROM " + TN_SearchHistory);
        db.execSQL("DELETE FROM " + TN_ContactBookCache);
        db.execSQL("DELETE FROM " + TN_CommBookCache);
        
        db.execSQL("DELETE FROM " + TN_MsgTargetQuestClass);
    }

    /**
     * Drops and recreates the eleven MsgTarget tables, discarding their rows. The reused builder
     * is emptied before each statement; otherwise the new SQL would be appended to the previous
     * one. Each table gets the four shared columns with no key.
     */
    private void initMsgTargetTables(SQLiteDatabase database) {
        StringBuilder sbCreateMsgTarget = new StringBuilder();
        //Class
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetClass);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetClass)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //Parent
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetParent);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetParent)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(", ").append(CN_MsgTargetSchoolCourseId).append(" TEXT")
                .append(");");
        // Parent's extra TEXT column holds the JSON id list that syncMsgTargets writes and
        // getMsgTargetList reads for type 2.
        database.execSQL(sbCreateMsgTarget.toString());
        
        //User
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetUser);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetUser)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //Branch
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetBranch);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetBranch)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //Bill
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetBill);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetBill)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //ClassReviewContactBook
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetClassReviewContactBook);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetClassReviewContactBook)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //ClassReviewCommBook
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetClassReviewCommBook);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetClassReviewCommBook)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //ClassReviewReportCard
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetClassReviewReportCard);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetClassReviewReportCard)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //Children
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetChildren);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetChildren)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //BoxStudentClass
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetStudentClass);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetStudentClass)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());

        //QuestionnaireClass
        sbCreateMsgTarget.delete(0, sbCreateMsgTarget.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgTargetQuestClass);
        sbCreateMsgTarget.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgTargetQuestClass)
                .append(" (")
                //MsgTarget
                .append(CN_MsgTargetSchoolId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetId).append(" NUMERIC")
                .append(", ").append(CN_MsgTargetName).append(" TEXT")
                .append(", ").append(CN_MsgSubTargets).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateMsgTarget.toString());
        
    }

    /**
     * Drops and recreates every hand-written table: first the target tables through
     * initMsgTargetTables, then stickers and the three string-history tables. Called from onCreate
     * and from onUpgrade for versions below 2016031202, so any rows in these tables are lost.
     */
    private void initTable(SQLiteDatabase database) {
        StringBuilder sbCreateTable = new StringBuilder();
        //MsgTarget
        initMsgTargetTables(database);

        //Sticks
        sbCreateTable.delete(0, sbCreateTable.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_MsgSticks);
        sbCreateTable.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_MsgSticks)
                .append(" (")
                .append(CN_MsgSticks_id).append(" NUMERIC")
                .append(", ").append(CN_MsgSticks_name).append(" TEXT")
                .append(", ").append(CN_MsgSticks_type).append(" NUMERIC")
                .append(", ").append(CN_MsgSticks_pic).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateTable.toString());

        //StayNoticeReason
        sbCreateTable.delete(0, sbCreateTable.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_StayNotificationReason);
        // AUTOINCREMENT keeps new ids above every id used before, even after deletes, which the
        // newest-first reads depend on.
        sbCreateTable.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_StayNotificationReason)
                .append(" (")
                //CNStayNotificationReason
                .append(CN_StayNotificationReason_id).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", ").append(CN_StayNotificationReason_reason).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateTable.toString());

        //ExamScoreComment
        sbCreateTable.delete(0, sbCreateTable.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_ExamComment);
        sbCreateTable.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_ExamComment)
                .append(" (")
                .append(CN_ExamComment_id).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", ").append(CN_ExamComment_comment).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateTable.toString());

        //SearchHistory
        sbCreateTable.delete(0, sbCreateTable.length());
        database.execSQL("DROP TABLE IF EXISTS " + TN_SearchHistory);
        sbCreateTable.append("CREATE TABLE IF NOT EXISTS ")
                .append(TN_SearchHistory)
                .append(" (")
                .append(CN_Search_id).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", ").append(CN_Search_text).append(" TEXT")
                .append(");");
        database.execSQL(sbCreateTable.toString());
    }

    /**
     * Returns the Database Access Object (DAO) for our PushDataRecord class.
     * It will create it or just give the cached value.
     */
    public Dao<PushDataRecord, Integer> getPushRecordDao() throws java.sql.SQLException {
        // Built once by ORMLite on the first call and reused afterwards; if getDao throws, the
        // field stays null and the next call tries again.
        if (pushDataDao == null) {
            pushDataDao = getDao(PushDataRecord.class);
        }
        return pushDataDao;
    }

    // maps a message box type to its target table, null for unknown types
    private String getMsgTargetTableName(int msgHeadType) {
        String TN_MsgTarget = null;

        // Several types share one table: 4, 5 and 7 all map to the Branch table, so a sync for any
        // of them replaces that school's Branch rows for all three. Numbers not listed, such as 6,
        // 12 or 13, leave the result null.
        switch (msgHeadType) {
            case 1:
                TN_MsgTarget = TN_MsgTargetClass;
                break;
            case 2:
                TN_MsgTarget = TN_MsgTargetParent;
                break;
            case 3:
                TN_MsgTarget = TN_MsgTargetUser;
                break;
            case 4:
            case 5:
            case 7:
                TN_MsgTarget = TN_MsgTargetBranch;
                break;
            case 170413:
                TN_MsgTarget = TN_MsgTargetBill;
                break;
            case 9:
                TN_MsgTarget = TN_MsgTargetClassReviewContactBook;
                break;
            case 10:
                TN_MsgTarget = TN_MsgTargetClassReviewCommBook;
                break;
            case 11:
                TN_MsgTarget = TN_MsgTargetClassReviewReportCard;
                break;
            case 8:
                TN_MsgTarget = TN_MsgTargetChildren;
                break;
            case 180316:
                TN_MsgTarget = TN_MsgTargetStudentClass;
                break;
            case 14:
                TN_MsgTarget = TN_MsgTargetQuestClass;
                break;
        }
        return TN_MsgTarget;
    }

}
