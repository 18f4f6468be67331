/*
 * Lists the schools of one branch system passed in by intent, with its title in the header and its
 * banner image above a vertical RecyclerView. All content comes from that object; the screen makes
 * no list request. Tapping a school opens the promotion detail screen. The header's left button
 * acts as back, and the right one is hidden.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.BranchSchoolListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotion;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranchSys;

import java.util.List;

public class AppPromotionSchoolListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys shared with the caller, which puts the banner path and the branch-system object
     * under them.
     */
    public static final String EXTRA_PROMOTION_BRANCHSYS_PIC = "EXTRA_PROMOTION_BRANCHSYS_PIC";
    public static final String EXTRA_PROMOTION_BRANCHSYS = "EXTRA_PROMOTION_BRANCHSYS";
    private static boolean needReload = false;
    private RecyclerView mList;
    private TextView mHeaderTitle;
    private ImageView mBannerPic;
    private ImageButton mArrowRightBtn;
    private Button mHeaderRightBtn;
    private Button mHeaderLeftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is in place during the base onCreate.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_promotion_school_list);
        // The branch-system extra must be present, because initView reads its fields straight
        // away.
        initView((AppPromotionBranchSys) getIntent().getSerializableExtra(EXTRA_PROMOTION_BRANCHSYS));

        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        mHeaderLeftBtn = (Button) findViewById(R.id.header_left_btn);
        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the list from target.branchList, sets the header title from target.title, and loads
     * target.bannerPic as the banner.
     */
    private void initView(AppPromotionBranchSys target) {
        List<AppPromotionBranch> list = target.branchList;

        BranchSchoolListAdapter adapter = new BranchSchoolListAdapter(this,
                list, new OnListItemClickListener<AppPromotionBranch>() {
            @Override
            public void onItemClick(AppPromotionBranch data) {
                gotoDetailActivity(data);
            }
        });
        mList = (RecyclerView) findViewById(R.id.branch_school_list);
        // The list's size does not depend on the adapter contents, which are set once here.
        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(adapter);


        mHeaderTitle = (TextView) findViewById(R.id.header_title_tv);
        mHeaderTitle.setText(target.title);

        mBannerPic = (ImageView) findViewById(R.id.banner_pic);
        // The banner URL is built by ApiHelper.getImgUrl and decoded at 600 by 600.
        Glide.with(this)
                .load(ApiHelper.getImgUrl(target.bannerPic))
                .override(600, 600)
                .into(mBannerPic);
    }


    /**
     * 前往推广详情
     */
    private void gotoDetailActivity(AppPromotion target) {
        // Uses the same extras and keys as the other promotion screens when opening the detail
        // screen.
        Intent intent = new Intent(this, AppPromotionDetailActivity.class);
        intent.putExtra("EXTRA_NAME_PROMOTION_TYPE", target.promoteType);
        intent.putExtra("EXTRA_NAME_PROMOTION_OBJ", target);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {

    }
}
