/*
 * Lists official school events a page at a time: either all events for a campus or only those for
 * the "mine" endpoint. It parses the standard response envelope into SchoolEvent entities.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.SchoolEvent;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校内活动远程数据
 */

public class SchoolEventRemote {

    private static final String TAG = SchoolEventRemote.class.getSimpleName();

    public List<SchoolEvent> listSchoolEvents(boolean isMyEvent, int campusId, int pageNo, int pageSize,
                                              String accessToken) throws IOException, NetworkException, TaskException {

        String url = null;
        // When isMyEvent is true, the mine endpoint is used and campusId is ignored. For example,
        // isMyEvent=false, campusId=3, pageNo=1, pageSize=20 produces a list query ending
        // campusId=3&pageNo=1&pageSize=20.
        if (isMyEvent) {
            url = String.format("http://api.example:21310/v2/activity/official/mine?pageNo=%s&pageSize=%s",
                    pageNo, pageSize);
        } else {
            url = String.format("http://api.example:21310/v2/activity/official/list?campusId=%s&pageNo=%s&pageSize=%s",
                    campusId, pageNo, pageSize);
        }
        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);
        List<SchoolEvent> eventList = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // resultData, resultStatus and errorMessage must all be present. If any is missing,
            // the fixed-message TaskException replaces the server's text.
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            // A false resultStatus raises errorMessage as a TaskException, which passes through
            // the JSONException catch untouched.
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }
            if (!StringUtils.isEmpty(resultData)) {
                eventList = JsonUtil.parseList(resultData, SchoolEvent.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        // The result is null when resultData is empty, so callers must handle null rather than an
        // empty list.
        return eventList;
    }

}
