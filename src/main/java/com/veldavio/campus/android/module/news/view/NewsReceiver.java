/*
 * Turns a news broadcast into a list position and a News object for the registered listener.
 */
package com.veldavio.campus.android.module.news.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.view.contract.NewsItemListener;

/**
 * 接收资讯广播并转交给监听器
 */
public class NewsReceiver extends BroadcastReceiver {
	
	NewsItemListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		int position = intent.getIntExtra("what", 0);
		News news = (News) intent.getSerializableExtra("news");
		// setListener must run before the first broadcast arrives, because the listener is called
		// without a null check; position is 0 when the what extra is absent.
		listener.onNewsUpdated(position, news);
	}

	public void setListener(NewsItemListener listener) {
		this.listener = listener;
	}
}
