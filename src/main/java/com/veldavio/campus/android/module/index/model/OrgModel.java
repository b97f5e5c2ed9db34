/*
 * Lists, searches, creates and edits student organizations, and loads their tag and icon
 * catalogues from the campus server. The list, tag and icon readers fetch with the caller's token
 * and unpack the shared resultData/resultStatus/errorMessage envelope. A false status becomes a
 * TaskException with the server's message, and bad JSON becomes a generic server-error
 * TaskException. applyOrg and editOrgAnnouncement post a JSON body and map the whole reply onto
 * CommonResult, throwing TaskException only when the reply is empty.
 */
package com.veldavio.campus.android.module.index.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.OrgIcon;
import com.veldavio.campus.android.module.index.model.entity.OrgIconModel;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团Model
 */
public class OrgModel {

	private static final String TAG = OrgModel.class.getSimpleName();

	/**
	 * 获取社团列表
	 *
	 * @param orgType 社团类型
	 * @param sort 排序域
	 * @param order 排序方式
	 * @param authToken 认证Token
	 * @param labelId 标签ID
	 *
	 * @return List<Org>
	 * @throws IOException       非正常HTTP请求异常
	 * @throws NetworkException  网络异常
	 * @throws TaskException     非正常数据异常
	 */
	public List<Org> getDiscoveryOrgs(String orgType, String sort, String order, String authToken, int labelId) throws IOException, NetworkException, TaskException {
		// The format arguments follow the query order, not the parameter order, since labelId is
		// the last parameter after authToken. For example, orgType "A", sort "hot", order "desc"
		// and labelId 3 give "?orgType=A&sort=hot&order=desc&labelId=3". None of these values is
		// URL-encoded.
		String url = String.format("http://app.example:21310/v2/organization/discovery?orgType=%s&sort=%s&order=%s&labelId=%s", orgType, sort, order, labelId);
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, result);

		List<Org> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else {
				if(!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, Org.class);
				}
				// This is null, not an empty list, when resultData is empty.
				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}

	/**
	 * 搜索社团
	 *
	 * @param campusId 校园ID
	 * @param orgName 社团名称
	 * @param authToken 认证Token
	 *
	 * @return List<Org>
	 * @throws IOException       非正常HTTP请求异常
	 * @throws NetworkException  网络异常
	 * @throws TaskException     非正常数据异常
	 */
	public List<Org> searchOrgs(int campusId, String orgName, String authToken) throws IOException, NetworkException, TaskException {
		// Only orgName is URL-encoded as UTF-8. campusId is an int, so it needs no encoding.
		String url = String.format("http://app.example:21310/v2/organization/search?campusId=%s&word=%s", campusId, URLEncoder.encode(orgName, "UTF-8"));

		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, result);

		List<Org> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else {

				if(!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, Org.class);
				}

				// This is null, not an empty list, when resultData is empty.
				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}


	/**
	 * 获取社团标签列表
	 *
	 * @param authToken 认证Token
	 *
	 * @return List<OrgTag>
	 * @throws IOException       非正常HTTP请求异常
	 * @throws NetworkException  网络异常
	 * @throws TaskException     非正常数据异常
	 */
	public List<OrgTag> getOrgTags(String authToken) throws IOException, NetworkException, TaskException {
		// The tag list takes no parameters beyond the token.
		String url = "http://app.example:21310/v2/organization/tags";
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, result);

		List<OrgTag> data = null;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else {

				if(!StringUtils.isEmpty(resultData)) {
					data = JsonUtil.parseList(resultData, OrgTag.class);
				}

				// This is null when resultData is empty, so callers building a tag filter must
				// check for null.
				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}

	}


	/**
	 * 申请/编辑社团
	 * @param orgId  组织ID
	 * @param name 名称
	 * @param icon 图标
	 * @param labelId 标签ID
	 * @param labelName 标签名称
	 * @param notice 公告
	 * @param password 密码
	 * @param information 社团简介
	 * @param authToken  认证Token
	 * @return CommonResult
	 */
	public CommonResult applyOrg(int orgId, String name, String icon, int labelId, String labelName, String notice, String password, String information, String authToken) throws IOException, NetworkException, TaskException {
		JSONObject jsonObject = new JSONObject();
		try {
			// The parameters are renamed on the way into the body: name becomes orgName, icon
			// becomes orgIcon, labelName becomes label, notice becomes announcement, password
			// becomes watchword and information becomes desc. The server reads these keys, not the
			// Java names.
			jsonObject.put("orgId", orgId);
			jsonObject.put("orgName", name);
			jsonObject.put("orgIcon", icon);
			jsonObject.put("labelId", labelId);
			jsonObject.put("label", labelName);
			jsonObject.put("announcement", notice);
			jsonObject.put("watchword", password);
			jsonObject.put("desc", information);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://app.example:21310/v2/organization/apply";
		String result = HttpUtil.postJson(url, jsonObject.toString(), authToken);
		// An empty reply becomes a TaskException. Otherwise the reply is mapped onto CommonResult
		// without an envelope check.
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}
	}

	/**
	 * 获取可使用和可购买的社团图标
	 * @param authToken 认证Token
	 */
	public OrgIconModel getOrgIcons(String authToken) throws IOException, NetworkException, TaskException {
		String url = "http://app.example:21310/v2/organization/icon";
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, result);

		// The model and both lists start out non-null. A present but empty section therefore
		// yields an empty list.
		OrgIconModel orgIconModel = new OrgIconModel();
		String ownOrgIcons = "";
		String buyOrgIcons = "";

		List<OrgIcon> own = new ArrayList<OrgIcon>();
		List<OrgIcon> none = new ArrayList<OrgIcon>();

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

					JSONObject orgJsonObject = new JSONObject(resultData);
					if (orgJsonObject != null) {
						// The "own" section fills the usable icon list and the "none" section
						// fills the purchasable one. If either key is missing, getString throws
						// JSONException, which becomes the generic server-error TaskException.
						ownOrgIcons = orgJsonObject.getString("own");
						buyOrgIcons = orgJsonObject.getString("none");
					}

					if(!StringUtils.isEmpty(ownOrgIcons)) {
						own  = JsonUtil.parseList(ownOrgIcons, OrgIcon.class);
					}
					if(!StringUtils.isEmpty(buyOrgIcons)) {
						none = JsonUtil.parseList(buyOrgIcons, OrgIcon.class);
					}
					// These setters run only when resultData is non-empty. Otherwise the freshly
					// constructed OrgIconModel is returned untouched.
					orgIconModel.setOwnOrgIconList(own);
					orgIconModel.setBuyOrgIconList(none);
				}

				return orgIconModel;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			throw new TaskException("服务器异常");
		}
	}


	public CommonResult editOrgAnnouncement(int orgId, String announcement, String authToken) throws IOException, NetworkException, TaskException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orgId", orgId);
			jsonObject.put("announcement", announcement);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://app.example:21310/v2/organization/edit";
		// This request builds its own RequestBody with HttpUtil.JSON_MEDIA_TYPE and sends it
		// through postRequestBody, rather than through postJson as the other writes do. The body
		// carries only orgId and announcement.
		String result = HttpUtil.postRequestBody(url, RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString()), authToken);
		// An empty reply becomes a TaskException. Otherwise the reply is mapped onto CommonResult
		// as it is.
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}
	}

}
