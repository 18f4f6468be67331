/*
 * Web page screen for a shared parenting-info item that records reading activity to the server. On
 * creation it logs one visit for the item without a URL and marks the item read in local
 * preferences. Each later page load of an http or https address is logged once per screen
 * instance, with the URL, through the same fire-and-forget API call.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.SlientSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

/**
 * 親職資訊分享詳細Activity
 */

public class InfoShareDetailActivity extends WebViewActivity {
  public static final String EXTRA_NAME_ADVISE_ID = "EXTRA_NAME_ADVISE_ID";

  /**
   * Defaults to 0 when the intent carries no id, and that value is then sent in every log call.
   */
  private long mAdviseInfoId;
  /**
   * URLs already logged by this instance; exact string matches only, so the same page with a
   * different query string is logged again.
   */
  private ArrayList<String> visitedList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    visitedList = new ArrayList<>();
    mAdviseInfoId = getIntent().getLongExtra(EXTRA_NAME_ADVISE_ID, 0);
    // Runs on the io scheduler with no observeOn and no result handling; the screen doesn't wait
    // for or react to it.
    ApiHelper.getApiService().postAdviseInfoLog(
        new BodyParam.AdviseInfoLog(mAdviseInfoId, getUser_2().userId, null, getUser_2().apiToken.token))
        .subscribeOn(Schedulers.io())
        .subscribe(new SlientSubscriber<>());
    ZyoSharePrefence.setAdviseInfoRead(this, mAdviseInfoId);
  }

  @Override
  public void onPageFinished(String url) {
    // Lowercasing before the "http" prefix check accepts both http and https in any case and skips
    // other schemes and empty URLs.
    if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http") && !visitedList.contains(url)) {
      visitedList.add(url);
      ApiHelper.getApiService().postAdviseInfoLog(
          new BodyParam.AdviseInfoLog(mAdviseInfoId, getUser_2().userId, url, getUser_2().apiToken.token))
          .subscribeOn(Schedulers.io())
          .subscribe(new SlientSubscriber<>());
    }
  }

}
