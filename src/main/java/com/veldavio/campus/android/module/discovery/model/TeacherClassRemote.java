/*
 * Fetches the classes linked to one course for roll call and returns them as Clazz entities from
 * the index module. It follows the same fetch, status-check and parse steps as the other remote
 * classes in this package.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.Clazz;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤大班级远程数据
 */

public class TeacherClassRemote {

    private static final String TAG = TeacherClassRemote.class.getSimpleName();

    /**
     * courseCode is placed into the query without encoding. The list is null when resultData is
     * empty.
     */
    public List<Clazz> listTeacherClasses(String courseCode, String accessToken) throws
            IOException, NetworkException, TaskException {

        String url = String.format("http://api.example:21310/v2/rollcall/teacher/class?courseCode=%s", courseCode);
        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);
        List<Clazz> classList = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            // A false resultStatus throws the server's errorMessage, which escapes the catch
            // because it is not a JSONException.
            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            if (!StringUtils.isEmpty(resultData)) {
                // parseList reads the array text that getString produced from the nested
                // resultData value.
                classList = JsonUtil.parseList(resultData, Clazz.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return classList;
    }
}
