/*
 * Pages through the interaction messages for the token's account. It GETs a paged URL through
 * HttpUtil, verifies the resultStatus envelope and decodes resultData into ReplyMsg objects.
 */
package com.veldavio.campus.android.module.me.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.me.model.entity.ReplyMsg;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionModel {
    private static final String TAG = InteractionModel.class.getSimpleName();

    public List<ReplyMsg> getInteractionMessages(int pageNo, int pageSize, String token) throws IOException, NetworkException, TaskException {
        // With pageNo 1 and pageSize 10 the query becomes ?pageNo=1&pageSize=10. Integers are
        // formatted in decimal.
        String url = String.format("http://app-server.example:21310/v2/message/interaction?pageNo=%s&pageSize=%s", pageNo, pageSize);
        String result = HttpUtil.fetchJson(url, token);
        Log.e(TAG, "result:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");
            // When the server reports failure, its errorMessage becomes the TaskException text.
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            // Empty data yields the null return at the end, so callers must handle null as "no
            // messages".
            if (!StringUtils.isEmpty(resultData)) {
                return JsonUtil.parseList(resultData, ReplyMsg.class);
            }
        } catch (JSONException e) {
            // Unparseable text, or an envelope missing one of its three keys, is reported as a
            // generic server-error TaskException.
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }

        return null;
    }
}
