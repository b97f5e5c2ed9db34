/*
 * Sends two JSON requests to the backend: recording a score action and asking whether a newer app
 * version exists. Both build a JSON body, send it with putRequestBody and the caller's token, and
 * throw TaskException on an empty reply. addScore returns the whole reply as a CommonResult.
 * checkVersion reads only resultData and does not look at resultStatus.
 */
package com.veldavio.campus.android.module.news.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.VersionInfo;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreVersionService {
	private final String TAG = ScoreVersionService.class.getSimpleName();
	/**
	 * 增加积分任务
	 */
	public CommonResult addScore(String actionType, int shareId, String token) throws IOException, NetworkException, TaskException{
		//请求体
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("actionType", actionType);
			// shareId is included only for the sharenews and shareact actions; actionType must not
			// be null, because equals is called on it.
			if (actionType.equals("sharenews")||actionType.equals("shareact")){
				jsonObject.put("shareId",shareId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//发送请求
		String request_url = "http://api.example:21310/v2/score/total";
		String result = HttpUtil.putRequestBody(request_url, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), token);
		if(StringUtils.isEmpty(result))
			throw new TaskException("服务器异常");
		return JsonUtil.parseObject(result, CommonResult.class);
	}

	/**
	 * 检查是否有新版本
	 */
	public VersionInfo checkVersion(String versionCode, String packageName, String token) throws IOException, NetworkException, TaskException{
		// Stays null when resultData is empty or the reply is not valid JSON, so a null return
		// covers both cases.
		VersionInfo versionInfo = null;
		//请求体
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode", versionCode);
			jsonObject.put("packageName", packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request_url = "http://api.example:21310/v2/common/versions/update";
		String result = HttpUtil.putRequestBody(request_url, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), token);
		// The raw reply is logged before the empty check, so an empty reply is still logged.
		Log.e(TAG, "result:"+result);
		if(StringUtils.isEmpty(result))
			throw new TaskException("服务器异常");
		try {
			JSONObject jsr = new JSONObject(result);
			if(jsr!=null){
				String resultData = jsr.getString("resultData");
				if(!StringUtils.isEmpty(resultData))
					versionInfo = JsonUtil.parseObject(resultData, VersionInfo.class);
			}
		} catch (JSONException e) {
			// A parse failure is swallowed here and null is returned instead of an exception.
			e.printStackTrace();
		}
		return versionInfo;
	}
	
}
