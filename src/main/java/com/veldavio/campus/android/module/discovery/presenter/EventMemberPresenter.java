/*
 * Loads, deletes and approves the members of an event through MemberApi and reports each outcome
 * to an EventMemberView. Each method reads the access token from preferences. When a token is
 * present, the method runs a two-step TaskManager chain: the first step calls MemberApi and the
 * second passes the result to one view callback. Errors from the first step are sent by type to
 * showMessage, showWarning or showError and then rethrown. The view is attached and the model
 * created in the constructor, and all three request methods share both.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.MemberApi;
import com.veldavio.campus.android.module.discovery.model.entity.EventMemberModel;
import com.veldavio.campus.android.module.discovery.view.contract.EventMemberView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;

public class EventMemberPresenter extends BasePresenter<EventMemberView> {

    private MemberApi model;

    /**
     * attachView runs before the model is created, and neither is reassigned later in this class.
     */
    public EventMemberPresenter(EventMemberView view) {
        attachView(view);
        model = new MemberApi();
    }

    /**
     * 加载参与人员列表
     *
     * @param actId 活动ID
     * @param role  角色（活动举办者/普通人）
     */
    public void loadEventMembers(final int actId,final String role){
        // A missing preference falls back to empty and is treated exactly like an empty stored
        // token.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                // Only this method reports a missing token. deleteMembers and setMemberStatus send
                // nothing and give the view no callback at all.
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            // The chain's input argument is unused. This step only calls getMembers and returns
            // its result for showTask.
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        // role is passed through unchanged. A null or empty value is not
                        // filtered here.
                        return model.getMembers( actId,role,token);
                    } catch (NetworkException e) {
                        // NetworkException is caught before IOException, so network errors reach
                        // showMessage and other I/O errors reach showWarning.
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        throw e;
                    } catch (IOException e) {
                        if (view != null) {
                            view.showWarning(e.getMessage());
                        }
                        throw e;
                    } catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };
            // The type argument is EventMemberModel, the value getMembers must return. Because the
            // variable is raw, a different type would fail with a cast error only when the
            // continuation runs.
            TaskManager.Continuation showTask = new TaskManager.Continuation<EventMemberModel>() {
                @Override
                public Object run(EventMemberModel result) {
                    if (view != null) {
                        view.showMembers(result);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }

    /**
     * 删除活动成员
     * @param actId 活动id
     * @param memberIds 成员ID，逗号分隔
     */
    public void deleteMembers(final int actId, final String memberIds) {
        // Example: deleteMembers(7, "3,9") sends activity 7, the comma-separated ids 3 and 9, and
        // the token in one request. The single result goes to showDeleteResult.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // Without a token the request is silently skipped
        if (!StringUtils.isEmpty(token)) {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        // actId and memberIds are sent with the token exactly as received. memberIds is not
                        // checked for null or empty.
                        return model.deleteMember(actId, memberIds,token);
                    } catch (NetworkException e) {
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        throw e;
                    } catch (IOException e) {
                        if (view != null) {
                            view.showWarning(e.getMessage());
                        }
                        throw e;
                    } catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        // The deletion outcome has its own callback, distinct from the showResult
                        // used by setMemberStatus.
                        view.showDeleteResult(result);
                    }
                    return null;
                }
            };
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }

    /**
     * 通过活动接口设置用户状态
     * @param id 活动id
     */
    public void setMemberStatus(final int id,final int uid,final boolean verify) {
        // verify is passed straight through. The same showResult callback is used whether
        // the member is approved or rejected.
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        // Without a token the request is silently skipped
        if (!StringUtils.isEmpty(token)) {
            // id and uid are passed in that order to verifyMember, along with verify and the
            // token.
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object in) throws IOException, NetworkException, TaskException {
                    try {
                        return model.verifyMember(id,uid,verify,token);
                    } catch (NetworkException e) {
                        if (view != null) {
                            view.showMessage(e.getMessage());
                        }
                        throw e;
                    } catch (IOException e) {
                        if (view != null) {
                            view.showWarning(e.getMessage());
                        }
                        throw e;
                    } catch (TaskException e) {
                        if (view != null) {
                            view.showError(e.getMessage());
                        }
                        throw e;
                    }
                }
            };
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showResult(result);
                    }
                    return null;
                }
            };
            // Each call builds its own TaskManager, so approving several members in a row starts
            // one chain per member, and each chain ends in showResult.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }

}
