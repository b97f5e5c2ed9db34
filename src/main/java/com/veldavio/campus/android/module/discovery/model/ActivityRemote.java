/*
 * Fetches activity data from the campus HTTP API and turns the JSON envelope into entity lists.
 * Both methods follow the same path: build a request URL, call HttpUtil.fetchJson with the
 * caller's access token, read resultData, resultStatus and errorMessage, then parse resultData
 * with JsonUtil. A false status becomes a TaskException carrying the server's errorMessage, and a
 * JSON shape error becomes a TaskException with a fixed message. The class holds no state beyond
 * its log tag, so the calls can be made in any order.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动远程数据
 */

public class ActivityRemote {

    private static final String TAG = ActivityRemote.class.getSimpleName();

    /**
     * Lists student events for one campus page by page. The sex and order values go into the query
     * string as given, so they must already be URL-safe. The method returns null, not an empty
     * list, when resultData is empty.
     */
    public List<StudentEvent> listStudentEvents(int campusId, String sex, int actTypeId, String order,
                                                int pageNo, int pageSize, String accessToken) throws IOException, NetworkException, TaskException {

        String url = String.format("http://api.example:21310/v2/activity/student/list?campusId=%s&sex=%s&actTypeId=%s&order=%s&pageNo=%s&pageSize=%s",
                campusId, sex, actTypeId, order, pageNo, pageSize);
        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);
        List<StudentEvent> eventList = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // All three keys are read before the status check. A response missing any of them,
            // even a failed one, therefore surfaces as the fixed-message TaskException instead of
            // the server's errorMessage.
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            if (!resultStatus) {
                // TaskException is not a JSONException, so it skips the catch below and reaches
                // the caller with the server's text unchanged.
                throw new TaskException(errorMessage);
            }
            if (!StringUtils.isEmpty(resultData)) {
                eventList = JsonUtil.parseList(resultData, StudentEvent.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return eventList;
    }

    /**
     * Fetches the whole list of activity types with no paging or campus filter. It returns null
     * when resultData is empty.
     */
    public List<ActType> listActTypes(String accessToken) throws IOException, NetworkException, TaskException {
        String url = "http://api.example:21310/v2/activity/type";
        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);
        List<ActType> actTypes = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }
            if (!StringUtils.isEmpty(resultData)) {
                actTypes = JsonUtil.parseList(resultData, ActType.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return actTypes;
    }

}
