/*
 * Base class for fragments that share a common header bar. onAttach requires the host context to
 * implement OnFragmentInteractionListener. onActivityCreated looks up the header views in the
 * fragment's own view, hides the right button, and makes the left button pop the back stack. At
 * the root of the back stack, the left button instead opens HomePageFragment or notifies the
 * listener, depending on the homepage_type string resource. The header fields stay null until that
 * method runs, so subclasses call super.onActivityCreated before using the header helpers.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

public class BaseFragment extends Fragment {

    private Context mContext;
    private OnFragmentInteractionListener mListener;
    
    protected Button mHeaderLeftBtn;
    protected RelativeLayout mHeaderBg;
    
    protected TextView mHeaderTitleTv;
    
    private Button mHeaderRightBtn;
    
    /**
     * These are compared with the homepage_type resource; only the value "2" changes behaviour
     * here.
     */
    public final static String HOMEPAGE_TYPE_SCHOOLMSG = "0";
    public final static String HOMEPAGE_TYPE_CUSTOMMENU = "1";
    public final static String HOMEPAGE_TYPE_NEW_HOMEPAGE = "2";
    
    public BaseFragment() {
    }



    public interface OnFragmentInteractionListener {
        void onHeaderMenuClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mContext = context;
            // A host that doesn't implement the interface fails here with a clearer message
            // instead of failing later at click time.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // This requires that onCreateView returned a view containing the header ids; a missing
        // view or button makes the lookups below throw.
        View rootView = this.getView();
        
        mHeaderBg = (RelativeLayout)rootView.findViewById(R.id.inc_header_relativelayout);
        mHeaderLeftBtn = (Button) rootView.findViewById(R.id.header_left_btn);
        mHeaderRightBtn = (Button) rootView.findViewById(R.id.header_right_btn);
        
        mHeaderTitleTv = (TextView) rootView.findViewById(R.id.header_title_tv);
        
        FragmentManager fm = getFragmentManager();
        // The menu icon is set once, only when the fragment starts at the root of the back stack.
        if(fm == null || fm.getBackStackEntryCount() == 0)
            mHeaderLeftBtn.setBackgroundResource(R.drawable.btn_header_menu_bg);
        
        mHeaderRightBtn.setVisibility(View.GONE);
        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            // The back stack is read again at click time because it may have changed since
            // creation.
            FragmentManager fm = getFragmentManager();
            if(fm != null && fm.getBackStackEntryCount() != 0) {
                fm.popBackStack();
            } else {
                if(mContext.getResources().getString(R.string.homepage_type).equals(HOMEPAGE_TYPE_NEW_HOMEPAGE)) {
                	((MainActivity) getActivity()).setMainContentFragment(HomePageFragment.class.getName());
                } else {
                    mListener.onHeaderMenuClick();
                }
            }   
            }
        });
    }

    public void setHeaderTitle(String title)
    {
        mHeaderTitleTv.setText(title);
    }
    public void setHeaderBgColor(int colorResId)
    {
    	// The null checks let these setters be called before onActivityCreated has found the
    	// views.
    	if(mHeaderBg!=null)
            mHeaderBg.setBackgroundColor(getResources().getColor(colorResId));	
    }
    
    public BaseActivity getBaseActivity(){
    	if(getActivity() instanceof BaseActivity){
    		
    		return (BaseActivity) getActivity();
    	}
    	return null;
    }
    
    public Button getHeaderRightBtn() {
        return mHeaderRightBtn;
    }
    public TextView getHeaderTitleView() {
        return mHeaderTitleTv;
    }
    public void setHeaderLeftBtnBgResId(int resId)
    {
    	if(mHeaderLeftBtn!=null)
    	    mHeaderLeftBtn.setBackgroundResource(resId);
    }
    public void setHeaderRightBtnBgResId(int resId)
    {
    	if(mHeaderRightBtn!=null)
    	        mHeaderRightBtn.setBackgroundResource(resId);
    }
    public void setHeaderLeftBtnUnreadTip(int count) {
        // The tip only appears when this resource equals "1". Any positive count shows "N" rather
        // than the number itself.
        if(mContext.getResources().getString(R.string.menu_button_unread_tip_enabled).equals("1")) {
            Button tipView = (Button)getView().findViewById(R.id.header_left_unread_tip);
            if(count > 0) {
                tipView.setText("N");
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setText("");
                tipView.setVisibility(View.GONE);
            }
        }
    }
}
