/*
 * Runs four account operations (validation code, registration, password reset and phone change),
 * each as a two-step TaskManager chain. The first step calls AccountApiModel and routes each
 * failure to the view by type before rethrowing: NetworkException goes to showMessage, IOException
 * to showWarning and TaskException to showError. The second step takes the CommonResult from the
 * model call and forwards it to the view callback for that operation. The view is attached in the
 * constructor and checked for null before every use, and one model instance is shared by all four
 * chains.
 */
package com.veldavio.campus.android.module.user.presenter;

import android.content.Context;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.TaskManager;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.user.model.AccountApiModel;
import com.veldavio.campus.android.module.user.view.callback.UserOperationView;

import java.io.IOException;

public class LoginPresenter extends BasePresenter<UserOperationView> {
    /**
     * Created once in the constructor and reused by every request this presenter starts.
     */
    private AccountApiModel accountModel;

    public LoginPresenter(UserOperationView view) {
        attachView(view);
        accountModel = new AccountApiModel();
    }

    /**
     * Calls fetchValidateCode with an empty third argument and reports the outcome through
     * onValidateCodeResult.
     */
    public void fetchValidateCode(final String phoneNumber, final String validateType) {
        // The anonymous tasks capture phoneNumber and validateType, which is why both parameters
        // are declared final.
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        // Each catch reports the failure to the view and then rethrows, so the
                        // exception still leaves run and no value is returned from this step.
                        try {
                            return accountModel.fetchValidateCode(phoneNumber, validateType, "");
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<CommonResult>() {
                    @Override
                    public Object run(CommonResult commonResult) throws NetworkException, IOException {
                        // The CommonResult is passed on without a null or status check, so the
                        // view decides how to present a failed or missing result.
                        if (view!=null){
                            view.onValidateCodeResult(commonResult);
                        }
                        // Nothing is added to the chain after this step, so the null returned here
                        // is not used by a later step.
                        return null;
                    }
                })
                .execute();
    }

    /**
     * The outcome of register is reported through onRegisterResult.
     */
    public void register(final String phone, final String password, final String code) {
        // This is the only chain in this class that hands the view itself to the model.
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            // The cast requires the attached view to be a Context. Any other view
                            // type makes the cast throw ClassCastException, which none of the
                            // catches below handle, while a null view is passed as null.
                            return accountModel.register((Context)view,phone, password, code);
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<CommonResult>() {
                    @Override
                    public Object run(CommonResult commonResult) throws NetworkException, IOException {
                        // onRegisterResult receives the CommonResult even when it reports a failed
                        // status, because status checks are left to the view.
                        if (view!=null){
                            view.onRegisterResult(commonResult);
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Delegates to the model's resetPassword with phone, password and code in the same order, and
     * reports through onResetPasswordResult.
     */
    public void resetPassword(final String phone, final String password, final String code) {
        // This chain is built the same way as register's but without the Context argument, so it
        // does not depend on the view's type.
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            return accountModel.resetPassword(phone,password, code);
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<CommonResult>() {
                    @Override
                    public Object run(CommonResult commonResult) throws NetworkException, IOException {
                        if (view!=null){
                            view.onResetPasswordResult(commonResult);
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Delegates to the model's changePhone with phone and code, and reports through
     * onChangePhoneResult.
     */
    public void changePhone(final String phone, final String code) {
        new TaskManager()
                .addTask(new TaskManager.ChainedTask() {
                    @Override
                    public Object run(Object result) throws IOException, NetworkException, TaskException {
                        try {
                            // No access token is read here, unlike the token-based presenters in
                            // this package, so only phone and code reach the model.
                            return accountModel.changePhone(phone,code);
                        } catch (NetworkException e) {
                            if (view!=null){
                                view.showMessage(e.getMessage());
                            }
                            throw e;
                        } catch (IOException ex) {
                            if (view!=null){
                                view.showWarning(ex.getMessage());
                            }
                            throw ex;
                        } catch (TaskException ex) {
                            if (view!=null){
                                view.showError(ex.getMessage());
                            }
                            throw ex;
                        }
                    }
                })
                .addTask(new TaskManager.Continuation<CommonResult>() {
                    @Override
                    public Object run(CommonResult commonResult) throws NetworkException, IOException {
                        if (view!=null){
                            view.onChangePhoneResult(commonResult);
                        }
                        return null;
                    }
                })
                .execute();
    }
}
