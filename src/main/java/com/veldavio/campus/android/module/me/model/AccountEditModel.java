/*
 * Sends one profile-field change for the signed-in account. editAccount builds a one-entry JSON
 * body, POSTs it with the caller's token through HttpUtil, and decodes the reply into a
 * CommonResult. Network failures come from HttpUtil, and an empty reply becomes a TaskException.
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

public class AccountEditModel {
    private static final String TAG = AccountEditModel.class.getSimpleName();

    /**
     * Only the keys sex, contact, nickname, address and avatar are copied into the body, each
     * under its own name. Any other key sends an empty object {}. Example: key "nickname" with
     * value "abc" gives {"nickname":"abc"}.
     */
    public CommonResult editAccount(String key, String value, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            if ("sex".equals(key)) {
                jsonObject.put("sex", value);
            } else if ("contact".equals(key)) {
                jsonObject.put("contact", value);
            } else if ("nickname".equals(key)) {
                jsonObject.put("nickname", value);
            } else if ("address".equals(key)) {
                jsonObject.put("address", value);
            } else if ("avatar".equals(key)) {
                jsonObject.put("avatar", value);
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with whatever the body
            // holds.
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        Log.e(TAG, jsonObject.toString());

        String result = HttpUtil.postRequestBody("http://app-server.example:21310/v2/account/edit", requestBody, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        // The caller must check the returned CommonResult for success, because only an empty reply
        // is treated as a failure here.
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
