package com.nordemex.mobile.isai.appbabyschool.vo.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.UserDubDetlTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the UserDubDetlTable rows (locally saved dubs) through the shared SQLiteHelper.
 * Database errors are logged; reads then return an empty list, null or false.
 */
public class UserDubDetlTableDao {
    /**
     * Keyed by the String detl_key. Left null if the helper throws; every method then raises
     * NullPointerException, which the SQLException handlers do not catch.
     */
    private Dao<UserDubDetlTable, String> mDao;

    public UserDubDetlTableDao(Context context) {
        try {
            mDao = SQLiteHelper.getInstance(context).getDao(UserDubDetlTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All dubs of one user in one school.
     */
    public List<UserDubDetlTable> getDataByDetl(long userId, int schoolId) {
        // No order is set, so rows come in whatever order SQLite returns them.
        try {
            return mDao.queryBuilder()
                    .where().eq("user_id", new SelectArg(userId))
                    .and().eq("school_id", new SelectArg(schoolId))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The dubs of one user in one school for one class, grade day and content, the same columns
     * that make up detl_key.
     */
    public List<UserDubDetlTable> getDataByDetl(long userId, int schoolId, String classId,
                                                String gradedayId, String contentId) {
        try {
            // All five columns must match. A row saved under other class, grade day or content
            // values is not returned.
            return mDao.queryBuilder()
                    .where().eq("user_id", new SelectArg(userId))
                    .and().eq("school_id", new SelectArg(schoolId))
                    .and().eq("class_id", new SelectArg(classId))
                    .and().eq("gradeday_id", new SelectArg(gradedayId))
                    .and().eq("content_id", new SelectArg(contentId))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * detl_key is the primary key, so a row with a known key replaces the stored one.
     */
    public void insert(UserDubDetlTable table) {
        try {
            mDao.createOrUpdate(table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByDetlId(String detlKey) {
        try {
            DeleteBuilder<UserDubDetlTable, String> deleteBuilder = mDao.deleteBuilder();
            deleteBuilder.where().eq("detl_key", new SelectArg(detlKey));
            // Deletes at most one row, since detl_key is the primary key; an unknown key deletes
            // nothing.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no row has this key.
     */
    public UserDubDetlTable getDataById(String detlKey) {
        try {
            return mDao.queryBuilder().where().eq("detl_key", new SelectArg(detlKey)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean checkExistKey(String detlKey) {
        try {
            // countOf runs a COUNT query, so no row is loaded. A database error reads as absent.
            return mDao.queryBuilder().where().eq("detl_key", new SelectArg(detlKey)).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
