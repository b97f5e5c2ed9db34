/*
 * Reads and writes roll-call data for a course class. getCallOverModel fetches one session and
 * splits resultData into a course header and a student list. reportRollCall sends each student's
 * presence status back in a single request. The rollcall id and the members are passed in as
 * arguments, so the two calls share no state inside this class.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverHistory;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverMember;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverModel;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到远程数据
 */

public class RollCallRemote {

    private static final String TAG = RollCallRemote.class.getSimpleName();

    /**
     * Unlike the list methods, this method does not return null on success. A new CallOverModel
     * comes back even when resultData is empty, and in that case neither setter is called.
     */
    public CallOverModel getCallOverModel(String courseCode, String classCode, String date, String accessToken)
            throws IOException, NetworkException, TaskException {
        String url = String.format("http://api.example:21310/v2/rollcall/student?courseCode=%s&classCode=%s&date=%s",
                courseCode, classCode, date);
        Log.e(TAG, "url:" + url);

        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);
        CallOverModel callOverModel = new CallOverModel();
        // These defaults are used when course or students is empty. The model then holds a new
        // CallOverHistory or an empty list instead of null.
        CallOverHistory callOverHistory = new CallOverHistory();
        List<CallOverMember> callOverMemberList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            if (!StringUtils.isEmpty(resultData)) {
                JSONObject jsonObjectResult = new JSONObject(resultData);
                String course = "";
                String students = "";
                if (jsonObjectResult != null) {
                    // Both keys must exist, or the JSONException path reports the fixed message.
                    // Their nested JSON comes back as text and is parsed again by JsonUtil.
                    course = jsonObjectResult.getString("course");
                    students = jsonObjectResult.getString("students");
                }
                if (!StringUtils.isEmpty(course)) {
                    callOverHistory = JsonUtil.parseObject(course, CallOverHistory.class);
                }
                if (!StringUtils.isEmpty(students)) {
                    callOverMemberList = JsonUtil.parseList(students, CallOverMember.class);
                }
                callOverModel.setCallOverHistory(callOverHistory);
                callOverModel.setCallOverMemberList(callOverMemberList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }

        return callOverModel;
    }

    public CommonResult reportRollCall(int rollcallId, String courseCode, String classCode, List<CallOverMember> callOverMembers,
                                       String accessToken) throws IOException, NetworkException, TaskException {
        // Builds one flat JSON object per member, each repeating rollcallId, classCode and
        // courseCode. For two members the body is the list's toString, such as [{...}, {...}].
        // That is valid JSON array text because each element prints as JSON.
        List<JSONObject> jsonObjectList = new ArrayList<>();
        try {
            // An empty member list sends [], and a null list throws NullPointerException here. A
            // JSONException ends the loop early, and the objects built so far are still sent.
            for (CallOverMember callOverMember : callOverMembers) {
                JSONObject obj = new JSONObject();
                obj.put("rollcallId", rollcallId);
                obj.put("classCode", classCode);
                obj.put("courseCode", courseCode);
                obj.put("studentNo", callOverMember.getStudentNo());
                obj.put("presentStatus", callOverMember.getPresentStatus());
                jsonObjectList.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "jsonObject" + jsonObjectList.toString());
        final String result = HttpUtil.putRequestBody("http://api.example:21310/v2/rollcall/report",
                RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObjectList.toString()), accessToken);

        Log.e(TAG, "result" + result);
        // Only an empty reply is treated as failure. The parsed CommonResult is returned without
        // checking its status, so the caller must inspect it.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }


}
