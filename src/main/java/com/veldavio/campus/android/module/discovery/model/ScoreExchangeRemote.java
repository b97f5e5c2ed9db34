/*
 * Covers the points-exchange store. listGoods reads a page of goods through the standard envelope
 * check. exchangeGoods posts a single goods id and returns the server's CommonResult. The two
 * calls are independent, and the class keeps only its log tag.
 */
package com.veldavio.campus.android.module.discovery.model;

import android.util.Log;

import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.discovery.model.entity.Goods;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换远程数据
 */

public class ScoreExchangeRemote {

    private static final String TAG = ScoreExchangeRemote.class.getSimpleName();

    /**
     * Returns null instead of an empty list when resultData is empty. A false resultStatus throws
     * with the server's errorMessage, and a malformed envelope throws with the fixed message.
     */
    public List<Goods> listGoods(int pageNo, int pageSize, String accessToken) throws
            IOException, NetworkException, TaskException {

        String url = String.format("http://api.example:21310/v2/score/exchange/list?pageNo=%s&pageSize=%s", pageNo, pageSize);
        Log.e(TAG, "url:" + url);

        String result = HttpUtil.fetchJson(url, accessToken);
        Log.e(TAG, "result:" + result);
        List<Goods> goodsList = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultData = jsonObject.getString("resultData");
            boolean resultStatus = jsonObject.getBoolean("resultStatus");
            String errorMessage = jsonObject.getString("errorMessage");

            if (!resultStatus) {
                throw new TaskException(errorMessage);
            }

            if (!StringUtils.isEmpty(resultData)) {
                goodsList = JsonUtil.parseList(resultData, Goods.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaskException("服务器异常");
        }
        return goodsList;
    }

    public CommonResult exchangeGoods(int goodsId, String accessToken) throws
            NetworkException, IOException, TaskException {

        // The request body is an object with one key; for example, goodsId 12 becomes
        // {"goodsId":12}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent through postJson with the access token. Only an empty reply counts as
        // failure here, and the returned CommonResult's own status is left for the caller to
        // check.
        String result = HttpUtil.postJson("http://api.example:21310/v2/score/exchange", jsonObject.toString(), accessToken);
        if (StringUtils.isEmpty(result)) {
            throw new TaskException("服务器异常");
        }
        return JsonUtil.parseObject(result, CommonResult.class);
    }

}
