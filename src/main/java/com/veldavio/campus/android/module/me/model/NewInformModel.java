/*
 * Asks the server whether there is new notice activity for the token's account. It returns the
 * receive and check flags in a HasNewInform.
 */
package com.veldavio.campus.android.module.me.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.me.model.entity.HasNewInform;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewInformModel {
    private static final String TAG = NewInformModel.class.getSimpleName();

    public HasNewInform checkNewInform(String token) throws IOException, NetworkException, TaskException {
        String result = HttpUtil.fetchJson("http://app-server.example:21310/v2/notice/new", token);
        Log.e(TAG, "result:" + result);
        HasNewInform hasNewInform = new HasNewInform();
        // An empty reply is rejected before parsing, so it surfaces as a server-error
        // TaskException instead of a JSON parse failure.
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                // Unlike the list models, this code reads no resultStatus. resultData is parsed
                // again as a nested object: {"receive":true,"check":false} sets receive true and
                // check false.
                String resultData = jsonObject.getString("resultData");
                JSONObject dataObject = new JSONObject(resultData);
                if (dataObject != null) {
                    boolean isReceive = dataObject.getBoolean("receive");
                    boolean check = dataObject.getBoolean("check");
                    hasNewInform.setCheck(check);
                    hasNewInform.setReceive(isReceive);
                }
            }
        } catch (JSONException e) {
            // A missing or non-boolean flag lands here and becomes the server-error TaskException.
            // Both flags are read before either is set, so a half-filled object is never returned.
            throw new TaskException("服务器异常");
        }

        return hasNewInform;
    }
}
