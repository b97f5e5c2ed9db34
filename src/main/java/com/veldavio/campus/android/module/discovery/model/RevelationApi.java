/*
 * Lists revelation posts and lets a reviewer adopt, reject or edit them. getRevelations fetches a
 * page, unwraps the resultStatus, resultData and errorMessage envelope and maps resultData into
 * Gossip objects, returning null when the data is empty. adoptRevelation POSTs and editRevelation
 * PUTs a JSON body, and both return the reply parsed as a CommonResult. A server-side failure
 * becomes a TaskException with errorMessage, and parse failures and empty replies give the generic
 * server-error text.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.Gossip;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料接口
 */
public class RevelationApi {

    private final static String TAG = RevelationApi.class.getSimpleName();

    /**
     * 获取爆料列表
     *
     * @param pageNo   页码
     * @param pageSize 每页数量
     * @param token    token
     */
    public List<Gossip> getRevelations(int pageNo, int pageSize, String token) throws IOException, NetworkException, TaskException {
        // For example, pageNo 2, pageSize 15 gives ...list?pageNo=2&pageSize=15.
        String url = String.format("http://api.example:21310/v2/revelation/list?pageNo=%s&pageSize=%s", pageNo, pageSize);
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG, "result:" + body);
        List<Gossip> list = null;
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            // errorMessage must be present even on success, or the call fails with the generic
            // error.
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    list = JsonUtil.parseList(resultData, Gossip.class);
                }
            } else {
                // Not caught below, so the server's message reaches the caller.
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return list;
    }

    /**
     * 采纳或拒绝爆料
     *
     * @param feedbackId 爆料ID
     * @param adoptState 采纳状态（true为允许，false为拒绝）
     * @param adoptReason 理由
     * @param token      token
     */
    public CommonResult adoptRevelation(int feedbackId, boolean adoptState, String adoptReason,String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedbackId", feedbackId);
            // A null adoptReason removes the key, so the body then has only feedbackId and
            // adoptStatus.
            jsonObject.put("adoptReason", adoptReason);
            // The parameter is adoptState but the key is adoptStatus; true sends "ADOPT" and false
            // sends "REJECT".
            jsonObject.put("adoptStatus", adoptState ? "ADOPT" : "REJECT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full request body before sending, which helps match a logged result to its
        // decision.
        Log.e(TAG,"jsonObject"+jsonObject.toString());
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/revelation/adopt";
        // Adopting uses POST, while editing below uses PUT.
        String result = HttpUtil.postRequestBody(url, body, token);
        Log.e(TAG,"result"+result);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 编辑爆料
     *
     * @param feedbackId 爆料ID
     * @param content    爆料内容
     * @param picture    爆料图片
     * @param token      token
     */
    public CommonResult editRevelation(int feedbackId, String content, String picture, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedbackId", feedbackId);
            jsonObject.put("content", content);
            // A null content or picture removes that key, so only the fields given are sent with
            // feedbackId.
            jsonObject.put("picture", picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/revelation/edit";
        String result = HttpUtil.putRequestBody(url, body, token);
        if (StringUtils.isEmpty(result)) {
            // Only an empty reply counts as failure; a refused edit shows up only in the returned
            // CommonResult.
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
