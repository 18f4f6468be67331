/*
 * Hosts the schedule screens in one fragment container. The list fragment reports the loaded
 * children, the chosen child and the chosen schedule back through callbacks. This activity stores
 * the indices and opens the editor, for an existing or a new schedule, on the back stack. Saving
 * in the editor pops back to the list.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.UserScheduleActivityFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.UserScheduleEditorFragment;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;

public class UserScheduleActivity extends BaseActivity implements UserScheduleActivityFragment.Callback,
        UserScheduleEditorFragment.Callback {

    //選到的小孩Idx
    private int mSelectedChildrenIdx;
    //選到的課程表Idx
    private int mSelectedScheduleIdx;
    private List<User> mChildList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_schedule);

        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // itself, and replacing it here would discard the restored one.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.user_schedule_fragment, new UserScheduleActivityFragment());
            transaction.commit();
        }
    }

    /**
     * Returns null when no child is available or the schedule index is past the end; for example,
     * index 2 on a child with two schedules gives null.
     */
    private User.Schedule getSelectedSchedule() {
        User child = getSelectedChild();
        if (child != null && mSelectedScheduleIdx < child.scheduleArray.length)
            return child.scheduleArray[mSelectedScheduleIdx];

        return null;
    }

    public int getSelectedChildrenIdx() {
        return mSelectedChildrenIdx;
    }

    /**
     * Returns null until onChildrenLoaded has supplied a list, or when the index is at or past the
     * list's size.
     */
    public User getSelectedChild() {
        if (mChildList != null && mSelectedChildrenIdx < mChildList.size())
            return mChildList.get(mSelectedChildrenIdx);

        return null;
    }

    @Override
    public void onChildSelected(int idx) {
        mSelectedChildrenIdx = idx;
    }

    /**
     * Opens the editor only if the index maps to a schedule. The editor replaces the list and is
     * added to the back stack, so back returns to the list.
     */
    @Override
    public void onScheduleSelected(int idx) {
        mSelectedScheduleIdx = idx;
        User.Schedule schedule = getSelectedSchedule();
        //沒有對應的課程表則不做任何事
        if (schedule != null) {
            UserScheduleEditorFragment fragment =
                    UserScheduleEditorFragment.newInstance(getSelectedChild().userId, schedule);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.user_schedule_fragment, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onChildrenLoaded(List<User> list) {
        mChildList = list;
    }

    /**
     * Opens an empty editor for the selected child by passing null instead of a schedule.
     */
    @Override
    public void onNewSchedule() {
        UserScheduleEditorFragment fragment =
                UserScheduleEditorFragment.newInstance(getSelectedChild().userId, null);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.user_schedule_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The saved schedule is not used here; popping the back stack returns to the list.
     */
    @Override
    public void onSaved(User.Schedule schedule) {
        getSupportFragmentManager().popBackStack();
    }
}
