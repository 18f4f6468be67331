package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.OrderHistoryFragment;

/**
 * Hosts OrderHistoryFragment outside MainActivity, for the shop's order button and order pushes.
 */
public class OrderHistoryActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        // On a recreate the fragment manager brings the fragment back by itself, so it is added
        // only on the first create.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.order_history_fragment, OrderHistoryFragment.newInstance());
            t.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's header is ready now. BaseFragment made its left button a menu button
        // (or a jump to MainActivity); here it goes back.
        initView();
        setHeaderLeftBtnBgResId(R.drawable.common_header_back_white_arrow_btn_bg);
    }

    @Override
    public void onHeaderMenuClick() {
        finish();
    }
}
