package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.appbabyschool.vo.UserMsgStatus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Left sliding menu of MainActivity: the features of the current user's level, with unread
 * counts. MainActivity installs the item click handler and the header click.
 */
public class MainMenuListFragment extends ListFragment {

    private LayoutInflater mInflater;
    private TextView mHeaderTv;
    private List<MainMenuItem> mMenuList = new ArrayList<>();
    private ArrayAdapter<MainMenuItem> mAdapter;

    public MainMenuListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu_list, container, false);
        mHeaderTv = (TextView) view.findViewById(R.id.main_menu_header);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());

        mAdapter = new ArrayAdapter<MainMenuItem>(getActivity(), R.layout.list_item_main_menu, mMenuList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    v = mInflater.inflate(R.layout.list_item_main_menu, parent, false);
                }
                MainMenuItem item = getItem(position);
                v.findViewById(R.id.main_menu_item_icon).setBackgroundResource(item.iconResId);
                ((TextView) v.findViewById(R.id.main_menu_item_title)).setText(item.titleResId);
                TextView unreadTv = (TextView) v.findViewById(R.id.main_menu_item_unread_tv);
                if (item.unreadCount > 0) {
                    unreadTv.setText(item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
                    unreadTv.setVisibility(View.VISIBLE);
                } else {
                    unreadTv.setVisibility(View.GONE);
                }
                return v;
            }
        };
        // No header view is added to the list itself, so getListView().getAdapter() stays this
        // ArrayAdapter, which MainActivity casts.
        setListAdapter(mAdapter);

        refreshMenuList();
    }

    /**
     * Rebuilds the menu for the current user (after login or a school switch) and reloads the
     * unread counts.
     */
    public void refreshMenuList() {
        BaseActivity act = (BaseActivity) getActivity();
        User user = act.getUser_2();
        if (user == null) return;

        mHeaderTv.setText(TextUtils.concat(user.schoolName, "\n", user.name));

        mMenuList.clear();
        mMenuList.addAll(loadMenuItems(getResources(), user));
        mAdapter.notifyDataSetChanged();

        refreshMenuUnreadStatus();
    }

    /**
     * Asks the server for the unread count of each menu, shows them, and passes the total to the
     * header of the page shown.
     */
    public void refreshMenuUnreadStatus() {
        BaseActivity act = (BaseActivity) getActivity();
        if (act == null || act.getUser_2() == null) return;
        User user = act.getUser_2();

        ApiHelper.getApiService().getUserMsgStatusList(user.userId, user.schoolId, user.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<UserMsgStatus>>(act, false) {
                    @Override
                    public void onNext(List<UserMsgStatus> userMsgStatuses) {
                        if (userMsgStatuses == null) return;

                        int totalCount = 0;
                        for (MainMenuItem item : mMenuList) {
                            item.unreadCount = 0;
                            for (UserMsgStatus status : userMsgStatuses) {
                                if (item.menuId == status.type) {
                                    item.unreadCount = status.count;
                                    break;
                                }
                            }
                            totalCount += item.unreadCount;
                        }
                        mAdapter.notifyDataSetChanged();

                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).callFragmentForHeaderLeftBtnUnreadTip(totalCount);
                        }
                    }
                });
    }

    /**
     * Builds the menu items of the user's level from the resource arrays, keeping only the items
     * whose feature flag is on. The "logout" pseudo-item is kept. Also used by HomePageFragment and
     * HomeMenuSettingActivity.
     */
    public static List<MainMenuItem> loadMenuItems(Resources res, User user) {
        List<MainMenuItem> list = new ArrayList<>();
        TypedArray iconArray = null;
        TypedArray titleArray = null;
        TypedArray fragmentNameArray = null;
        TypedArray typeArray = null;
        switch (user.userLevel) {
            case User.LEVEL_STUDENT:
                iconArray = res.obtainTypedArray(R.array.main_menu_student_icon);
                titleArray = res.obtainTypedArray(R.array.main_menu_student_title);
                fragmentNameArray = res.obtainTypedArray(R.array.main_menu_student_fragment);
                typeArray = res.obtainTypedArray(R.array.main_menu_student_type);
                break;
            case User.LEVEL_PARENT:
                iconArray = res.obtainTypedArray(R.array.all_menu_parent_icon);
                titleArray = res.obtainTypedArray(R.array.all_menu_parent_title);
                fragmentNameArray = res.obtainTypedArray(R.array.all_menu_parent_fragment);
                typeArray = res.obtainTypedArray(R.array.all_menu_parent_type);
                break;
            case User.LEVEL_TEACHER:
                iconArray = res.obtainTypedArray(R.array.all_menu_teacher_icon);
                titleArray = res.obtainTypedArray(R.array.all_menu_teacher_title);
                fragmentNameArray = res.obtainTypedArray(R.array.all_menu_teacher_fragment);
                typeArray = res.obtainTypedArray(R.array.all_menu_teacher_type);
                break;
            case User.LEVEL_DIRECTOR:
                iconArray = res.obtainTypedArray(R.array.all_menu_director_icon);
                titleArray = res.obtainTypedArray(R.array.all_menu_director_title);
                fragmentNameArray = res.obtainTypedArray(R.array.all_menu_director_fragment);
                typeArray = res.obtainTypedArray(R.array.all_menu_director_type);
                break;
        }
        if (iconArray == null) return list;

        final int count = iconArray.length();
        if (count != titleArray.length() || count != fragmentNameArray.length()
                || count != typeArray.length()) {
            Log.e(MainMenuListFragment.class.getSimpleName(), "Typed arrays' length are not match.");
            return list;
        }

        for (int i = 0; i < count; i++) {
            MainMenuItem item = new MainMenuItem(iconArray.getResourceId(i, 0),
                    titleArray.getResourceId(i, 0), fragmentNameArray.getString(i), typeArray.getInt(i, 0));
            if (isMenuEnabled(user, item.menuId)) {
                list.add(item);
            }
        }

        iconArray.recycle();
        titleArray.recycle();
        fragmentNameArray.recycle();
        typeArray.recycle();
        return list;
    }

    /**
     * A menu is hidden when its user flag is 0. Ids without a flag (13, 0 for the settings and
     * logout items) are always shown. 7 and 8 share enableScoreNoticeClass.
     */
    private static boolean isMenuEnabled(User user, int menuId) {
        switch (menuId) {
            case MainMenuItem.MENU_TYPE_SCHOOL_MSG:
                return user.enableSchoolMsg != 0;
            case MainMenuItem.MENU_TYPE_MSG_REVIEW:
                return user.enableReviewSubject != 0;
            case MainMenuItem.MENU_TYPE_REPLY_REVIEW:
                return user.enableReviewReply != 0;
            case MainMenuItem.MENU_TYPE_CLASS_ROLL_CALL:
                return user.enableClassRollCall != 0;
            case MainMenuItem.MENU_TYPE_STAY_NOTIFY:
                return user.enableStayNotice != 0;
            case MainMenuItem.MENU_TYPE_QR_ROLL_CALL:
                return user.enableQRRollCall != 0;
            case MainMenuItem.MENU_TYPE_SCORE_NOTIFY:
            case MainMenuItem.MENU_TYPE_STUDY_RECORD:
                return user.enableScoreNoticeClass != 0;
            case MainMenuItem.MENU_TYPE_QUEST:
                return user.enableMobileQuest != 0;
            case MainMenuItem.MENU_TYPE_INFO_SHARE:
                return user.enableInfoShare != 0;
            case MainMenuItem.MENU_TYPE_SITE_NOTIFY:
                return user.enableSiteNotice != 0;
            case MainMenuItem.MENU_TYPE_SMART_WATCH:
                return user.enableSmartWatch != 0;
            case MainMenuItem.MENU_TYPE_RESERVED_MGS_MGR:
                return user.enableReserveSchoolMsg != 0;
            case MainMenuItem.MENU_TYPE_CONTACT_BOOK:
                return user.enableContactBook != 0;
            case MainMenuItem.MENU_TYPE_REVIEW_CONTACT_BOOK:
                return user.enableReviewContactBook != 0;
            case MainMenuItem.MENU_TYPE_HEALTH_RECORD:
                return user.enableHealthRecord != 0;
            case MainMenuItem.MENU_TYPE_LOYALTY_CARD:
                return user.enableLoyaltyCard != 0;
            case MainMenuItem.MENU_TYPE_REWARD_REDEEM:
                return user.enableRewardRedeem != 0;
            case MainMenuItem.MENU_TYPE_GROUP_BUY:
                return user.enableGroupBuy != 0;
            case MainMenuItem.MENU_TYPE_ORDER_HISTORY:
                return user.enableOrderHistory != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_BILL:
                return user.enableSchoolBill != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_BOOK_RECORD:
                return user.enableBookRecord != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_FUN_CALL:
                return user.enableFunCall != 0;
            case MainMenuItem.MENU_TYPE_COMM_BOOK:
                return user.enablecCustContactBook != 0;
            case MainMenuItem.MENU_TYPE_REVIEW_COMM_BOOK:
                return user.enablecCustContactBookReview != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_SCORE_REPORT_CARD:
                return user.enableScoreReportCard != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_REVIEW_SCORE_REPORT_CARD:
                return user.enableScoreReportCardReview != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_MED_NOTE:
                return user.enableMedNote != 0;
            case MainMenuItem.MENU_TYPE_EXAM_SCORE_REVIEW:
                return user.enableExamScoreReview != 0;
            case MainMenuItem.MENU_TYPE_GOOD_SITE:
                return user.enableGoodSite != 0;
            case MainMenuItem.MENU_TYPE_FB_FANS_PAGE:
                return user.enableFbFansPage != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_ACTIVITY:
                return user.enableSchoolActivity != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_PAY_FEE:
                return user.enableSchoolPayFee != 0;
            case MainMenuItem.MENU_TYPE_PUMPKIN_CARD:
                return user.enablePumpkinReportCard != 0;
            case MainMenuItem.MENU_TYPE_PUMPKIN_CARD_REVIEW:
                return user.enablePumpkinReportCardReview != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_NEWS_EDUCATION:
                return user.enableSchoolNewsEducation != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_NEWS_BRAND:
                return user.enableSchoolNewsBrand != 0;
            case MainMenuItem.MENU_TYPE_SCHOOL_SIMS_PAYMENT:
                return user.enableSimsBill != 0;
            case MainMenuItem.MENU_TYPE_ORDER_MEAL:
                return user.enableSimsMeals != 0;
            case MainMenuItem.MENU_TYPE_MULTI_EXAM_SCORE:
                return user.enableScoreMultiSubject != 0;
            case MainMenuItem.MENU_TYPE_BABY_CONTACT_BOOK:
                return user.enableBabyContactBook != 0;
            case MainMenuItem.MENU_TYPE_CURRICULUM:
                return user.enableCurriculum != 0;
            case MainMenuItem.MENU_TYPE_SYS_BULLETIN:
                return user.enableSysBulletin != 0;
            case MainMenuItem.MENU_TYPE_BABY_DEV_EVL:
                return user.enableHealthDetectionService != 0;
            case MainMenuItem.MENU_TYPE_PRODUCTION_SERVICE:
                return user.enableProductService != 0;
            case MainMenuItem.MENU_TYPE_DIGITAL_TEACHING:
                return user.enableDegitalTeachingService != 0;
            case MainMenuItem.MENU_TYPE_DIGITAL_TEACHING_VIOCE:
                return user.enableDigitalNeuroTube != 0;
            case MainMenuItem.MENU_TYPE_LEARNING_APP:
                return user.enableLearnApp != 0;
        }
        return true;
    }
}
