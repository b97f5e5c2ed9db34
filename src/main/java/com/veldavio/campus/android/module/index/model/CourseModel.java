/*
 * Fetches today's courses and toggles a course reminder on the campus server. getTodayCourses
 * unpacks the shared resultData/resultStatus/errorMessage envelope into a DayCourse list.
 * remindCourse posts a JSON body and parses the whole reply straight into a CommonResult, with no
 * envelope step. Both methods need the caller's auth token and report bad data as TaskException.
 */
package com.veldavio.campus.android.module.index.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表Model
 */
public class CourseModel {

	private static final String TAG = CourseModel.class.getSimpleName();

	/**
	 * 获取今日课程列表
	 * @throws IOException 非正常HTTP请求异常
	 * @throws NetworkException 网络异常
	 * @throws TaskException 非正常数据异常
	 */
	public List<DayCourse> getTodayCourses(String authToken) throws IOException, NetworkException, TaskException {
		String url = "http://app.example:21310/v2/course/today";
		String result = HttpUtil.fetchJson(url, authToken);

		List<DayCourse> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// If any of these three keys is missing, getString or getBoolean throws JSONException,
			// which the catch turns into the generic server-error TaskException.
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if(!resultStatus)
			{
				throw new TaskException(errorMessage);
			}
			else{

				if(!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, DayCourse.class);
				}
				// This is null, not an empty list, when resultData is empty.
				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}


	}

	public CommonResult remindCourse(String classDate,  int minutes, Course course, String authToken) throws IOException, NetworkException, TaskException {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("classDate", classDate);
			jsonObject.put("classTime", course.getClassTime());
			jsonObject.put("period", course.getPeriod());
			jsonObject.put("courseName", course.getCourseName());
			jsonObject.put("classroom", course.getClassroom());
			jsonObject.put("minutes", minutes);
			// The flag sent is the inverse of the course's current state, written as a string: a
			// course whose remindStatus is true sends "false", and one whose remindStatus is false
			// sends "true".
			jsonObject.put("remindStatus", course.isRemindStatus() ? "false" : "true");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e(TAG, jsonObject.toString());

		String url = "http://app.example:21310/v2/course/remind";
		String result = HttpUtil.postJson(url, jsonObject.toString(), authToken);

		// An empty reply is reported as a server error. Any other reply is mapped whole onto
		// CommonResult.
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}

	}
}
