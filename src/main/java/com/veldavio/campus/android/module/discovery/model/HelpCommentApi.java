/*
 * Fetches and posts comments on help questions. getQuestionComments gets one page with
 * HttpUtil.fetchJson, unwraps the resultStatus, resultData and errorMessage envelope, and maps
 * resultData to Comment objects, returning null when the data is empty. addQuestionComment sends a
 * JSON body with PUT and returns the reply as a CommonResult. A server-side failure surfaces as a
 * TaskException with the server's message, while parse failures and empty replies give the generic
 * server-error text.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邦帮主评论
 */
public class HelpCommentApi {

    private final static String TAG = HelpCommentApi.class.getSimpleName();

    /**
     * 获取邦帮主详情评论
     *
     * @param questionId 问题ID
     * @param pageNo     页码
     * @param pageSize   每页数量
     * @param token      token
     */
    public List<Comment> getQuestionComments(int questionId, int pageNo, int pageSize, String token) throws IOException, NetworkException, TaskException {
        // For example, questionId 42, pageNo 1, pageSize 10 gives
        // ...list?questionId=42&pageNo=1&pageSize=10.
        String url = String.format("http://api.example:21310/v2/help/comment/list?questionId=%s&pageNo=%s&pageSize=%s", questionId, pageNo, pageSize);
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG + "-result", body);
        List<Comment> list = null;
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            // Read before the status check, so a reply without errorMessage ends in the generic
            // error even on success.
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    list = JsonUtil.parseList(resultData, Comment.class);
                }
            } else {
                // Not caught below, so the caller gets the server's errorMessage.
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return list;
    }

    /**
     * 添加评论
     *
     * @param questionId 问题ID
     * @param commentId  被评论ID
     * @param content    评论内容
     * @param token      token
     */
    public CommonResult addQuestionComment(int questionId, int commentId, String content, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionId", questionId);
            jsonObject.put("commentId", commentId);
            // The content is sent under the key comment next to questionId and commentId; a null
            // content removes the key.
            jsonObject.put("comment", content);
        } catch (JSONException e) {
            // The error is only printed, and the comment is still sent.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/help/comment";
        String result = HttpUtil.putRequestBody(url, body, token);
        // Only an empty reply counts as failure here; whether the server accepted the comment is
        // read from the returned CommonResult.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
