/*
 * Two calls to the app server's account endpoints, each authorised by an access token that is
 * handed to HttpUtil rather than placed in the request. validateAccount posts the campus and
 * account fields as a JSON body and maps the raw reply straight onto CommonResult. getUserProfile
 * instead unwraps an envelope of resultStatus, errorMessage and resultData, and only parses
 * resultData into a UserProfile when the status is true.
 */
package com.veldavio.campus.android.module.user.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    /**
     * 校验学校账户信息
     */
    public CommonResult validateAccount(String campus, String accountName, String accountNumber, String accessToken) throws NetworkException, IOException, TaskException {
        // The body carries only the three account fields; the token travels separately through
        // HttpUtil.postJson.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("campus", campus);
            requestBody.put("accountName", accountName);
            requestBody.put("accountNumber", accountNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = HttpUtil.postJson("http://app-server.example:21310/v2/account/validate", requestBody.toString(), accessToken);
        // An empty reply is reported as a TaskException rather than being handed to the JSON
        // parser.
        if (StringUtils.isEmpty(json)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(json, CommonResult.class);
    }

    /**
     * 获取用户信息
     */
    public UserProfile getUserProfile(String accessToken) throws IOException, NetworkException, TaskException {
        String url = "http://app-server.example:21310/v2/account/profile";
        String json = HttpUtil.fetchJson(url, accessToken);
        Log.e("MainService UserProfile---------", json);
        try {
            // getString and getBoolean throw JSONException when a key is absent, so a reply
            // missing any of the three envelope keys becomes the generic TaskException below.
            JSONObject response = new JSONObject(json);
            String resultData = response.getString("resultData");
            boolean resultStatus = response.getBoolean("resultStatus");
            String errorMessage = response.getString("errorMessage");
            // A false status surfaces the server's own errorMessage to the caller as the
            // TaskException text.
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }
            if (!StringUtils.isEmpty(resultData)) {
                return JsonUtil.parseObject(resultData, UserProfile.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        // Reached when the status is true but resultData is empty, so callers must accept a null
        // profile.
        return null;
    }
}
