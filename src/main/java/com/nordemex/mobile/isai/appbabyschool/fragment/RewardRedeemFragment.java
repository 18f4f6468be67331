/*
 * Configures ProductListFragment for redeeming rewards, supplying its title, its product type and
 * whether the user counts as a teacher.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

/**
 * 兌換獎勵
 */
public class RewardRedeemFragment extends ProductListFragment {

    public static RewardRedeemFragment newInstance() {
        return new RewardRedeemFragment();
    }

    @Override
    String getTitle() {
        return getString(R.string.title_fragment_reward_redeem);
    }

    @Override
    boolean isTeacher() {
        // Any user level above the parent level counts as a teacher.
        return getBaseActivity().getUser_2().userLevel > User.LEVEL_PARENT;
    }

    @Override
    int getProductType() {
        return Product.PRODUCT_TYPE_REWARD_REDEEM;
    }
}
