package com.veldavio.campus.android.module.me.view.contract;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.base.entity.User;

import java.util.List;

/**
 * Description :  displays a list of data
 */
public interface UserListView extends ToastView {

    /**
     * displays a list of Users
     */
    void showUsers(List<User> data);
}
