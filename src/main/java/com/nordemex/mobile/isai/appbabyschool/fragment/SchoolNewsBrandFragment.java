/*
 * Supplies its parent fragment with a localized title and the fixed kind value 2.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import com.nordemex.mobile.isai.appbabyschool.R;

public class SchoolNewsBrandFragment extends SchoolNewsEducationBaseFragment {

    public SchoolNewsBrandFragment() {
        // Required empty public constructor
    }

    public static SchoolNewsBrandFragment newInstance() {
        return new SchoolNewsBrandFragment();
    }

    @Override
    String getTitle() {
        // Fragment.getString needs the fragment attached to a context, so call this only after
        // attachment.
        return getString(R.string.title_fragment_school_news_brand);
    }

    @Override
    int getKind() {
        return 2;
    }
}
