/*
 * Jackson bean for a points-mall item, used both for the mall listing and for the exchange
 * history. Unknown fields are ignored; ints absent from the reply stay 0 and strings stay null.
 */
package com.veldavio.campus.android.module.discovery.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 积分商城的商品；scoreCost 和 exchangeTime 用于“我的兑换”列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Goods {

    private int goodsId;

    private String goodsName;

    private String description;

    private String picture;

    /**
     * The listed price in points, as opposed to scoreCost, the points actually spent in one
     * exchange record.
     */
    private int scorePrice;

    /**
     * Remaining stock; also 0 when the field is absent.
     */
    private int left;

    private int scoreCost;

    /**
     * Kept as the server's text; no date parsing happens here.
     */
    private String exchangeTime;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getScorePrice() {
        return scorePrice;
    }

    public void setScorePrice(int scorePrice) {
        this.scorePrice = scorePrice;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(int scoreCost) {
        this.scoreCost = scoreCost;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }
}
