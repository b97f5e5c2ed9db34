/*
 * Backs a TeacherView with two searches through one SearchModel: teachers by keyword, and a list
 * of day courses by type, date and code. Both methods follow the same steps: read the access
 * token, report an error and return if it is empty, then execute a new TaskManager chain of a
 * search task and a continuation. The task reports NetworkException, IOException and TaskException
 * on the view and rethrows them. The continuation shows the typed list with showTeachers or
 * showCourseList.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.SearchModel;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.Teacher;
import com.veldavio.campus.android.module.index.view.callback.TeacherView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class TeacherPresenter extends BasePresenter<TeacherView>{
    /**
     * Shared by loadTeachers and loadDayCourses; it is the only model the presenter creates.
     */
    private SearchModel model;
    public TeacherPresenter(TeacherView view){
        attachView(view);
        model=new SearchModel();
    }

    public void loadTeachers(String keyword){
        // Read fresh on every call and captured by the task below, so this request keeps the token
        // seen here even if preferences change before it runs.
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
                    return model.searchTeachers(keyword, token);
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

        TaskManager.Continuation<List<Teacher>> continuation=new TaskManager.Continuation<List<Teacher>>(){

            @Override
            public Object run(List<Teacher> o) {
                if (view!=null){
                    view.showTeachers(o);
                }
                return null;
            }
        };

       new TaskManager().addTask(task).addTask(continuation).execute();
    }

    /**
     * Same flow as loadTeachers. searchType, date and code go to searchCourses unchanged.
     */
    public void loadDayCourses(String searchType,String date, String code){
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
                    // The token is passed after the three search parameters, the same last
                    // position it takes in searchTeachers.
                    return model.searchCourses(searchType,date,code, token);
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

        TaskManager.Continuation<List<DayCourse>> continuation=new TaskManager.Continuation<List<DayCourse>>(){

            @Override
            public Object run(List<DayCourse> o) {
                if (view!=null){
                    view.showCourseList(o);
                }
                return null;
            }
        };

        new TaskManager().addTask(task).addTask(continuation).execute();
    }

}
