/*
 * Reads another account's data by its numeric id. fetchUserData unwraps the reply envelope, then
 * splits resultData into a profile object and an organization list. fetchComments returns one page
 * of that account's comments. In both methods a false status is raised as a TaskException with the
 * server message, and malformed JSON or missing keys become a TaskException with a server-error
 * message.
 */
package com.veldavio.campus.android.module.user.model;

import android.util.Log;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.user.model.entity.CommentNews;
import com.veldavio.campus.android.module.user.model.entity.OtherUserModel;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataModel {
    public OtherUserModel fetchUserData(int accountId,String accessToken) throws IOException, NetworkException, TaskException {
        String json = HttpUtil.fetchJson(String.format("http://school-api.example:21310/v2/account/data?accountId=%s", accountId), accessToken);
        // These defaults are what the caller gets for any part the server leaves empty: a blank
        // UserProfile and an empty org list.
        OtherUserModel model = new OtherUserModel();
        UserProfile mUserProfile = new UserProfile();
        List<Org> orgList = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMsg = jsonObject.getString("errorMessage");
            if (!resultStatus) {
                throw new TaskException(errorMsg);
            }
            // When resultData is empty, the returned model has neither a profile nor an org list
            // set on it.
            if (!StringUtils.isEmpty(resultData)){
                JSONObject object = new JSONObject(resultData);
                String profileJson = "";
                String orgJson = "";
                if(object != null){
                    // getString throws if either "profile" or "organization" is absent. That turns
                    // the whole call into a TaskException, even when only one part is missing.
                    profileJson = object.getString("profile");
                    orgJson = object.getString("organization");
                }
                // An empty profile string keeps the blank UserProfile rather than null, unlike
                // fetchProfile, which returns null in that case.
                mUserProfile = StringUtils.isEmpty(profileJson) ? mUserProfile : JsonUtil.parseObject(profileJson, UserProfile.class);
                // An empty organization string keeps the empty list, so setOrgList never receives
                // null from this path.
                orgList = StringUtils.isEmpty(orgJson)? orgList : JsonUtil.parseList(orgJson,Org.class);
                model.setUserProfile(mUserProfile);
                model.setOrgList(orgList);
            }
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
    }

    public List<CommentNews> fetchComments(int accountId,int pageNo,int pageSize,String accessToken) throws IOException, NetworkException, TaskException {
        // pageNo and pageSize are sent as given, with no range check. Paging rules are whatever
        // the server applies.
        String json = HttpUtil.fetchJson(String.format("http://school-api.example:21310/v2/news/comment/track?accountId=%s&pageNo=%s&pageSize=%s", accountId,pageNo,pageSize), accessToken);
        JSONObject jsonObject;
        Log.e("result",json);
        try {
            jsonObject = new JSONObject(json);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMsg = jsonObject.getString("errorMessage");
            if (!resultStatus) {
                throw new TaskException(errorMsg);
            }
            // An empty resultData returns null rather than an empty list.
            return StringUtils.isEmpty(resultData) ? null : JsonUtil.parseList(resultData, CommentNews.class);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
    }
}
