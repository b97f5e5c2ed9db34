/*
 * Runs lookups on the campus server for the class suggestion list, course timetables and teacher
 * suggestions. Each method builds a GET URL, fetches it with the caller's auth token and unpacks
 * the shared resultData/resultStatus/errorMessage envelope. A false status is rethrown as
 * TaskException with the server's message, and any JSON error becomes a generic server-error
 * TaskException. The list methods return null for an empty resultData, while searchCourses always
 * returns a list.
 */
package com.veldavio.campus.android.module.index.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.Department;
import com.veldavio.campus.android.module.index.model.entity.Teacher;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索Model
 */
public class SearchModel {

	private static final String TAG = SearchModel.class.getSimpleName();

	/**
	 * 获取班级联想列表
	 *
	 * @return 班级联想列表
	 * @throws IOException      非正常HTTP请求异常
	 * @throws NetworkException 网络异常
	 * @throws TaskException    非正常数据异常
	 */
	public List<Department> getDepartments(String authToken) throws IOException, NetworkException, TaskException {

		// The word parameter is built from a fixed literal rather than from any caller input, so
		// every call asks for the same unfiltered suggestion list.
		String url = String.format("http://app.example:21310/v2/department/association?word=%s", URLEncoder.encode("", "UTF-8"));
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e("SearchCourseService", result);
		List<Department> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else {

				// When resultData is empty, data stays null and null is returned, not an empty
				// list.
				if (!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, Department.class);
				}

				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}

	/**
	 * 搜索课程
	 *
	 * @param searchType 搜索类型
	 * @param date 日期
	 * @param word 查询关键字
	 * @param authToken 认证Token
	 *
	 * @return 课表实体
	 * @throws IOException 非正常HTTP请求异常
	 * @throws NetworkException 网络异常
	 * @throws TaskException 非正常数据异常
	 */
	public List<DayCourse> searchCourses(String searchType, String date, String word, String authToken) throws IOException, NetworkException, TaskException {
		// Only word is URL-encoded. date and searchType are inserted raw, so they must already be
		// URL-safe.
		String url = String.format("http://app.example:21310/v2/course/search?word=%s&date=%s&type=%s", URLEncoder.encode(word, "UTF-8"), date, searchType);
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, "result:" + result);
		// The list is created up front, so an empty resultData or a null parse result yields an
		// empty list, never null.
		List<DayCourse> datas = new ArrayList<DayCourse>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if(!resultStatus)
			{
				throw new TaskException(errorMessage);
			}
			else {

				if(!StringUtils.isEmpty(resultData)) {
					// The server returns one DayCourse object here, not an array. It is wrapped as
					// a list of at most one element, so one matching day gives a list of size 1.
					DayCourse data = JsonUtil.parseObject(resultData, DayCourse.class);
					if(data != null){
						datas.add(data);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.toString());
			throw new TaskException("服务器异常");
		}


		// The return sits outside the try, so it is reached only when resultStatus was true and no
		// JSONException occurred.
		return datas;
	}

	public List<Teacher> searchTeachers(String teacherName, String authToken) throws IOException, NetworkException, TaskException {

		// teacherName is URL-encoded as UTF-8, so partial names in Chinese reach the suggestion
		// endpoint intact.
		String url = String.format("http://app.example:21310/v2/teacher/association?word=%s", URLEncoder.encode(teacherName, "UTF-8"));
		String result = HttpUtil.fetchJson(url, authToken);

		List<Teacher> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else {

				if (!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, Teacher.class);
				}

				// This is null, not an empty list, when resultData is empty.
				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}
}
