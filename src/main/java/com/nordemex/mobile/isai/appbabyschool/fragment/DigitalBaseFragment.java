/*
 * Base for the digital-teaching fragments: a bare TextView as its view, plus empty clearPlayer and
 * refreshData hooks that subclasses override.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DigitalBaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView mTextView = new TextView(getActivity());
        return mTextView;
    }

    public void clearPlayer(){

    }

    public void refreshData(boolean showProgress) {

    }
}
