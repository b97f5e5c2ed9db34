/*
 * Shares a titled web link, with an optional thumbnail, to one social platform chosen by a string
 * key through the Umeng ShareAction.
 */
package com.veldavio.campus.android.util;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享: 以网页链接形式分享到指定平台
 */
public class ShareUtil {

    /**
     * @param platform qq / qqzone / weixin / friends / sina
     */
    public static void share(Activity activity, String image, String title, String platform,
                             String link, UMShareListener listener) {
        SHARE_MEDIA media;
        // String keys map to SHARE_MEDIA constants; any unrecognised key, including null, falls to
        // the last else branch.
        if ("qq".equals(platform)) {
            media = SHARE_MEDIA.QQ;
        } else if ("qqzone".equals(platform)) {
            media = SHARE_MEDIA.QZONE;
        } else if ("weixin".equals(platform)) {
            media = SHARE_MEDIA.WEIXIN;
        } else if ("friends".equals(platform)) {
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else {
            media = SHARE_MEDIA.SINA;
        }
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        // The title also serves as the description, since no separate text is passed in.
        web.setDescription(title);
        // The thumbnail is skipped for a null or empty image.
        if (!StringUtils.isEmpty(image)) {
            web.setThumb(new UMImage(activity, image));
        }
        new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(listener).share();
    }
}
