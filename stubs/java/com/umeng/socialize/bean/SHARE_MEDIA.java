// Stand-in for UMeng share's SHARE_MEDIA: the platforms the app signs in and shares with, each
// with the package of its app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("qq", "com.tencent.mobileqq"),
    WEIXIN("wxsession", "com.tencent.mm"),
    SINA("sina", "com.sina.weibo");

    private final String name;
    private final String appPackage;

    SHARE_MEDIA(String name, String appPackage) {
        this.name = name;
        this.appPackage = appPackage;
    }

    public String getName() {
        return name;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
