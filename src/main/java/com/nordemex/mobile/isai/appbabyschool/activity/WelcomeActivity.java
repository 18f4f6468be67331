/*
 * Launch screen that chooses between a first-run intro, a deep-link auto login and the normal
 * start. A LAST_OPEN_TIME of 0 shows a swipeable intro built from R.string.intro_enable, with one
 * indicator dot per page and a start button on the last page. Otherwise a welcome image shows
 * while either a deep link's account and password go to LoginActivity, or checkUser logs the
 * stored user in again. Both exits record LAST_OPEN_TIME, then pick the next screen from
 * R.string.show_promotion and finish this one.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WelcomeActivity extends Activity {
	/**
	 * Drawable ids in the order listed by intro_enable; the pager adapter and the indicator dots
	 * share this order.
	 */
	private List<Integer> mIntroImgList;
	private ViewPager mIntroGallery;
	private LinearLayout mIndicators;
	private ImageView mWelcomeImgView;
	private ImageButton mStartBtn;

	@SuppressWarnings("ResourceType")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();

		// The static flag lasts as long as the process, so it is reset on every launch of this
		// screen.
		BaseActivity.APP_VERSION_CHECKED = false;

		// A stored value of 0 counts as a first run.
		long lastOpenTime = ZyoSharePrefence.getLongValue(this, "LAST_OPEN_TIME");
		//be the first to open the app
		if(lastOpenTime == 0){
			mIntroGallery.setVisibility(View.VISIBLE);
			mWelcomeImgView.setVisibility(View.GONE);
			mStartBtn.setVisibility(View.GONE);
			// The start button stays hidden until the last intro page is selected.
			mStartBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoMainActivity(0);
				}
			});

			mIntroImgList = new ArrayList<Integer>(4);
			String strIdIndexArr = getString(R.string.intro_enable);
			// Example: "1,3,4" gives three pages (intro_1, intro_3, intro_4) and three dots.
			// Numbers outside 1 to 4 are skipped, but a non-numeric entry throws
			// NumberFormatException.
			String[] idIndexArr = strIdIndexArr.split(",");
			boolean isAdded;
			for (int o = 0; o < idIndexArr.length; o++) {
				isAdded = true;
				switch (Integer.parseInt(idIndexArr[o])) {
					case 1:
						mIntroImgList.add(R.drawable.intro_1);
						break;
					case 2:
						mIntroImgList.add(R.drawable.intro_2);
						break;
					case 3:
						mIntroImgList.add(R.drawable.intro_3);
						break;
					case 4:
						mIntroImgList.add(R.drawable.intro_4);
						break;
					default:
						isAdded = false;
				}
				if(isAdded){
					View view = getLayoutInflater().inflate(R.layout.inc_indicator_dot, null, false);
					mIndicators.addView(view);
					// The first dot added is marked selected to match page 0.
					if(mIndicators.getChildCount()==1){
						((ViewGroup)view).getChildAt(0).setBackgroundResource(R.drawable.indicator_selected);
					}
				}
			}

			mIntroGallery.setAdapter(new IntroPagerAdapter(this));
			mIntroGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Dot index equals page index because dots are added only for accepted
					// entries, in the same order as the pages.
					int count = mIndicators.getChildCount();
					View view;
					for(int o=0; o<count; o++){
						view = mIndicators.getChildAt(o);
						if(o==position){
							((ViewGroup)view).getChildAt(0).setBackgroundResource(R.drawable.indicator_selected);
						}else{
							((ViewGroup)view).getChildAt(0).setBackgroundResource(R.drawable.indicator_normal);
						}
					}

					// On the last page the dots are hidden and the start button is shown; swiping
					// back restores them.
					if(position == (count - 1)){
						mIndicators.setVisibility(View.INVISIBLE);
						mStartBtn.setVisibility(View.VISIBLE);
					}else{
						mIndicators.setVisibility(View.VISIBLE);
						mStartBtn.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}else{
			mIntroGallery.setVisibility(View.GONE);
			mWelcomeImgView.setVisibility(View.VISIBLE);
			mStartBtn.setVisibility(View.GONE);
			Uri data = getIntent().getData();
			if(data != null){
				Log.d("URL scheme", " "+ data.getScheme());
				String urlData = data.toString();
				// Expects the form "<url_scheme>://param=ACCOUNT_PASSWORD". For example,
				// "<url_scheme>://param=abc_xyz" gives account "abc" and password "xyz". Text
				// after a second underscore is dropped, and with no underscore, reading the second
				// part throws ArrayIndexOutOfBoundsException.
				urlData = urlData.replace(getString(R.string.url_scheme)+"://param=", "");
				String[] userAccAndPwd = urlData.split("_");
				final String account = userAccAndPwd[0];
				final String password = userAccAndPwd[1];
				// The 500 ms delay keeps the welcome image on screen briefly.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gotoLoginActivity(account, password);
					}
				}, 500);
			}else{
				// Normal start with a 500 ms minimum splash time.
				gotoMainActivity(500);
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void initView() {
		mIntroGallery = (ViewPager)findViewById(R.id.welcome_vp);
		mIndicators = (LinearLayout)findViewById(R.id.welcome_indicators);
		mWelcomeImgView = (ImageView)findViewById(R.id.welcome_iv);
		mStartBtn = (ImageButton)findViewById(R.id.welcome_start_btn);
	}

	/**
	 * Stamping LAST_OPEN_TIME here ends first-run mode for later launches, even if the login that
	 * follows fails.
	 */
	private void gotoMainActivity(int penddingTime){
		ZyoSharePrefence.setValue(this, "LAST_OPEN_TIME", System.currentTimeMillis());
		checkUser(penddingTime);
	}

	private void gotoLoginActivity(String account, String password){
		// Any stored users are cleared first, so the deep-link account replaces them.
		List<User> users = ZyoSharePrefence.getUserInfo(this);
		if(users != null && users.size()>0){
			ZyoSharePrefence.clearLocalData(getApplicationContext(), false);
		}
		ZyoSharePrefence.setValue(this, "LAST_OPEN_TIME", System.currentTimeMillis());
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_ACC", account);
		intent.putExtra("EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_PWD", password);
		intent.putExtra("EXTRA_NAME_LEARNING_APP_AUTO_LOGIN", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Checks whether a user is stored. If so, logs in again with the stored account and password
	 * to verify them; otherwise goes to the login screen.
	 */
	private void checkUser(long penddingTime){
		try {
			String userAccount = ZyoSharePrefence.getStringValue(this, "USER_ACCOUNT");
			String userCode = ZyoSharePrefence.getUserPassword(this);
			List<User> users = ZyoSharePrefence.getUserInfo(this);
			// Login time is measured so that the splash lasts penddingTime in total, not
			// penddingTime plus network time.
			final long startLoginTime = System.currentTimeMillis();
			if(users != null && users.size()>0 && !TextUtils.isEmpty(userAccount)&&!TextUtils.isEmpty(userCode)){
				// The stored password is encrypted with Crpto.encryptAES before it is sent, and
				// the validation code is md5ValidCode of the account.
				final String pwdEncrypt = Crpto.encryptAES(userCode, this);
				String strValidCode = Tool.md5ValidCode(userAccount);
				ApiHelper.getApiService().getUserLogin(userAccount, pwdEncrypt, "com.nordemex.mobile.isai.kcyingge", strValidCode)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new BaseSubscriber<List<User>>(getApplicationContext(), false) {
							@Override
							public void onNext(List<User> users) {
								if(users != null && users.size()!=0){
									ZyoSharePrefence.saveUserInfo(WelcomeActivity.this, users);
									long spendTime = System.currentTimeMillis() - startLoginTime;
									// Example: with penddingTime 500, a login taking 320 ms leaves
									// a 180 ms wait, and one taking 800 ms leaves 0. From the
									// intro's start button penddingTime is 0, so navigation
									// happens at once.
									long stillPendingTime = penddingTime - spendTime;
									if(stillPendingTime<=0){
										stillPendingTime = 0;
									}
									Log.d(WelcomeActivity.class.getSimpleName(), "welcome spent:"+((spendTime>penddingTime)?spendTime : penddingTime));
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent;
											// show_promotion "1", "3" and "4" pick the promotion
											// screens, "2" picks LoginActivity with
											// EXTRA_NAME_LOGIN_CHECKED, and any other value picks
											// MainActivity.
											if(getString(R.string.show_promotion).equals("1")) {
												intent = new Intent(WelcomeActivity.this, AppPromotionActivity.class);
											}else if(getString(R.string.show_promotion).equals("3")) {
												intent = new Intent(WelcomeActivity.this, AppPromotionListActivity.class);
											}else if(getString(R.string.show_promotion).equals("4")) {
												intent = new Intent(WelcomeActivity.this, AppPromotionFourActivity.class);
											}else if(getString(R.string.show_promotion).equals("2")) {
												intent = new Intent(WelcomeActivity.this, LoginActivity.class);
												intent.putExtra("EXTRA_NAME_LOGIN_CHECKED", true);
											}else{
												intent = new Intent(WelcomeActivity.this, MainActivity.class);
											}
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											startActivity(intent);

											finish();
										}
									}, stillPendingTime);
								}else{
									// An empty user list clears local data and sends the user to
									// the login route.
									ZyoSharePrefence.clearLocalData(getApplicationContext(), true);
									startLogninActivity();
								}
							}

							@Override
							public void onError(Throwable e) {
								// On a network or server error the stored data is kept, and only
								// the login route is opened.
								super.onError(e);
								startLogninActivity();
							}
						});
			}else{
				// Without stored credentials, the screen still waits penddingTime before the login
				// route.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startLogninActivity();
					}
				}, penddingTime);
			}
		}catch (Exception e){
			// Any exception here is only logged, and no navigation happens.
			Log.e(BaseActivity.class.getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same promotion choice as after a login, except that "2" and any other value both go to plain
	 * LoginActivity without the checked extra.
	 */
	private void startLogninActivity(){
		Intent intent;
		if(getString(R.string.show_promotion).equals("1")) {
			intent = new Intent(this, AppPromotionActivity.class);
		}else if(getString(R.string.show_promotion).equals("3")) {
			intent = new Intent(this, AppPromotionListActivity.class);
		}else if(getString(R.string.show_promotion).equals("4")) {
			intent = new Intent(this, AppPromotionFourActivity.class);
		}else  {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Each page is a new full-size, center-cropped ImageView. getCount reads mIntroImgList, which
	 * is built only on the first-run path, the only path that sets this adapter.
	 */
	class IntroPagerAdapter extends PagerAdapter{
		private Context mContext;
		IntroPagerAdapter(Context context){
			mContext = context;
		}

		@Override
		public int getCount() {
			return mIntroImgList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(mContext);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageResource(mIntroImgList.get(position));
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the ImageView itself, as returned from instantiateItem.
			return view==object;
		}
	}
}
