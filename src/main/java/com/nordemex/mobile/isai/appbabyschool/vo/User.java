/*
 * Account data: identity, role level, school details, many int feature switches, reply time
 * windows, alarms, schedules and an API token. parentEnableReplyContactBook turns the contact
 * window's hour and minute fields into HHMM numbers and checks the device's current time against
 * them. toString prefers nickname over name.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class User {
	
	/**
	 * Level codes numbered 1 to 4.
	 */
	public static final int LEVEL_STUDENT = 1;
	public static final int LEVEL_PARENT = 2;
	public static final int LEVEL_TEACHER = 3;
	public static final int LEVEL_DIRECTOR = 4;
	
	public static final int ACTION_QUERY = 0;
	public static final int ACTION_UPDATE = 1;
	public static final int ACTION_INSERT = 2;
	public static final int ACTION_DELETE = 3;
	
	public long userId;
	public String account;
	public String name;
	public String nickname;
	public int userLevel;
	public String pic;
	public String tel;
	
	public long parentId;
	public String siteName;
	public String siteStyle;
	public String appBanner;
	public int enableOrderHistory;
	public int enableProductService;
	public int enableDegitalTeachingService;
	public int enableHealthDetectionService;
	public int enableDigitalNeuroTube;
	public int enableLineNotificationService;
	public int enableSmartWatch;
	
	public int schoolId;
	public String schoolName;
	public int isHQ;
	
	public int enablePushRecord;
	public int enableCurriculum;
	public int enableHealthRecord;
	public int enableStudyRecored;
	public int enableBookRecord;
	public int enableContactBook;
	public int enableBabyContactBook;
	public int enableIssue;
	public int enableInfoShare;
	public int enableSchoolMsgRole;
	public int enableReply;
	public int needReviewReply;
	
	public int enableStayNotificationReply;
	public int enableMultiExamScoreNotificationReply;
	public int enableExamScoreNotificationReply;
	public int enableReportCardNotificationReply;
	public int enableDrugsNoteNotificationReply;
	public int enableScoreNotice;
	public int enableScoreNoticeClass;
	public int enableScoreMultiSubject;
	public int enableExamScoreReview;
	public int enableExamScoreLevel;
	public int enableReviewContactBook;
	public int enableFunCall;
	public int enableReviewSubject;
	public int needReviewSubject;
	public int enableReviewReply;
	
	public int enableMedNote;
	public int enableSiteNotice;
	public int enableStayNotice;
	public int enableSchoolMsg;
	public int enableSysBulletin;
	
	public int enableSchoolActivity;
	public int enableBookParentBorrow;
	public int enableSchoolPayFee;
	public int enableSchoolBill;
	public int enableSimsBill;
	public int enableSimsMeals;
	
	public int enableMobileQuest;
	public int enableQRRollCall;
	public int enableClassRollCall;
	public int enableLearnApp;
	public int enableFbFansPage;
	public int enableGoodSite;
	
	public int enableRewardRedeem;
	public int enablePumpkinReportCard;
	public int enablePumpkinReportCardReview;
	public int enableScoreReportCard;
	public int enableScoreReportCardReview;
	public int enableLoyaltyCard;
	public int enableRollCallNotify;
	public int enableSchoolNewsEducation;
	public int enableSchoolNewsBrand;
	
	public int enableReserveSchoolMsg;
	public int enablecCustContactBook;
	public int enablecCustContactBookReview;
	public int enableGroupBuy;
	
	/**
	 * Hour and minute pairs. The parentContact ones feed parentEnableReplyContactBook, which
	 * combines each pair as hour*100+minute.
	 */
	public int parentMsgStartHour;
	public int parentMsgStartMin;
	public int parentMsgEndHour;
	public int parentMsgEndMin;
	
	public int parentContactStartHour;
	public int parentContactStartMin;
	public int parentContactEndHour;
	public int parentContactEndMin;
	
	public int parentDrugsStartHour;
	public int parentDrugsStartMin;
	
	public String msgOverTimeAlert;
	public String drugsOverTimeAlert;
	
	/**
	 * Arrays, not lists, so a missing value is null rather than empty.
	 */
	public Alarm[] alarmArray;
	public Schedule[] scheduleArray;
	
	public int showCBToiletItem;
	public int showCBDineItem;
	public int showCBSleepItem;
	
	public String schoolAddress;
	public String schoolTel1;
	public String schoolTel2;
	
	/**
	 * Token with its expiry date, held as a nested object.
	 */
	public ApiToken apiToken;
	
	public static class ApiToken {
		public String token;
		public Date expireDate;
	}
	
	/**
	 * Serializable, so alarms can go through Java serialization. Each repeat day is an int, not a
	 * boolean.
	 */
	public static class Alarm implements Serializable {
		
		public long alarmId;
		public String alarmName;
		public Date alarmTime;
		public int repeatSun;
		public int repeatMon;
		public int repeatTue;
		public int repeatWen;
		public int repeatThu;
		public int repeatFri;
		public int repeatSat;
		public int imageId;
		
		public int action;
	}
	
	/**
	 * Serializable like Alarm; notifyBefore and action are plain ints.
	 */
	public static class Schedule implements Serializable {
		
		public long scheduleId;
		public String scheduleName;
		public String location;
		public Date startDate;
		public Date endDate;
		public String note;
		public int notifyBefore;
		
		public int imageId;
		
		public int action;
	}
	
	/**
	 * Returns true only when a window is set, meaning start is before end, and the current local
	 * time lies inside it, both ends included.
	 */
	public boolean parentEnableReplyContactBook() {
		// Encodes time as HHMM, so 8:30 becomes 830 and 17:00 becomes 1700. Comparing these ints
		// keeps time order as long as minutes stay under 100.
		int tmpStartTime = parentContactStartHour * 100 + parentContactStartMin;
		int tmpEndTime = parentContactEndHour * 100 + parentContactEndMin;
		
		Calendar calendar = Calendar.getInstance();
		// Uses the device's default time zone. At 12:15 this gives 1215, which lies within 830 to
		// 1700, so the method returns true.
		int tmpCurrentTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

		// A window that crosses midnight, such as 2200 to 600, or one where start equals end, such
		// as both 0, counts as no setting, and the method returns false.
		boolean hasTimeLimitSetting = (tmpStartTime < tmpEndTime);
		
		if (	
			(hasTimeLimitSetting) && 
			(tmpStartTime <= tmpCurrentTime && tmpCurrentTime <= tmpEndTime)) {
				return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Falls back to name when nickname is null or empty; the result can still be null if name is
	 * null.
	 */
	@Override
	public String toString() {
		return TextUtils.isEmpty(nickname) ? name : nickname;
	}
	
}
