/*
 * Wraps the activity endpoints of the campus API. createActivity builds a JSON body from its
 * arguments, sends it with HttpUtil.putRequestBody and the access token, and parses any non-empty
 * reply into a CommonResult. getActTypes fetches the activity types and unwraps them from the
 * resultStatus/errorMessage/resultData envelope. The class keeps no state beyond its log tag, so
 * calls may come in any order.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRepository {
    private static final String TAG = ActivityRepository.class.getSimpleName();


    /**
     * The budget argument is sent under the key budgetType, and orgId, actTypeId and limit go as
     * JSON numbers. A null String argument is left out of the body, because JSONObject.put with a
     * null value removes the key.
     */
    public CommonResult createActivity(int orgId,String title,String description,String picture,String startTime,
                       String endTime,String applyDeadline,String place,String sex,int actTypeId,String budget,int limit,String accessToken) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",title);
            jsonObject.put("description",description);
            jsonObject.put("picture",picture);
            jsonObject.put("startTime",startTime);
            jsonObject.put("endTime",endTime);
            jsonObject.put("applyDeadline",applyDeadline);
            jsonObject.put("place",place);
            jsonObject.put("sex",sex);
            jsonObject.put("actTypeId",actTypeId);
            jsonObject.put("budgetType",budget);
            jsonObject.put("limit",limit);
            jsonObject.put("orgId",orgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        Log.e(TAG, jsonObject.toString());

        // Any non-empty reply is parsed as a CommonResult whatever its status, so callers must
        // check that result for server-side failure. Only an empty reply becomes a TaskException
        // here.
        String result = HttpUtil.putRequestBody("http://api-server.example:21310/v2/activity/create", requestBody, accessToken);
        if (!StringUtils.isEmpty(result)) {
            return JsonUtil.parseObject(result, CommonResult.class);
        } else {
            throw new TaskException("服务器异常");
        }

    }

    public List<ActType> getActTypes(String accessToken) throws IOException,
            NetworkException, TaskException {

        // 请求数据
        String url = "http://api-server.example:21310/v2/activity/type";


        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);

            // resultData is read before resultStatus is checked, so a reply without resultData
            // ends in the generic server-error TaskException rather than the server's
            // errorMessage.
            String entity = jsonObject.getString("resultData");

            Boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            // Stays null when resultData is empty, so callers get null, not an empty list, when
            // there are no types.
            List<ActType> actTypes = null;

            if (!StringUtils.isEmpty(entity)) {
                actTypes = JsonUtil.parseList(entity, ActType.class);
            }

            return actTypes;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }


    }

}
