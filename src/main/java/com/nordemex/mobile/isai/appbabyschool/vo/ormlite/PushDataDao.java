package com.nordemex.mobile.isai.appbabyschool.vo.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the PushDataRecord table through the shared SQLiteHelper. Database errors are
 * logged; reads then return an empty list or null.
 */
public class PushDataDao {
    /**
     * Left null if the helper throws; every method then raises NullPointerException, which the
     * SQLException handlers do not catch.
     */
    private Dao<PushDataRecord, Integer> mDao;

    public PushDataDao(Context context) {
        try {
            mDao = SQLiteHelper.getInstance(context).getPushRecordDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records of one account, which is the user id together with the school id; newest first.
     */
    public List<PushDataRecord> getDataByUserType(long userId, int schoolId) {
        try {
            // SelectArg binds each value as a statement parameter instead of writing it into the
            // SQL text. Sorted by received_time descending.
            return mDao.queryBuilder()
                    .orderBy("received_time", false)
                    .where().eq("user_id", new SelectArg(userId))
                    .and().eq("school_id", new SelectArg(schoolId))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            // An empty list, not null, so callers can iterate without a check; it reads the same
            // as an account with no records.
            return new ArrayList<>();
        }
    }

    /**
     * msg_id is the primary key, so a record with a known msgId replaces the stored one.
     */
    public void insert(PushDataRecord record) {
        try {
            mDao.createOrUpdate(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByMsgId(String msgId) {
        try {
            DeleteBuilder<PushDataRecord, Integer> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("msg_id", new SelectArg(msgId));
            // Removes every row with this msgId; an unknown msgId deletes nothing.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no record has this msgId.
     */
    public PushDataRecord getDataById(String msgId) {
        try {
            return mDao.queryBuilder().where().eq("msg_id", new SelectArg(msgId)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
