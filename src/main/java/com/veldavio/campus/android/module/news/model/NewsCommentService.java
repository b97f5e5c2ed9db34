/*
 * Wraps four calls to the news backend: fetching one page of comments for a news item, liking a
 * news item, posting a comment and reporting a score action. Each method builds a URL or a JSON
 * body, sends it through HttpUtil with the caller's token, and turns the reply into entity
 * objects. The methods share no state, so they can be called in any order. The comment list call
 * checks resultStatus itself and throws, while the other three return the whole reply as a
 * CommonResult for the caller to inspect.
 */
package com.veldavio.campus.android.module.news.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentService {
	private static final String TAG = NewsCommentService.class.getSimpleName();

	/**
	 * 获取新闻评论列表
	 */
	public List<Comment> getComments(int newsId, int pageNo, int pageSize, String token) throws IOException, NetworkException, TaskException{
		// Stays null when resultData is empty, so callers must handle a null list as well as an
		// empty one.
		List<Comment> comments = null;
		String request_url = "http://api.example:21310/v2/news/comment/list?newsId=%s&pageNo=%s&pageSize=%s";
		// The placeholders take the int arguments in order; for example newsId 7, pageNo 1 and
		// pageSize 20 give newsId=7&pageNo=1&pageSize=20.
		request_url = String.format(request_url,newsId, pageNo, pageSize );

		String result = HttpUtil.fetchJson(request_url,token);
		Log.e(TAG+"-result", request_url+"-------"+result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// All three keys must be present even on success, because getString and getBoolean
			// throw JSONException for a missing key, and that ends in the generic TaskException
			// below.
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String error = jsonObject.getString("errorMessage");
			// A false resultStatus becomes a TaskException carrying the server's own errorMessage,
			// and no list is returned.
			if(!resultStatus) throw new TaskException(error);
			if(!StringUtils.isEmpty(resultData))
				comments = JsonUtil.parseList(resultData, Comment.class);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON or a missing key reaches the caller as a TaskException rather than a
			// JSONException.
			throw new TaskException("服务器异常");
		}
		return comments;
	}

	/**
	 * 点赞
	 */
	public CommonResult likeNews(int newsId, boolean like, String token) throws IOException, NetworkException, TaskException{
		//请求体
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("newsId", newsId);
			// likeStatus is sent as the string "true" or "false", not as a JSON boolean.
			jsonObject.put("likeStatus", like?"true":"false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//发送请求
		String request_url = "http://api.example:21310/v2/news/like";

		String result = HttpUtil.putRequestBody(request_url, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), token);
		// Only an empty reply is rejected here; a non-empty reply is parsed whole, so the caller
		// reads success or failure from the returned CommonResult.
		if(StringUtils.isEmpty(result))
			throw new TaskException("服务器异常");
		return JsonUtil.parseObject(result, CommonResult.class);
	}
	
	/**
	 * 发表评论
	 */
	public CommonResult postComment(int newsId, int commentId, String comment, String token) throws IOException, NetworkException, TaskException{
		//请求体
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("newsId", newsId);
			jsonObject.put("commentId", commentId);
			jsonObject.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//发送请求
		String request_url = "http://api.example:21310/v2/news/comment";
		String result = HttpUtil.putRequestBody(request_url, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), token);
		if(StringUtils.isEmpty(result))
			throw new TaskException("服务器异常");
		return JsonUtil.parseObject(result, CommonResult.class);
	}

	/*
	*积分任务
	 */
	public CommonResult addScore(String actionType,int shareId, String token)throws IOException, NetworkException, TaskException{
		//请求体
		JSONObject jsonObject =new JSONObject();
		try{
			jsonObject.put("actionType",actionType);
			// shareId is added for every actionType here, whereas ScoreVersionService.addScore
			// adds it only for the two sharing actions.
			jsonObject.put("shareId", shareId);
		}catch (JSONException e){
			e.printStackTrace();
		}
		//发送请求
		String request_url = "http://api.example:21310/v2/score/total";
		String result =HttpUtil.putRequestBody(request_url, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE,jsonObject.toString()),token);
		if(StringUtils.isEmpty(result))
			throw new TaskException("服务器异常");
		return JsonUtil.parseObject(result,CommonResult.class);
	}
}
