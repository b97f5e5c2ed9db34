package com.veldavio.campus.android.module.news;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.NewsColumnFragment;
import com.veldavio.campus.android.module.news.view.NewsDetailActivity;
import com.veldavio.campus.android.module.news.view.NewsFragment;
import com.veldavio.campus.android.util.JsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** What the news tests share: the News tab of a new student, a news item of a test's own, the detail's intent. */
abstract class NewsTestCase extends AppTestCase {

    ActivityController<MainActivity> controller;
    MainActivity main;
    ObjectNode me;

    /** The News tab of a fresh main screen, for a new student of this campus. */
    View openNewsTab(int campusId) {
        me = newStudent(campusId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return openedNewsTab();
    }

    /** The News tab of the current main screen, tapped open. */
    View openedNewsTab() {
        ((View) findText(main.findViewById(R.id.tabs), "新闻").getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no news tab");
    }

    /** The column pages of the news tab, once loaded. */
    static NewsColumnFragment column(View newsTab, int index) {
        ViewPager pager = (ViewPager) newsTab.findViewById(R.id.viewPager);
        return (NewsColumnFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** A new verified student of this campus (password 123456), signed in. */
    static ObjectNode newStudent(int campusId) {
        synchronized (backend) {
            ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
            account.put("role", "STUDENT");
            account.putObject("identity").put("campus", "东山大学").put("campusId", campusId)
                    .put("name", "测试同学").put("accountNumber", "T" + account.get("accountId").asInt());
            loginAs(account.get("phoneNumber").asText());
            return account;
        }
    }

    /** A new news item outside the columns the app lists, so no other test sees it. */
    static ObjectNode newNews(String title) {
        synchronized (backend) {
            int id = backend.nextId("news", "newsId");
            ObjectNode news = backend.table("news").addObject();
            news.put("newsId", id).put("newsTitle", title).put("newsContent", title)
                    .put("publishTime", "2026-11-11 11:11:11").put("columnId", 99).put("campusId", 1)
                    .put("commentCount", 0).put("videoUrl", "").put("videoPoster", "").put("bgPicture", "")
                    .put("contentUrl", "http://api.example:21310/news/" + id + ".html")
                    .put("shareLink", "http://share-host.example:21310/news/" + id + ".html");
            return news;
        }
    }

    /** The intent a column row sends to the detail screen for this news row. */
    static Intent detailIntent(ObjectNode news, int fromWhich, int position) {
        return new Intent().putExtra("news", JsonUtil.parseObject(news.toString(), News.class))
                .putExtra(NewsDetailActivity.KEY_FROM_WHICH, fromWhich).putExtra("position", position);
    }
}
