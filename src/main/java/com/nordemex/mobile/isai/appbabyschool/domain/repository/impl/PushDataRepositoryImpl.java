/*
 * Implements push-message storage by opening a fresh PushDataDao on the given Context for every
 * call and handing the work to it; saving first copies the separate arguments into a new
 * PushDataRecord.
 */
package com.nordemex.mobile.isai.appbabyschool.domain.repository.impl;

import android.content.Context;
import android.util.Log;

import com.nordemex.mobile.isai.appbabyschool.domain.repository.PushDataRepository;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.ormlite.PushDataDao;

import java.util.List;

public class PushDataRepositoryImpl implements PushDataRepository {

    private final String TAG = PushDataRepositoryImpl.class.getSimpleName();

    @Override
    public List<PushDataRecord> getPushDataListViaOrmlite(Context context, long user_id, int user_type) {
        // No DAO is kept between calls, so each method works only with the Context it is given.
        PushDataDao pushDataDao = new PushDataDao(context);
        Log.d(TAG, "get success " + user_id + " " + user_type);
        // The log line is written before the query runs, so it appears even when the query returns
        // nothing.
        return pushDataDao.getDataByUserType(user_id, user_type);
    }

    @Override
    public void setPushDataViaOrmlite(Context context,
                                      String msgId,
                                      String msg,
                                      long targetId,
                                      int targetType,
                                      long user_id,
                                      int school_id,
                                      long receivedTime
    ) {
        // Parameters map to record fields one to one, for example user_id to userId and school_id
        // to schoolId.
        PushDataRecord pushDataRecord = new PushDataRecord();

        pushDataRecord.msgId = msgId;
        pushDataRecord.msg = msg;
        pushDataRecord.targetId = targetId;
        pushDataRecord.targetType = targetType;
        pushDataRecord.userId = user_id;
        pushDataRecord.schoolId = school_id;
        pushDataRecord.receivedTime = receivedTime;

        PushDataDao pushDataDao = new PushDataDao(context);
        pushDataDao.insert(pushDataRecord);
        Log.d(TAG, "save success");
    }

    @Override
    public void deletePushDataViaOrmlite(Context context, String msgId){
        PushDataDao pushDataDao = new PushDataDao(context);
        // Deletion is keyed by message id, the same key that getPushDataViaOrmlite reads back by.
        pushDataDao.deleteByMsgId(msgId);
        Log.d(TAG, "msgId " + msgId);
    }

    @Override
    public PushDataRecord getPushDataViaOrmlite(Context context, String msgId) {
        PushDataDao pushDataDao = new PushDataDao(context);
        return pushDataDao.getDataById(msgId);
    }
}
