/*
 * Asks the server whether a phone number is already in use, sending the number as a query
 * parameter and returning the server's CommonResult.
 */
package com.veldavio.campus.android.module.user.model;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;

public class AccountCheckApi {
    /**
     * 验证手机号
     */
    public CommonResult checkAccount(String phoneNumber, String accessToken) throws IOException, NetworkException, TaskException {
        // The number is URL-encoded as UTF-8 so characters such as "+" survive in the query
        // string.
        String url = String.format("http://app-server.example:21310/v2/account/check?phoneNumber=%s", URLEncoder.encode(phoneNumber, "UTF-8"));
        String json = HttpUtil.fetchJson(url, accessToken);
        // An empty reply becomes a TaskException instead of being parsed.
        if (StringUtils.isEmpty(json)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(json, CommonResult.class);
    }
}
