/*
 * Jackson bean for an image upload reply, carrying the address of the stored image and of its
 * smaller version; unknown fields are ignored and absent ones stay null.
 */
package com.veldavio.campus.android.base.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 图片上传结果: 原图与缩略图地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadPicResponse {

    private String image;
    private String imageSmall;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }
}
