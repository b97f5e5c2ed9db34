/*
 * Searches the organisations of one campus by keyword and shows them on an OrgListView. loadOrgs
 * validates the stored access token, then builds a TaskManager chain. Its first step calls
 * OrgModel.searchOrgs, and its second, a continuation typed for a list of Org, passes that list to
 * showOrgs. Errors thrown by the search are routed to one of three view methods by type and then
 * rethrown.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.OrgModel;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.view.callback.OrgListView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Searches the organisations of campusId by keyword, using the stored access token.
 */
public class OrgSearchPresenter extends BasePresenter<OrgListView>{
    private OrgModel model;
    public OrgSearchPresenter(OrgListView view){
        attachView(view);
        model=new OrgModel();
    }

    /**
     * campusId and keyword are not checked here; they and the token are captured by the anonymous
     * task, so they must stay effectively final.
     */
    public void loadOrgs(int campusId, String keyword){
        String token= PreferenceUtil.getInstance().getString("accessToken","");
        if(StringUtils.isEmpty(token)){
            if (view!=null){
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }

        TaskManager.ChainedTask task=new TaskManager.ChainedTask(){

            @Override
            public Object run(Object previous) throws IOException, NetworkException, TaskException {
                try {
                    // campusId, keyword and the token captured at call time go to searchOrgs as
                    // given.
                    return model.searchOrgs(campusId,keyword,token);
                }
                catch (NetworkException e) {
                    if (view!=null){
                        view.showMessage(e.getMessage());
                    }
                    throw e;
                }
                catch(IOException e){
                    if (view!=null){
                        view.showWarning(e.getMessage());
                    }
                    throw e;
                }
                catch (TaskException e) {
                    if (view!=null){
                        view.showError(e.getMessage());
                    }
                    throw e;
                }

            }
        };

        TaskManager.Continuation<List<Org>> continuation=new TaskManager.Continuation<List<Org>>(){

            @Override
            public Object run(List<Org> o) {
                if (view!=null){
                    view.showOrgs(o);
                }
                return null;
            }
        };

       // A new TaskManager is created per call, so two loadOrgs calls build independent chains
       // that both end in showOrgs on the same view.
       new TaskManager().addTask(task).addTask(continuation).execute();
    }
}
