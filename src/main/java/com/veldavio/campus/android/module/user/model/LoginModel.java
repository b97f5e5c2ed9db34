/*
 * Logs a user in and fetches the logged-in user's profile. login posts the phone number, the MD5
 * password and the same device and push details used at registration. It then reads the reply
 * field by field into a CommonResult and, on success, stores resultData as "accessToken" in
 * PreferenceUtil. Token-reading calls elsewhere, such as AccountApiModel.changePhone and
 * SchoolListPresenter.loadSchools, depend on login having run first. fetchProfile unwraps the
 * reply envelope with a caller-supplied token and turns a false status or malformed JSON into a
 * TaskException.
 */
package com.veldavio.campus.android.module.user.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.Md5Util;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
    /**
     * 登录
     *
     * @param userName 手机号码
     * @param password 密码
     * @return 登录结果
     */
    public CommonResult login(Context context, String userName, String password) throws NetworkException, IOException {
        JSONObject jsonObject = new JSONObject();
        // These defaults mean an empty reply or a parse failure still returns a failed
        // CommonResult, with status false and empty strings, rather than throwing.
        boolean resultStatus = false;
        String errorCode = "";
        String errorMessage = "";
        String resultData = "";
        try {
            jsonObject.put("phoneNumber", userName);
            jsonObject.put("password", Md5Util.encrypt(password));
            String packageName = context.getPackageName();
            String versionCode = "";
            try {
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("LoginService", "Get versionName or versionCode failed.", e);
            }
            jsonObject.put("versionCode",versionCode);
            jsonObject.put("channel","");
            jsonObject.put("clientType","ANDROID");
            jsonObject.put("osVersion",Build.VERSION.RELEASE);
            jsonObject.put("deviceType",Build.MODEL);
            jsonObject.put("uuid",UUID.randomUUID().toString());
            jsonObject.put("gpsLatitude",0.0);
            jsonObject.put("gpsLangitude",0.0);
            jsonObject.put("pushId", PushAgent.getInstance(context).getRegistrationId());
            Log.e("UmengRegistrar", "pushId" +PushAgent.getInstance(context).getRegistrationId());
            jsonObject.put("pushChannel","UMENG");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No token is sent, since login is what produces one.
        String result = HttpUtil.postJson("http://school-api.example:21310/v2/account/login", jsonObject.toString(), "");
        JSONObject data = null;
        try {
            // An empty reply skips parsing, so every field keeps its default.
            if (!StringUtils.isEmpty(result)){
                data = new JSONObject(result);
                if (data != null){
                    // Fields are read in this order, and a missing key throws and stops the rest.
                    // For example, a missing "errorMessage" leaves resultStatus set but resultData
                    // empty, so no token is saved. A missing "errorCode" comes after resultData,
                    // so the token is still saved.
                    resultStatus = data.getBoolean("resultStatus");
                    errorMessage = data.getString("errorMessage");
                    resultData = data.getString("resultData");
                    errorCode = data.getString("errorCode");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonResult mCommonResult = new CommonResult();
        mCommonResult.setResultStatus(resultStatus);
        mCommonResult.setErrorCode(errorCode);
        mCommonResult.setErrorMessage(errorMessage);
        mCommonResult.setResultData(resultData);
        Log.e("commonResult", mCommonResult.toString());
        // 登录成功时 resultData 即为 accessToken
        final String token = mCommonResult.getResultData();
        // The token is stored only when the status is true and resultData is non-empty. A failed
        // login leaves any earlier stored token in place.
        if (resultStatus && !StringUtils.isEmpty(token)){
            PreferenceUtil.getInstance().putString("accessToken",token);
        }
        return mCommonResult;
    }


    /**
     * 获取用户信息
     *
     * @return 用户信息结果
     */
    public UserProfile fetchProfile(String accessToken) throws IOException, NetworkException, TaskException {
        String json = HttpUtil.fetchJson("http://school-api.example:21310/v2/account/profile", accessToken);
        Log.e("MainService UserProfile---------", json);
        JSONObject jsonObject;
        try {
            // A reply that is not JSON, or that lacks any of the three keys, lands in the catch
            // below.
            jsonObject = new JSONObject(json);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMsg = jsonObject.getString("errorMessage");
            // A false status is raised with the server's own errorMessage, so callers can show it
            // as is.
            if (!resultStatus) {
                throw new TaskException(errorMsg);
            }
            // An empty resultData returns null rather than an empty profile, so callers must check
            // for null.
            return StringUtils.isEmpty(resultData) ? null : JsonUtil.parseObject(resultData, UserProfile.class);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
    }
}
