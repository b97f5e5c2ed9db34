/*
 * Pages through score history records and converts the envelope's resultData into ScoreHistory
 * entities. It throws TaskException on a false status or on a response whose envelope cannot be
 * read.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.ScoreHistory;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分历史远程数据
 */

public class ScoreHistoryRemote {

    private static final String TAG = ScoreHistoryRemote.class.getSimpleName();

    /**
     * Returns null when resultData is empty. The log line uses a tag with a -result suffix and
     * prints the raw body.
     */
    public List<ScoreHistory> listScoreHistory(int pageNo, int pageSize, String accessToken) throws IOException, NetworkException, TaskException {
        String url = String.format("http://api.example:21310/v2/score/history?pageNo=%s&pageSize=%s", pageNo, pageSize);
        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG + "-result", result);
        List<ScoreHistory> scoreHistoryList = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // resultData, resultStatus and errorMessage must all be present, and getBoolean needs
            // a boolean or the text true/false. Otherwise the JSONException path replaces the
            // server's message with the fixed one.
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            if (!resultStatus) {
                // Thrown inside the try, but it is not a JSONException, so the server's message
                // reaches the caller.
                throw new TaskException(errorMessage);
            }

            if (!StringUtils.isEmpty(resultData)) {
                scoreHistoryList = JsonUtil.parseList(resultData, ScoreHistory.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return scoreHistoryList;
    }

}
