/*
 * Extends Comment with the News item that was commented on, so one JSON object carries the comment
 * fields plus a nested news object.
 */
package com.veldavio.campus.android.module.user.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.module.news.model.entity.News;

/**
 * 用户参与的新闻评论：评论及其所评的新闻
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentNews extends Comment {
    private News news;

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }
}
