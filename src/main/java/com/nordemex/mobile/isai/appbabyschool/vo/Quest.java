/*
 * Survey or vote definition with its options, per-user results and settings stored as int flags.
 * The nested option and result types are static, so they can be created without a Quest instance.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Quest implements Serializable {

    public int questId;
    public String questName;
    public String picFilePathName;
    public Date startTime;
    public Date endTime;
    public int multiSel;//是否為多選 0=否 1=是
    public int isChange;//0=禁止,1=允許
    public int votingSetting;//投票機制 0=普通,1=競爭
    public String remk;//問卷說明
    public int voteCount;//投票人數
    public int voteDone;//1=僅供瀏覽 0=通過
    public List<QuestItem> voteList;
    public String description;//描述
    public List<QuestResult> questResult;
    public long userId;
    public boolean disabled;

    /**
     * One entry per user, holding the questItemId that user chose.
     */
    public static class QuestResult implements Serializable {
        public long userId;
        public String nickname;
        public int questItemId;
    }

    public static class QuestItem implements Serializable {
        public int questItemId;
        public String questItemName;
        public String picFilePathName;
        public int questResultId;

        //作為多選的時候點選判斷用
        public boolean checked;
        public boolean isRemarkEditable;
        public boolean isRemarkTextField;
    }
}
