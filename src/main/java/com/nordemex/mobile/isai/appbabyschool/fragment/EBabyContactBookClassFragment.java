/*
 * Shows one tappable row per class, each with an unread-count badge, for either the contact book
 * or the explain-matters feature. newInstance stores the class list and a type flag in the
 * fragment arguments, and onCreate reads them back. onActivityCreated then sets the header title
 * from the flag and builds the rows. Tapping a row opens the contact book screen for type 0 or the
 * parent matters list for type 1, passing that row's class entry.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyParentMattersListActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EBabyContactBookClassFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; if either side changes a key, the values
     * stay unset.
     */
    private static final String EXTRA_NAME_EBABY_CONTACT_BOOK_TYPE = "EXTRA_NAME_EBABY_CONTACT_BOOK_TYPE";
    private static final String EXTRA_NAME_BABY_CONTACT_BOOK_CLASS_LIST = "EXTRA_NAME_BABY_CONTACT_BOOK_CLASS_LIST";

    private BaseActivity mBaseActivity;

    /**
     * 0 selects the contact book screen and 1 the parent matters screen; the title treats any
     * non-zero value as the matters feature.
     */
    private int mContactBookType;
    /**
     * Starts empty but is replaced in onCreate by the argument value, which is null when the key
     * is absent; refreshList checks for that.
     */
    private List<EBabyContactBookSubMenu> mClassList = new ArrayList<EBabyContactBookSubMenu>();

    private LinearLayout mList;

    public EBabyContactBookClassFragment() {
    }
    
    public static EBabyContactBookClassFragment newInstance(List<EBabyContactBookSubMenu> classList, int contactBookType) {
        EBabyContactBookClassFragment fragment = new EBabyContactBookClassFragment();
        Bundle arg = new Bundle();
        arg.putInt(EXTRA_NAME_EBABY_CONTACT_BOOK_TYPE, contactBookType);
        // The cast requires the passed list to be Serializable; onCreate reads the same list back
        // from the arguments.
        arg.putSerializable(EXTRA_NAME_BABY_CONTACT_BOOK_CLASS_LIST, (Serializable) classList);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContactBookType = getArguments().getInt(EXTRA_NAME_EBABY_CONTACT_BOOK_TYPE);
            mClassList = (List<EBabyContactBookSubMenu>) getArguments().getSerializable(EXTRA_NAME_BABY_CONTACT_BOOK_CLASS_LIST);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ebaby_contact_book_class, container, false);
        mList = (LinearLayout) view.findViewById(R.id.class_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mBaseActivity = getBaseActivity();

        setHeaderTitle(getString(mContactBookType == 0 ? R.string.title_activity_ebaby_contact_book : R.string.title_activity_ebaby_explain_matters));

        refreshList();
    }

    private void refreshList() {
        // Previous rows are cleared first so repeated calls do not add duplicates.
        mList.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mClassList != null && mClassList.size() > 0) {
            for (final EBabyContactBookSubMenu mb: mClassList) {
                // Inflating against the container without attaching gives each row the
                // LinearLayout's layout params; the row is added explicitly below.
                View view = inflater.inflate(R.layout.list_item_ebaby_class, mList, false);
                TextView nameTv = (TextView) view.findViewById(R.id.ebaby_class_name_tv);
                TextView unReadCountTv = (TextView) view.findViewById(R.id.ebaby_class_un_read_count_tv);
                nameTv.setText(mb.subName);
                // The badge is hidden for a count of 0 or less; its text is set either way, so a
                // count of 3 shows as 3.
                unReadCountTv.setVisibility(mb.bubbleCount > 0 ? View.VISIBLE : View.GONE);
                unReadCountTv.setText(String.valueOf(mb.bubbleCount));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's own entry, captured as final, is passed so each row opens its
                        // own class; the contact book and matters screens expect different extra
                        // names.
                        Intent intent = null;
                        if(mContactBookType == 0) {
                            intent = new Intent(mBaseActivity, EBabyContactBookActivity.class);
                            intent.putExtra("EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS", mb);
                        } else if(mContactBookType == 1) {
                            intent = new Intent(mBaseActivity, EBabyParentMattersListActivity.class);
                            intent.putExtra("EXTRA_NAME_PARENT_MATTERS_CLASS", mb);
                        }
                        startActivity(intent);
                    }
                });
                mList.addView(view);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
