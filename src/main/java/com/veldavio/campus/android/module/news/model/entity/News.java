/*
 * Jackson-mapped news item holding an id, title, picture and video links, publish time, comment
 * count, like flag and content and share links. Unknown JSON properties are ignored. Because it is
 * Serializable it can be put whole into an Intent or Bundle, for example nested inside
 * CommentNews.
 */
package com.veldavio.campus.android.module.news.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 新闻
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News implements Serializable {
    /**
     * An int, so it reads 0 when the JSON omits it.
     */
    private int newsId;
    private String newsTitle;
    private String bgPicture;
    private String videoPoster;
    private String videoUrl;
    private String publishTime;
    /**
     * A plain int that defaults to 0 when absent, so a missing count and a true zero look the
     * same.
     */
    private int commentCount;
    /**
     * Jackson maps this through isLikeStatus and setLikeStatus, so the JSON property is
     * likeStatus. It is false when absent.
     */
    private boolean likeStatus;
    private String contentUrl;
    private String shareLink;

    /**
     * Needed by Jackson, which builds the object empty and then calls the setters.
     */
    public News() {
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getBgPicture() {
        return bgPicture;
    }

    public void setBgPicture(String bgPicture) {
        this.bgPicture = bgPicture;
    }

    public String getVideoPoster() {
        return videoPoster;
    }

    public void setVideoPoster(String videoPoster) {
        this.videoPoster = videoPoster;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
