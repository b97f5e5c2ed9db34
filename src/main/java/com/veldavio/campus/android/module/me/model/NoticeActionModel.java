/*
 * Sends the actions a user can take on a notice, each as a small JSON body carrying noticeId.
 * verifyNotice and feedbackNotice PUT to their endpoints, and markNoticeRead POSTs. All three
 * build the body, send it with the caller's token through HttpUtil, reject an empty reply and
 * decode the rest into a CommonResult. The caller must inspect that result's status.
 */
package com.veldavio.campus.android.module.me.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActionModel {
    private static final String TAG = NoticeActionModel.class.getSimpleName();

    /**
     * passed is sent as checkOpinion and opinion as content. Example: passed "1", opinion "ok" and
     * noticeId 7 give noticeId 7, checkOpinion "1" and content "ok".
     */
    public CommonResult verifyNotice(String passed, String opinion, int noticeId, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noticeId", noticeId);
            jsonObject.put("checkOpinion", passed);
            jsonObject.put("content", opinion);
        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with the keys added so
            // far.
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        Log.e(TAG, jsonObject.toString());

        String result = HttpUtil.putRequestBody("http://app-server.example:21310/v2/notice/verify", requestBody, token);
        // An empty reply becomes a server-error TaskException. Any other text is decoded as
        // CommonResult without checking its status.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * Uses the same body as verifyNotice without checkOpinion: only noticeId and the reply text
     * under content are sent.
     */
    public CommonResult feedbackNotice(String opinion, int noticeId, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noticeId", noticeId);
            jsonObject.put("content", opinion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        Log.e(TAG, jsonObject.toString());

        String result = HttpUtil.putRequestBody("http://app-server.example:21310/v2/notice/feedback", requestBody, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * tag travels under the key type. Unlike the other two actions, this one uses POST rather than
     * PUT.
     */
    public CommonResult markNoticeRead(String tag, int noticeId, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noticeId", noticeId);
            jsonObject.put("type", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        Log.e(TAG, jsonObject.toString());

        String result = HttpUtil.postRequestBody("http://app-server.example:21310/v2/notice/read", requestBody, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
