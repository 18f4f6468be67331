/*
 * Describes one published app release: version name and code, download URL, force-update flag, and
 * a platform field that takes one of the two constants below.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.Date;

public class AppVersion {
    public final static int PLATFORM_ANDROID = 1;
    public final static int PLATFORM_IOS = 2;

    public int appVersionId;
    public String appId;
    public String appName;
    public String version;
    public int versionCode;
    public String description;
    public String downloadUrl;
    public int forceUpdate;
    public Date updateTime;
    public int platform;

}
