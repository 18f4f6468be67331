/*
 * Hosts an audio tab and a video tab for one teaching id in a pager linked to a TabLayout.
 * onNewIntent rebuilds both fragments from the "teaching_id" extra and installs a fresh adapter.
 * Selecting a page asks that fragment to refresh, and leaving the audio tab clears the audio
 * fragment's player. Index 0 is audio and index 1 is video in both listFragment and tabs, and the
 * adapter and page listener depend on that alignment.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalAudioListFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalBaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.DigitalVideoListFragment;
import com.nordemex.mobile.isai.appbabyschool.view.XViewPager;

import java.util.ArrayList;
import java.util.List;

public class DigitalContentActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private XViewPager mViewPager;
    private String [] tabs;
    private TabLayout tab;
    private String teaching_id;
    /**
     * Fragments in page order; the adapter swaps in the instances it actually shows, so page
     * callbacks always reach the live fragment.
     */
    private List<DigitalBaseFragment> listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_content_layout);
        // Both views are looked up before initView, which configures mViewPager and would
        // otherwise hit null.
        mViewPager = (XViewPager) this.findViewById(R.id.digital_content_viewpager);
        tab = (TabLayout) this.findViewById(R.id.digital_content_tab);
        initView();
        // 初始化数据
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(this.getString(R.string.digital_head_title_string));
        tabs = new String[]{this.getString(R.string.digital_content_audio_string),
                this.getString(R.string.digital_content_video_string)};
        mViewPager.setScrollble(false);
        mViewPager.setOnPageChangeListener(this);
        hiddenHeaderRightBtn();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new list and adapter on each intent, so a new teaching_id replaces both tabs rather
        // than adding to them.
        listFragment = new ArrayList<>();
        teaching_id = intent.getStringExtra("teaching_id");
        listFragment.add(DigitalAudioListFragment.newInstance(teaching_id));
        listFragment.add(DigitalVideoListFragment.newInstance(teaching_id));
        MyPagerAdpater myPagerAdpater  = new MyPagerAdpater(getSupportFragmentManager());
        mViewPager.setAdapter(myPagerAdpater);
        tab.setupWithViewPager(mViewPager);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes the page just selected; moving to any page other than 0 (the video tab) also
        // clears the audio fragment's player.
        listFragment.get(position).refreshData(true);
        if (position != 0)
            listFragment.get(0).clearPlayer();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    class MyPagerAdpater extends FragmentStatePagerAdapter {

        public MyPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the pre-built instance for page i instead of creating a new fragment.
            return (Fragment) listFragment.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may hand back a fragment it already holds instead of the
            // one from getItem; writing it back keeps listFragment pointing at the fragment
            // actually on screen.
            Object item = super.instantiateItem(container, position);
            listFragment.set(position, (DigitalBaseFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same index order as listFragment, so tabs and fragments must keep
            // the same length and order.
            return tabs[position];
        }
    }
}
