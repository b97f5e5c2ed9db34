/*
 * Fetches one class's roll-call history for a course and class code and unwraps the list of
 * DayCallOverHistory from the API's resultStatus/errorMessage/resultData envelope. A false
 * resultStatus is rethrown as TaskException carrying the server's message.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.DayCallOverHistory;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassHistoryRepository {
	private static final String TAG = ClassHistoryRepository.class.getSimpleName();

	/**
	 * Both codes pass through String.valueOf and then URL encoding, so a null code is sent as the
	 * text "null", and a code such as "CS 101" goes out as "CS+101".
	 */
	public List<DayCallOverHistory> getClassHistory(String courseNo,String classCode,String accessToken) throws IOException,
			NetworkException, TaskException {

		// 请求数据
		String requestUrl = String.format("http://api-server.example:21310/v2/rollcall/class/history?courseCode=%s&classCode=%s",
				URLEncoder.encode(String.valueOf(courseNo), "UTF-8"), URLEncoder.encode(String.valueOf(classCode), "UTF-8"));


		String result = HttpUtil.fetchJson(requestUrl, accessToken);
		Log.e(TAG, "result:" + result);

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);

			String entity = jsonObject.getString("resultData");

			Boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			}

			// Left null when resultData is empty, so an empty history reaches the caller as null.
			List<DayCallOverHistory> dayCallOverHistories = null;

			if (!StringUtils.isEmpty(entity)) {
				dayCallOverHistories = JsonUtil.parseList(entity, DayCallOverHistory.class);
			}

			return dayCallOverHistories;
		} catch (JSONException e) {
			// Bad JSON or a missing envelope key becomes the generic server-error TaskException.
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}


	}

}
