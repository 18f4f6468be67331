package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookMenu;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 電子聯絡簿(老師): the menu of getEBabyContactBookMenu, the contact book and the monthly parent
 * matters, each with its unread count. Either opens EBabyContactBookClassFragment with that
 * entry's sub-menus (the classes).
 */
public class EBabyContactBookFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity mBaseActivity;
    private TextView mContactBookCountTv;
    private TextView mParentMattersCountTv;
    private EBabyContactBookMenu mMenu;

    public static EBabyContactBookFragment newInstance() {
        return new EBabyContactBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ebaby_contact_book, container, false);
        mContactBookCountTv = (TextView) view.findViewById(R.id.ebaby_contact_book_count_tv);
        mParentMattersCountTv = (TextView) view.findViewById(R.id.ebaby_parent_matters_count_tv);
        view.findViewById(R.id.ebaby_contact_book_ll).setOnClickListener(this);
        view.findViewById(R.id.ebaby_parent_matters_ll).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getString(R.string.title_activity_ebaby_contact_book));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMenu();
    }

    private void refreshMenu() {
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getEBabyContactBookMenu(mBaseActivity.getUser_2().userId,
                mBaseActivity.getUser_2().schoolId, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookMenu>(getContext(), true) {
                    @Override
                    public void onNext(EBabyContactBookMenu menu) {
                        if (menu == null) {
                            return;
                        }
                        mMenu = menu;
                        mContactBookCountTv.setVisibility(menu.contactBookBubbleTotalCount > 0 ? View.VISIBLE : View.GONE);
                        mContactBookCountTv.setText(String.valueOf(menu.contactBookBubbleTotalCount));
                        mParentMattersCountTv.setVisibility(menu.parentMatterBubbleTotalCount > 0 ? View.VISIBLE : View.GONE);
                        mParentMattersCountTv.setText(String.valueOf(menu.parentMatterBubbleTotalCount));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (mMenu == null) {
            return;
        }
        EBabyContactBookClassFragment fragment = null;
        switch (v.getId()) {
            case R.id.ebaby_contact_book_ll:
                fragment = EBabyContactBookClassFragment.newInstance(mMenu.contactBookCategory, 0);
                break;
            case R.id.ebaby_parent_matters_ll:
                fragment = EBabyContactBookClassFragment.newInstance(mMenu.parentMatterCategory, 1);
                break;
        }
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
