/*
 * Account requests for registration, password reset, phone change and validate-code fetching are
 * built here, sent through HttpUtil, and the server reply is mapped into a CommonResult by
 * JsonUtil. Passwords go through Md5Util before they enter a request body. Registration attaches
 * the same device and push details that LoginModel sends at login. Each method reaches its token
 * differently: changePhone reads the accessToken saved in PreferenceUtil, fetchValidateCode takes
 * one from its caller, and register and resetPassword send an empty token. No state is kept
 * between calls.
 */
package com.veldavio.campus.android.module.user.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.Md5Util;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApiModel {


    /**
     * 注册新用户
     *
     * @param phoneNumber  手机号码
     * @param password     密码
     * @param validateCode 验证码
     */
    public CommonResult register( Context context, String phoneNumber, String password, String validateCode)
            throws NetworkException, IOException, TaskException {
        // The puts sit inside one try, and a JSONException is only printed, so the request is
        // still posted with whatever keys were added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("password", Md5Util.encrypt(password));
            jsonObject.put("validateCode",validateCode);
            String packageName = context.getPackageName();
            String versionCode = "";
            try {
                // The versionName is sent under the "versionCode" key. If the package lookup
                // fails, the empty default is sent instead.
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("LoginService", "Get versionName or versionCode failed.", e);
            }
            jsonObject.put("versionCode",versionCode);
            jsonObject.put("channel","");
            jsonObject.put("clientType","ANDROID");
            jsonObject.put("osVersion",Build.VERSION.RELEASE);
            jsonObject.put("deviceType",Build.MODEL);
            // A fresh random UUID is made on each call, so two registrations from the same device
            // send different values.
            jsonObject.put("uuid",UUID.randomUUID().toString());
            // The coordinates are fixed at 0.0 rather than read from the device.
            jsonObject.put("gpsLatitude",0.0);
            jsonObject.put("gpsLangitude",0.0);
            jsonObject.put("pushId", PushAgent.getInstance(context).getRegistrationId());
            Log.e("UmengRegistrar", "pushId" +PushAgent.getInstance(context).getRegistrationId());
            jsonObject.put("pushChannel","UMENG");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The third argument is the access token, and it is empty here because registration
        // happens before any token is stored.
        String result = HttpUtil.postJson("http://school-api.example:21310/v2/account/register", jsonObject.toString(), "");
        return JsonUtil.parseObject(result, CommonResult.class);
    }


    public CommonResult fetchValidateCode(String phoneNumber,String validateType,String accessToken) throws IOException, NetworkException, TaskException {
        // Only the phone number is URI-encoded; validateType is inserted into the query exactly as
        // passed.
        String result = HttpUtil.fetchJson(String.format("http://school-api.example:21310/v2/common/validatecode?phoneNumber=%s&validateType=%s", Uri.encode(phoneNumber),validateType), accessToken);
        // An empty reply becomes a TaskException with a server-error message instead of being
        // handed to the parser.
        if (StringUtils.isEmpty(result)){
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 修改密码
     */
    public CommonResult resetPassword(String phoneNumber, String newPwd, String validateCode) throws NetworkException, IOException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("password", Md5Util.encrypt(newPwd));
            jsonObject.put("validateCode",validateCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reset is authorised by phone number and validate code alone, so no token is sent.
        String result = HttpUtil.postJson("http://school-api.example:21310/v2/account/resetpwd", jsonObject.toString(), "");
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 修改手机
     */
    public CommonResult changePhone(String phoneNumber, String validateCode) throws NetworkException, IOException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("validateCode",validateCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is the one LoginModel.login saves under "accessToken". If the user never
        // logged in, the empty default is sent.
        String result = HttpUtil.postJson("http://school-api.example:21310/v2/account/newphone", jsonObject.toString(), PreferenceUtil.getInstance().getString("accessToken", ""));
        Log.e("LoginService", "" + jsonObject.toString());
        return JsonUtil.parseObject(result, CommonResult.class);
    }

}
