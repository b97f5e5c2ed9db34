// Stand-in for Umeng share's SHARE_MEDIA (no registry serves the Umeng SDK): the platforms the app shares to
// (QQ, QQ zone, WeChat, WeChat moments, Sina Weibo).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
