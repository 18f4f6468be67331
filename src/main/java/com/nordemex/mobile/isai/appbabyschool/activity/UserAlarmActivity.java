/*
 * Hosts a list of children's alarms and swaps in an editor fragment to change or add one alarm.
 * The list fragment reports the loaded children and the selected child and alarm through
 * callbacks, and the activity stores the list and both indices. The editor is put on the back
 * stack, so saving pops back to the list.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.UserAlarmActivityFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.UserAlarmEditorFragment;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

public class UserAlarmActivity extends BaseActivity implements UserAlarmActivityFragment.Callback,
        UserAlarmEditorFragment.Callback {

    private int mSelectedChildrenIdx;
    private int mSelectedAlarmIdx;
    private List<User> mChildList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_alarm);
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.user_alarm_fragment, new UserAlarmActivityFragment());
            t.commit();
        }
    }

    /**
     * Returns null while children are not loaded or when either index is past the end of its array
     * or list.
     */
    private User.Alarm getSelectedAlarm() {
        User child = getSelectedChild();
        if (child != null && mSelectedAlarmIdx < child.alarmArray.length) {
            return child.alarmArray[mSelectedAlarmIdx];
        }
        return null;
    }

    public int getSelectedChildrenIdx() {
        return mSelectedChildrenIdx;
    }

    public User getSelectedChild() {
        if (mChildList != null && mSelectedChildrenIdx < mChildList.size()) {
            return mChildList.get(mSelectedChildrenIdx);
        }
        return null;
    }

    @Override
    public void onChildSelected(int idx) {
        mSelectedChildrenIdx = idx;
    }

    @Override
    public void onAlarmSelected(int idx) {
        mSelectedAlarmIdx = idx;
        User.Alarm alarm = getSelectedAlarm();
        if (alarm != null) {
            // The editor gets the child's user id and the existing alarm; it goes on the back
            // stack so Back or a save returns to the list.
            UserAlarmEditorFragment frag = UserAlarmEditorFragment.newInstance(getSelectedChild().userId, alarm);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.user_alarm_fragment, frag);
            t.addToBackStack(null);
            t.commit();
        }
    }

    @Override
    public void onChildrenLoaded(List<User> result) {
        mChildList = result;
    }

    @Override
    public void onNewAlarm() {
        // Same editor with no alarm, for a new alarm on the selected child.
        UserAlarmEditorFragment frag = UserAlarmEditorFragment.newInstance(getSelectedChild().userId, null);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.user_alarm_fragment, frag);
        t.addToBackStack(null);
        t.commit();
    }

    @Override
    public void onSaved(User.Alarm alarm) {
        // Popping the editor's transaction restores the list fragment.
        getSupportFragmentManager().popBackStack();
    }
}
