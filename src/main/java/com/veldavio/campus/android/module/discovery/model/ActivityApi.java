/*
 * Calls the activity endpoints of the campus HTTP API and turns their JSON replies into app
 * objects. getComments and getVote fetch with HttpUtil.fetchJson, read the envelope fields
 * resultStatus, resultData and errorMessage, and pass resultData to JsonUtil for mapping. A false
 * status becomes a TaskException carrying the server's errorMessage, and a malformed or incomplete
 * envelope becomes a TaskException with the generic server-error text. The four write methods
 * build a small JSON body, send it with HttpUtil.putRequestBody, and return the reply parsed as a
 * CommonResult without checking its status themselves. No state is shared apart from the log tag.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.Vote;
import com.veldavio.campus.android.module.discovery.model.entity.VoteModel;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动接口
 */
public class ActivityApi {

    /**
     * The read methods log under this tag plus "-result", so response logs can be filtered apart
     * from the others.
     */
    private final static String TAG = ActivityApi.class.getSimpleName();

    /**
     * 获取活动详情里的评论列表
     *
     * @param actId    活动ID
     * @param pageNo   页码
     * @param pageSize 每页数量
     * @param token    token
     */
    public List<Comment> getComments(final int actId, final int pageNo, final int pageSize, String token) throws IOException, NetworkException, TaskException {
        // %s prints the ints as plain decimals, e.g. actId 7, pageNo 2, pageSize 10 gives
        // ...list?actId=7&pageNo=2&pageSize=10.
        String url = String.format("http://api.example:21310/v2/activity/comment/list?actId=%s&pageNo=%s&pageSize=%s", actId, pageNo, pageSize);
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG + "-result", url + "-------" + body);
        // Stays null when the call succeeds but resultData is empty, so callers must handle a null
        // list as well as an empty one.
        List<Comment> list = null;
        try {
            JSONObject obj = new JSONObject(body);
            // All three envelope keys are read before the status is checked, so a reply without
            // errorMessage fails with the generic error even when resultStatus is true.
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    // resultData was read as text, and JsonUtil maps that text into Comment
                    // objects.
                    list = JsonUtil.parseList(resultData, Comment.class);
                }
            } else {
                // TaskException is not a JSONException, so it passes the catch below and the
                // caller sees the server's own message.
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, such as a missing key or a status that cannot be read as a
            // boolean, reaches the caller only as this generic message.
            throw new TaskException("服务器异常");
        }
        return list;
    }

    /**
     * 获取投票列表
     *
     * @param actId 活动ID
     * @param token token
     */
    public VoteModel getVote(int actId, String token) throws IOException, NetworkException, TaskException {
        String url = String.format("http://api.example:21310/v2/activity/official/vote?actId=%s", actId);
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG + "-result", url + "-------" + body);
        // Created up front, so a successful reply with empty resultData returns a VoteModel whose
        // setters were never called, not null.
        VoteModel model = new VoteModel();
        // When voteList is empty this empty list is what goes into the model, so callers get an
        // empty list rather than null in that case.
        List<Vote> list = new ArrayList<>();
        String voteList = "";
        boolean hasVote = false;
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    JSONObject objData = new JSONObject(resultData);
                    if (objData != null) {
                        // resultData must contain both voteList and hasVote; if either is missing,
                        // a JSONException is thrown and turned into the generic error.
                        voteList = objData.getString("voteList");
                        hasVote = objData.getBoolean("hasVote");
                    }
                    if (!StringUtils.isEmpty(voteList)) {
                        list = JsonUtil.parseList(voteList, Vote.class);
                    }
                    model.setHasVote(hasVote);
                    model.setVoteList(list);
                }
            } else {
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return model;
    }

    /**
     * 提交投票
     *
     * @param actId    活动ID
     * @param itemId   投票项ID
     * @param itemName 投票项名称
     * @param token    token
     */
    public CommonResult submitVote(int actId, int itemId, String itemName, String token) throws IOException, NetworkException, TaskException {
        // Body is {"actId", "name", "itemId"}; with Android's org.json, putting a null itemName
        // removes the key, so the body then has no name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actId", actId);
            jsonObject.put("name", itemName);
            jsonObject.put("itemId", itemId);
        } catch (JSONException e) {
            // A JSONException here is only printed, and the request is still sent with whatever
            // fields were added.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/activity/official/vote";
        String result = HttpUtil.putRequestBody(url, body, token);
        // Only an empty reply is treated as failure here; a non-empty reply is parsed as-is, so a
        // refused vote shows up only in the returned CommonResult.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 添加评论
     * @param actId     活动ID
     * @param commentId 被评论ID
     * @param content   评论内容
     * @param token     token
     */
    public CommonResult addComment(int actId, int commentId, String content, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actId", actId);
            jsonObject.put("commentId", commentId);
            // The text goes under the key comment, not content; if the parameter is renamed, the
            // JSON key must stay the same.
            jsonObject.put("comment", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/activity/comment";
        String result = HttpUtil.putRequestBody(url, body, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 报名
     * @param actId          活动ID
     * @param userComment    备注
     * @param token          token
     */
    public CommonResult enroll(int actId, String userComment, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actId", actId);
            // The user's note is sent under the key message.
            jsonObject.put("message", userComment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/activity/enroll";
        String result = HttpUtil.putRequestBody(url, body, token);
        // Logged before the empty check, so an empty reply still appears in the log.
        Log.e(TAG,"result:"+result);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 设置组织活动已读
     * @param actId 活动ID
     * @param token token
     */
    public CommonResult markActivityRead(int actId, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actId", actId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        // Only actId is sent, to an organization path rather than an activity one, and it uses PUT
        // like the other writes.
        String url = "http://api.example:21310/v2/organization/activity/post";
        String result = HttpUtil.putRequestBody(url, body, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
