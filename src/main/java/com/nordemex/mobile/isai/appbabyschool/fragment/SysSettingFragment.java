/*
 * Builds the settings menu screen. onActivityCreated reads two parallel resource arrays of icons
 * and titles, drops the about-us entry when a config string is "0" and the LINE notification entry
 * unless the current user has that service enabled, and binds the rest to a ListView through an
 * inline ArrayAdapter. Taps are dispatched on each item's title resource id, either to open an
 * activity or to confirm clearing local data and relaunching the app. The views are looked up in
 * onCreateView, so onActivityCreated depends on that having run first.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AboutUsActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.FeedbackActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LineNotifyServiceActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PreferenceActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.QAActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserProfileActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserReportActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

public class SysSettingFragment extends BaseFragment {

    /**
     * Obtained from the activity in onActivityCreated and used by the adapter's getView to inflate
     * rows, so it is null until then.
     */
    private LayoutInflater mInflater;

    /**
     * Header views found in onCreateView and styled in onActivityCreated: white title, menu-style
     * left button, hidden right button.
     */
    private View mHeader;
    private Button mHeaderLeftBtn;
    private TextView mHeaderTitleTv;
    private Button mHeaderRightBtn;

    private ListView mList;

    public SysSettingFragment() {
    }

    /**
     * No arguments bundle is set, so the fragment builds its whole state from resources and the
     * host activity.
     */
    public static SysSettingFragment newInstance() {
        SysSettingFragment fragment = new SysSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_setting, container, false);

        mHeader = view.findViewById(R.id.sys_setting_header);
        mHeaderLeftBtn = (Button) view.findViewById(R.id.header_left_btn);
        mHeaderTitleTv = (TextView) view.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);

        mList = (ListView) view.findViewById(R.id.sys_setting_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);
        setHeaderTitle(getString(R.string.title_fragment_sys_setting));

        // The user is dereferenced only when an item's title is the LINE notification entry,
        // because the && in the filter short-circuits for every other title.
        User currUser = getBaseActivity().getUser_2();
        mHeaderLeftBtn.setBackgroundResource(R.drawable.btn_header_menu_w_bg);
        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));
        // INVISIBLE rather than GONE keeps the button's layout space.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        Activity act = getActivity();
        Resources res = act.getResources();
        // Both arrays are read by the same index i, so entry i of the icon array must belong to
        // entry i of the title array. The loop length comes from the title array alone, and
        // getResourceId falls back to 0 when an index holds no resource.
        TypedArray iconArray = res.obtainTypedArray(R.array.sys_setting_icon);
        TypedArray titleArray = res.obtainTypedArray(R.array.sys_setting_title);
        int len = titleArray.length();
        List<MainMenuItem> list = new ArrayList<>();

        for(int i = 0; i < len; ++i) {
            MainMenuItem m = new MainMenuItem(iconArray.getResourceId(i,0)
                    ,titleArray.getResourceId(i,0)
                    ,null,0
            );

            // Filtering happens here, before the adapter exists, so list positions seen later in
            // the click listener already exclude dropped entries. For example, with show_about_us
            // set to "0" and enableLineNotificationService equal to 0, both the about-us and LINE
            // rows are left out.
            if(m.titleResId == R.string.sys_setting_about_us
                && getString(R.string.show_about_us).equals("0")){
                    // do not show about us if config is 0
            } else {
                if(m.titleResId == R.string.sys_setting_line_noti && currUser.enableLineNotificationService != 1) {
                    // do not show LINE notification unless the service is enabled
                } else {
                    list.add(m);
                }
            }
        }

        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row reuses list_item_main_menu; getView fills the icon and title from the
        // MainMenuItem at that position.
        mList.setAdapter(new ArrayAdapter<MainMenuItem>(act, R.layout.list_item_main_menu, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled convertView is reused as is, and only a fresh row is inflated.
                if(v == null) {
                    v = mInflater.inflate(R.layout.list_item_main_menu, parent, false);
                }

                if(v != null) {
                    MainMenuItem info = getItem(position);
                    View icon = v.findViewById(R.id.main_menu_item_icon);
                    icon.setBackgroundResource(info.iconResId);

                    // The report row is matched by its icon id, not its title. Its text is
                    // replaced with a version string formatted from versionName and versionCode.
                    // If the package lookup throws, the title stays the empty string. A tap on
                    // this row is still dispatched by its title id, sys_setting_report.
                    if(info.iconResId == R.drawable.ic_sys_setting_report) {
                        String title = "";
                        try {
                            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                            title = getString(R.string.format_version_activity_about_us, pInfo.versionName, pInfo.versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        TextView tv = (TextView) v.findViewById(R.id.main_menu_item_title);
                        tv.setText(title);
                    } else {
                        TextView tv = (TextView) v.findViewById(R.id.main_menu_item_title);
                        tv.setText(info.titleResId);
                    }
                }

                return v;
            }
        });

        // Dispatch uses titleResId of the item at the tapped position. A title that matches no
        // case does nothing.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // Captured once so the clear-cache branch and its dialog listener use the same
                // activity reference.
                BaseActivity act = getBaseActivity();
                MainMenuItem item = (MainMenuItem) adapterView.getItemAtPosition(i);
                switch (item.titleResId) {
                    case R.string.sys_setting_profile:
                        intent = new Intent(getActivity(), UserProfileActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_about_us:
                        intent = new Intent(getActivity(), AboutUsActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_qa:
                        intent = new Intent(getActivity(), QAActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_feedback:
                        intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_preference:
                        intent = new Intent(getActivity(), PreferenceActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_line_noti:
                        intent = new Intent(getActivity(), LineNotifyServiceActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_report:
                        intent = new Intent(getActivity(), UserReportActivity.class);
                        startActivity(intent);
                        break;
                    case R.string.sys_setting_clear_cache:
                        // The dialog is only shown while the fragment is attached to a
                        // BaseActivity; otherwise the tap is ignored.
                        if(act != null) {
                            act.showCustAlertDialog(R.string.clear_cache_caution_fragment_sys_setting
                                , R.string.cancel, null
                                , R.string.clear, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog is dismissed before the data is cleared, and the
                                    // relaunch comes last, so the app restarts with the cleared
                                    // state.
                                    BaseActivity.dismissDialog();
                                    ZyoSharePrefence.clearLocalData(act, false);

                                    // Restart the app from its launch activity
                                    Intent intent = act.getPackageManager()
                                            .getLaunchIntentForPackage( act.getPackageName() );
                                    // CLEAR_TOP finishes any activities stacked above the launch
                                    // activity if it is already in the task, so the relaunch
                                    // replaces the current screens.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                        }
                        break;
                }
            }
        });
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
