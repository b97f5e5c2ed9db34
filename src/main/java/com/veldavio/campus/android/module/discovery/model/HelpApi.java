/*
 * Calls the help-question endpoints of the campus API: listing questions by campus, keyword
 * search, the user's own asks and replies, posting a question and switching reminders. The reads
 * go through HttpUtil.fetchJson and unwrap the resultStatus, resultData and errorMessage envelope.
 * A false status becomes a TaskException with the server's message, and any JSON problem becomes
 * one with the generic server-error text. The writes build a JSON body, send it with
 * HttpUtil.putRequestBody and return the reply parsed as a CommonResult for the caller to inspect.
 * No state is held apart from the log tag.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.model.entity.MyHelpModel;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邦帮主
 */
public class HelpApi {

    private final static String TAG = HelpApi.class.getSimpleName();

    /**
     * 获取邦帮主问题列表
     *
     * @param campusId 校区ID
     * @param pageNo   页码
     * @param pageSize 每页数量
     * @param token    token
     */
    public List<Help> getQuestions(int campusId, int pageNo, int pageSize, String token) throws IOException, NetworkException, TaskException {
        // For example, campusId 3, pageNo 1, pageSize 20 gives
        // ...list?campusId=3&pageNo=1&pageSize=20.
        String url = String.format("http://api.example:21310/v2/help/question/list?campusId=%s&pageNo=%s&pageSize=%s", campusId, pageNo, pageSize);
        String body = HttpUtil.fetchJson(url, token);
        // Returned as null when the call succeeds with empty resultData.
        List<Help> list = null;
        Log.e(TAG, "result:" + body);
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            // errorMessage must be present even on success, or the whole call ends in the generic
            // error.
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    list = JsonUtil.parseList(resultData, Help.class);
                }
            } else {
                // This TaskException is not caught below, so the server's message reaches the
                // caller unchanged.
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return list;
    }

    /**
     * 通过关键字搜索问题
     *
     * @param word  关键字
     * @param token token
     */
    public List<Help> searchQuestions(String word, String token) throws IOException, NetworkException, TaskException {
        // URLEncoder form-encodes the keyword as UTF-8, e.g. "math help" becomes math+help, and
        // can throw UnsupportedEncodingException, which is an IOException the method already
        // declares. A null word is not encoded, and String.format writes it as the text null.
        String encodedWord = word != null ? URLEncoder.encode(word, "UTF-8") : word;
        String url = String.format("http://api.example:21310/v2/help/search?word=%s", encodedWord);
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG, "result:" + body);
        // Stays null if resultData is empty, the same as in getQuestions.
        List<Help> list = null;
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    list = JsonUtil.parseList(resultData, Help.class);
                }
            } else {
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return list;
    }

    /**
     * 获取我的邦帮（提问和回答）
     *
     * @param token token
     */
    public MyHelpModel getMyHelp(String token) throws IOException, NetworkException, TaskException {
        String url = "http://api.example:21310/v2/help/question/mine";
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG, body);
        // Created first, so a successful reply with empty resultData returns a MyHelpModel with
        // nothing set.
        MyHelpModel model = new MyHelpModel();
        String askList = "";
        String replyList = "";
        // If askList or replyList is empty, these empty defaults are stored in the model instead
        // of null.
        List<Help> askHelps = new ArrayList<>();
        List<Help> replyHelps = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    JSONObject objData = new JSONObject(resultData);
                    if (objData != null) {
                        // resultData must contain both askList and replyList; if either is
                        // missing, a JSONException is thrown and turned into the generic error.
                        askList = objData.getString("askList");
                        replyList = objData.getString("replyList");
                    }
                    if (!StringUtils.isEmpty(askList)) {
                        askHelps = JsonUtil.parseList(askList, Help.class);
                    }
                    if (!StringUtils.isEmpty(replyList)) {
                        replyHelps = JsonUtil.parseList(replyList, Help.class);
                    }
                    model.setAskHelp(askHelps);
                    model.setReplyHelp(replyHelps);
                }
            } else {
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Logs the parse failure and prints its stack trace, because only the generic message
            // reaches the caller.
            Log.e(TAG, e.toString());
            throw new TaskException("服务器异常");
        }
        return model;
    }

    /**
     * 发布邦帮问题
     *
     * @param title       问题标题
     * @param description 问题描述
     * @param picture     图片
     * @param token       token
     */
    public CommonResult postQuestion(String title, String description, String picture, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            // A null title, description or picture removes its key from the body instead of
            // sending a null.
            jsonObject.put("picture", picture);
        } catch (JSONException e) {
            // A JSONException here is only printed, and the question is still posted with the
            // fields added so far.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/help/question/post";
        String result = HttpUtil.putRequestBody(url, body, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 设置邦帮的消息提醒
     *
     * @param bangbangRemind 邦帮小助手是否开启提醒（true为打开，false为关闭）
     * @param token          token
     */
    public CommonResult setBangbangRemind(boolean bangbangRemind, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            // The flag goes out as the string "true" or "false", not as a JSON boolean; for
            // example, true gives {"bangbangRemind":"true"}.
            jsonObject.put("bangbangRemind", (bangbangRemind ? "true" : "false"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/help/status";
        String result = HttpUtil.putRequestBody(url, body, token);
        Log.e(TAG,"result:"+result);
        // An empty reply becomes the generic error; otherwise the CommonResult carries the
        // server's outcome.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

}
