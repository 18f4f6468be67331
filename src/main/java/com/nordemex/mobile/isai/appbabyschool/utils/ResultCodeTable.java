/*
 * Maps the integer result codes from the server to Android string resource ids for user-facing
 * messages. Negative constants are errors and positive ones are successes. getMsgResId switches on
 * the code and returns the matching resource. Any other positive code falls back to a generic
 * success string, and zero or any other negative code falls back to a generic error string.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * 返回结果代码表
 */
public class ResultCodeTable {
    /**
     * -1 has its own resource, code_error_unknow, which is separate from the generic code_error
     * that unmatched negative codes get.
     */
    public static final int ERROR_UNKNOW = -1;//未知错误- -
    public static final int ERROR_INVALID_CODE = -2;//错误码
    public static final int ERROR_INVALID_API_TOKEN = -3;//无效的 Token
    public static final int ERROR_MOBILE_NO_NOT_EXIST = -4;//您的手机号尚未登记，如有问题请联系班主任。
    public static final int ERROR_SMS_SENT = -5;//验证码已发送至该手机号，请不要重复输入手机号。
    /**
     * Although -5 and -6 share a meaning, each maps to its own string resource, so their texts can
     * differ.
     */
    public static final int ERROR_SMS_SENT2 = -6;//验证码已发送至该手机号，请不要重复输入手机号。
    public static final int ERROR_INVALID_SMS_VCODE = -7;//验证码不正确，请重新输入。
    public static final int ERROR_INVALID_USER_PASSWORD = -8;//密码输入错误，请重新输入。
    public static final int ERROR_SET_PASSWORD_FAIL = -9;//密码设置失败。
    public static final int ERROR_POST_MSG_FAIL = -10;//发送讯息失败， 请检查后尝试。
    /**
     * -11 and the success code 5 both describe a message saved for review, but they resolve to
     * different resources (error versus success).
     */
    public static final int ERROR_MSG_REVIEW = -11;//保存成功，非原创家庭互动需要经过学校审核，审核通过后，信息将被发送
    public static final int ERROR_ROLL_CALL = -12;//点名失败。
    public static final int ERROR_UPLOAD_FILE_FAIL = -13;//载入帖子附件失败。
    public static final int ERROR_STAY_NOTIFICATION = -14;//留宿通知提交失败。
    public static final int ERROR_EXAM_SCORE = -15;//成绩更新失败。
    public static final int ERROR_REVIEW_TIME = -16;//未列入发送次数限制，允许无限发送。
    public static final int ERROR_BULLETIN_READ_LOG = -17;//阅读回执失败。
    public static final int ERROR_VOTE = -18;//投票失败，系统忙。
    public static final int ERROR_REGISTER_JPUSH_DEVICE = -19;//推送终端注册失败，不影响使用。
    public static final int ERROR_UPDATE_USER_PROFILE = -20;//用户信息更新失败。
    public static final int ERROR_ADD_FEEDBACK = -21;//反馈提交失败。
    /**
     * The numbering skips -22 through -26; those values fall to the default branch and resolve to
     * code_error.
     */
    public static final int ERROR_NO_POST_MSG_AUTH = -27;//权限不够
    /**
     * Successes run from 1 to 15 and then 21 to 25. The values 16 to 20 are unassigned and resolve
     * to code_success through the default branch.
     */
    public static final int SUCCESS = 1;//成功
    public static final int SUCCESS_POST_MSG = 2;//发送讯息成功
    public static final int SUCCESS_SENT_SMS_VCODE = 3;//校验码发送成功
    public static final int SUCCESS_SET_USER_PASSWORD = 4;//设置密码成功
    public static final int SUCCESS_MSG_REVIEW = 5;//保存成功，非原创家庭互动需要经过学校审核，审核通过后，信息将被发送
    public static final int SUCCESS_ROLL_CALL = 6;//点名记录成功。
    public static final int SUCCESS_UPLOAD_FILE = 7;//载入帖子附件成功。
    public static final int SUCCESS_STAY_NOTIFICATION = 8;//留宿通知提交成功。
    public static final int SUCCESS_EXAM_SCORE = 9;//成绩更新成功。
    public static final int SUCCESS_REVIEW_TIME = 10;//还未在此板块使用该命令。
    public static final int SUCCESS_BULLETIN_READ_LOG = 11;//阅读回执该成功。
    public static final int SUCCESS_VOTE = 12;//投票成功，感谢您的参与。
    public static final int SUCCESS_REGISTER_JPUSH_DEVICE = 13;//推送终端注册成功
    public static final int SUCCESS_UPDATE_USER_PROFILE = 14;//更新用户信息成功。
    public static final int SUCCESS_ADD_FEEDBACK = 15;//添加反馈意见成功。
    public static final int SUCCESS_NEW_MSG_NEED_REVIEW = 21;//保存成功，非原创家庭互动需要经过学校审核，审核通过后，信息将被发送。
    public static final int SUCCESS_REPLY_MSG_NEED_REVIEW = 22;//回复保存成功，需待管理员点击批准公开，信息将被发送。
    /**
     * The codes 23 to 25 describe a scheduled send time. This method returns only the resource id,
     * so any date in the shown text has to be filled in by the caller from the resource.
     */
    public static final int SUCCESS_POST_RESERVED_MSG = 23;//写信保存成功，信件将于 yyyy/mm/dd HH:MM 发送。
    public static final int SUCCESS_RESERVED_MSG_NEED_REVIEW = 24;//信件保存成功，需待管理员点击批准发送，信件将于 yyyy/mm/dd HH:MM 发送。
    public static final int SUCCESS_RESERVED_MSG_APPROVED = 25;//信件已经通过，信件将于 yyyy/mm/dd HH:MM 发送
    /**
     * Only the code's value selects the result, so the method has no state and can be called from
     * anywhere. Each declared constant has its own case, and only codes with no case reach the
     * default branch.
     */
    public static int getMsgResId(int code) {
        switch (code) {
            //error
            case ERROR_INVALID_CODE:
                return R.string.code_error_invalid_code;
            case ERROR_INVALID_API_TOKEN:
                return R.string.code_error_invalid_api_token;
            case ERROR_MOBILE_NO_NOT_EXIST:
                return R.string.code_error_mobile_no_not_exist;
            case ERROR_SMS_SENT:
                return R.string.code_error_sms_sent;
            case ERROR_SMS_SENT2:
                return R.string.code_error_sms_sent2;
            case ERROR_INVALID_SMS_VCODE:
                return R.string.code_error_invalid_sms_vcode;
            case ERROR_INVALID_USER_PASSWORD:
                return R.string.code_error_invalid_user_password;
            case ERROR_SET_PASSWORD_FAIL:
                return R.string.code_error_set_password_fail;
            case ERROR_POST_MSG_FAIL:
                return R.string.code_error_post_msg_fail;
            case ERROR_MSG_REVIEW:
                return R.string.code_error_msg_review;
            case ERROR_ROLL_CALL:
                return R.string.code_error_roll_call;
            case ERROR_UPLOAD_FILE_FAIL:
                return R.string.code_error_upload_file_fail;
            case ERROR_STAY_NOTIFICATION:
                return R.string.code_error_stay_notification;
            case ERROR_EXAM_SCORE:
                return R.string.code_error_exam_score;
            case ERROR_REVIEW_TIME:
                return R.string.code_error_review_time;
            case ERROR_BULLETIN_READ_LOG:
                return R.string.code_error_bulletin_read_log;
            case ERROR_VOTE:
                return R.string.code_error_vote;
            case ERROR_REGISTER_JPUSH_DEVICE:
                return R.string.code_error_register_jpush_device;
            case ERROR_UPDATE_USER_PROFILE:
                return R.string.code_error_update_user_profile;
            case ERROR_ADD_FEEDBACK:
                return R.string.code_error_add_feedback;
            case ERROR_NO_POST_MSG_AUTH:
                return R.string.code_error_no_post_msg_auth;
            case ERROR_UNKNOW:
                return R.string.code_error_unknow;

            //success
            case SUCCESS:
                return R.string.code_success;
            case SUCCESS_POST_MSG:
                return R.string.code_success_post_msg;
            case SUCCESS_SENT_SMS_VCODE:
                return R.string.code_success_sent_sms_vcode;
            case SUCCESS_SET_USER_PASSWORD:
                return R.string.code_success_set_user_password;
            case SUCCESS_MSG_REVIEW:
                return R.string.code_success_msg_review;
            case SUCCESS_ROLL_CALL:
                return R.string.code_success_roll_call;
            case SUCCESS_UPLOAD_FILE:
                return R.string.code_success_upload_file;
            case SUCCESS_STAY_NOTIFICATION:
                return R.string.code_success_stay_notification;
            case SUCCESS_EXAM_SCORE:
                return R.string.code_success_exam_score;
            case SUCCESS_REVIEW_TIME:
                return R.string.code_success_review_time;
            case SUCCESS_BULLETIN_READ_LOG:
                return R.string.code_success_bulletin_read_log;
            case SUCCESS_VOTE:
                return R.string.code_success_vote;
            case SUCCESS_REGISTER_JPUSH_DEVICE:
                return R.string.code_success_register_jpush_device;
            case SUCCESS_UPDATE_USER_PROFILE:
                return R.string.code_success_update_user_profile;
            case SUCCESS_ADD_FEEDBACK:
                return R.string.code_success_add_feedback;
            case SUCCESS_NEW_MSG_NEED_REVIEW:
                return R.string.code_success_new_msg_need_review;
            case SUCCESS_REPLY_MSG_NEED_REVIEW:
                return R.string.code_success_reply_msg_need_review;
            case SUCCESS_POST_RESERVED_MSG:
                return R.string.code_success_post_reserved_msg;
            case SUCCESS_RESERVED_MSG_NEED_REVIEW:
                return R.string.code_success_reserved_msg_need_review;
            case SUCCESS_RESERVED_MSG_APPROVED:
                return R.string.code_success_reserved_msg_approved;
            default:
                // Example: code 30 is positive, so it returns code_success. Code -30 or 0 breaks
                // out of the switch and returns code_error.
                if (code > 0) {
                    return R.string.code_success;
                }
                break;
        }
        // Reached only for zero or negative codes that no case matches; every matched code returns
        // inside the switch.
        return R.string.code_error;
    }
}
