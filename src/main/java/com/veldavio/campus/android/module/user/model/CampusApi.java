/*
 * Fetches the list of schools from the server using an access token and unwraps the standard
 * envelope of resultStatus, errorMessage and resultData. The School list is parsed from resultData
 * only when the status is true.
 */
package com.veldavio.campus.android.module.user.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.user.model.entity.School;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusApi {
    /**
     * 获取学校列表
     */
    public List<School> getCampusList(String accessToken) throws IOException, NetworkException, TaskException {
        String url = "http://app-server.example:21310/v2/common/campus";
        String json = HttpUtil.fetchJson(url, accessToken);
        Log.e("result", json);
        try {
            // A missing envelope key throws JSONException, which the catch below turns into a
            // generic TaskException; the TaskException raised for a false status is not a
            // JSONException and passes through with the server's message.
            JSONObject response = new JSONObject(json);
            String resultData = response.getString("resultData");
            boolean resultStatus = response.getBoolean("resultStatus");
            String errorMessage = response.getString("errorMessage");
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }
            // When resultData is empty the method falls through and returns null rather than an
            // empty list, so callers must check for null.
            if (!StringUtils.isEmpty(resultData)) {
                return JsonUtil.parseList(resultData, School.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return null;
    }
}
