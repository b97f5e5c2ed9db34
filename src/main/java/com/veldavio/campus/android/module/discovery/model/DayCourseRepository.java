/*
 * Loads roll-call courses in two shapes chosen by role. A student gets the history list for one
 * course code. Any other role gets today's teacher entry, which is a single object that is turned
 * into a list. Both shapes share the resultStatus/errorMessage/resultData envelope handling and
 * return a List<DayCourse>.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DayCourseRepository {
	private static final String TAG = DayCourseRepository.class.getSimpleName();

	public List<DayCourse> getDayCourses(String role,String courseNo, String accessToken) throws IOException,
			NetworkException, TaskException {

		// 请求数据
		String requestUrl;

		// Only the exact string "STUDENT" picks the student endpoint; every other role, including
		// null, takes the teacher URL, which carries no course code, so courseNo is ignored there.
		if ("STUDENT".equals(role)) {
			requestUrl = String.format("http://api-server.example:21310/v2/rollcall/student/history?courseCode=%s",
					URLEncoder.encode(String.valueOf(courseNo), "UTF-8"));
		} else {
			requestUrl = "http://api-server.example:21310/v2/rollcall/teacher/today";
		}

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

			// Null when resultData is empty. For a teacher with a non-empty resultData the result
			// is a list of zero or one item, never null.
			List<DayCourse> dayCourses = null;

			if (!StringUtils.isEmpty(entity)) {
				// The same role test as the URL choice decides the parse, because the student
				// endpoint returns an array and the teacher endpoint returns one object.
				if ("STUDENT".equals(role)) {
					dayCourses = JsonUtil.parseList(entity, DayCourse.class);
				} else {
					// teachers get a single object for today (null: no classes), wrapped into a list
					dayCourses = new ArrayList<>();
					DayCourse dayCourse = JsonUtil.parseObject(entity,DayCourse.class);
					// A null parse result gives an empty list, so a teacher with no classes gets a
					// list of size 0 rather than null.
					if (dayCourse != null) {
						dayCourses.add(dayCourse);
					}
				}
			}

			return dayCourses;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}

}
