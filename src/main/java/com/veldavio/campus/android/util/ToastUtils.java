/*
 * Shows toasts and checks mainland mobile numbers against a regex.
 */
package com.veldavio.campus.android.util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Toast 显示与手机号校验
 */
public class ToastUtils {

    // 11 位大陆手机号
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static boolean isMobileNumber(String number) {
        // Whole-string match: 1, then a digit from 3 to 9, then nine digits; null, spaces or a
        // second digit from 0 to 2 give false.
        return number != null && MOBILE.matcher(number).matches();
    }
}
