/*
 * Declares the storage operations for received push messages: list those of one user and user
 * type, fetch or delete one by message id, and save one built from its separate fields, each call
 * taking a Context for the database access.
 */
package com.nordemex.mobile.isai.appbabyschool.domain.repository;

import android.content.Context;

import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;

import java.util.List;

public interface PushDataRepository {
    List<PushDataRecord> getPushDataListViaOrmlite(Context context, long userId, int userType);
    PushDataRecord getPushDataViaOrmlite(Context context, String msgId);
    void deletePushDataViaOrmlite(Context context, String msgId);
    void setPushDataViaOrmlite(Context context,
                               String msgId,
                               String msg,
                               long targetId,
                               int targetType,
                               long user_id,
                               int school_id,
                               long receivedTime
    );
}
