package com.nordemex.mobile.isai.appbabyschool;

/** What the messaging and push tests add to AppDriver: users whose message hours span the day. */
public class Screens {

    /** AppDriver.user whose message hours (the window Tool.checkUserMsgEnableTime reads) span the day. */
    public static String user(long userId, int userLevel, int schoolId, String... enabled) {
        String user = AppDriver.user(userId, userLevel, schoolId, "Sunny Hill", enabled);
        // Drops the closing brace of AppDriver.user's JSON and appends the end time 23:59, so that
        // JSON must end in "}".
        return user.substring(0, user.length() - 1) + ",\"parentMsgEndHour\":23,\"parentMsgEndMin\":59}";
    }
}
