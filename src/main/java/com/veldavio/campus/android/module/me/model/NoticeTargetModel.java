/*
 * Fetches the organisation members a notice can be sent to. It calls the same target endpoint as
 * AddInformTargetModel but decodes resultData into OrgMember objects.
 */
package com.veldavio.campus.android.module.me.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.OrgMember;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeTargetModel {
    private static final String TAG = NoticeTargetModel.class.getSimpleName();

    public List<OrgMember> getNoticeTargets(String token) throws IOException, NetworkException, TaskException {
        String result = HttpUtil.fetchJson("http://app-server.example:21310/v2/notice/target", token);
        Log.e(TAG, "result:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");
            // When the server reports failure, its errorMessage becomes the TaskException message.
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            // An empty resultData skips decoding, and the method returns null rather than an empty
            // list.
            if (!StringUtils.isEmpty(resultData)) {
                return JsonUtil.parseList(resultData, OrgMember.class);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing resultData, resultStatus or errorMessage key, becomes a
            // generic server-error TaskException.
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }

        return null;
    }
}
