/*
 * Searches chat rooms by name on the campus server and turns the reply into ChatRoom entities. The
 * one method builds a query URL and fetches it with the caller's token through HttpUtil. It then
 * unpacks a shared envelope of resultData, resultStatus and errorMessage. A false status becomes a
 * TaskException carrying the server's message, and a JSON parse failure becomes a TaskException
 * with a generic server-error text.
 */
package com.veldavio.campus.android.module.index.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.ChatRoom;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊Model
 */
public class ChatRoomModel {

	private static final String TAG = ChatRoomModel.class.getSimpleName();

	/**
	 * 搜索群聊
	 * @param chatRoomName 群名称
	 * @param authToken 认证Token
	 * @return List<ChatRoom>
	 * @throws IOException 非正常HTTP请求异常
	 * @throws NetworkException 网络异常
	 * @throws TaskException 非正常数据异常
	 */
	public List<ChatRoom> searchChatRooms(String chatRoomName, String authToken) throws IOException, NetworkException, TaskException {
		// The name is URL-encoded as UTF-8, so spaces and Chinese characters survive in the query
		// string.
		String url = String.format("http://app.example:21310/v2/chatroom/list?word=%s", URLEncoder.encode(chatRoomName, "UTF-8"));
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, "result:" + result);
		List<ChatRoom> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if(!resultStatus)
			{
				// This TaskException is not a JSONException, so it passes the catch below
				// unchanged and reaches the caller with the server's own message.
				throw new TaskException(errorMessage);
			}
			else{

				// When resultData is empty, data stays null, so callers get null rather than an
				// empty list.
				if(!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, ChatRoom.class);
				}

				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}

}
