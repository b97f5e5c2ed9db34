/*
 * Sends an organization icon exchange request. The icon id goes into a JSON body, which
 * HttpUtil.postJson posts together with the caller's token, and the reply is parsed into a
 * CommonResult. IO and network failures propagate to the caller as checked exceptions.
 */
package com.veldavio.campus.android.module.index.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgIconExchanger {

	/**
	 * 日志TAG
	 */
	private static final String TAG = OrgIconExchanger.class.getSimpleName();
	

	/**
	 * 组织兑换图标
	 */
	public CommonResult exchangeIcon(int iconId, String token) throws IOException, NetworkException, TaskException {
		JSONObject sendObj = new JSONObject();
		try {
			sendObj.put("iconId", iconId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, sendObj.toString());
		String resultStr = HttpUtil.postJson("http://api.service.example:21310/v2/organization/icon/exchange",
				sendObj.toString(),token);
		// An empty reply becomes a TaskException, so the caller gets either a parsed CommonResult
		// or an exception, never a null result from this branch.
		if (StringUtils.isEmpty(resultStr)) {
			throw new TaskException("服务器异常");
		} else {
			return JsonUtil.parseObject(resultStr, CommonResult.class);
		}

	}


}
