/*
 * Fetches the logged-in user's profile with a caller-supplied token. It unwraps the reply
 * envelope, raises a false status as a TaskException carrying the server message, and returns null
 * when resultData is empty. It behaves exactly like LoginModel.fetchProfile.
 */
package com.veldavio.campus.android.module.user.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileModel {

    /**
     * 获取用户信息
     *
     * @return 用户信息结果
     */
    public UserProfile fetchProfile(String accessToken) throws IOException, NetworkException, TaskException {
        String json = HttpUtil.fetchJson("http://school-api.example:21310/v2/account/profile", accessToken);
        Log.e("MainService UserProfile---------", json);
        JSONObject jsonObject;
        try {
            // Malformed JSON, or any of the three keys missing, ends in the catch below as a
            // server-error TaskException.
            jsonObject = new JSONObject(json);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMsg = jsonObject.getString("errorMessage");
            if (!resultStatus) {
                throw new TaskException(errorMsg);
            }
            // Callers must handle a null profile when the server sends an empty resultData.
            return StringUtils.isEmpty(resultData) ? null : JsonUtil.parseObject(resultData, UserProfile.class);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
    }


}
