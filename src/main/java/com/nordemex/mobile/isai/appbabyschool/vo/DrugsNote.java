/*
 * Holds one medication note as a Gson-mapped value object, and derives form state and display text
 * from it. Every option field is a nullable String. Null means the option is not selected, and any
 * non-null value, even an empty one, means it is selected. For free-text options the string also
 * holds the typed text. The noX predicates test whole groups for all-null. The getXOptVals and
 * getXOptRemarkVals pairs expose a group as arrays aligned by position. getDrugType, getDrugReason
 * and getDrugContent join the localized labels of the selected options with 「、」.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nordemex.mobile.isai.appbabyschool.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 餵藥單資料ViewModel class.
 */
public class DrugsNote implements Serializable {
    //餵藥單ID
    @Expose
    @SerializedName("drugsNote_id")
    public long drugsNoteId;
    //餵藥單日期(自動產生)
    @Expose
    @SerializedName("noteDate")
    public Date noteDate = new Date();
    //餵藥(天數)
    @Expose
    @SerializedName("noteDays")
    public int noteDays;

    /**
     * Drug type selections. getDrugType adds a fixed label for each non-null one and never reads
     * the stored text.
     */
    @Expose
    @SerializedName("drugType_01")
    public String drugType01;
    @Expose
    @SerializedName("drugType_02")
    public String drugType02;

    //醫囑相關
    @Expose
    @SerializedName("drugReason_01")
    public String drugReason01;
    @Expose
    @SerializedName("drugReason_02")
    public String drugReason02;
    @Expose
    @SerializedName("drugReason_03")
    public String drugReason03;
    @Expose
    @SerializedName("drugReason_04")
    public String drugReason04;
    @Expose
    @SerializedName("drugReason_05")
    public String drugReason05;
    @Expose
    @SerializedName("drugReason_06")
    public String drugReason06;
    @Expose
    @SerializedName("drugReason_07")
    public String drugReason07;
    @Expose
    @SerializedName("drugReason_08")
    public String drugReason08;
    /**
     * drugReason09 and drugReason10 differ from 01–08: getDrugReason inserts their text into a
     * format label when it is non-empty, and falls back to the plain label when it is empty.
     */
    @Expose
    @SerializedName("drugReason_09")
    public String drugReason09; //Other Content
    @Expose
    @SerializedName("drugReason_10")
    public String drugReason10; //Other Content

    /**
     * All five content fields follow the text-or-plain-label rule in getDrugContent. An empty
     * string still counts as selected for noDrugContent.
     */
    @Expose
    @SerializedName("drugContent_01")
    public String drugContent01;
    @Expose
    @SerializedName("drugContent_02")
    public String drugContent02;
    @Expose
    @SerializedName("drugContent_03")
    public String drugContent03;
    @Expose
    @SerializedName("drugContent_04")
    public String drugContent04;
    @Expose
    @SerializedName("drugContent_05")
    public String drugContent05; //Other Content
    //飯前
    @Expose
    @SerializedName("drugTimeIntMed_01")
    public String drugTimeIntMed01;
    //飯後
    @Expose
    @SerializedName("drugTimeIntMed_02")
    public String drugTimeIntMed02;
    //準時
    @Expose
    @SerializedName("drugTimeIntMed_03")
    public String drugTimeIntMed03;
    //口服管灌
    @Expose
    @SerializedName("drugTimeIntMed_04")
    public String drugTimeIntMed04;
    //需要即通知
    @Expose
    @SerializedName("drugTimeIntMed_05")
    public String drugTimeIntMed05;
    //其他
    @Expose
    @SerializedName("drugTimeIntMed_06")
    public String drugTimeIntMed06;

    /**
     * Remarks for the six IntMed time options, read by position through getIntMedOptRemarkVals.
     * noIntMed ignores them, so a remark alone does not make the group count as filled.
     */
    @Expose
    @SerializedName("drugTimeIntMedRemark_01")
    public String drugTimeIntMedRemark01;
    @Expose
    @SerializedName("drugTimeIntMedRemark_02")
    public String drugTimeIntMedRemark02;
    @Expose
    @SerializedName("drugTimeIntMedRemark_03")
    public String drugTimeIntMedRemark03;
    @Expose
    @SerializedName("drugTimeIntMedRemark_04")
    public String drugTimeIntMedRemark04;
    @Expose
    @SerializedName("drugTimeIntMedRemark_05")
    public String drugTimeIntMedRemark05;
    @Expose
    @SerializedName("drugTimeIntMedRemark_06")
    public String drugTimeIntMedRemark06;

    /**
     * Three Oin time options. They are tested by noOin and exposed in this order by getOinOptVals.
     */
    @Expose
    @SerializedName("drugTimeOin_01")
    public String drugTimeOin01;
    @Expose
    @SerializedName("drugTimeOin_02")
    public String drugTimeOin02;
    @Expose
    @SerializedName("drugTimeOin_03")
    public String drugTimeOin03;

    /**
     * Paired by position with drugTimeOin01–03 through getOinOptRemarkVals.
     */
    @Expose
    @SerializedName("drugTimeOinRemark_01")
    public String drugTimeOinRemark01;
    @Expose
    @SerializedName("drugTimeOinRemark_02")
    public String drugTimeOinRemark02;
    @Expose
    @SerializedName("drugTimeOinRemark_03")
    public String drugTimeOinRemark03;

    /**
     * Six eye-drop time options. They are tested by noEyeDrops and exposed in this order by
     * getEyeDropsOptVals.
     */
    @Expose
    @SerializedName("drugTimeEyeDrops_01")
    public String drugTimeEyeDrops01;
    @Expose
    @SerializedName("drugTimeEyeDrops_02")
    public String drugTimeEyeDrops02;
    @Expose
    @SerializedName("drugTimeEyeDrops_03")
    public String drugTimeEyeDrops03;
    @Expose
    @SerializedName("drugTimeEyeDrops_04")
    public String drugTimeEyeDrops04;
    @Expose
    @SerializedName("drugTimeEyeDrops_05")
    public String drugTimeEyeDrops05;
    @Expose
    @SerializedName("drugTimeEyeDrops_06")
    public String drugTimeEyeDrops06;

    /**
     * Paired by position with drugTimeEyeDrops01–06 through getEyeDropsOptRemarkVals.
     */
    @Expose
    @SerializedName("drugTimeEyeDropsRemark_01")
    public String drugTimeEyeDropsRemark01;
    @Expose
    @SerializedName("drugTimeEyeDropsRemark_02")
    public String drugTimeEyeDropsRemark02;
    @Expose
    @SerializedName("drugTimeEyeDropsRemark_03")
    public String drugTimeEyeDropsRemark03;
    @Expose
    @SerializedName("drugTimeEyeDropsRemark_04")
    public String drugTimeEyeDropsRemark04;
    @Expose
    @SerializedName("drugTimeEyeDropsRemark_05")
    public String drugTimeEyeDropsRemark05;
    @Expose
    @SerializedName("drugTimeEyeDropsRemark_06")
    public String drugTimeEyeDropsRemark06;

    /**
     * Only serialized. None of the predicates or label builders in this class read these four
     * remarks.
     */
    @Expose
    @SerializedName("drugRemark_01")
    public String drugRemark01;
    @Expose
    @SerializedName("drugRemark_02")
    public String drugRemark02;
    @Expose
    @SerializedName("drugRemark_03")
    public String drugRemark03;
    @Expose
    @SerializedName("drugRemark_04")
    public String drugRemark04;

    //是否請假：0-未選、1-請假、2-不在校餵藥、3-不用餵藥
    @Expose
    @SerializedName("isLeave")
    public int isLeave = 0;

    //每餐餵藥簽名
    @Expose
    @SerializedName("drugCheckIntMed_01")
    public String drugCheckIntMed01;
    @Expose
    @SerializedName("drugCheckIntMed_02")
    public String drugCheckIntMed02;
    @Expose
    @SerializedName("drugCheckIntMed_03")
    public String drugCheckIntMed03;
    @Expose
    @SerializedName("drugCheckIntMed_04")
    public String drugCheckIntMed04;
    @Expose
    @SerializedName("drugCheckIntMed_05")
    public String drugCheckIntMed05;
    @Expose
    @SerializedName("drugCheckIntMed_06")
    public String drugCheckIntMed06;

    /**
     * noCheckItem tests only the check fields and isLeave, so these check remarks do not affect
     * its result.
     */
    @Expose
    @SerializedName("drugCheckIntMedRemark_01")
    public String drugCheckIntMedRemark01;
    @Expose
    @SerializedName("drugCheckIntMedRemark_02")
    public String drugCheckIntMedRemark02;
    @Expose
    @SerializedName("drugCheckIntMedRemark_03")
    public String drugCheckIntMedRemark03;
    @Expose
    @SerializedName("drugCheckIntMedRemark_04")
    public String drugCheckIntMedRemark04;
    @Expose
    @SerializedName("drugCheckIntMedRemark_05")
    public String drugCheckIntMedRemark05;
    @Expose
    @SerializedName("drugCheckIntMedRemark_06")
    public String drugCheckIntMedRemark06;

    /**
     * Three Oin check fields, counted by noCheckItem alongside the IntMed and eye-drop checks.
     */
    @Expose
    @SerializedName("drugCheckOin_01")
    public String drugCheckOin01;
    @Expose
    @SerializedName("drugCheckOin_02")
    public String drugCheckOin02;
    @Expose
    @SerializedName("drugCheckOin_03")
    public String drugCheckOin03;

    @Expose
    @SerializedName("drugCheckOinRemark_01")
    public String drugCheckOinRemark01;
    @Expose
    @SerializedName("drugCheckOinRemark_02")
    public String drugCheckOinRemark02;
    @Expose
    @SerializedName("drugCheckOinRemark_03")
    public String drugCheckOinRemark03;

    /**
     * Six eye-drop check fields, the last group tested by noCheckItem.
     */
    @Expose
    @SerializedName("drugCheckEyeDrops_01")
    public String drugCheckEyeDrops01;
    @Expose
    @SerializedName("drugCheckEyeDrops_02")
    public String drugCheckEyeDrops02;
    @Expose
    @SerializedName("drugCheckEyeDrops_03")
    public String drugCheckEyeDrops03;
    @Expose
    @SerializedName("drugCheckEyeDrops_04")
    public String drugCheckEyeDrops04;
    @Expose
    @SerializedName("drugCheckEyeDrops_05")
    public String drugCheckEyeDrops05;
    @Expose
    @SerializedName("drugCheckEyeDrops_06")
    public String drugCheckEyeDrops06;

    @Expose
    @SerializedName("drugCheckEyeDropsRemark_01")
    public String drugCheckEyeDropsRemark01;
    @Expose
    @SerializedName("drugCheckEyeDropsRemark_02")
    public String drugCheckEyeDropsRemark02;
    @Expose
    @SerializedName("drugCheckEyeDropsRemark_03")
    public String drugCheckEyeDropsRemark03;
    @Expose
    @SerializedName("drugCheckEyeDropsRemark_04")
    public String drugCheckEyeDropsRemark04;
    @Expose
    @SerializedName("drugCheckEyeDropsRemark_05")
    public String drugCheckEyeDropsRemark05;
    @Expose
    @SerializedName("drugCheckEyeDropsRemark_06")
    public String drugCheckEyeDropsRemark06;

    //教師備註
    @Expose
    @SerializedName("remarkList")
    public List<String> remarkList;

    //餵藥單編輯狀態
    @Expose
    @SerializedName("isTeacherChecked")
    public boolean isTeacherChecked;
    @Expose
    @SerializedName("isTeacherEditable")
    public boolean isTeacherEditable;
    @Expose
    @SerializedName("isParentEditable")
    public boolean isParentEditable;

    //API查詢條件
    @Expose
    @SerializedName("student_id")
    public long studentId;
    /**
     * Primitive ids keep their Java default of 0 when the JSON omits them, so a missing id cannot
     * be told apart from an explicit 0.
     */
    @Expose
    @SerializedName("teacher_id")
    public long teacherId;
    @Expose
    @SerializedName("school_id")
    public int schoolId;
    @Expose
    @SerializedName("studentCourse_id")
    public String studentCourseId;

    public String apiToken;
    public String medicineImage;
    public long userId;

    @Expose
    @SerializedName("createUser_id")
    public int createUserId; //若為家長登入，則此值為家長的student_id
    @Expose
    @SerializedName("createTime")
    public Date createTime; //新增時間
    @Expose
    @SerializedName("updateTime")
    public Date updateTime; //異動時間
    //家長簽名
    @Expose
    @SerializedName("parentSignImage")
    public String parentSignImage;
    //教師簽名
    @Expose
    @SerializedName("teacherSignImage")
    public String teacherSignImage;
    //教師名稱(最早的一筆)
    @Expose
    @SerializedName("teacherName")
    public String teacherName;
    //簽名時間
    @Expose
    @SerializedName("teacherCheckTime")
    public Date teacherCheckTime;
    //學生名稱
    @Expose
    @SerializedName("studentName")
    public String studentName;
    //餵藥簽名，可能上過多堂課
    public List<DrugsNoteTeacherSign> drugsNoteSignList;

    //取得教師簽名及簽名時間資訊
    @Expose
    @SerializedName("teacherSignColName")
    public List<String> teacherSignColName;

    /**
     * The noteDate initializer runs first, then this body replaces it with the date parsed from
     * 0001/01/01 and sets noteDays to 1. Gson uses this no-argument constructor when
     * deserializing, so these defaults remain wherever the JSON lacks the fields.
     */
    public DrugsNote() {
        try {
            //提供一個預設值
            noteDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).parse("0001/01/01");
        } catch (ParseException e) {
            // On a parse failure the exception is only printed, and noteDate keeps the current
            // time set by its initializer.
            e.printStackTrace();
        }
        noteDays = 1;
    }

    /**
     * True only when both type fields are null. An empty string counts as chosen.
     */
    public boolean noDrugType() {
        return (null == drugType01) && (null == drugType02);
    }

    /**
     * True when none of the ten reason fields is set. An empty drugReason09 or drugReason10 still
     * makes this false.
     */
    public boolean noDrugReason() {
        return (null == drugReason01) && (null == drugReason02) && (null == drugReason03) && (null == drugReason04)
                && (null == drugReason05) && (null == drugReason06) && (null == drugReason07) && (null == drugReason08)
                && (null == drugReason09) && (null == drugReason10);
    }

    /**
     * Same all-null rule over the five content fields. Empty text counts as selected.
     */
    public boolean noDrugContent() {
        return (null == drugContent01) && (null == drugContent02) && (null == drugContent03) && (null == drugContent04)
                && (null == drugContent05);
    }

    /**
     * Combines the three time groups and looks only at their selection fields, so remark fields
     * never change the result.
     */
    public boolean noDrugTime() {
        return noIntMed() && noOin() && noEyeDrops();
    }

    /**
     * True only when isLeave is still 0 and all fifteen check fields (six IntMed, three Oin, six
     * eye-drop) are null. Any isLeave of 1–3 makes this false even when no check is filled.
     */
    public boolean noCheckItem() {
        return (isLeave == 0) && (null == drugCheckIntMed01) && (null == drugCheckIntMed02) && (null == drugCheckIntMed03)
                && (null == drugCheckIntMed04) && (null == drugCheckIntMed05) && (null == drugCheckIntMed06)
                && (null == drugCheckOin01) && (null == drugCheckOin02) && (null == drugCheckOin03)
                && (null == drugCheckEyeDrops01) && (null == drugCheckEyeDrops02) && (null == drugCheckEyeDrops03)
                && (null == drugCheckEyeDrops04) && (null == drugCheckEyeDrops05) && (null == drugCheckEyeDrops06);
    }

    public boolean noIntMed() {
        return (null == drugTimeIntMed01) && (null == drugTimeIntMed02) && (null == drugTimeIntMed03)
                && (null == drugTimeIntMed04) && (null == drugTimeIntMed05) && (null == drugTimeIntMed06);
    }

    public boolean noOin() {
        return (null == drugTimeOin01) && (null == drugTimeOin02) && (null == drugTimeOin03);
    }

    public boolean noEyeDrops() {
        return (null == drugTimeEyeDrops01) && (null == drugTimeEyeDrops02) && (null == drugTimeEyeDrops03)
                && (null == drugTimeEyeDrops04) && (null == drugTimeEyeDrops05) && (null == drugTimeEyeDrops06);
    }

    /**
     * Returns a new array where index i reflects drugTimeIntMed0(i+1). For example, with only
     * drugTimeIntMed03 set the result is {false,false,true,false,false,false}. Writing to the
     * array does not change the fields.
     */
    public boolean[] getIntMedOptVals() {
        return new boolean[]{
                (null != drugTimeIntMed01),
                (null != drugTimeIntMed02),
                (null != drugTimeIntMed03),
                (null != drugTimeIntMed04),
                (null != drugTimeIntMed05),
                (null != drugTimeIntMed06)
        };
    }

    /**
     * Index 0–2 maps to drugTimeOin01–03, in the same order as getOinOptRemarkVals.
     */
    public boolean[] getOinOptVals() {
        return new boolean[]{
                (null != drugTimeOin01),
                (null != drugTimeOin02),
                (null != drugTimeOin03)
        };
    }

    /**
     * Index 0–5 maps to drugTimeEyeDrops01–06, aligned with getEyeDropsOptRemarkVals.
     */
    public boolean[] getEyeDropsOptVals() {
        return new boolean[]{
                (null != drugTimeEyeDrops01),
                (null != drugTimeEyeDrops02),
                (null != drugTimeEyeDrops03),
                (null != drugTimeEyeDrops04),
                (null != drugTimeEyeDrops05),
                (null != drugTimeEyeDrops06)
        };
    }

    /**
     * Uses the same index order as getIntMedOptVals, so callers can pair each option with its
     * remark. Entries may be null. Replacing an element leaves the field unchanged.
     */
    public String[] getIntMedOptRemarkVals() {
        return new String[]{
                drugTimeIntMedRemark01,
                drugTimeIntMedRemark02,
                drugTimeIntMedRemark03,
                drugTimeIntMedRemark04,
                drugTimeIntMedRemark05,
                drugTimeIntMedRemark06
        };
    }

    public String[] getOinOptRemarkVals() {
        return new String[]{
                drugTimeOinRemark01,
                drugTimeOinRemark02,
                drugTimeOinRemark03
        };
    }

    public String[] getEyeDropsOptRemarkVals() {
        return new String[]{
                drugTimeEyeDropsRemark01,
                drugTimeEyeDropsRemark02,
                drugTimeEyeDropsRemark03,
                drugTimeEyeDropsRemark04,
                drugTimeEyeDropsRemark05,
                drugTimeEyeDropsRemark06
        };
    }

    /**
     * Prefixes each selected label with 「、」 and then drops the first character. With both types
     * set, "、A、B" becomes "A、B"; with neither set, it returns an empty string.
     */
    public String getDrugType(Context context) {
        StringBuilder sb = new StringBuilder();
        if (null != drugType01) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_type_01));
        }
        if (null != drugType02) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_type_02));
        }
        if (sb.length() > 0) {
            // substring(1) strips exactly the leading separator because 「、」 is a single char.
            return sb.substring(1);
        } else {
            return "";
        }
    }

    /**
     * Appends labels in field order. Options 01–08 add fixed labels. For 09 and 10 with non-empty
     * text, the format resource receives that text, so drugReason09 = "x" formats
     * drugs_note_label_drug_reason_09_format with "x". The same prefix-and-strip join as
     * getDrugType then removes the leading separator.
     */
    public String getDrugReason(Context context) {
        StringBuilder sb = new StringBuilder();

        if (null != drugReason01) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_01));
        }
        if (null != drugReason02) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_02));
        }
        if (null != drugReason03) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_03));
        }
        if (null != drugReason04) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_04));
        }
        if (null != drugReason05) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_05));
        }
        if (null != drugReason06) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_06));
        }
        if (null != drugReason07) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_07));
        }
        if (null != drugReason08) {
            sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_08));
        }
        if (null != drugReason09) {
            // Empty text means the option was ticked without a description, so the plain label is
            // used instead of formatting an empty argument.
            if (drugReason09.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_09_format, drugReason09));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_09));
            }
        }
        if (null != drugReason10) {
            if (drugReason10.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_10_format, drugReason10));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_reason_10));
            }
        }
        if (sb.length() > 0) {
            return sb.substring(1);
        } else {
            return "";
        }
    }

    /**
     * Each of the five contents uses the format label when its text is non-empty and the plain
     * label when it is empty. Results are joined in field order with 「、」, as in getDrugReason.
     */
    public String getDrugContent(Context context) {
        StringBuilder sb = new StringBuilder();

        if (null != drugContent01) {
            if (drugContent01.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_01_format, drugContent01));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_01));
            }
        }
        if (null != drugContent02) {
            if (drugContent02.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_02_format, drugContent02));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_02));
            }
        }
        if (null != drugContent03) {
            if (drugContent03.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_03_format, drugContent03));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_03));
            }
        }
        if (null != drugContent04) {
            if (drugContent04.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_04_format, drugContent04));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_04));
            }
        }
        if (null != drugContent05) {
            if (drugContent05.length() > 0) {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_05_format, drugContent05));
            } else {
                sb.append("、").append(context.getString(R.string.drugs_note_label_drug_content_05));
            }
        }
        if (sb.length() > 0) {
            return sb.substring(1);
        } else {
            return "";
        }
    }

}
