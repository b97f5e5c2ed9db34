/*
 * Entry screen for signed-out users, with two buttons that open LoginActivity or RegisterActivity
 * without finishing this screen. It publishes a static Handler so another screen can close it by
 * sending message 1. onDestroy clears that static only while it still points at this instance's
 * handler, so the handler of a newer StartActivity is not wiped.
 */
package com.veldavio.campus.android.module.user.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veldavio.campus.android.R;

/**
 * 未登录时的启动页: 登录或注册
 */
public class StartActivity extends Activity implements View.OnClickListener {
    /**
     * 登录或注册成功后发送消息 1, 关闭本页面
     */
    public static Handler handler;
    /**
     * Remembers which handler this instance installed, so onDestroy can compare it with the shared
     * static.
     */
    private Handler ownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);

        handler = ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == 1) {
                    finish();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler == ownHandler) {
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btnRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }
}
