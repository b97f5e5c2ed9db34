/*
 * Backs the feedback screens. getCourses reads the course list for the current role through the
 * standard resultStatus/errorMessage/resultData envelope. adoptFeedback and editFeedback send JSON
 * bodies and parse the reply into a CommonResult. Each method stands alone with no shared state,
 * and every method turns a failed or empty exchange into a TaskException with a fixed server-error
 * message.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRepository {
	private static final String TAG = FeedbackRepository.class.getSimpleName();

	public List<Course> getCourses(String role,String accessToken) throws IOException,
			NetworkException, TaskException {

		// 请求数据
		String url;
		// Only the exact role "STUDENT" selects the student course list; any other value,
		// including null, is treated as a teacher.
		if ("STUDENT".equals(role)){
			url = "http://api-server.example:21310/v2/rollcall/student/course";
		} else {
			url = "http://api-server.example:21310/v2/rollcall/teacher/course";
		}

		String result = HttpUtil.fetchJson(url, accessToken);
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

			// Null rather than an empty list when resultData is empty.
			List<Course> courses = null;

			if (!StringUtils.isEmpty(entity)) {
				courses = JsonUtil.parseList(entity, Course.class);
			}

			return courses;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}


	}
	/**
	 * isAdopt is turned into the string the server expects: true sends "ADOPT" and false sends
	 * "REJECT". A null adoptReason is dropped from the body by JSONObject.put.
	 */
	public CommonResult adoptFeedback(int feedbackId,boolean isAdopt,String adoptReason,String accessToken) throws IOException,
			NetworkException, TaskException {

		// 请求数据
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("feedbackId",feedbackId);
			jsonObject.put("adoptReason",adoptReason);
			jsonObject.put("adoptStatus", isAdopt?"ADOPT":"REJECT");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "jsonObject"+jsonObject.toString());

		// Adoption goes out through HttpUtil.postJson with the raw JSON string, while editing
		// below uses putRequestBody with an explicit JSON media type.
		String result = HttpUtil.postJson("http://api-server.example:21310/v2/revelation/adopt",
				jsonObject.toString(), accessToken);
		Log.e(TAG, "result" + result);

		// A non-empty reply is returned as a CommonResult even if it reports failure, so callers
		// must check that result themselves.
		if (!StringUtils.isEmpty(result)) {
			return JsonUtil.parseObject(result, CommonResult.class);
		} else {
			throw new TaskException("服务器异常");
		}
	}

	/**
	 * feedbackId picks the entry to edit. A null content or picture is omitted from the body
	 * rather than sent as JSON null.
	 */
	public CommonResult editFeedback(int feedbackId,String content,String picture, String accessToken) throws IOException,
			NetworkException, TaskException {

		// 请求数据
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("feedbackId",feedbackId);
			jsonObject.put("content", content);
			jsonObject.put("picture",picture);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String result = HttpUtil.putRequestBody("http://api-server.example:21310/v2/revelation/edit",
				RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), accessToken);


		if (!StringUtils.isEmpty(result)) {
			return JsonUtil.parseObject(result, CommonResult.class);
		} else {
			throw new TaskException("服务器异常");
		}


	}
}
