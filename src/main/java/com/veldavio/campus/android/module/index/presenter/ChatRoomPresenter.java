/*
 * Loads chat rooms that match a keyword and shows them on a ChatRoomView. loadChatRooms reads the
 * access token from preferences, and if it is empty it reports an error and stops. Otherwise it
 * builds a two-step TaskManager chain: a task that calls ChatRoomModel.searchChatRooms, then a
 * continuation typed for the resulting list. Search failures are shown on the view according to
 * their exception type and then rethrown, and the continuation passes the list to showChatRooms.
 */
package com.veldavio.campus.android.module.index.presenter;

import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.ChatRoomModel;
import com.veldavio.campus.android.module.index.model.entity.ChatRoom;
import com.veldavio.campus.android.module.index.view.callback.ChatRoomView;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Searches chat rooms by keyword, using the stored access token.
 */
public class ChatRoomPresenter extends BasePresenter<ChatRoomView> {
    /**
     * Created once in the constructor and reused by every loadChatRooms call.
     */
    private ChatRoomModel model;

    public ChatRoomPresenter(ChatRoomView view) {
        attachView(view);
        model = new ChatRoomModel();
    }

    public void loadChatRooms(String keyword) {
        // Read on each call, so a token saved after construction is used; the empty default makes
        // a missing key fail the check below.
        String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
            return;
        }

        TaskManager.ChainedTask task = new TaskManager.ChainedTask() {

            @Override
            public Object run(Object previous) throws IOException, NetworkException, TaskException {
                try {
                    return model.searchChatRooms( keyword,token);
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

        TaskManager.Continuation<List<ChatRoom>> continuation = new TaskManager.Continuation<List<ChatRoom>>() {

            @Override
            public Object run(List<ChatRoom> o) {
                if (view != null) {
                    view.showChatRooms(o);
                }
                return null;
            }
        };

        new TaskManager().addTask(task).addTask(continuation).execute();
    }
}
