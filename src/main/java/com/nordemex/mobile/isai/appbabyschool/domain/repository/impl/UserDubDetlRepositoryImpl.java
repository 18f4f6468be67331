/*
 * Reads, saves and deletes dubbing detail rows by wrapping UserDubDetlTableDao: every method opens
 * a new DAO on the given Context and passes its arguments straight through. Lists come back
 * filtered by user and dub type, optionally narrowed further by student id and two class values;
 * single rows are fetched, deleted or tested for existence by their string id.
 */
package com.nordemex.mobile.isai.appbabyschool.domain.repository.impl;

import android.content.Context;
import android.util.Log;

import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.UserDubDetlTable;
import com.nordemex.mobile.isai.appbabyschool.vo.ormlite.UserDubDetlTableDao;

import java.util.List;

public class UserDubDetlRepositoryImpl {

    private final String TAG = UserDubDetlRepositoryImpl.class.getSimpleName();

    public List<UserDubDetlTable> getUserDubDetlListViaOrmlite(Context context, long userId, int dubType){
        UserDubDetlTableDao userDubDetlTableDao = new UserDubDetlTableDao(context);
        Log.d(TAG, "get success " + userId + " " + dubType);
        return userDubDetlTableDao.getDataByDetl(userId, dubType);
    }

    /**
     * Same lookup as the two-filter overload, with studentId, topicTypeClass and eboxClass passed
     * on as extra filters; the log line shows only the first two.
     */
    public List<UserDubDetlTable> getUserDubDetlListViaOrmlite(Context context,long userId, int dubType, String studentId, String topicTypeClass, String eboxClass){
        UserDubDetlTableDao userDubDetlTableDao = new UserDubDetlTableDao(context);
        Log.d(TAG, "get success " + userId + " " + dubType);
        return userDubDetlTableDao.getDataByDetl(userId, dubType, studentId, topicTypeClass, eboxClass);
    }

    public void setUserDubDetlViaOrmlite(Context context, UserDubDetlTable userDubDetlTable){
        UserDubDetlTableDao userDubDetlTableDao = new UserDubDetlTableDao(context);
        userDubDetlTableDao.insert(userDubDetlTable);
        Log.d(TAG, "save success");
    }

    public void deleteUserDubDetlViaOrmlite(Context context, String id){
        UserDubDetlTableDao userDubDetlTableDao = new UserDubDetlTableDao(context);
        userDubDetlTableDao.deleteByDetlId(id);
        Log.d(TAG, "msgId " + id);
    }

    public UserDubDetlTable getUserDubDetlViaOrmlite(Context context, String id){
        UserDubDetlTableDao userDubDetlTableDao = new UserDubDetlTableDao(context);
        return userDubDetlTableDao.getDataById(id);
    }

    /**
     * Answers whether a row with this id exists, through the DAO, without returning the row.
     */
    public boolean checkExistKey(Context context, String id){
        UserDubDetlTableDao userDubDetlTableDao = new UserDubDetlTableDao(context);
        return userDubDetlTableDao.checkExistKey(id);
    }

}
