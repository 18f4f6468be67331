/*
 * Declares the Retrofit service contract for the app's school backend. Each abstract method maps
 * one HTTP verb and relative path to a typed RxJava 1 Observable. A Retrofit instance with an
 * RxJava call adapter and a body converter turns each call into a request, which is sent when the
 * Observable is subscribed. Reads pass ids, startIdx/listCount paging and an apiToken as query
 * parameters, while writes send a BodyParam or value object as the JSON body. Many paths are
 * shared by several methods that differ only in the query keys they send and the type the body is
 * parsed into, so picking a different method changes both. The interface holds no state; each
 * request is built from its own arguments.
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import com.nordemex.mobile.isai.appbabyschool.vo.AdviseInfo;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranchSys;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionCourse;
import com.nordemex.mobile.isai.appbabyschool.vo.AppVersion;
import com.nordemex.mobile.isai.appbabyschool.vo.ApplyCourse;
import com.nordemex.mobile.isai.appbabyschool.vo.ApplyLineNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyGrowthCheck;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentDevResult;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyLearningAssessment;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyLearningAssessmentMonth;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitDevResult;
import com.nordemex.mobile.isai.appbabyschool.vo.BillNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.BillReceipt;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.BookBorrowRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.BookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.BookRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.BorrowBook;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassLesnContent;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.ContactBookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.ContactMe;
import com.nordemex.mobile.isai.appbabyschool.vo.CurriculumModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DepositRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.ClassDayScoreModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.ClassGradeDayModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubDetlModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeacherWorkModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingContentModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookChild;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookReply;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamComment;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamRoom;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallParentCallLog;
import com.nordemex.mobile.isai.appbabyschool.vo.FunCallPhoneBook;
import com.nordemex.mobile.isai.appbabyschool.vo.HtmlContent;
import com.nordemex.mobile.isai.appbabyschool.vo.LoyaltyEvent;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MealMonthRecordModel;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderStatus;
import com.nordemex.mobile.isai.appbabyschool.vo.MealsOrderStore;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgEmoji;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgList;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgPushRecord;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReceiver;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScore;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScoreLog;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScoreLogItem;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentBillCheckTransfer;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentChildMsg;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentReview;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeBillMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeInvoice;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotifyDeposit;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeReceipt;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.ProductCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.QAItem;
import com.nordemex.mobile.isai.appbabyschool.vo.QiniuUpToken;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCard;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.ReserveStud;
import com.nordemex.mobile.isai.appbabyschool.vo.RollCallItem;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolBulletin;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLog;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLogParent;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCheckLogStatus;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolGoodLink;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolMeal;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNews;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNewsCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolNewsWebAddr;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordHealth;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolVideo;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmBankAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmVirtualAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillConvStore;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillCreditCard;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsMealsOrderSchoolSummary;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsParentPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsParentUnPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsSchoolPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsSchoolUnPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsUnpaidNotify;
import com.nordemex.mobile.isai.appbabyschool.vo.StayNotifyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.Student;
import com.nordemex.mobile.isai.appbabyschool.vo.StudentBook;
import com.nordemex.mobile.isai.appbabyschool.vo.StudyLog;
import com.nordemex.mobile.isai.appbabyschool.vo.SysBulletin;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCard;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCardLog;
import com.nordemex.mobile.isai.appbabyschool.vo.UserMsgStatus;
import com.nordemex.mobile.isai.appbabyschool.vo.UserOrder;
import com.nordemex.mobile.isai.appbabyschool.vo.Weather;
import com.nordemex.mobile.isai.appbabyschool.vo.ZyoProdSrv;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Api endpoint.
 */
public interface ApiEndpoint {

    //LOGIN USER

    //使用者登入系統
    @GET("UserLogin")
    Observable<List<User>> getUserLogin(@Query("mobileNo") String mobileNo, @Query("password") String password, @Query("appId") String appId, @Query("code") String code);

    //使用者變更登入密碼
    @PUT("UserPassword")
    Observable<RequestResult<String>> putUserPassword(@Body BodyParam.UserPassword param);

    //上傳使用者JPush推送識別碼
    @POST("JPushDevice")
    Observable<RequestResult<String>> postJPushDevice(@Body BodyParam.JPushDevice param);

    //APP連接使用者主選單
    @GET("UserMainMenu")
    Observable<List<MainMenuItem>> getUserMainMenu(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //上傳使用者自訂主選單群組
    @POST("UserMainMenu")
    Observable<RequestResult<String>> postUserMainMenu(@Body BodyParam.UserMainMenu param);

    /**
     * Posts a BodyParam.UserFeedback as the request body to UserFeedback, and the reply is parsed
     * as RequestResult<String> like most writes here. The matching read, getUserFeedback, uses the
     * separate Feedback path and returns a ContactMe, so this write and that read are not paired
     * by path or type.
     */
    @POST("UserFeedback")
    Observable<RequestResult<String>> postUserFeedback(@Body BodyParam.UserFeedback param);

    //家長取得自己全部小孩
    @GET("Child")
    Observable<List<User>> getChild(@Query("parentId") long parentId, @Query("apiToken") String apiToken);

    //使用者取回相簿分類清單
    @GET("SchoolAlbumCategory")
    Observable<List<AlbumCategory>> getSchoolAlbumCategory(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("albumType") int albumType, @Query("apiToken") String apiToken);

    //修改使用者個人資料
    @PUT("UserProfile")
    Observable<User> putUserProfile(@Body BodyParam.UserProfile param);
    //END LOGIN USER



    //AD
    //廣告版位
    @GET("AppAd")
    Observable<List<AppPromotionAD>> getAppAd(@Query("appId") String appId,@Query("code") String code,@Query("school_id") String school_id);

    //課程簡介
    @GET("AppCourseIntro")
    Observable<List<AppPromotionCourse>> getAppPromotionCourse(@Query("appId") String appId,@Query("code") String code,@Query("school_id") String school_id);

    //分校簡介
    @GET("AppBranchIntro")
    Observable<List<AppPromotionBranch>> getAppBranchIntro(@Query("appId") String appId,@Query("code") String code,@Query("school_id") String school_id);

    //分系統
    @GET("AppBranchSys")
    Observable<List<AppPromotionBranchSys>> getAppBranchSys(@Query("appId") String appId, @Query("code") String code, @Query("school_id") String school_id);

    //APP可用版本號碼
    @GET("AppVersion")
    Observable<AppVersion> getAppVersion(@Query("appId") String appId, @Query("platform") int platform, @Query("code") String code);
    //END AD





    //ADVISE INFO
    @POST("AdviseInfo")
    Observable<RequestResult<String>> postAdviseInfoLog(@Body BodyParam.AdviseInfoLog param);

    //取得使用者信件意見箱清單
    @GET("AdviseInfo")
    Observable<List<AdviseInfo>> getAdviseInfo(@Query("userId") long userId, @Query("infoType") int infoType,
                                               @Query("schoolId") int schoolId, @Query("startIdx") int startIdx,
                                               @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END ADVISE INFO




    //ALBUM
    //使用者更新相簿群組(新增/修改/刪除)
    @POST("SchoolAlbumCategory")
    Observable<RequestResult<String>> postSchoolAlbumCategory(@Body BodyParam.SchoolAlbumCategory param);

    //學校老師或行政建立一個新的相簿
    @POST("AddSchoolAlbum")
    Observable<RequestResult<String>> postAlbum(@Body BodyParam.AddSchoolAlbum param);

    //取回使用者圖片剩餘張數
    @GET("SchoolPhotoLeftCount")
    Observable<Integer> getSchoolPhotoLeftCount(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //使用者新增上傳相簿圖片
    @POST("AddSchoolAlbumPhoto")
    Observable<RequestResult<String>> postAlbumPhoto(@Body BodyParam.AddSchoolAlbumPhoto param);

    //更新相簿
    @POST("SchoolAlbum")
    Observable<RequestResult<Album>> updateAlbum(@Body BodyParam.Album param);

    //刪除使用者自己的相簿
    @DELETE("SchoolAlbum")
    Observable<RequestResult<String>> deleteSchoolAlbum(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("albumId") long albumId, @Query("albumType") int albumType, @Query("apiToken") String apiToken);

    //刪除使用者自己的相簿相片
    @DELETE("DeleteSchoolAlbumPhoto")
    Observable<RequestResult<String>> deleteAlbumPhoto(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("albumId") long albumId, @Query("albumPhotoId") long albumPhotoId, @Query("albumPhotoPath") String albumPhotoPath, @Query("apiToken") String apiToken);

    //取得學校相簿列表
    @GET("SchoolAlbum")
    Observable<List<Album>> getSchoolAlbum(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("type") int type, @Query("categoryId") int categoryId, @Query("searchName") String searchName, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("albumId") long albumId, @Query("apiToken") String apiToken);
    //END ALBUM



    //APPLY COURSE
    //取回LINE Notify申請資料
    @GET("ApplyLineNotify")
    Observable<ApplyLineNotify> getApplyLineNotify(@Query("userId") long userId, @Query("schoolId")  int schoolId, @Query("appId")  String appId, @Query("active")  int active, @Query("sendMsg")  String sendMsg, @Query("apiToken")  String apiToken);


    /**
     * Fetches one ApplyCourse by applyCourseId. The long and int parameters are primitives, so
     * they are always put in the query string; a caller with no id still sends a number such as 0.
     * Only the String apiToken can be dropped, because Retrofit skips null query values.
     */
    @GET("ApplyCourse")
    Observable<ApplyCourse> getApplyCourse(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("applyCourseId") long applyCourseId, @Query("apiToken") String apiToken);
    //END APPLY COURSE




    //BABY LUNCH
    //取回課堂內容
    @GET("SimsClassLesnMmo")
    Observable<RequestResult<ClassLesnContent>> getClassLesnContent(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("classNo") String classNo, @Query("lesnId") int lesnId, @Query("apiToken") String apiToken);
    //取回一日課表
    @GET("SimsClassLesnTime")
    Observable<RequestResult<CurriculumModel>> getCurriculum(@Query("schoolId") int schoolId,@Query("userId") long userId,@Query("queryDate") String queryDate,@Query("apiToken") String apiToken,@Query("is_allClass") boolean is_allClass);


    //取回某月份訂餐狀態
    @GET("SimsMealsOrderStatus")
    Observable<RequestResult<MealsOrderStatus>> getMealsOrderStatus(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("month") String month, @Query("apiToken") String apiToken);

    //家長站新增午餐訂餐
    @POST("SimsMealsOrderDetail")
    Observable<RequestResult<String>> postSimsMealsOrderDetail(@Body BodyParam.MealsOrderDetail param);

    //刪除(取消)一筆已經存在的午餐訂餐記錄
    @DELETE("SimsMealsOrderDetail")
    Observable<RequestResult<String>> deleteSimsMealsOrderDetail(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("meals_date") String mealsDate, @Query("code_meals") String codeMeals, @Query("apiToken") String apiToken);

    //取得一筆午餐訂餐記錄
    @GET("SimsMealsOrderDetail")
    Observable<RequestResult<MealsOrderDetail>> getSimsMealsOrderDetail(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("meals_date") String mealsDate, @Query("code_meals") String codeMeals, @Query("apiToken") String apiToken);

    //取得午餐訂餐記錄
    @GET("SimsMealsOrderRecord")
    Observable<RequestResult<MealsOrderRecord>> getSimsMealsOrderRecord(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("meals_date") String mealsDate, @Query("apiToken") String apiToken);

    //取得午餐訂餐歷史記錄
    @GET("SimsMonthMealsOrderRecord")
    Observable<RequestResult<MealMonthRecordModel>> getSimsMonthMealRecord(@Query("schoolId") int schoolId,@Query("userId") long userId,@Query("meals_month") String meals_month,@Query("apiToken") String apiToken);

    /**
     * Writes a school-side meal order summary as a BodyParam.SimsMealsOrderSchoolSummary body and
     * gets a RequestResult<String> back. The GET on the same path below instead returns the
     * summary object wrapped in RequestResult, so the verb decides which shape comes back.
     */
    @POST("SimsMealsOrderSchoolSummary")
    Observable<RequestResult<String>> postMealsOrderSchoolSummary(@Body BodyParam.SimsMealsOrderSchoolSummary param);

    @GET("SimsMealsOrderSchoolSummary")
    Observable<RequestResult<SimsMealsOrderSchoolSummary>> getSimsMealsOrderSchoolSummary(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("courseId") long courseId, @Query("meals_date") String mealsDate, @Query("code_meals") String codeMeals, @Query("apiToken") String apiToken);

    /**
     * Asks SimsMealOrderEnableAdmin for the given school and user and receives the answer as text
     * inside RequestResult<String>, so the caller has to read the string itself. No date or meal
     * code is sent, so this request is not scoped to a day.
     */
    @GET("SimsMealOrderEnableAdmin")
    Observable<RequestResult<String>> getSimsMealOrderEnableAdmin(@Query("schoolId") int schoolId, @Query("userId") long userId,  @Query("apiToken") String apiToken);

    /**
     * Same shape as getSimsMealOrderEnableAdmin but on the SimsMealsOrderEnablePrepaid path:
     * school, user and token go in, and a RequestResult<String> comes back, with no date or meal
     * filter.
     */
    @GET("SimsMealsOrderEnablePrepaid")
    Observable<RequestResult<String>> getSimsMealsOrderEnablePrepaid(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("apiToken") String apiToken);

    //取得午餐儲值紀錄
    @GET("SimsMealsDepositRecord")
    Observable<RequestResult<DepositRecord>> getSimsMealsDepositRecord(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("meals_month") String meals_month, @Query("apiToken") String apiToken);

    //取回學校提供的廠商清單
    @GET("SimsMealsOrderStore")
    Observable<RequestResult<MealsOrderStore>> getMealsOrderStore(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("open_date") String open_date, @Query("code_meals") String code_meals, @Query("apiToken") String apiToken);
    //END BABY LUNCH




    //BABY-GROWTH
    //根據校系統，家長ID(userId)，學生ID取回該學生的健康紀錄(身高和體重)
    @GET("HealthRecord")
    Observable<BabyGrowthCheck> getBabyGrowthCheck(@Query("userId") long userId, @Query("year") int year,
                                                  @Query("month") int month, @Query("schoolId") int schoolId,
                                                  @Query("student_id") long student_id, @Query("apiToken") String apiToken);

    /**
     * Shares the HealthRecord GET path with getBabyGrowthCheck but sends no year or month, and
     * parses the body as a list of strings rather than one BabyGrowthCheck. Because both methods
     * hit the same URL, the set of query keys is the only thing in the request that tells them
     * apart.
     */
    @GET("HealthRecord")
    Observable<List<String>> getBabyGrowthRecordMonth(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                               @Query("student_id") long student_id,@Query("apiToken") String apiToken);
    //END BABY-GROWTH




    //BABY LEARNING LIST
    //根據校系統，家長ID(userId)，學生ID，取回該學生的學習評量紀錄
    @GET("LearnRecord")
    Observable<List<BabyLearningAssessment>> getBabyLearningAssessmentList(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                               @Query("courseId") long courseId, @Query("student_id") long student_id,
                                                @Query("startIdx") int startIdx,
                                                @Query("listCount") int listCount,
                                                @Query("apiToken") String apiToken);
    /**
     * Second of three GETs on LearnRecord. Instead of courseId, student_id and paging, it sends
     * learnTest_id and parses one BabyLearningAssessment. The Java methods have distinct names,
     * but the HTTP requests differ only in their query keys.
     */
    @GET("LearnRecord")
    Observable<BabyLearningAssessment> getBabyLearningAssessment(@Query("userId") long userId, @Query("schoolId") int schoolId,
                                      @Query("learnTest_id") long learnTest_id, @Query("apiToken") String apiToken);

    @GET("LearnRecord")
    Observable<List<BabyLearningAssessmentMonth>> getBabyLearningAssessmentMonthList(@Query("schoolId") int schoolId,
                                      @Query("student_id") long student_id, @Query("apiToken") String apiToken);

    /**
     * Posts an assessment as a BodyParam.BabyLearningAssessment body. Unlike most writes here, the
     * reply is parsed directly as a BabyLearningAssessment with no RequestResult wrapper, so the
     * caller reads the object itself rather than a status field.
     */
    @POST("LearnRecord")
    Observable<BabyLearningAssessment> postBabyLearningAssessment(@Body BodyParam.BabyLearningAssessment param);
    //END BABY LEARNING LIST




    //BABY INTELLIGENT DEVELOP
    //根據校系統，家長ID(userId)，取回所有學生衡驗值測驗題結果
    @GET("BabyIntelligentDev")
    Observable<List<BabyIntelligentCategory>> getBabyIntelligentCategory(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //根據校系統，老師ID(userId)，學生ID，取回該學生的之前衡驗值測驗紀錄(只有日期)
    @GET("GetBabyIntelligentDevPastDate")
    Observable<List<String>> getBabyIntelligentDevPastDate(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("studentId") long studentId, @Query("apiToken") String apiToken);

    //根據校系統，老師ID(userId)，學生ID，日期，取回該學生的衡驗值測驗題結果
    @GET("GetBabyIntelligentDevQuestResult")
    Observable<BabyIntelligentDevResult> getBabyIntelligentDevResult(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("studentId") long studentId, @Query("questDate") String questDate, @Query("apiToken") String apiToken);

    /**
     * Submits intelligence development answers as a BodyParam.BabyIntelligentDevelop body to
     * BabyIntelligentDev, the path the category read above also uses. The per-student reads go
     * through the separate GetBabyIntelligentDevPastDate and GetBabyIntelligentDevQuestResult
     * paths, keyed by studentId and questDate.
     */
    @POST("BabyIntelligentDev")
    Observable<RequestResult<String>> postBabyIntelligentDevelop(@Body BodyParam.BabyIntelligentDevelop param);
    //END BABY INTELLIGENT DEVELOP



    //BABY TRAIT DEVELOP
    //根據校系統，家長ID(userId)，取回所有學生氣質測驗題結果
    @GET("BabyTraitDevelop")
    Observable<List<BabyTraitCategory>> getBabyTraitCategory(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //根據校系統，老師ID(userId)，學生ID，取回該學生的氣質測驗題結果
    @GET("GetBabyEvaTraitDevQuestResult")
    Observable<List<BabyTraitDevResult>> getBabyTraitDevResult(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("studentId") long studentId, @Query("apiToken") String apiToken);

    /**
     * Submits trait development answers as a BodyParam.BabyTraitDevelop body to the
     * BabyTraitDevelop path that getBabyTraitCategory reads. Teacher suggestion text goes through
     * updateBabyTraitSuggestion, which uses its own body type and path, not through this call.
     */
    @POST("BabyTraitDevelop")
    Observable<RequestResult<String>> postBabyTraitDevelop(@Body BodyParam.BabyTraitDevelop param);

    //修改老師建議語句
    @POST("UpdateBabyEvaTraitDevTeacherSuggest")
    Observable<RequestResult<String>> updateBabyTraitSuggestion(@Body BodyParam.BabyTraitSuggestion param);
    //END BABY TRAIT DEVELOP



    //BABY LIST
    //取回老師管理的相關學生
    @GET("BabyStudent")
    Observable<List<BabyStudent>> getBabyList(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("dataType") int dataType, @Query("apiToken") String apiToken, @Query("pastRecord") int pastRecord);

    //根據課程列出該所有學生
    @GET("BabyStudent")
    Observable<List<BabyStudent>> getBabyStudentList(@Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("dataType") int dataType, @Query("apiToken") String apiToken, @Query("pastRecord") int pastRecord);

    //修改相關嬰幼兒學生資料
    @PUT("BabyStudent")
    Observable<RequestResult<String>> updateBabyStudent(@Body BodyParam.BabyStudent param);
    //END BABY LIST


    //eBabyContactBook
    //家長試著去閱讀明細，取回該學生明細
    @GET("GetBabyContactBookStudentDetail")
    Observable<EBabyContactBookStudentDetail> getBabyContactBookStudentDetail(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("contactDetailId") long contactDetailId, @Query("apiToken") String apiToken);

    //取得學生聯絡簿列表
    @GET("GetBabyContactBookChildList")
    Observable<List<EBabyContactBookChild>> getBabyContactBookChildList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("studentId") long studentId, @Query("queryDate") String queryDate, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //新增或修改單一學生聯絡簿(嬰幼兒學生資料管理)
    @POST("SaveBabyContactBookDetail")
    Observable<RequestResult<String>> saveEBabyContactBookDetail(@Body BodyParam.EBabyContactBookDetail param);

    /**
     * Posts a BodyParam.SubMitEBabyContactBook body to BabyContactBook. This is separate from
     * saveEBabyContactBook, which posts a BodyParam.EBabyContactBook to SaveBabyContactBook, and
     * from saveEBabyContactBookDetail for a single student. Each has its own body class, so choose
     * the call by the body type, not by the similar names.
     */
    @POST("BabyContactBook")
    Observable<RequestResult<String>> postEBabyContactBook(@Body BodyParam.SubMitEBabyContactBook param);

    /**
     * Changes contact book approval status with a POST carrying a BodyParam.EBabyContactBookStatus
     * body, despite the update prefix in the name. The reply is a RequestResult<String>, and no
     * query parameters are sent.
     */
    @POST("UpdateBabyContactBookStatusApprove")
    Observable<RequestResult<String>> updateEBabyContactBookStatus(@Body BodyParam.EBabyContactBookStatus param);

    /**
     * Reads the contact book configuration for a school and user. The reply is a bare
     * EBabyContactBookConfig with no RequestResult wrapper, so this call has no status field to
     * check.
     */
    @GET("GetBabyContactBookConfig")
    Observable<EBabyContactBookConfig> getEBabyContactBookConfig(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //儲存家長交辦事項
    @POST("SaveBabyContactBookkParentMatter")
    Observable<RequestResult<String>> saveBabyContactBookParentMatter(@Body BodyParam.EBabyContactBookParentMatter param);


    //取得聯絡簿回覆清單
    @GET("GetBabyContactBookReplyList")
    Observable<List<EBabyContactBookReply>> getEBabyContactBookReplyList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("contactDetailId") long contactDetailId, @Query("apiToken") String apiToken);


    //依照學生ID和日期取得家長交辦事項
    @GET("GetBabyContactBookParentMatter")
    Observable<List<EBabyContactBookParentMatter>> getEBabyContactBookParentMatterList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("studentId") long studentId, @Query("queryDate") String queryDate, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //取得單一家長交辦事項
    @GET("GetBabyContactBookParentMatterDetail")
    Observable<EBabyContactBookParentMatter> getEBabyContactBookParentMatterDetail(@Query("userId") long userId,@Query("schoolId") int schoolId,@Query("matterId") long matterId, @Query("apiToken") String apiToken);
    //END EBbbyContactBook


    //BabyContactBook
    //儲存或修改嬰幼兒學生資料管理
    @POST("SaveBabyContactBook")
    Observable<RequestResult<String>> saveEBabyContactBook(@Body BodyParam.EBabyContactBook param);

    //依照學校系統，班級ID，與日期取得所有學生的e嬰幼兒學生資料表
    @GET("GetBabyContactBookStudentList")
    Observable<EBabyContactBook> getBabyContactBookStudentList(@Query("userId") long userId,@Query("schoolId") int schoolId,@Query("schoolCourseId") int schoolCourseId,@Query("queryDate") String queryDate, @Query("apiToken") String apiToken);

    //依照ID取得聯絡簿
    @GET("GetBabyContactBookById")
    Observable<EBabyContactBook> getBabyContactBookById(@Query("userId") long userId,@Query("schoolId") int schoolId,@Query("contactId") long contactId, @Query("apiToken") String apiToken);

    //依照班級與日期取得家長交辦事項
    @GET("GetBabyContactBookParentMatterByCourse")
    Observable<List<EBabyContactBookParentMatter>> getEBabyContactBookParentMatterListByCourse(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("schoolCourseId") int schoolCourseId, @Query("queryDate") String queryDate, @Query("apiToken") String apiToken);

    //取得某年月有設定嬰幼兒學生資料管理的日期(班級ID)
    @GET("GetBabyContactBookForCalendar")
    Observable<List<EBabyContactBookCalendar>> getEBabyContactBookForCalendar(@Query("userId") long userId,@Query("schoolId") int schoolId,@Query("schoolCourseId") int schoolCourseId, @Query("year") int year,@Query("month") int month, @Query("apiToken") String apiToken);

    //取得聯絡簿選單
    @GET("GetBabyContactBookMenu")
    Observable<EBabyContactBookMenu> getEBabyContactBookMenu(@Query("userId") long userId,@Query("schoolId") int schoolId, @Query("apiToken") String apiToken);
    //END BabyContactBook


    //取回七牛上傳Token
    @GET("QiniuUpToken")
    Observable<QiniuUpToken> getQiniuUpToken(@Query("targetKey") String targetKey, @Query("rotation") int rotation,@Query("servertype") String servertype, @Query("apiToken") String apiToken, @Query("isTempFile") String isTempFile);

    //檢查語音是否超過上限
    @GET("DigitalVoice")
    Observable<RequestResult<String>> checkExceedVoiceMaxNumber(@Query("apiToken") String apiToken);

    //取得QA列表
    @GET("QA")
    Observable<List<QAItem>> getQA(@Query("userLevel") int userLevel, @Query("platform") int platform, @Query("apiToken") String apiToken);
    //END QINIU


    //STUDENT VOICE
    //學生語音免費次數
    @GET("DigitalContent")
    Observable<Integer> getStudentVoiceSurplusNumber(@Query("user_id") long user_id,@Query("apiToken") String apiToken);

    //設定學生已閱讀配音檔案
    @POST("DigitalContent")
    Observable<Boolean> postSetContentRead(@Query("login_user_id") long login_user_id,@Query("user_id") long user_id,@Query("school_id") int school_id,@Query("class_id") String class_id,@Query("gradeday_id") String gradeday_id,@Query("content_id") String content_id,@Query("apiToken") String apiToken);

    /**
     * Posts a BodyParam.VoiceIndParm body to DigitalVoice, the same path checkExceedVoiceMaxNumber
     * reads with only an apiToken. That GET carries no body and this POST carries no query
     * parameters, so the verb alone separates the two.
     */
    @POST("DigitalVoice")
    Observable<RequestResult<String>> postDigitalVoice(@Body BodyParam.VoiceIndParm param);

    //上傳學生配音
    @POST("ContentDetlDub")
    Observable<RequestResult<DigitalBaseModel>> submitContentDetlDub(@Body BodyParam.UserVoiceParam param);
    //END STUDENT VOICE



    //DIGITAL TEACHING
    //平板/電腦操作三個版本(課綱表/作答表/成績單) (1)(user_id=老師ID或家長ID或學生ID)
    @GET("ClassTeaching")
    Observable<List<TeachingModel>> getTeachingInfo(@Query("user_id") String user_id, @Query("school_id") int school_id, @Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(1-1) (user_id=學生ID)
    @GET("UserStudent")
    Observable<List<DigitalBaseModel>> getStudentInfo(@Query("user_id") long user_id, @Query("school_id") int school_id,  @Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(2-1) (user_id=該學生ID)
    @GET("ClassGrade")
    Observable<List<ClassGradeDayModel>> getVoiceClassInfo(@Query("user_id") long user_id,@Query("school_id") int school_id, @Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(2-2) (user_id=該學生ID)
    @GET("ClassGradeDay")
    Observable<List<ClassDayScoreModel>> getClassDayInfo(@Query("userLevel") int userLevel,@Query("user_id") long user_id,@Query("school_id") int school_id,@Query("class_id") long class_id, @Query("startIdx") int startIdx,  @Query("listCount") int listCount,@Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(2-3) (user_id=該學生ID)
    @GET("DigitalContent")
    Observable<List<StudentVoiceModel>> getVoiceContentInfo(@Query("userLevel") int userLevel,@Query("user_id") long user_id,@Query("school_id") int school_id,@Query("class_id") String class_id,@Query("gradeday_id") String gradeday_id,@Query("content_type") String content_type,@Query("startIdx") int startIdx,@Query("listCount") int listCount,@Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(2-4)
    @GET("TeacherWork")
    Observable<List<TeacherWorkModel>> getTeacherWorkList(@Query("login_user_id") long login_user_id,@Query("status") int status,@Query("school_id") int school_id,@Query("class_id") String class_id,@Query("gradeday_id") String gradeday_id,@Query("content_id") String content_id, @Query("startIdx") int startIdx,  @Query("listCount") int listCount,@Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(3) (user_id=該學生ID)
    @GET("ContentDetlDub")
    Observable<List<StudentDubDetlModel>> getContentDetlDubInfo(@Query("login_user_id") long login_user_id,@Query("user_id") long user_id,@Query("school_id") int school_id,@Query("class_id") String class_id,@Query("gradeday_id") String gradeday_id,@Query("content_id") String content_id,@Query("apiToken") String apiToken);

    //平板/電腦操作三個版本(課綱表/作答表/成績單)(4)
    @GET("TeachingContent")
    Observable<List<TeachingContentModel>> getTeachingContentInfo(@Query("teaching_id") String teaching_id,@Query("content_type") String content_type,@Query("apiToken") String apiToken);
    //END DIGITAL TEACHING



    //PUSH
    //取回推送記錄
    @GET("MsgPushRecord")
    Observable<List<MsgPushRecord>> getMsgPushRecord(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //使用者自行手動刪除不須在看到的推送記錄
    @DELETE("MsgPushRecord")
    Observable<List<MsgPushRecord>> delMsgPushRecord(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("logId") String logId, @Query("apiToken") String apiToken);

    //使用者試著更改指定的推送記錄，將推送狀態改成已讀
    @PUT("MsgPushRecord")
    Observable<RequestResult<String>> updatePushRecordStatus(@Body BodyParam.MsgPushRecord param);
    //END PUSH


    //DRUGSNOTE
    //從學校取回投藥單
    @GET("DrugsNoteSchool")
    Observable<List<DrugsNote>> getTeacherDrugsNoteList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("queryDate") QueryDate queryDate, @Query("apiToken") String apiToken);

    //從學校取回單一投藥單
    @GET("DrugsNoteSchool")
    Observable<DrugsNote> getTeacherDrugsNote(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("drugsNoteId") long drugsNoteId, @Query("apiToken") String apiToken);

    //學校更新投藥單
    @PUT("DrugsNoteSchool")
    Observable<RequestResult<DrugsNote>> updateTeacherDrugsNote(@Body DrugsNote param);

    //取回家長投藥單列表
    @GET("DrugsNoteParent")
    Observable<List<DrugsNote>> getParentDrugsNoteList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //家長更新投藥單
    @PUT("DrugsNoteParent")
    Observable<RequestResult<DrugsNote>> updateParentDrugsNote(@Body DrugsNote param);

    //家長建立新的投藥單
    @POST("DrugsNoteParent")
    Observable<RequestResult<DrugsNote>> createDrugsNote(@Body DrugsNote param);

    //取回投藥備註清單
    @GET("DrugsNoteRemark")
    Observable<List<String>> getDrugsNoteRemarkList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //刪除家長投藥單
    @DELETE("DrugsNoteParent")
    Observable<RequestResult<String>> delDrugsNote(@Query("userId") long userId, @Query("drugsNoteId") long drugsNoteId, @Query("apiToken") String apiToken);
    //END DRIGSNOTE


    //EXAMSCORE
    //家長審閱成績單
    @PUT("ExamReportCardParent")
    Observable<RequestResult<String>> parentReviewReportCard(@Body BodyParam.ApproveParam param);

    //取回成績單評語
    @GET("ExamComment")
    Observable<List<ExamComment>> getExamComment(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //家長或老師取回單一一次考試多科
    @GET("MultiSubjectScoreLogItem")
    Observable<MultiSubjectScoreLogItem> getMultiSubjectScoreLogItemById(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("examScoreId") int examScoreId, @Query("studentId") int studentId, @Query("apiToken") String apiToken);

    //家長或老師取回一次考試多科記錄
    @GET("MultiSubjectScoreLog")
    Observable<List<MultiSubjectScoreLog>> getMultiSubjectScoreLog(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //更新成績已看過紀錄
    @PUT("MultiSubjectScoreLog")
    Observable<RequestResult<String>> updateExamReviewTime(@Body BodyParam.MultiSubjectScoreLog param);

    //取得一次考試的多科成績
    @GET("ExamSubject")
    Observable<MultiSubjectScore> getExamSubjectList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("schoolCourseId") int schoolCourseId, @Query("examScoreId") int examScoreId, @Query("withEmptyData") int withEmptyData, @Query("apiToken") String apiToken);

    //取回單科考試分數詳情
    @GET("ExamScoreDetail")
    Observable<List<ExamScoreDetail>> getExamScoreDetail(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("examScordId") long examScordId, @Query("examType") int examType, @Query("courseId") long courseId, @Query("apiToken") String apiToken);

    //家長或老師取回所有成績
    @GET("ExamScore")
    Observable<List<ExamScore>> getExamScore(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("examType") int examType, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //刪除成績單成績
    @DELETE("ExamScore")
    Observable<RequestResult<String>> deleteExamScore(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("examScoreId") int examScoreId, @Query("apiToken") String apiToken);

    /**
     * Posts teacher-side exam data as a BodyParam.LeaderExamDetail to ExamScore. The same path
     * also has a paged list GET, a single-record GET and a DELETE, and each of those sends its
     * inputs as query parameters rather than a body.
     */
    @POST("ExamScore")
    Observable<RequestResult<String>> postExamScore(@Body BodyParam.LeaderExamDetail param);

    //單一科考試成績詳情
    @GET("ExamScore")
    Observable<ExamScore> getExamScore(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("examScoreId") long examScoreId, @Query("apiToken") String apiToken);

    //取回待審核的成績
    @GET("ExamScoreReview")
    Observable<List<ExamScore>> getReviewExamScoreList(@Query("userId") long userId, @Query("schoolId") long schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //審核成績
    @PUT("ExamScoreReview")
    Observable<RequestResult<String>> approveExamScore(@Body BodyParam.ApproveParam param);

    //(老師版)新增成績單內容
    @POST("ExamScoreDetail")
    Observable<RequestResult<String>> postExamScoreDetail(@Body BodyParam.ExamDetail param);

    //(老師版)新增成績等級
    @POST("ExamScoreLevel")
    Observable<RequestResult<String>> postExamScoreLevel(@Body BodyParam.ExamDetail param);
    //END EXAMSCORE



    //EXAMREPORTCARD
    //審核成績單
    @PUT("ExamReportCardReview")
    Observable<RequestResult<String>> approveReportCard(@Body BodyParam.ApproveParam param);

    //老師取回尚未審核的成績單
    @GET("ExamReportCardReview")
    Observable<List<ReportCard>> getReviewReportCardList(@Query("userId") long userId, @Query("courseId") long courseId, @Query("programId") long programId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //老師更新成績單
    @PUT("ExamReportCardSchool")
    Observable<ReportCard> updateReportCard(@Body ReportCard param);

    //老師建立成績單
    @POST("ExamReportCardSchool")
    Observable<ReportCard> createReportCard(@Body ReportCard param);

    //老師取回成績單內容
    @GET("ExamReportCardSchool")
    Observable<ReportCard> getReportCard(@Query("userId") long userId, @Query("examReportCardId") long examReportCardId, @Query("forReview") boolean forReview, @Query("apiToken") String apiToken);

    //老師取得成績單內容列表
    @GET("ExamReportCardSchool")
    Observable<List<ReportCard>> getReportCardList(@Query("userId") long userId, @Query("courseId") long courseId, @Query("programId") long programId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //家長取得成績單內容
    @GET("ExamReportCardParent")
    Observable<ReportCard> getChildReportCard(@Query("userId") long userId, @Query("detailId") long detailId, @Query("apiToken") String apiToken);

    //家長取得成績單表列
    @GET("ExamReportCardParent")
    Observable<List<ReportCardChild>> getChildReportCardList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //取回考場資訊
    @GET("ExamRoom")
    Observable<ExamRoom> getExamRoom(@Query("examRoomId") long examRoomId, @Query("apiToken") String apiToken);
    //END EXAMREPORT


    //FUNCALL
    //老師或家長取得某一日唱名簿列表
    @GET("FunCallParentCallLog")
    Observable<List<FunCallParentCallLog>> getFunCallParentCallLog(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("queryDate") QueryDate queryDate, @Query("apiToken") String apiToken);

    //老師或家長取得電話本表列
    @GET("FunCallPhoneBook")
    Observable<List<FunCallPhoneBook>> getFunCallPhoneBook(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //家長或老師取回一名學生的電話本
    @GET("FunCallPhoneBook")
    Observable<FunCallPhoneBook> getSingleFunCallPhoneBook(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("studentId") long studentId, @Query("apiToken") String apiToken);

    //取得唱名功能設定內容
    @GET("FunCallConfig")
    Observable<FunCallConfig> getFunCallConfig(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //新增或修改唱名家長通知單內容
    @POST("FunCallParentNotify")
    Observable<RequestResult<String>> postFunCallParentNotify(@Body BodyParam.FunCallParentNotify param);

    //家長或老師取回唱名家長通知單內容
    @GET("FunCallParentNotify")
    Observable<List<FunCallParentCallLog>> getFunCallParentNotify(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);
    //END FUNCALL



    //LOYALTY CARD
    //使用者取回自己集點卡資訊
    @GET("LoyaltyCard")
    Observable<UserLoyaltyCard> getLoyaltyCard(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //使用者新增集點卡紀錄
    @POST("LoyaltyCard")
    Observable<RequestResult<UserLoyaltyCardLog>> postLoyaltyCard(@Body BodyParam.LoyaltyCard param);

    //家長取回集點卡表列
    @GET("LoyaltyCardLog")
    Observable<List<UserLoyaltyCardLog>> getLoyaltyCardLog(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //老師取回可以供自行集點的清單
    @GET("LoyaltyEvent")
    Observable<List<LoyaltyEvent>> getLoyaltyEventList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("searchName") String searchName, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //老師新增/修改/刪除 集點事件
    @POST("LoyaltyEvent")
    Observable<RequestResult<LoyaltyEvent>> updateLoyaltyEvent(@Body BodyParam.LoyaltyEvent param);

    //老師取回自己班級 集點紀錄
    @GET("LoyaltyPoint")
    Observable<List<UserLoyaltyCardLog>> getLoyaltyPointLog(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("schoolCourseId") long schoolCourseId, @Query("eventId") int eventId, @Query("searchName") String searchName, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //老師新增/修改集點紀錄
    @POST("LoyaltyPoint")
    Observable<RequestResult<Boolean>> addLoyaltyPoint(@Body BodyParam.LoyaltyPoint param);
    //END LOYALTY CARD





    //ZYODESKTOP
    //取得產品服務清單
    @GET("ZyoProdSrvList")
    Observable<List<ZyoProdSrv>> getZyoProdSrvList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("searchName") String searchName, @Query("apiToken") String apiToken);

    //取得產品服務明細
    @GET("ZyoProdSrvDetail")
    Observable<ZyoProdSrv> getZyoProdSrvDetail(@Query("userId") long userId, @Query("productServiceId") long productServiceId, @Query("apiToken") String apiToken);
    //END ZYODESKTOP

    @POST("ParentChildMsg")
    Observable<RequestResult<String>> postParentChildMsg(@Body BodyParam.ParentChildMsg param);


    //CONTACTBOOKREVIEW FOR CommBook
    //審核聯絡簿
    @PUT("CommBookReview")
    Observable<RequestResult<String>> putCommBookReview(@Body BodyParam.CommBookReview param);

    //刪除學生聯絡簿
    @DELETE("CommBookReview")
    Observable<List<SchoolRecordCommBook>> deleteStudentCommBook(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("schoolRecordId") long schoolRecordId, @Query("apiToken") String apiToken);
    //END CONTACTBOOKREVIEW FOR CommBook



    //CONTACTBOOK FOR CommBook
    //審核聯絡簿
    @PUT("ContactBookReview")
    Observable<RequestResult<String>> putContactBookReview(@Body BodyParam.ContactBookReview param);

    //刪除學生聯絡簿
    @DELETE("ContactBookReview")
    Observable<List<SchoolRecordContactBook>> deleteStudentContactBook(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("schoolRecordId") long schoolRecordId, @Query("apiToken") String apiToken);

    //家長站取回聯絡簿列表
    @GET("ContactBook")
    Observable<List<SchoolRecordContactBook>> getChildContactBookList(@Query("parentId") long parentId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount,  @Query("apiToken") String apiToken);

    //家長站或老師取回一筆聯絡簿
    @GET("ContactBook")
    Observable<SchoolRecordContactBook> getContactBook(@Query("schoolRecordId") long schoolRecordId, @Query("apiToken") String apiToken);

    //取回一筆班級聯絡簿(依照日期提取)
    @GET("ContactBook")
    Observable<List<SchoolRecordContactBook>> getStudentContactBookList(@Query("schoolCourseId") long schoolCourseId, @Query("specDate") QueryDate specDate, @Query("withEmptyData") int withEmptyData, @Query("onlyUnApproved") int onlyUnApproved, @Query("apiToken") String apiToken);

    //老師站可以修改學生聯絡簿
    @PUT("ContactBook")
    Observable<RequestResult<String>> putContactBook(@Body BodyParam.ContactBook param);

    //老師站可以新增學生聯絡簿
    @POST("ContactBook")
    Observable<RequestResult<String>> postContactBook(@Body BodyParam.ContactBook param);

    //取回某年月有班級聯絡簿的日期
    @GET("GetContactBookForCalendar")
    Observable<List<ContactBookCalendar>> getContactBookByMonth(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("schoolCourseId") long schoolCourseId, @Query("year") int year, @Query("month") int month, @Query("apiToken") String apiToken);
    //END CONTACTBOOK FOR CommBook






    //HEALTHRECORD
    //老師依據課程取回特定日期每一位學生是否有身體狀況
    @GET("StudentHealth")
    Observable<List<SchoolRecordHealth>> getStudentHealth(@Query("schoolCourseId") long schoolCourseId,@Query("specDate") QueryDate specDate,@Query("withEmptyData") int withEmptyData,@Query("apiToken") String apiToken);

    //家長站取回身體狀況
    @GET("StudentHealth")
    Observable<List<SchoolRecordHealth>> getChildHealth(@Query("parentId") long parentId, @Query("schoolId") int schoolId, @Query("studentId") long studentId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //老師修改學生身體狀況
    @PUT("StudentHealth")
    Observable<RequestResult<String>> putStudentHealth(@Body BodyParam.StudentHealth param);

    //老師新增學生身體狀況
    @POST("StudentHealth")
    Observable<RequestResult<String>> postStudentHealth(@Body BodyParam.StudentHealth param);
    //END HEALTH RECORD



    //MORE ON...
    //取回班級點名記錄
    @GET("ClassRollCallRecord")
    Observable<List<RollCallItem>> getClassRollCallRecord(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("rollCallDate") QueryDate rollCallDate, @Query("apiToken") String apiToken);

    //取回班級點名表
    @GET("ClassRollCall")
    Observable<List<RollCallItem>> getClassRollCall(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("rollCallDate") QueryDate rollCallDate, @Query("apiToken") String apiToken);

    //家長或老師從某一班取回全部學生
    @GET("Student")
    Observable<List<Student>> getClassStudentList(@Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("showAge") int showAge, @Query("apiToken") String apiToken);

    //取回到校離校紀錄
    @GET("SchoolCheckLog")
    Observable<List<SchoolCheckLog>> getSchoolCheckLog(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("type") int type, @Query("courseId") long courseId, @Query("searchName") String searchName, @Query("checkDate") QueryDate checkDate, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //上傳到校離校紀錄
    @POST("SchoolCheckLog")
    Observable<RequestResult<String>> postSchoolCheckLog(@Body BodyParam.SchoolCheckLogRecord param);

    //取回到校離校狀態
    @GET("SchoolCheckLogStatus")
    Observable<SchoolCheckLogStatus> getSchoolCheckLogStatus(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("checkDate") String checkDate, @Query("apiToken") String apiToken);

    //老師新增留校通知
    @POST("StayNotification")
    Observable<RequestResult<String>> postStayNotification(@Body BodyParam.StayNotification param);

    //老師取回留校學生
    @GET("StayNotification")
    Observable<List<StayNotifyItem>> getStayNotification(@Query("userId") long userId, @Query("schoolId") int schoolId,  @Query("courseId") long courseId, @Query("apiToken") String apiToken);


    //家長取回到校離校紀錄
    @GET("SchoolCheckLog")
    Observable<List<SchoolCheckLogParent>> getSchoolCheckLogParent(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken,@Query("isNotArrive") int isNotArrive);

    //老師取回留校通知紀錄
    @GET("StayNotificationRecord")
    Observable<List<StayNotifyItem>> getStayNotificationRecord(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("notifyDate") QueryDate notifyDate, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //取回課程表
    @GET("SchoolSchedule")
    Observable<SchoolSchedule> getSchoolSchedule(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("fileId") long fileId, @Query("apiToken") String apiToken);
    //END MORE ON...



    //取回孩子借書紀錄
    @GET("BookChildRecord")
    Observable<List<BookRecord>> getChildBookRecord(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("queryType") int queryType, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //查詢借閱明細
    @GET("GetParentBorrowLog")
    Observable<List<BookBorrowRecord>> getBookBorrowedRecords(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("schoolCourseId") long schoolCourseId, @Query("borrowDate") String borrowDate, @Query("apiToken") String apiToken);

    //取得已預約的書籍
    @GET("BookSchoolRecord")
    Observable<List<String>> getReserveBookList(@Query("userId") long userId, @Query("studentId") long studentId, @Query("schoolId") int schoolId, @Query("reserveDate") QueryDate reserveDate, @Query("apiToken") String apiToken);

    //取得學校書籍清單
    @GET("GetSchoolBookList")
    Observable<BorrowBook> getBookList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("studentId") long studentId, @Query("bookCategory_id") int bookCategory_id, @Query("keyword") String keyword, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //借書日曆
    @GET("GetBookCalendar")
    Observable<List<BookCalendar>> getBookCalendar(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("yymm") String yymm, @Query("apiToken") String apiToken);


    /**
     * Reads a StudentBook for one student at a school from BookBorrow. Borrowing itself goes
     * through borrowBooks on MultiBookBorrow with a BodyParam.BorrowBooksRequest, so this GET only
     * fetches state and shares no path with that write.
     */
    @GET("BookBorrow")
    Observable<StudentBook> getBookBorrow(@Query("userId") long userId, @Query("studentId") long studentId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);


    //執行借書動作
    @POST("MultiBookBorrow")
    Observable<RequestResult<String>> borrowBooks(@Body BodyParam.BorrowBooksRequest param);

    /**
     * Posts a reply to a baby contact book entry as a BodyParam.EBabyContactBookReply. Existing
     * replies are read from GetBabyContactBookReplyList by contactDetailId, a different path from
     * this write.
     */
    @POST("AddBabyContactBookReply")
    Observable<RequestResult<String>> addBabyContactBookReply(@Body BodyParam.EBabyContactBookReply param);


    //ORDER
    @DELETE("UserOrder")
    Observable<RequestResult<String>> cancelUserOrder(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("orderId") long orderId, @Query("apiToken") String apiToken);

    /**
     * Creates an order from a BodyParam.UserOrder body and receives the created UserOrder inside
     * RequestResult. The UserOrder path also serves three GETs (orderId alone, a paged user list,
     * a paged class search) and the DELETE above, and these differ only by the query keys they
     * send.
     */
    @POST("UserOrder")
    Observable<RequestResult<UserOrder>> postUserOrder(@Body BodyParam.UserOrder param);

    //取得使用者訂單表列內容
    @GET("UserOrder")
    Observable<List<UserOrder>> getOrderList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("productType") int productType, @Query("queryType") int queryType, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //取回一張使用者訂單明細資料
    @GET("UserOrder")
    Observable<UserOrder> getOrderDetail(@Query("userId") long userId, @Query("orderId") long orderId, @Query("apiToken") String apiToken);

    //老師依班級搜尋訂單
    @GET("UserOrder")
    Observable<List<UserOrder>> getOrderListByClassId(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("schoolCourseId") int schoolCourseId, @Query("productType") int productType, @Query("orderStatus") int orderStatus, @Query("studName") String studName, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END ORDER




    //REPLY
    //兩位使用者之間的對話
    @GET("ParentChildMsg")
    Observable<List<ParentChildMsg>> getParentChildMsg(@Query("userId1") long userId1, @Query("userId2") long userId2, @Query("startIdx") int startIdx, @Query("listCount") int listCount,@Query("code") String code);


    //家長取回一般訊息
    @GET("SchoolMsg")
    Observable<MsgList> getSchoolMsg(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("unreadOnly") int unreadOnly, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("keyword") String keyword, @Query("apiToken") String apiToken, @Query("isReplyParent") String isReplyParent);

    //取回天氣
    @GET("Weather")
    Observable<Weather> getWeather(@Query("schoolId") int schoolId, @Query("timestamp") long timestamp, @Query("code") String code);
    //END WEATHER

    //BIRT-URL
    @GET("YkceUrl")
    Observable<String> getYkceUrl(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("apiToken") String apiToken);
    //END BIRT-URL


    //COMBINEMSGLIST
    //取回合併訊息列表
    @GET("CombineMsgList")
    Observable<MsgList> getCombineMsgList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("unreadOnly") int unreadOnly, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END COMBINEMSGLIST




    //PAYMENT
    //取回ATM虛擬帳號繳費資訊
    @GET("simsbill/v2/ParentBillCheckATM")
    Observable<RequestResult<SimsBillAtmVirtualAcc>> getSimsBillAtm(@Query("userId") long userId, @Query("schoolId") int schoolId,@Query("billNos") String billNos,@Query("studNo") String studNo, @Query("apiToken") String apiToken);


    /**
     * Takes the same inputs as getSimsBillAtm (userId, schoolId, billNos, studNo, apiToken), sends
     * them to the v2 ParentBillCheckCreditCard path and parses a SimsBillCreditCard. billNos is
     * one String, so any number of bills has to travel in that single text value.
     */
    @GET("simsbill/v2/ParentBillCheckCreditCard")
    Observable<RequestResult<SimsBillCreditCard>> getSimsBillCreditCard(@Query("userId") long userId, @Query("schoolId") int schoolId,@Query("billNos") String billNos,@Query("studNo") String studNo, @Query("apiToken") String apiToken);

    /**
     * Convenience store variant of the bill check, with the same five query parameters as the ATM
     * and credit card calls and a SimsBillConvStore result. A null billNos or studNo is left out
     * of the query string by Retrofit rather than sent empty.
     */
    @GET("simsbill/v2/ParentBillCheckConvStore")
    Observable<RequestResult<SimsBillConvStore>> getSimsBillConvStore(@Query("userId") long userId, @Query("schoolId") int schoolId,@Query("billNos") String billNos,@Query("studNo") String studNo, @Query("apiToken") String apiToken);

    /**
     * Bank transfer read. Unlike the other ParentBillCheck calls, it sends no billNos or studNo,
     * only userId, schoolId and apiToken, and it parses a SimsBillAtmBankAcc.
     */
    @GET("simsbill/v2/ParentBillCheckTransfer")
    Observable<RequestResult<SimsBillAtmBankAcc>> getSimsBillAtmTransfer(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    /**
     * Posts to the same ParentBillCheckTransfer path as the GET above, sending a
     * BodyParam.SimsBillAtmBankAcc body. It reads back a ParentBillCheckTransfer, not the
     * SimsBillAtmBankAcc type that the GET returns.
     */
    @POST("simsbill/v2/ParentBillCheckTransfer")
    Observable<RequestResult<ParentBillCheckTransfer>> postParentBillCheckTransfer(@Body BodyParam.SimsBillAtmBankAcc param);

    /**
     * Parent-side unpaid bill list from the v2 path. Unlike the supervisor lists below, it takes
     * no month, course or student filter, so only userId and schoolId scope the request.
     */
    @GET("simsbill/v2/ParentUnPayList")
    Observable<RequestResult<SimsParentUnPaidBill>> getParentUnPayList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    /**
     * Parent-side paid bill list from the v2 path. It mirrors getParentUnPayList, with the same
     * three query parameters, and returns a SimsParentPaidBill.
     */
    @GET("simsbill/v2/ParentPaidList")
    Observable<RequestResult<SimsParentPaidBill>> getSimsParentPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    /**
     * Supervisor paid list with queryMonth, schoolCourseId and studentId filters. The query string
     * follows parameter order, so apiToken appears before the two id filters here. Since the
     * values are named, that order does not change their meaning. schoolCourseId and studentId are
     * primitive longs and are always sent, even when the caller has no filter for them.
     */
    @GET("simsbill/v2/SupervisorPaidList")
    Observable<RequestResult<SimsSchoolPaidBill>> getSimsSchoolPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("queryMonth") String queryMonth, @Query("apiToken") String apiToken, @Query("schoolCourseId") long schoolCourseId, @Query("studentId") long studentId);

    /**
     * Supervisor unpaid list with the same filters as getSimsSchoolPaidBill, but apiToken is the
     * third parameter and queryMonth comes after it. Positional callers must follow this order,
     * and the body is parsed as SimsSchoolUnPaidBill.
     */
    @GET("simsbill/v2/SupervisorUnPayList")
    Observable<RequestResult<SimsSchoolUnPaidBill>> getSimsSchoolUnPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken, @Query("queryMonth") String queryMonth, @Query("schoolCourseId") long schoolCourseId, @Query("studentId") long studentId);

    /**
     * Posts a BodyParam.SimsUnpaidNotify body to the v2 supervisor notify path and reads back a
     * SimsUnpaidNotify inside RequestResult. Apart from postParentBillCheckTransfer, it is the
     * only v2 write in this interface.
     */
    @POST("simsbill/v2/SupervisorUnPayNotify")
    Observable<RequestResult<SimsUnpaidNotify>> postSimsUnpaidNotify(@Body BodyParam.SimsUnpaidNotify param);

    /**
     * Lists transfer accounts for one bill. The query key is bill_no in snake case, while the
     * ParentBillCheck calls use billNos, so the two kinds of request do not share a key name.
     */
    @GET("simsbill/v2/TransferAccountList")
    Observable<RequestResult<SimsTransferAcc>> getSimsTransferAcc(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("bill_no") String bill_no, @Query("apiToken") String apiToken);

    /**
     * Unversioned school paid bill path that returns the same SimsSchoolPaidBill type as the v2
     * supervisor list. It pages with a text lastId cursor plus listCount instead of startIdx, and
     * filters by a date string instead of queryMonth, course and student.
     */
    @GET("SimsSchoolPaidBill")
    Observable<RequestResult<SimsSchoolPaidBill>> getSimsBillSchoolPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("date") String date, @Query("lastId") String lastId, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * Unversioned school unpaid list that filters by courseId and pages with a lastId cursor and
     * listCount. Its body is parsed as SimsSchoolUnPaidBill, the same type as the v2
     * getSimsSchoolUnPaidBill.
     */
    @GET("SimsSchoolUnPaidBill")
    Observable<RequestResult<SimsSchoolUnPaidBill>> getSimsBillSchoolUnPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("lastId") String lastId, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * Unversioned parent paid list with the same three parameters and result type as
     * getSimsParentPaidBill on the v2 path; only the URL differs.
     */
    @GET("SimsParentPaidBill")
    Observable<RequestResult<SimsParentPaidBill>> getSimsBillStudentPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    /**
     * Unversioned parent unpaid list that matches getParentUnPayList in inputs and
     * SimsParentUnPaidBill result; only the URL differs.
     */
    @GET("SimsParentUnPaidBill")
    Observable<RequestResult<SimsParentUnPaidBill>> getSimsBillStudentUnPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);


    /**
     * Reads PayFeeNotify with just userId, schoolId and apiToken and parses one
     * PayFeeNotifyDeposit. The next method hits the same path with billMstrId and paging and
     * parses a list of PayFeeNotify, so the query keys are what separate the two requests.
     */
    @GET("PayFeeNotify")
    Observable<PayFeeNotifyDeposit> getPayFeeNotifyDeposit(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //家長取回繳費通知表列
    @GET("PayFeeNotify")
    Observable<List<PayFeeNotify>> getPayFeeNotifyList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("billMstrId") long billMstrId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //家長取回繳費單選單
    @GET("PayFeeBillMenu")
    Observable<List<PayFeeBillMenu>> getPayFeeBillMenuList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("menuType") long menuType, @Query("apiToken") String apiToken);

    //家長取回已付款單據(收據)
    @GET("PayFeeReceipt")
    Observable<List<PayFeeReceipt>> getPayFeeReceiptList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("billMstrId") long billMstrId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //家長取回發票表列
    @GET("PayFeeInvoice")
    Observable<List<PayFeeInvoice>> getPayFeeInvoiceList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END PAYMENT


    //APP
    @GET("SmsValidCode")
    Observable<RequestResult<String>> getSmsValidCode(@Query("mobileNo") String mobileNo, @Query("code") String code);
    //END APP



    //ProductCategory
    @GET("ProductCategory")
    Observable<List<ProductCategory>> getProductCategory(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("productType") int productType, @Query("apiToken") String apiToken);
    //END ProductCategory



    //Product
    @GET("Product")
    Observable<List<Product>> getProduct(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("productType") int productType, @Query("categoryId") int categoryId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * Second getProduct overload. Java picks it by its (long, int, long, String) signature, which
     * differs from the seven-parameter list version. It sends productId instead of category and
     * paging, and parses the body as an Integer, not a Product. getProductDetail below fetches the
     * Product itself.
     */
    @GET("Product")
    Observable<Integer> getProduct(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("productId") long productId, @Query("apiToken") String apiToken);

    /**
     * Fetches one Product by productId without a schoolId, on the same Product path as both
     * getProduct overloads. Of the three, only the list version sends categoryId and paging.
     */
    @GET("Product")
    Observable<Product> getProductDetail(@Query("userId") long userId, @Query("productId") long productId, @Query("apiToken") String apiToken);
    //END Product



    //BULLETIN
    @POST("BulletinReadLog")
    Observable<RequestResult<String>> postBulletinReadLog(@Body BodyParam.BulletinReadLog param);

    /**
     * Paged system bulletin list on the Bulletin path. A single school bulletin comes from
     * SchoolBulletin below, and read logging is a separate POST through postBulletinReadLog.
     */
    @GET("Bulletin")
    Observable<List<SysBulletin>> getSystemBulletinList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * Fetches one SchoolBulletin by bulletinId. As with most single-item reads here, the object is
     * parsed directly without a RequestResult wrapper.
     */
    @GET("SchoolBulletin")
    Observable<SchoolBulletin> getBulletin(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("bulletinId") long bulletinId, @Query("apiToken") String apiToken);

    /**
     * Reads an HtmlContent for the school from SchoolFB, sending only user, school and token, with
     * no paging or id.
     */
    @GET("SchoolFB")
    Observable<HtmlContent> getSchoolFB(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    /**
     * First of three SchoolNews GETs. This one sends contentId and parses a SchoolNewsWebAddr, and
     * its method name is capitalised like the type it returns. The other two send kindId with
     * categoryId and paging, or kindId alone, and parse a news list or a category list.
     */
    @GET("SchoolNews")
    Observable<SchoolNewsWebAddr> SchoolNewsWebAddr(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("contentId") long contentId, @Query("apiToken") String apiToken);

    /**
     * SchoolNews list read: kindId and categoryId choose the feed, and startIdx with listCount
     * page it. The signature puts schoolId before userId, the reverse of most calls here.
     * Positional callers must follow that order, though the named query keys keep the request's
     * meaning unchanged.
     */
    @GET("SchoolNews")
    Observable<List<SchoolNews>> getSchoolNews(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("kindId") int kindId, @Query("categoryId") long categoryId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * SchoolNews category read that sends only schoolId, kindId and apiToken, with no userId, and
     * parses a list of SchoolNewsCategory. It shares its path with the two methods above and
     * differs from them only by its query keys.
     */
    @GET("SchoolNews")
    Observable<List<SchoolNewsCategory>> getSchoolNewsCategory(@Query("schoolId") int schoolId, @Query("kindId") int kindId, @Query("apiToken") String apiToken);

    /**
     * Paged school video list with a category, search text and a videoId passed as a String. A
     * null searchName or videoId is dropped from the query by Retrofit, while categoryId, startIdx
     * and listCount are primitives and always sent.
     */
    @GET("SchoolVideo")
    Observable<List<SchoolVideo>> getSchoolVideo(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("categoryId") int categoryId, @Query("searchName") String searchName, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("videoId") String videoId, @Query("apiToken") String apiToken);

    /**
     * Returns video categories as AlbumCategory, the same type getSchoolAlbumCategory uses, but
     * from the SchoolVideoCategory path and without an albumType parameter.
     */
    @GET("SchoolVideoCategory")
    Observable<List<AlbumCategory>> getSchoolVideoCategory(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    /**
     * Reads the SchoolMeal for a given fileId. It follows the same userId, schoolId, fileId,
     * apiToken shape as getSchoolSchedule and getSchoolCalendar, each on its own path with its own
     * result type.
     */
    @GET("SchoolMeal")
    Observable<SchoolMeal> getSchoolMeal(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("fileId") long fileId, @Query("apiToken") String apiToken);
    //END BULLETIN


    //CALENDAR
    //取回行事曆
    @GET("SchoolCalendar")
    Observable<SchoolCalendar> getSchoolCalendar(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("fileId") long fileId, @Query("apiToken") String apiToken);

    //好站連結
    @GET("SchoolGoodLink")
    Observable<List<SchoolGoodLink>> getSchoolGoodLink(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END CALENDAR



    //MESSAGE
    @GET("SiteMsg")
    Observable<MsgList> getSiteMsg(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * Returns the unread message count as a bare Integer for the user and school. A per-item list
     * comes from getUserMsgStatusList, which clearUserMsgStatus clears per menuType.
     */
    @GET("MsgUnreadCount")
    Observable<Integer> getMsgUnreadCount(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);
    //END MESSAGE




    //MESSAGE SHOW
    @GET("MsgDetail")
    Observable<MsgSubject> getMsgDetail(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("msgId") long msgId, @Query("isBulletin") int isBulletin, @Query("apiToken") String apiToken);

    /**
     * Fetches the emoji list with only the apiToken. The request carries nothing that ties it to a
     * user or school beyond that token.
     */
    @GET("MsgEmoji")
    Observable<List<MsgEmoji>> getMsgEmoji(@Query("apiToken") String apiToken);

    /**
     * Lists the receivers of one message. msgId is an int here, so it is limited to the int range,
     * while getMsgDetail and delMsgDetail take a long msgId.
     */
    @GET("MsgReceiver")
    Observable<List<MsgReceiver>> getMsgReceiver(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("msgId") int msgId, @Query("apiToken") String apiToken);

    /**
     * Paged MsgReview list filtered by reviewType. Its items are MsgSubject, the same type
     * getMsgDetail returns for one message. Writes to this path go through postMsgReview with a
     * body instead of query parameters.
     */
    @GET("MsgReview")
    Observable<List<MsgSubject>> getMsgReview(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("reviewType") int reviewType,@Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    /**
     * Updates ParentChildMsg with a PUT carrying a BodyParam.ParentChildMsgLog body. The POST on
     * the same path sends a BodyParam.ParentChildMsg instead, and the GET reads a conversation
     * between userId1 and userId2 using code rather than apiToken.
     */
    @PUT("ParentChildMsg")
    Observable<RequestResult<String>> putParentChildMsg(@Body BodyParam.ParentChildMsgLog param);
    //END MESSAGESHOW



    //MESSAGE REVIEW
    @POST("MsgDetail")
    Observable<RequestResult<String>> postMsgDetail(@Body BodyParam.MsgDetail param);

    /**
     * Posts a BodyParam.MsgReview body to MsgReview, the path whose GET lists messages by
     * reviewType. This write carries no query parameters.
     */
    @POST("MsgReview")
    Observable<RequestResult<String>> postMsgReview(@Body BodyParam.MsgReview param);

    /**
     * Deletes a message by its long msgId, scoped by userId and schoolId. Every argument goes in
     * the query string, because this DELETE declares no body.
     */
    @DELETE("MsgDetail")
    Observable<RequestResult<String>> delMsgDetail(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("msgId") long msgId, @Query("apiToken") String apiToken);
    //END MESSAGE REVIEW



    //MESSAGE TARGET
    @GET("MsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("targeType") int targeType, @Query("apiToken") String apiToken);

    /**
     * MsgTarget overload that adds questId to the base inputs. Java picks the overload by
     * signature: questId is an int while parentIds in the next overload is a String. So
     * getMsgTarget(u, s, t, 5, token) binds here, and a String in that position binds there.
     */
    @GET("MsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("targeType") int targeType, @Query("questId") int questId, @Query("apiToken") String apiToken);

    /**
     * Adds parentIds, one String, to the base MsgTarget query. Its (long, int, int, String,
     * String) signature keeps it apart from the four-argument base and from the questId overload,
     * and Retrofit omits a null parentIds from the query.
     */
    @GET("MsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("targeType") int targeType, @Query("parentIds") String parentIds, @Query("apiToken") String apiToken);

    /**
     * Adds schoolCourseId as a String after parentIds. Both are Strings, so the caller decides
     * their text form, and either one is left out of the query if it is null.
     */
    @GET("MsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("targeType") int targeType, @Query("parentIds") String parentIds, @Query("schoolCourseId") String schoolCourseId, @Query("apiToken") String apiToken);

    /**
     * Longest MsgTarget overload, adding studentId as a String. Because every trailing input is a
     * String, only argument order tells parentIds, schoolCourseId and studentId apart. Swapping
     * two of them sends the values under the wrong keys without any compile error.
     */
    @GET("MsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("targeType") int targeType, @Query("parentIds") String parentIds, @Query("schoolCourseId") String schoolCourseId, @Query("studentId") String studentId,@Query("apiToken") String apiToken);

    /**
     * Lists reserved messages. msgId and withNotApproved are ints and always sent, and apiToken
     * comes before them in the signature. Positional calls must follow this order rather than the
     * token-last pattern most methods use.
     */
    @GET("ReservedMsg")
    Observable<List<MsgSubject>> getReservedMsg(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken, @Query("msgId") int msgId, @Query("withNotApproved") int withNotApproved);

    /**
     * Deletes one reserved message by a long msgId, scoped by userId and schoolId. All inputs go
     * as query parameters, and the reply is a RequestResult<String>.
     */
    @DELETE("ReservedMsg")
    Observable<RequestResult<String>> delReservedMsg(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("msgId") long msgId, @Query("apiToken") String apiToken);


    /**
     * Updates a reserved message with a PUT that reuses the BodyParam.MsgDetail body postMsgDetail
     * sends. A change to that body class therefore affects both message creation and this update.
     */
    @PUT("ReservedMsg")
    Observable<RequestResult<String>> putReservedMsg(@Body BodyParam.MsgDetail param);


    /**
     * Returns bill notification targets from the BillTarget path as MsgTarget items, the same
     * element type getMsgTarget returns. Only userId, schoolId and apiToken are sent, with no
     * targeType or other filter.
     */
    @GET("BillTarget")
    Observable<List<MsgTarget>> getBillTarget(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);


    //家長老師使用設定推送通知
    @PUT("UserAlarm")
    Observable<RequestResult<String>> putUserAlarm(@Body BodyParam.UserAlarm param);

    //取回使用者訊息狀態
    @GET("UserMsgStatus")
    Observable<List<UserMsgStatus>> getUserMsgStatusList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("apiToken") String apiToken);

    //清除使用者訊息狀態
    @DELETE("UserMsgStatus")
    Observable<List<UserMsgStatus>> clearUserMsgStatus(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("menuType") int menuType, @Query("apiToken") String apiToken);
    //END MESSAGE TARGET

    //MESSAGE BILLNOTDITY
    //家長取回未付款帳單提醒
    @GET("BillNotify")
    Observable<List<BillNotify>> getBillNotifyList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("notifyId") long notifyId, @Query("billId") int billId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END MESSAGE NOTDITY


    //MESSAGE BILLRECEIPT
    //家長取回收據明細
    @GET("BillReceipt")
    Observable<List<BillReceipt>> getBillReceiptList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);
    //END MESSAGE BILLRECEIPT





    //PARENT MESSAGE REVIEW
    //家長可以取回評論
    @GET("ParentReview")
    Observable<List<ParentReview>> getParentReview(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //家長可以修改評論
    @PUT("ParentReview")
    Observable<RequestResult<String>> putParentReview(@Body BodyParam.ParentReview param);
    //END PARENT MESSAGE REVIEW





    //CUSTOMER SERVICE
    //修改使用者行程
    @PUT("UserSchedule")
    Observable<RequestResult<String>> putUserSchedule(@Body BodyParam.UserSchedule param);

    //取得某班預約學生清單
    @GET("GetReserveStudentList")
    Observable<List<ReserveStud>> getReserveStudentList(@Query("schoolId") int schoolId, @Query("userId") long userId, @Query("schoolCourseId") long schoolCourseId, @Query("apiToken") String apiToken);

    /**
     * Reads one ContactMe for a userFeedbackId from the Feedback path. Submissions go to
     * UserFeedback through postUserFeedback, so this read and that write use different paths and
     * types.
     */
    @GET("Feedback")
    Observable<ContactMe> getUserFeedback(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("userFeedbackId") long userFeedbackId, @Query("apiToken") String apiToken);
    //END CUSTOMER SERVICE




    //REPORTSHEET
    //老師新增成績單內容
    @POST("PumpkinReportCardSchool")
    Observable<PumpkinCard> postPumpkinCard(@Body BodyParam.PumpkinCardSchool param);
    //END REPORTSHEET




    //PUMPKIN REPORTCARD TEACHER
    //老師審核成績單
    @PUT("PumpkinReportCardSchool")
    Observable<PumpkinCard> approvePumpkinCard(@Body BodyParam.PumpkinCardSchoolReview param);

    //老師取回成績單列表
    @GET("PumpkinReportCardSchool")
    Observable<List<PumpkinCard>> getPumpkinCardList(@Query("userId") long userId, @Query("courseId") long courseId, @Query("forReview") boolean forReview, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //老師取回成績單內容
    @GET("PumpkinReportCardSchool")
    Observable<PumpkinCard> getPumpkinCardSingle(@Query("userId") long userId, @Query("examReportCardId") long examReportCardId, @Query("forReview") boolean forReview,  @Query("apiToken") String apiToken);
    //END PUMPKIN REPORTCARD TEACHER




    //PUMPKIN REPORTCARD PARENT
    //家長取回成績單內容
    @GET("PumpkinReportCardParent")
    Observable<PumpkinCard> getPumpkinCardParentSingle(@Query("userId") long userId, @Query("detailId") long detailId, @Query("apiToken") String apiToken);

    //家長取回電子成績單
    @GET("PumpkinReportCardParent")
    Observable<List<PumpkinCardChild>> getPumpkinCardParentList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //家長評論電子成績單
    @PUT("PumpkinReportCardParent")
    Observable<RequestResult<String>> putPumpkinCardParent(@Body BodyParam.PumpkinCardParent param);
    //END PUMPKIN REPORTCARD PARENT


    //INTERFACE
    //老師上傳班級點名
    @POST("ClassRollCall")
    Observable<RequestResult<String>> postClassRollCall(@Body BodyParam.ClassRollCall param);
    //END INTERFACE



    //SCHOOL RECORD
    @PUT("CommBook")
    Observable<RequestResult<String>> putCommBook(@Body BodyParam.CommBook param);

    /**
     * POST counterpart to putCommBook. Both send the same BodyParam.CommBook body to CommBook and
     * get a RequestResult<String> back, so the HTTP verb is the only request-level difference
     * between create and update.
     */
    @POST("CommBook")
    Observable<RequestResult<String>> postCommBook(@Body BodyParam.CommBook param);

    //取得單一聯絡簿
    @GET("CommBook")
    Observable<SchoolRecordCommBook> getCommBook(@Query("schoolRecordId") long schoolRecordId, @Query("apiToken") String apiToken);

    //家長站取回聯絡簿列表
    @GET("CommBook")
    Observable<List<SchoolRecordCommBook>> getChildCommBookList(@Query("parentId") long parentId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx, @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //取得某日班級聯絡簿
    @GET("CommBook")
    Observable<List<SchoolRecordCommBook>> getStudentCommBookList(@Query("userId") long userId, @Query("schoolCourseId") long schoolCourseId, @Query("specDate") QueryDate specDate, @Query("withEmptyData") int withEmptyData, @Query("onlyUnApproved") int onlyUnApproved,@Query("commBookStructId") long commBookStructId,@Query("apiToken") String apiToken);
    //END SCHOOL RECORD


    //SCHOOL RECORD NEW
    //取得某年月有聯絡簿的日期
    @GET("GetCommBookForCalendar")
    Observable<List<CommBookCalendar>> getCommBookByMonth(@Query("userId") long userId,@Query("schoolId") int schoolId, @Query("schoolCourseId") long schoolCourseId, @Query("year") int year, @Query("month") int month, @Query("apiToken") String apiToken);

    //取得聯絡簿結構
    @GET("CommBookStruct")
    Observable<CommBookStruct> getCommBookStruct(@Query("commBookStructId") long commBookStructId,@Query("apiToken") String apiToken);
    //END SCHOOL RECORD NEW

    //取得聯絡簿結構清單
    @GET("CommBookStruct")
    Observable<List<CommBookStruct>> getCommBookStructList(@Query("schoolCourseId") long schoolCourseId, @Query("apiToken") String apiToken);
    //END

    //老師取回學生學習紀錄
    @GET("StudyLog")
    Observable<List<StudyLog>> getStudyLog(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("courseId") long courseId, @Query("studyTime") QueryDate studyTime, @Query("apiToken") String apiToken);

    //老師介面取回單一問卷基本內容
    @GET("QuestItem")
    Observable<Quest> getQuestDetail(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("questId") int questId, @Query("apiToken") String apiToken);

    //老師介面取回單一問卷計算後結果
    @GET("QuestResult")
    Observable<Quest> getQuestResult(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("questId") int questId, @Query("apiToken") String apiToken,@Query("courseId") long courseId);

    //取回問卷清單
    @GET("Quest")
    Observable<List<Quest>> getQuestList(@Query("userId") long userId, @Query("schoolId") int schoolId, @Query("startIdx") int startIdx,  @Query("listCount") int listCount, @Query("apiToken") String apiToken);

    //QUEST
    @POST("QuestItem")
    Observable<RequestResult<String>> postQuestItem(@Body BodyParam.QuestItem param);
}
