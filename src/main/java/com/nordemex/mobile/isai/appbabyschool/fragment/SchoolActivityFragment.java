/*
 * Hosts a three-tab pager of school album, class album and school video pages, with the header
 * title and an add-album button following the selected tab. onActivityCreated reads the user
 * level, attaches the adapter to the ViewPager and tabs, and selects tab 0; every tab change then
 * goes through updateTabPosition. The adapter records each page it builds in mCreatedFragments.
 * onActivityResult uses that list to forward results by tab index, and onDestroyView uses it to
 * remove those pages from the activity's fragment manager.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AlbumUploadActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;

/**
 * 学校活动
 */
public class SchoolActivityFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private TabPagerAdapter mPageAdapter;

    /**
     * Filled in the order getItem builds pages; onActivityResult looks pages up here by tab
     * position.
     */
    private ArrayList<Fragment> mCreatedFragments = new ArrayList<>();

    private int mCurrentTabPosition;

    private int mUserLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_activity, container, false);

        mViewPager = view.findViewById(R.id.viewpager);
        mTabs = view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host to be a BaseActivity, since the cast fails otherwise; the level
        // decides whether the add-album button appears.
        mUserLevel = ((BaseActivity)getActivity()).getUser_2().userLevel;

        // Pages go into the activity's fragment manager, not a child manager, so they stay there
        // after this view is gone unless onDestroyView removes them.
        mPageAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mTabs.setupWithViewPager(mViewPager);
        mTabs.setTabMode(TabLayout.MODE_FIXED);

        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener is attached after setupWithViewPager has already selected the first tab, so
        // it never fires for tab 0; this call sets the title and header button for it.
        updateTabPosition(0);
    }

    private void updateTabPosition(int position) {
        mCurrentTabPosition = position;
        setHeaderTitle(mPageAdapter.getPageTitle(mCurrentTabPosition).toString());
        mViewPager.setCurrentItem(mCurrentTabPosition, true);

        // 相册页且用户等级足够时显示添加相册按钮
        if (mCurrentTabPosition <= 1 && mUserLevel >= User.LEVEL_TEACHER) {
            getHeaderRightBtn().setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            getHeaderRightBtn().setText(R.string.add_album);
            getHeaderRightBtn().setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
            getHeaderRightBtn().setOnClickListener(this);
            getHeaderRightBtn().setVisibility(View.VISIBLE);

        } else {
            // Tab 2 (video), or any user below LEVEL_TEACHER, gets no header button.
            getHeaderRightBtn().setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal is skipped when the activity is gone or finishing. commitAllowingStateLoss lets
        // the removal go through even after the activity has saved its state.
        if (mCreatedFragments.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            for (Fragment f : mCreatedFragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
        }
        // Cleared so the list starts empty when a new view builds its pages again.
        mCreatedFragments.clear();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.header_right_btn) {
            // Only tabs 0 and 1 upload albums; album ID 0 and an album type equal to the tab
            // position are sent, matching the argument each AlbumFragment was built with.
            if (mCurrentTabPosition < 2) {// 添加相册
                Intent intent = new Intent(getActivity(), AlbumUploadActivity.class);
                intent.putExtra("EXTRA_NAME_ALBUM_ID", 0);
                intent.putExtra("EXTRA_NAME_ALBUM_TYPE", mCurrentTabPosition);
                startActivityForResult(intent, BaseActivity.REQUEST_ALBUM_ADD);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Forwards to the page stored at the current tab index if that many pages exist. For
        // example, on tab 1 with two pages recorded, the result goes to the page at index 1.
        if (mCreatedFragments.size() > mCurrentTabPosition) {
            mCreatedFragments.get(mCurrentTabPosition).onActivityResult(requestCode, resultCode, data);
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the length of tabTitles and the cases in getItem.
         */
        final int PAGE_COUNT = 3;
        /**
         * Resolved with getString when the adapter is built, so the fragment must be attached by
         * then; it is built in onActivityCreated.
         */
        private String[] tabTitles = new String[]{getString(R.string.school_album), getString(R.string.class_album), getString(R.string.school_video)};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0–2 returns null and is not recorded.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = AlbumFragment.newInstance(0);
                    break;
                case 1:
                    fragment = AlbumFragment.newInstance(1);
                    break;
                case 2:
                    fragment = SchoolVideoFragment.newInstance();
                    break;
            }

            if (fragment != null) {
                mCreatedFragments.add(fragment);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
