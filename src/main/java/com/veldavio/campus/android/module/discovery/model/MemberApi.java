/*
 * Reads and changes the enrolled members of an activity. getMembers fetches the member list,
 * unwraps the resultStatus, resultData and errorMessage envelope, and splits resultData into
 * creator, pending and regular member lists inside an EventMemberModel. The caller's role decides
 * whether the pending list is read at all. deleteMember sends an HTTP DELETE with the ids in the
 * query, and verifyMember POSTs an approve-or-reject decision; both return the reply parsed as a
 * CommonResult. Server failures become a TaskException with errorMessage, and parse failures and
 * empty replies give the generic server-error text.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.EventMember;
import com.veldavio.campus.android.module.discovery.model.entity.EventMemberModel;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动成员接口
 */
public class MemberApi {

    private final static String TAG = MemberApi.class.getSimpleName();

    /**
     * 获取活动报名成员
     *
     * @param actId 活动ID
     * @param role  角色（活动举办者/普通人）
     * @param token token
     */
    public EventMemberModel getMembers(int actId, String role, String token) throws IOException, NetworkException, TaskException {
        // role is not part of the request; only actId is sent, and role only decides below which
        // fields are read.
        String url = String.format("http://api.example:21310/v2/activity/member/list?actId=%s", actId);
        String body = HttpUtil.fetchJson(url, token);
        Log.e(TAG, body);
        EventMemberModel model = new EventMemberModel();
        String creator = "";
        String waitCheck = "";
        String member = "";
        // When a section is empty, its empty default list goes into the model instead of null.
        List<EventMember> creators = new ArrayList<>();
        List<EventMember> waitCheckMembers = new ArrayList<>();
        List<EventMember> members = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(body);
            String resultData = obj.getString("resultData");
            boolean resultStatus = obj.getBoolean("resultStatus");
            String errorMessage = obj.getString("errorMessage");
            if (resultStatus) {
                if (!StringUtils.isEmpty(resultData)) {
                    JSONObject objData = new JSONObject(resultData);
                    if (objData != null) {
                        // creator and member are required for every role; if either key is
                        // missing, a JSONException is thrown and turned into the generic error.
                        creator = objData.getString("creator");
                        // 只有举办者能看到待审核成员
                        if ("CREATOR".equals(role)) {
                            // The role match is exact and case-sensitive. For any other role,
                            // including null, waitCheck stays empty and the key may be missing
                            // without error.
                            waitCheck = objData.getString("waitCheck");
                        }
                        member = objData.getString("member");
                    }
                    if (!StringUtils.isEmpty(creator)) {
                        creators = JsonUtil.parseList(creator, EventMember.class);
                    }
                    if (!StringUtils.isEmpty(waitCheck)) {
                        waitCheckMembers = JsonUtil.parseList(waitCheck, EventMember.class);
                    }
                    if (!StringUtils.isEmpty(member)) {
                        members = JsonUtil.parseList(member, EventMember.class);
                    }
                    model.setCreator(creators);
                    model.setWaitCheck(waitCheckMembers);
                    model.setMember(members);
                }
            } else {
                throw new TaskException(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            throw new TaskException("服务器异常");
        }
        // If resultData is empty on success, this model is returned with none of its setters
        // called.
        return model;
    }

    /**
     * 删除一个成员
     * @param actId 活动ID
     * @param memberId 成员ID
     * @param token token
     */
    public CommonResult deleteMember(int actId, String memberId, String token) throws IOException, NetworkException, TaskException {
        // memberId is a String and goes into the query as given, e.g. actId 5 and memberId "17"
        // give ...delete?actId=5&memberId=17.
        String url = String.format("http://api.example:21310/v2/activity/member/delete?actId=%s&memberId=%s", actId, memberId);
        Log.e(TAG, "url:" + url);
        // Sent as HTTP DELETE with no body; the reply is checked only for emptiness before
        // parsing.
        String result = HttpUtil.deleteRequest(url, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

    /**
     * 审核一个成员
     * @param actId     活动ID
     * @param accountId 用户ID
     * @param pass      是否通过
     * @param token     token
     */
    public CommonResult verifyMember(int actId, int accountId, boolean pass, String token) throws IOException, NetworkException, TaskException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actId", actId);
            jsonObject.put("accountId", accountId);
            // pass true sends "PASS" and false sends "REJECT" under the key opinion.
            jsonObject.put("opinion", pass ? "PASS" : "REJECT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(HttpUtil.JSON_MEDIA_TYPE, jsonObject.toString());
        String url = "http://api.example:21310/v2/activity/member/verify";
        // Uses POST, while the other write calls in these APIs mostly use PUT.
        String result = HttpUtil.postRequestBody(url, body, token);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }
}
