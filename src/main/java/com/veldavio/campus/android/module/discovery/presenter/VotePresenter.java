/*
 * Drives an activity detail screen through ActivityApi: loading its vote, submitting a vote
 * choice, enrolling with a message, and loading and adding comments. All five methods share the
 * stored access token lookup, the one ActivityApi created in the constructor, and the same failure
 * routing. NetworkException goes to showMessage, IOException to showWarning and TaskException to
 * showError before the exception is rethrown. No state is kept between calls besides model and the
 * attached view. A submit does not reload the vote, and adding a comment does not reload comments.
 */
package com.veldavio.campus.android.module.discovery.presenter;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.ActivityApi;
import com.veldavio.campus.android.module.discovery.model.entity.VoteModel;
import com.veldavio.campus.android.module.discovery.view.contract.SchoolEventDetailView;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Presenter behind SchoolEventDetailView. Each public method is one token-checked request followed by
 * one view callback, and each result kind has its own callback.
 */
public class VotePresenter extends BasePresenter<SchoolEventDetailView> {
    /**
     * Shared by all five public methods; set once in the constructor.
     */
    private ActivityApi model;

    public VotePresenter(SchoolEventDetailView view) {
        attachView(view);
        model = new ActivityApi();
    }

    /**
     * id is passed straight to getVote with the token; nothing is cached, so every call makes a
     * new request.
     */
    public void loadVote(final int id) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            // An empty token stops before any TaskManager is built, so no request goes out and
            // neither task runs.
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.getVote(id, token);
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

            // The type argument must equal what the model call returns. Because the Continuation
            // is raw, a mismatch only fails at run with a ClassCastException.
            TaskManager.Continuation showTask = new TaskManager.Continuation<VoteModel>() {
                @Override
                public Object run(VoteModel vote) {
                    if (view != null) {
                        view.showVote(vote);
                    }
                    return null;
                }
            };

            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }


    /**
     * actId, itemId and itemName all go to submitVote as given; no null or range check is done
     * here.
     */
    public void submitVote(final int actId, final int itemId, final String itemName) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        // The token passed here is the one captured when submitVote was called,
                        // not one re-read when the task runs.
                        return model.submitVote(actId, itemId, itemName, token);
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

            // Reports the outcome through showSubmitResult rather than showResult, which keeps it
            // distinct from the result of addComment.
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showSubmitResult(result);
                    }
                    return null;
                }
            };

            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }

    /**
     * message is forwarded to enroll as given, with no empty-string check.
     */
    public void enroll(final int activityId, final String message) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.enroll(activityId, message, token);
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

            // The result goes to showEnrollResult, kept separate from the vote callbacks.
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showEnrollResult(result);
                    }
                    return null;
                }
            };

            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }


    /**
     * pageNo and pageSize pass through unchanged; the List<Comment> from getComments goes to
     * showComments without filtering.
     */
    public void loadComments(final int id, final int pageNo, final int pageSize) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.getComments(id, pageNo, pageSize, token);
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

            // For List<Comment> only the List itself is cast at run. Element types are not
            // checked at that point.
            TaskManager.Continuation showTask = new TaskManager.Continuation<List<Comment>>() {

                @Override
                public Object run(List<Comment> result) {
                    if (view != null) {
                        view.showComments(result);
                    }
                    return null;
                }
            };

            // Runs loadTask first; if it throws, its view callback has already fired before the
            // exception leaves run.
            new TaskManager().addTask(loadTask).addTask(showTask).execute();

        }
    }

    /**
     * activityId, commentId and content are passed through unchanged, and the outcome goes to the
     * generic showResult.
     */
    public void addComment(final int activityId, final int commentId, final String content) {
        final String token = PreferenceUtil.getInstance().getString("accessToken", "");
        if (StringUtils.isEmpty(token)) {
            if (view != null) {
                view.showError("缺少个人资料，请重新登录");
            }
        } else {
            TaskManager.ChainedTask loadTask = new TaskManager.ChainedTask() {
                @Override
                public Object run(Object previousResult) throws IOException, NetworkException, TaskException {
                    try {
                        return model.addComment(activityId, commentId, content, token);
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

            // Only the CommonResult reaches the view; this method does not call loadComments
            // afterwards.
            TaskManager.Continuation showTask = new TaskManager.Continuation<CommonResult>() {
                @Override
                public Object run(CommonResult result) {
                    if (view != null) {
                        view.showResult(result);
                    }
                    return null;
                }
            };

            new TaskManager().addTask(loadTask).addTask(showTask).execute();
        }
    }
}
