/*
 * Publishes a new notice. editNotice turns the text, the picture URL, the reply and whole-audience
 * flags and two user lists into one JSON body. It PUTs that body with the caller's token through
 * HttpUtil and returns the decoded CommonResult.
 */
package com.veldavio.campus.android.module.me.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.User;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeEditModel {
    private static final String TAG = NoticeEditModel.class.getSimpleName();

    /**
     * Both user lists must be non-null, because the for-each loops dereference them; an empty list
     * just yields an empty array. Each user is reduced to accountId and nickname, so two
     * recipients become a sendTo array of two such objects.
     */
    public CommonResult editNotice(String content, String imgUrl, boolean replyable, boolean isAll, List<User> checkByUsers, List<User> recipientUsers, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        JSONArray checkBys = new JSONArray();
        JSONArray recipients = new JSONArray();
        try {
            for (User user : checkByUsers) {
                JSONObject checkBy = new JSONObject();
                checkBy.put("accountId", user.getAccountId());
                checkBy.put("nickname", user.getNickname());
                checkBys.put(checkBy);
            }

            for (User user : recipientUsers) {
                JSONObject recipient = new JSONObject();
                recipient.put("accountId", user.getAccountId());
                recipient.put("nickname", user.getNickname());
                recipients.put(recipient);
            }

            // noticeId is always sent as 0. imgUrl goes into pictures as one string, not as an
            // array.
            jsonObject.put("noticeId", 0);
            jsonObject.put("notice", content);
            jsonObject.put("pictures", imgUrl);
            jsonObject.put("askReply", replyable);
            jsonObject.put("whole", isAll);
            jsonObject.put("sendTo", recipients);
            jsonObject.put("checkBy", checkBys);
        } catch (JSONException e) {
            // Any put failure is only printed, so the PUT still runs with a partly built body.
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        Log.e(TAG, jsonObject.toString());

        String result = HttpUtil.putRequestBody("http://app-server.example:21310/v2/notice/edit", requestBody, token);
        // An empty reply becomes a server-error TaskException. Otherwise the raw text is decoded
        // into CommonResult, whose status the caller checks.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
