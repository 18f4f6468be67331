/*
 * Configures the shared product list for group-buy products: it supplies the title and the
 * group-buy product type, and treats users above parent level as teachers.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.Product;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

public class GroupBuyFragment extends ProductListFragment {
    public static GroupBuyFragment newInstance() {
        return new GroupBuyFragment();
    }

    @Override
    String getTitle() {
        return getString(R.string.title_fragment_group_buy);
    }

    @Override
    boolean isTeacher() {
        // A parent-level user is not a teacher; only strictly higher levels count.
        return getBaseActivity().getUser_2().userLevel > User.LEVEL_PARENT;
    }

    @Override
    int getProductType() {
        return Product.PRODUCT_TYPE_GROUP_BUY;
    }
}
