/*
 * Reads and changes a student organization's membership on the campus server. Its methods list
 * members and activities, remove members, quit, review join requests and join with a watchword.
 * The read methods unpack the shared resultData/resultStatus/errorMessage envelope and turn a
 * false status or bad JSON into TaskException. The write methods send a DELETE or a JSON POST and
 * map the whole reply onto CommonResult, failing with TaskException only on an empty reply. Every
 * call needs the caller's auth token.
 */
package com.veldavio.campus.android.module.index.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.index.model.entity.OrgMember;
import com.veldavio.campus.android.module.index.model.entity.OrgMemberModel;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团成员Model
 */
public class OrgMemberRepository {

	private static final String TAG = OrgMemberRepository.class.getSimpleName();

	/**
	 * 获取社团成员信息
	 *
	 * @param orgType 社团类型
	 * @param role 当前用户角色，CREATOR时返回待审核成员
	 * @param orgId 社团ID
	 * @param authToken 认证Token
	 *
	 * @return OrgMemberModel
	 * @throws IOException       非正常HTTP请求异常
	 * @throws NetworkException  网络异常
	 * @throws TaskException     非正常数据异常
	 */
	public OrgMemberModel getOrgMembers(String orgType, String role, int orgId, String authToken) throws IOException, NetworkException, TaskException {
		// Values are inserted unencoded with %s. For example, orgType "A" and orgId 12 give
		// "...member?orgType=A&orgId=12".
		String url = String.format("http://app.example:21310/v2/organization/member?orgType=%s&orgId=%s", orgType, orgId);
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, result);
		OrgMemberModel orgMemberModel = new OrgMemberModel();
		String creatorJson = "";
		String waitCheckJson = "";
		String memberJson = "";
		// The lists start empty, so a section that is present but empty yields an empty list
		// rather than null.
		List<OrgMember> creators = new ArrayList<OrgMember>();
		List<OrgMember> waitChecks = new ArrayList<OrgMember>();
		List<OrgMember> members = new ArrayList<OrgMember>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else {

				// If resultData is empty, none of the setters run, and the returned OrgMemberModel
				// is the freshly constructed one.
				if (!StringUtils.isEmpty(resultData)) {

					JSONObject orgJsonObject = new JSONObject(resultData);

					if (orgJsonObject != null) {
						// The creator and member keys are always read. If either is missing,
						// getString throws JSONException, which ends in the generic server-error
						// TaskException.
						creatorJson = orgJsonObject.getString("creator");
						// The waitCheck section is only read for the CREATOR role. For any other
						// role waitCheckJson stays empty, so waitChecks stays an empty list and a
						// missing waitCheck key does no harm.
						if("CREATOR".equals(role)) {
							waitCheckJson = orgJsonObject.getString("waitCheck");
						}
						memberJson = orgJsonObject.getString("member");

					}

					if(!StringUtils.isEmpty(creatorJson)) {
						creators = JsonUtil.parseList(creatorJson, OrgMember.class);
					}
					if(!StringUtils.isEmpty(waitCheckJson)) {
						waitChecks = JsonUtil.parseList(waitCheckJson, OrgMember.class);
					}
					if(!StringUtils.isEmpty(memberJson)) {
						members = JsonUtil.parseList(memberJson, OrgMember.class);
					}
					// All three lists are set even when a section was empty, so callers can
					// iterate them without null checks.
					orgMemberModel.setCreater(creators);
					orgMemberModel.setWaitCheck(waitChecks);
					orgMemberModel.setMembers(members);
				}
				return orgMemberModel;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			throw new TaskException("服务器异常");
		}
	}

	public CommonResult removeMember(int orgId, String memberIds, String authToken) throws IOException, NetworkException, TaskException {
		// memberIds is placed into the query as given, without URL encoding, so it must already be
		// URL-safe.
		String url = String.format("http://app.example:21310/v2/organization/member/remove?orgId=%s&memberId=%s", orgId, memberIds);
		Log.e(TAG, "url:" + url);
		// This is a DELETE request. The reply is mapped straight onto CommonResult; the envelope
		// is not unpacked and resultStatus is not checked here.
		String result = HttpUtil.deleteRequest(url, authToken);
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}
	}

	public CommonResult quitOrg(int orgId, String authToken) throws IOException, NetworkException, TaskException {
		// The orgId alone identifies which organization the token's user leaves.
		String url = String.format("http://app.example:21310/v2/organization/member/quit?orgId=%s", orgId);
		String result = HttpUtil.deleteRequest(url, authToken);
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}
	}

	public CommonResult checkMember(int orgId, int memberId, String nickname, boolean pass, String authToken) throws IOException, NetworkException, TaskException {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orgId", orgId);
			jsonObject.put("memberId", memberId);
			jsonObject.put("nickname", nickname);
			// The boolean decision travels as a string: true sends "PASS" and false sends
			// "REJECT".
			jsonObject.put("opinion", pass ? "PASS" : "REJECT");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://app.example:21310/v2/organization/member/check";
		String result = HttpUtil.postJson(url, jsonObject.toString(), authToken);
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}
	}



	public List<StudentEvent> getOrgActivities(int pageNo, int pageSize, int orgId, String authToken) throws IOException, NetworkException, TaskException {
		// The query order is orgId, then pageNo, then pageSize, unlike the parameter order. For
		// example, pageNo 2, pageSize 10 and orgId 5 give "activity?orgId=5&pageNo=2&pageSize=10".
		String url = String.format("http://app.example:21310/v2/organization/activity?orgId=%s&pageNo=%s&pageSize=%s", orgId, pageNo, pageSize);
		String result = HttpUtil.fetchJson(url, authToken);
		Log.e(TAG, result);

		List<StudentEvent> data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultData = jsonObject.getString("resultData");
			boolean resultStatus = jsonObject.getBoolean("resultStatus");
			String errorMessage = jsonObject.getString("errorMessage");
			//服务器
			if (!resultStatus) {
				throw new TaskException(errorMessage);
			} else{
				if(!StringUtils.isEmpty(resultData)){
					data = JsonUtil.parseList(resultData, StudentEvent.class);
				}

				// This is null, not an empty list, when resultData is empty.
				return data;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new TaskException("服务器异常");
		}
	}


	public CommonResult joinOrg(int orgId, String orgName, String watchword, String authToken) throws IOException, NetworkException, TaskException {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orgId", orgId);
			jsonObject.put("orgName", orgName);
			// The watchword goes in the body as plain JSON alongside the organization's id and
			// name.
			jsonObject.put("watchword", watchword);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://app.example:21310/v2/organization/member/join";
		// An empty reply becomes a TaskException. Otherwise the reply is mapped onto CommonResult
		// as it is.
		String result = HttpUtil.postJson(url, jsonObject.toString(), authToken);
		if(StringUtils.isEmpty(result)){
			throw new TaskException("服务器异常");
		}else {
			return JsonUtil.parseObject(result, CommonResult.class);
		}
	}




}
