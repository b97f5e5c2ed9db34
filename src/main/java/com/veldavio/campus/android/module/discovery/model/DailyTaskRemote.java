/*
 * Fetches the daily task record as a single object rather than a list. It checks resultStatus in
 * the shared envelope before parsing resultData.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.DailyTask;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日常任务远程数据
 */

public class DailyTaskRemote {

    private static final String TAG = DailyTaskRemote.class.getSimpleName();

    public DailyTask getDailyTask(String accessToken) throws IOException, NetworkException, TaskException {
        String url = "http://api.example:21310/v2/score/daily";
        String result = HttpUtil.fetchJson(url, accessToken);
        // The tag gets a -result suffix here and the raw body is logged as the message.
        Log.e(TAG + "-result", result);
        DailyTask dailyTask = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            if (!StringUtils.isEmpty(resultData)) {
                // parseObject is used because resultData holds one object here. The method returns
                // null when resultData is empty, so callers must check before use.
                dailyTask = JsonUtil.parseObject(resultData, DailyTask.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return dailyTask;
    }

}
