package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.valratro.library.utils.FileUtil;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.CommBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ContactBookReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.MainMenuListFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SettingFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgEmoji;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolVideo;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.appbabyschool.vo.UserMsgStatus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 整个app的核心activity，作为menu菜单界面，可切换各个fragment。
 */

public class MainActivity extends BaseActivity implements SlidingActivityBase
        , BaseFragment.OnFragmentInteractionListener, PickMsgTargetListFragment.Callback {

    /**
     * Static, so it outlives this activity instance. A push intent that carries a school id clears
     * it before changeUserSchool runs, so the home page list is not refreshed on top of the
     * fragment opened from that push.
     */
    public static boolean mNeedRefreshHomePage = true ;

    public static final String EXTRA_NAME_SHOW_CONTENT = "EXTRA_NAME_SHOW_CONTENT";
    public static final String EXTRA_NAME_VIDEO_ID = "EXTRA_NAME_VIDEO_ID";

    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;
    private MainMenuListFragment mMainmenuList;

    private PickMsgTargetListFragment mPickClassList;
    private SettingFragment mSettingList;

    private Fragment mFragment;

    private SecondaryMenuCallback mSecondaryMenuCallback;

    public ArrayList<MsgTarget> msgTargetList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist before setContentView and setBehindContentView run, because the
        // overrides below forward every content view to it.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        msgTargetList = new ArrayList<>();

        setContentView(R.layout.activity_main);

        setBehindContentView(R.layout.sliding_main_menu);

        // On a first launch this builds both menu fragments. After a restore the fragment manager
        // has already put back whichever fragment held each container, so only the references are
        // looked up again.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            mMainmenuList = new MainMenuListFragment();
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
            // Both secondary fragments are built now, but only the pick-target list is attached.
            // The setting fragment is swapped in later by setSecondaryMenu(0).
            mPickClassList = PickMsgTargetListFragment.newInstance(true);
            mSettingList = SettingFragment.newInstance();
            t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.secondary_menu_content, mPickClassList);
            t.commit();
        } else {

            mMainmenuList = (MainMenuListFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
            // Only one of mSettingList or mPickClassList is found after a restore.
            // setSecondaryMenu builds the other on demand. showSecondaryMenu dereferences
            // mPickClassList directly, so it can be null there when the restored fragment was the
            // setting one.
            if(getSupportFragmentManager().findFragmentById(R.id.secondary_menu_content) instanceof SettingFragment) {
                mSettingList = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.secondary_menu_content);
            } else if(getSupportFragmentManager().findFragmentById(R.id.secondary_menu_content) instanceof PickMsgTargetListFragment) {
                mPickClassList = (PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id.secondary_menu_content);
            }
        }

        // customize the SlidingMenu

        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // With TOUCHMODE_NONE, a swipe never opens the menus. They open only through toggle,
        // showMenu and showSecondaryMenu.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mSlidingMenu.setSecondaryMenu(R.layout.sliding_secondary_menu);

        // The launch intent goes through the same routing as later intents, so a cold start from a
        // push opens the requested page. With no extras, routing falls back to the home page.
        onNewIntent(getIntent());

        checkAppVersion();

        //初始化消息中的动画表情数据
        try {
            ApiHelper.getApiService().getMsgEmoji(getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgEmoji>>(getApplicationContext(), false) {
                        @Override
                        public void onNext(List<MsgEmoji> msgEmojis) {
                            if (msgEmojis != null && msgEmojis.size() > 0) {
                                SQLiteHelper.getInstance(MainActivity.this).syncMsgSticks(msgEmojis);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        PushMsgHelper.clearNotifications(this,0);

        // The static weak reference lets other code reach this activity without keeping it alive
        // after it is destroyed.
        mainActivity = new WeakReference<>(this);

        //清理缓存目录的语音文件
        File voiceFilePath = new File(FileUtil.getLocalPath(this,getString(R.string.voice_cache_path)));

        if (voiceFilePath.isDirectory()){
            File[] files = voiceFilePath.listFiles();
            if (files != null && files.length > 0){
                for (File file : files){
                    file.delete();
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The opened fragments read their extras from getIntent().
        setIntent(intent);

        // The home page opens only when no extra asks for another page.
        boolean needOpenHomepage = true;

        if(intent!=null) {

            String targetFragName = intent.getStringExtra(EXTRA_NAME_SHOW_CONTENT);
            int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID",0);

            if(!TextUtils.isEmpty(targetFragName)){

                // A push for another school switches the user's school first, so the target
                // fragment loads that school's data.
                if(schoolId>0){

                    mNeedRefreshHomePage = false;
                    changeUserSchool(schoolId,0);
                }

                setMainContentFragment(targetFragName);
                needOpenHomepage = false;
            }

            // If the matching review fragment is already shown, it is told to reload in place with
            // the pushed id. Otherwise targetFragName is opened, which may be null when only the
            // book id was sent.
            long contactBookId = intent.getLongExtra("EXTRA_NAME_CONTACT_BOOK_ID", 0);

            if (contactBookId > 0) {

                if(mFragment instanceof ContactBookReviewFragment){

                    ((ContactBookReviewFragment) mFragment).refreshDataByPush(contactBookId);

                }else if(mFragment instanceof CommBookReviewFragment) {

                    ((CommBookReviewFragment) mFragment).refreshDataByPush(contactBookId);

                }else {
                    setMainContentFragment(targetFragName);
                }
                needOpenHomepage = false;
            }

            //跳转到视频页面
            long videoId = intent.getLongExtra(EXTRA_NAME_VIDEO_ID,0);
            if (videoId > 0){

                User user = getUser_2();

                ApiHelper.getApiService().getSchoolVideo(user.userId, user.schoolId, 0, "", 0, 0, String.valueOf(videoId), user.apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<SchoolVideo>>(this,false) {
                            @Override
                            public void onNext(List<SchoolVideo> schoolVideos) {

                                if (schoolVideos == null || schoolVideos.size() == 0){
                                    return;
                                }

                                SchoolVideo video = schoolVideos.get(0);

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.videoUrl));

                                startActivity(intent);
                            }
                        });
            }

        }

        if (needOpenHomepage){
            setMainContentFragment(HomePageFragment.class.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Any page other than the home page first pops its back stack. If the stack is empty, back
        // returns to the home page. Only the home page lets back leave the activity.
        if(mFragment!=null && !(mFragment instanceof HomePageFragment)){
            Tool.hideKeyboard(this);

            FragmentManager manager = mFragment.getFragmentManager();
            if(manager!=null && manager.getBackStackEntryCount()!=0) {
                manager.popBackStack();
            }else {
                setMainContentFragment(HomePageFragment.class.getName());
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void changeUserSchool(int schoolId, long orgId) {

        super.changeUserSchool(schoolId, orgId);
        // homepage_type "2" picks a different layout. In that mode the side menu is not rebuilt,
        // and only the home page list is reloaded, unless a push turned that reload off.
        boolean isZhiHuiTong = getString(R.string.homepage_type).equals("2");


        if(mMainmenuList!=null && !isZhiHuiTong){
            mMainmenuList.refreshMenuList();
            initMainMenu();
        }

        if(isZhiHuiTong && mNeedRefreshHomePage){
            // This assumes homePageFragment still refers to a live fragment. get() returns null
            // once it has been collected.
            homePageFragment.get().refreshList();
        }
    }

    /**
     * Takes a fully qualified Fragment class name and builds it by reflection, so the class needs
     * a public no-arg constructor. Asking for the page already shown only closes the menu.
     */
    public void setMainContentFragment(String fragName){

        // Without a logged-in user, this sends the user to login and closes, rather than showing
        // any page.
        if(getUser_2()==null){
            startLogninActivity();
            finish();
            return;
        }

        showContent();

        if (mFragment != null) {
            String tmpName = mFragment.getClass().getName();
            if (tmpName.equals(fragName)) {
                return;
            }
        }

        try {
            mFragment = (Fragment) Class.forName(fragName).newInstance();

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.main_content, mFragment);
            t.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMainCurrentFragmentClass(){
        return mFragment!=null? mFragment.getClass().getName(): null;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);

        // Called from onPostCreate so the menu fragment's view exists. initMainMenu returns early
        // while it has none.
        initMainMenu();
    }

    private void initMainMenu(){

        if(mMainmenuList.getView() == null) {
            return;
        }

        mMainmenuList.getView().findViewById(R.id.main_menu_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainContentFragment(HomePageFragment.class.getName());
            }
        });

        mMainmenuList.getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        MainMenuItem item = (MainMenuItem) parent.getItemAtPosition(position);
                        String fragName = item.fragmentName;

                        if(TextUtils.isEmpty(fragName)) {
                            return;
                        }

                        if(fragName.equals("logout")){//退出菜单

                            showCustAlertDialog(R.string.sure_to_logout_fragment_main_menu, R.string.cancel_logout_fragment_main_menu, null, R.string.logout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    dismissDialog();
                                    // Local data is cleared before LoginActivity starts, so that
                                    // screen sees no stored user.
                                    ZyoSharePrefence.clearLocalData(MainActivity.this,true);
                                    Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        }else {
                            //需要切换到traget fragment的情况
                            try {
                                setMainContentFragment(fragName);

                                //清空该菜单的未读信息
                                clearUnreadTips(item.menuId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * A menuId of 0 or less has no server-side unread state, so no call is made.
     */
    public void clearUnreadTips(int menuId){

        User user = getUser_2();

        if(user==null)
            return;

        if(menuId>0){

            ApiHelper.getApiService().clearUserMsgStatus(user.userId,user.schoolId,menuId,user.apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<UserMsgStatus>>(this,false) {
                        @Override
                        public void onNext(List<UserMsgStatus> userMsgStatuses) {

                            //根据返回的userMsgStatuses刷新整个菜单的未读数
                            ArrayAdapter<MainMenuItem> adapter = (ArrayAdapter<MainMenuItem>) mMainmenuList.getListView().getAdapter();

                            // Each menu's count is overwritten by the first status with the same
                            // type. Menus with no match keep their old count but are left out of
                            // totalCount. For example, statuses {type 3 count 2, type 5 count 4}
                            // give a total of 6.
                            int totalCount = 0,menusCount = adapter.getCount();

                            for (int i =0 ;i< menusCount ;i++) {

                                MainMenuItem mainMenuItem = adapter.getItem(i);

                                for (UserMsgStatus status : userMsgStatuses){

                                    if (mainMenuItem.menuId == status.type){

                                        mainMenuItem.unreadCount = status.count;

                                        totalCount += mainMenuItem.unreadCount;
                                        break;
                                    }
                                }
                            }

                            //刷新菜单的数据显示
                            ((ArrayAdapter<MainMenuItem>) mMainmenuList.getListView().getAdapter()).notifyDataSetChanged();

                            //NOTICE: 把总的未读数反馈到界面标题的左上角
                            callFragmentForHeaderLeftBtnUnreadTip(totalCount);
                        }
                    });
        }
    }


    /**
     * Views inside the sliding menus are not part of the activity's own hierarchy, so a miss falls
     * back to the helper.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * Every content view goes through the three-argument form, so the helper registers it as the
     * view above the menus.
     */
    @Override
    public void setContentView(int id) {
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    // Menu

    @Override
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    @Override
    public void toggle() {
        mHelper.toggle();
    }

    @Override
    public void showContent() {
        mHelper.showContent();
    }

    @Override
    public void showMenu() {
        mHelper.showMenu();
    }

    /**
     * type 0 shows the settings list, and any other value shows the pick-target list. Whichever
     * fragment is missing is created first.
     */
    public void setSecondaryMenu(int type) {
        if(mSettingList == null) {
            mSettingList = SettingFragment.newInstance();
        }

        if(mPickClassList == null) {
            mPickClassList = PickMsgTargetListFragment.newInstance(true);
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if(type == 0) {
            t.replace(R.id.secondary_menu_content, mSettingList);
        } else {
            t.replace(R.id.secondary_menu_content, mPickClassList);
        }
        t.commit();
    }

    public void showSettingSecondaryMenu(){
        mHelper.showSecondaryMenu();
    }

    @Override
    public void showSecondaryMenu() {
        // In homepage_type "2" the secondary container may hold settings, so the target picker is
        // put back before it is used.
        if(getString(R.string.homepage_type).equals("2")) {
            setSecondaryMenu(1);
        }

        mPickClassList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, new ArrayList<Long>(0));
        mHelper.showSecondaryMenu();
    }

    public void showSecondaryMenu(long id, int multiChoice) {
        if(getString(R.string.homepage_type).equals("2")) {
            setSecondaryMenu(1);
        }

        ArrayList<Long> ids = new ArrayList<>(0);
        ids.add(id);
        mPickClassList.changeTargetType(multiChoice, ids);
        mHelper.showSecondaryMenu();
    }

    public void showSecondaryMenu(long classId, long groupId, int multiChoice) {
        if(getString(R.string.homepage_type).equals("2")) {
            setSecondaryMenu(1);
        }

        ArrayList<Long> ids = new ArrayList<>(0);
        ids.add(classId);
        mPickClassList.changeTargetType(multiChoice, ids, groupId);
        mHelper.showSecondaryMenu();
    }

    public void showSecondaryMenu(long id) {
        if(getString(R.string.homepage_type).equals("2")) {
            setSecondaryMenu(1);
        }

        showSecondaryMenu(id, 1);
    }

    @Override
    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) return b;

        return super.onKeyUp(keyCode, event);
    }

    /* 功能：接口实现
     *
     */
    @Override
    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        mHelper.showContent();
    }

    @Override
    public void onDone(ArrayList<MsgTarget> target) {
        // Only the first selected target reaches the callback. An empty or null selection passes
        // null.
        MsgTarget mt = null;
        if(target!=null && target.size()>0){
            mt = target.get(0);
        }
        if(mSecondaryMenuCallback != null) {
            mSecondaryMenuCallback.done(mt);
        }
        mHelper.showContent();
    }

    public void removeSecondaryMenuCallback() {
        mSecondaryMenuCallback = null;
    }

    public void setSecondaryMenuCallback(SecondaryMenuCallback callback) {
        // Setting the static flag makes the picker reload its targets for the new caller.
        PickMsgTargetListFragment.reloadTarget = true;
        mSecondaryMenuCallback = callback;
    }

    public void setEnableSelAllClass(boolean flag){
        PickMsgTargetListFragment.setEnableSelAllClass(flag);
    }

    public void setEnableSelAllStudent(boolean flag){
        PickMsgTargetListFragment.setEnableSelAllStudent(flag);
    }

    /*
     * 副菜单选择完成的回调接口
     */
    public interface SecondaryMenuCallback {
        public void done(MsgTarget target);
    }

    /**
     * 把未读信息显示到左边未读数
     * @param count
     */
    public void callFragmentForHeaderLeftBtnUnreadTip(int count){

        BaseFragment testFrag = null;

        if (mFragment instanceof BaseFragment){

            testFrag = (BaseFragment) mFragment;

        }

        if (testFrag != null){

            testFrag.setHeaderLeftBtnUnreadTip(count);
        }
    }

    public List<MainMenuItem> getAllMainMenuItems(){

        List<MainMenuItem> items = new ArrayList<>();
        if (mMainmenuList != null){
            ArrayAdapter<MainMenuItem> adapter = (ArrayAdapter<MainMenuItem>) mMainmenuList.getListView().getAdapter();
            int itemCount = adapter.getCount();
            for (int i =0;i< itemCount;i++){
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    /**
     * 刷新主界面菜单栏的未读信息
     */
    public void refreshMainMenuUnread(){

        if (mMainmenuList != null){
            mMainmenuList.refreshMenuUnreadStatus();
        }
    }
}
