/*
 * Changes the logged-in user's password. The old and new passwords are MD5-hashed into a JSON
 * body, which is sent with the caller's token through HttpUtil.postRequestBody instead of
 * postJson. An empty reply becomes a TaskException; any other reply is parsed into a CommonResult.
 */
package com.veldavio.campus.android.module.user.model;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.Md5Util;

import okhttp3.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordModel {

    /**
     * 修改密码
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @param accessToken 用户标识
     */
    public CommonResult modifyPassword(String oldPwd, String newPwd, String accessToken) throws NetworkException, IOException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both passwords are hashed the same way as at login, so the server can compare the
            // old hash with the one it holds.
            jsonObject.put("oldPwd", Md5Util.encrypt(oldPwd));
            jsonObject.put("newPwd", Md5Util.encrypt(newPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is built here with HttpUtil.JSON_MEDIA_TYPE because postRequestBody takes a
        // ready RequestBody rather than a string.
        String result = HttpUtil.postRequestBody("http://school-api.example:21310/v2/account/modifypwd", RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), accessToken);
        if (StringUtils.isEmpty(result)){
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
