/*
 * The education variant of the school news screen supplies the education kind code and its title
 * to the base fragment, which does all the loading and display.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import com.nordemex.mobile.isai.appbabyschool.R;

public class SchoolNewsEducationFragment extends SchoolNewsEducationBaseFragment {

    public static SchoolNewsEducationFragment newInstance() {
        return new SchoolNewsEducationFragment();
    }

    @Override
    String getTitle() {
        return getString(R.string.title_fragment_school_news_education);
    }

    @Override
    int getKind() {
        return SCHOOL_NEWS_KIND_EDUCATION;
    }
}
