/*
 * Shows the accounts stored for the login as a list, marks the one the host activity currently
 * uses, and switches to a tapped account. onCreateView inflates the layout, keeps the list view
 * and makes the profile button open EditUserProfileActivity. onActivityCreated then loads the
 * stored users and attaches the adapter and the tap handler. Both steps share mList, so the list
 * must exist before onActivityCreated runs, which the fragment lifecycle ensures.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.EditUserProfileActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Right sliding menu of MainActivity (secondary menu type 0): the accounts of the login, one per
 * school or child. Tapping one switches MainActivity to it; the button above opens the photo editor.
 */
public class SettingFragment extends Fragment {

    /**
     * Set in onActivityCreated from the host activity and used only by the adapter to inflate
     * rows.
     */
    private LayoutInflater mInflater;
    private ListView mList;
    private ArrayAdapter<User> mAdapter;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mList = (ListView) view.findViewById(R.id.setting_user_list);
        view.findViewById(R.id.setting_edit_profile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditUserProfileActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casting the host means this fragment works only inside MainActivity; any other host
        // throws ClassCastException here.
        final MainActivity act = (MainActivity) getActivity();
        mInflater = LayoutInflater.from(act);

        List<User> users = ZyoSharePrefence.getUserInfo(act);
        // With no stored users the list stays empty instead of failing in the adapter.
        if (users == null) {
            users = new ArrayList<>();
        }

        mAdapter = new ArrayAdapter<User>(act, R.layout.list_item_setting_user, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are recycled, so a new row is inflated only when none can be reused.
                if (v == null) {
                    v = mInflater.inflate(R.layout.list_item_setting_user, parent, false);
                }
                User u = getItem(position);
                // The current user is read on each bind rather than cached, so a redraw reflects
                // any switch made since.
                User current = act.getUser_2();
                ((TextView) v.findViewById(R.id.setting_user_school_tv)).setText(u.schoolName);
                ((TextView) v.findViewById(R.id.setting_user_name_tv)).setText(u.name);
                // Both ids must match, so another child in the same school is not checked: current
                // 3/7 against row 3/8 gives false.
                boolean selected = current != null && current.schoolId == u.schoolId && current.userId == u.userId;
                // INVISIBLE rather than GONE keeps the icon's space in every row.
                v.findViewById(R.id.setting_user_check_iv).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                return v;
            }
        };
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User u = (User) parent.getItemAtPosition(position);
                act.changeUserSchool(u.schoolId, u.userId);
                // Forces every row to bind again and re-check act.getUser_2() after the switch.
                mAdapter.notifyDataSetChanged();
                act.showContent();
            }
        });
    }
}
