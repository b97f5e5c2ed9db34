/*
 * Fetches a campus's news data from the backend: its news columns, its headlines and one page of
 * news within a column. All three methods take the same steps: format the query string, fetch the
 * JSON with the caller's token through HttpUtil.fetchJson, log the raw reply, check resultStatus
 * and parse resultData into a list of entities. They keep no state between calls. A failed status
 * or unreadable JSON ends in a TaskException, while an empty resultData gives null instead of a
 * list.
 */
package com.veldavio.campus.android.module.news.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.model.entity.NewsColumn;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListService {

	/**
	 * 获取校区的新闻栏目列表
	 */
	public List<NewsColumn> getColumns(int campusId, String token) throws IOException, NetworkException, TaskException {
		// Stays null when resultData is empty, so callers must handle null as well as an empty
		// list.
		List<NewsColumn> columns = null;
		String request_url = "http://api.example:21310/v2/news/column?campusId=%s";
		request_url = String.format(request_url, campusId);
		String result = HttpUtil.fetchJson(request_url, token);
		// The raw reply is logged at error level on every call.
		Log.e("result", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The keys resultData, resultStatus and errorMessage must all be present, since
			// getString and getBoolean throw JSONException for a missing key.
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String error = jsonObject.getString("errorMessage");
			// A false resultStatus is turned into a TaskException with the server's errorMessage.
			if(!resultStatus) throw new TaskException(error);
			if(!StringUtils.isEmpty(resultData))
				columns = JsonUtil.parseList(resultData, NewsColumn.class);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON problem is reported as a generic server error.
			throw new TaskException("服务器异常");
		}

		return columns;
	}

	/**
	 * 获取校区的新闻头条列表
	 */
	public List<News> getHeadlines(int campusId, String token) throws IOException, NetworkException, TaskException {
		// Null unless resultData holds data, as in getColumns.
		List<News> newsList = null;
		String request_url = "http://api.example:21310/v2/headline/list?campusId=%s";
		request_url = String.format(request_url, campusId);
		String result = HttpUtil.fetchJson(request_url,token);
		Log.e("result", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String error = jsonObject.getString("errorMessage");
			if(!resultStatus) throw new TaskException(error);
			if(!StringUtils.isEmpty(resultData))
				newsList = JsonUtil.parseList(resultData, News.class);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
		return newsList;
	}

	/**
	 * 获取新闻列表（分页）
	 */
	public List<News> getNewsList(int campusId, int columnId, int pageNo, int pageSize, String token) throws IOException, NetworkException, TaskException{
		List<News> newsList = null;
		String request_url = "http://api.example:21310/v2/news/list?columnId=%s&campusId=%s&pageNo=%s&pageSize=%s";
		// The format arguments must follow the placeholder order, which puts columnId before
		// campusId; for example columnId 3, campusId 1, pageNo 2 and pageSize 10 give
		// columnId=3&campusId=1&pageNo=2&pageSize=10.
		request_url = String.format(request_url, columnId, campusId, pageNo, pageSize);
		String result = HttpUtil.fetchJson(request_url,token);
		Log.e("result", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String error = jsonObject.getString("errorMessage");
			if(!resultStatus) throw new TaskException(error);
			if(!StringUtils.isEmpty(resultData))
				newsList = JsonUtil.parseList(resultData, News.class);
		} catch (JSONException e) {
			e.printStackTrace();
			// Same failure handling as the other two list calls.
			throw new TaskException("服务器异常");
		}
		return newsList;
	}
}
