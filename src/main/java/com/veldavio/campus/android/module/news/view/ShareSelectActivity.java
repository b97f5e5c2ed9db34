/*
 * Shows a sheet of share-platform icons that slide in one after another, shares the passed-in
 * title and link to the tapped platform through ShareUtil, and slides the icons out before
 * finishing. A Handler message chain numbered 1 to 6 drives both directions: the forward flag
 * picks entrance or exit, and each step posts the next about 100 ms later. Taps on the cancel
 * icon, outside touches, back presses and every share callback start the same exit by sending
 * message 6, but only once the entrance has ended and no exit is running. A successful share also
 * reports a score through VersionPresenter.
 */
package com.veldavio.campus.android.module.news.view;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.VersionInfo;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.news.presenter.VersionPresenter;
import com.veldavio.campus.android.module.news.view.contract.VersionView;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.ShareUtil;
import com.veldavio.campus.android.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台选择页面
 */
public class ShareSelectActivity extends BaseActivity implements View.OnClickListener, VersionView {
	private static final String TAG = ShareSelectActivity.class.getSimpleName();

	private LinearLayout shareContainer;
	private ImageView qqIcon, qqZoneIcon, weixinIcon, weixinFriendIcon, weiboIcon, cancelIcon;
	private int shareId;//消息id
	private String shareTitle;//消息标题
	private String shareLink;//消息链接
	private String comment;
	private String shareChannelName;

	private boolean isShareNews;

	/**
	 * True while icons slide in. Case 6 of the entrance sets it false, and from then on each
	 * handler step takes its slide-out branch; the dismissal triggers also require it to be false,
	 * so they are ignored until the cancel icon has started to appear.
	 */
	private boolean forward = true;
	/**
	 * Keeps onResume from starting the chain twice; case 6 clears it once the entrance completes.
	 */
	private boolean started = false;
	/**
	 * Set when an exit begins. slideOut animates only while it is true, and each trigger checks it
	 * so the exit chain runs once.
	 */
	private boolean dismissing = false;

	// 依次播放各分享图标的进入/退出动画，退出完成后关闭页面
	private Handler animHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Entrance order is 1 qq, 2 qq zone, 3 weixin, 4 weixin friend, 5 weibo, 6 cancel. The
			// exit starts at 6 and runs 6 cancel, 4 weixin friend, 5 weibo, 1 qq, 2 qq zone, 3
			// weixin, so message 3 in the exit direction is the last step and the one that
			// finishes the activity.
			switch (msg.what){
				case 1:
					if(!forward){
						slideOut(qqIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}else{
						slideIn(qqIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}

					animHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(forward){
								animHandler.sendEmptyMessage(2);
							}else{
								animHandler.sendEmptyMessage(2);
							}
						}
					}, 100);

					break;
				case 2:
					if(forward){
						slideIn(qqZoneIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}else{
						slideOut(qqZoneIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}

					animHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(forward){
								animHandler.sendEmptyMessage(3);
							}else{
								animHandler.sendEmptyMessage(3);
							}
						}
					}, 100);
					break;
				case 3:
					if(forward){
						slideIn(weixinIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));

						animHandler.sendEmptyMessageDelayed(4, 100);
					}else{
						slideOut(weixinIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));

						// Waits 300 ms, the length of a slide-out, so the last icon finishes
						// moving before closing. With the exit starting at 6 at time 0, message 3
						// arrives at 500 ms and finish runs at about 800 ms.
						animHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!forward){
									if(isShareNews){
										// The result code separates a news share (40000) from any
										// other share (40001).
										ShareSelectActivity.this.setResult(40000);
									}else{
										ShareSelectActivity.this.setResult(40001);
									}


									ShareSelectActivity.this.finish();
								}
							}
						}, 300);
					}

					break;
				case 4:
					if(forward){
						slideIn(weixinFriendIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}else{
						slideOut(weixinFriendIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}

					animHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(forward){
								animHandler.sendEmptyMessage(5);
							}else{
								forward = false;
								animHandler.sendEmptyMessage(5);
							}
						}
					}, 100);
					break;
				case 5:
					if(forward){
						slideIn(weiboIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}else{
						slideOut(weiboIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}

					animHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(forward){
								animHandler.sendEmptyMessage(6);
							}else{
								// In the exit, weibo is followed by qq (message 1), because the
								// cancel icon already left first.
								animHandler.sendEmptyMessage(1);
							}
						}
					}, 100);
					break;
				case 6:
					if(forward){
						// The entrance is complete here. Clearing started lets a later onResume
						// post message 1 again, and with forward now false that resume runs the
						// exit branches of steps 1 to 3, which end in finish.
						started = false;
						forward = false;

						slideIn(cancelIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
					}else{
						dismissing = true;

						slideOut(cancelIcon, DensityUtil.dip2px(ShareSelectActivity.this, 360));
						animHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								animHandler.sendEmptyMessage(4);
							}
						}, 100);
					}
					break;

			}
		}
	};

	protected int closeEnterAnimRes;
	protected int closeExitAnimRes;

	protected BasePresenter setupLogoutDialog() {
		return createPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_share_menu);
		setStatusBarColor(R.color.stateColor_share);

		// Reads the theme's windowAnimationStyle, then the close enter and exit animations inside
		// it, so finish() can play the theme's close transition; a missing attribute yields 0.
		TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
		int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
		typedArray.recycle();

		typedArray = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
		closeEnterAnimRes = typedArray.getResourceId(0, 0);
		closeExitAnimRes = typedArray.getResourceId(1, 0);
		typedArray.recycle();

		// shareId defaults to 0 and isShareNews to false when the extras are absent; shareTitle
		// and shareLink are what each tap passes to ShareUtil.
		shareTitle = getIntent().getStringExtra("title");
		shareId = getIntent().getIntExtra("shareId", 0);
		shareLink = getIntent().getStringExtra("shareLink");
		comment = getIntent().getStringExtra("comment");

		isShareNews = getIntent().getBooleanExtra("isShareNews", false);

		initShareIcons();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Starts the entrance 50 ms after the first resume; case 6 clears started again.
		if(!started){
			started = true;

			animHandler.sendEmptyMessageDelayed(1, 50);
		}

	}

	/**
	 * Looks up all six icons and routes their taps to onClick; each id must exist in
	 * activity_news_share_menu, since findViewById returns null otherwise.
	 */
	private void initShareIcons(){
		cancelIcon = (ImageView) findViewById(R.id.iv_share_cancle);

		qqIcon = (ImageView) findViewById(R.id.iv_share_qq);
		qqZoneIcon = (ImageView) findViewById(R.id.iv_share_qqzone);
		weiboIcon = (ImageView) findViewById(R.id.iv_share_weibo);
		weixinIcon = (ImageView) findViewById(R.id.iv_share_weixin);
		weixinFriendIcon = (ImageView) findViewById(R.id.iv_share_weixin_friend);

		cancelIcon.setOnClickListener(this);
		weixinFriendIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		qqZoneIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);


	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * Moves the view up from one parent height below to its laid-out place over 400 ms, making it
	 * VISIBLE as the animation starts. It starts only for a view that is not yet VISIBLE, so a
	 * view already shown is left alone.
	 */
	private void slideIn(final View view, int time){
		if(null != view){
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);//新建一个动画效果对象
			animation.setDuration(400);//设置持续时间
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			if(view.getVisibility() != View.VISIBLE){
				view.startAnimation(animation);//启动组件的动画效果
			}
		}
	}

	/**
	 * Moves the view down by one parent height over 300 ms and sets it GONE at the end. It does
	 * nothing unless an exit is in progress and the view is not yet GONE, so steps reached without
	 * dismissing leave icons in place.
	 */
	private void slideOut(final View view, int time){
		if(null != view){
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);//新建一个动画效果对象
			animation.setDuration(300);//设置持续时间
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			if(dismissing && view.getVisibility() != View.GONE){
				view.startAnimation(animation);//启动组件的动画效果
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each platform icon stores a display name for the result toasts, then passes a platform
		// key, the title and the link to ShareUtil with shareListener.
		switch (v.getId()) {
			case R.id.iv_share_qq:{
				Log.e(TAG, "iv_share_qq");
				shareChannelName = "QQ";
				ShareUtil.share(this, "", shareTitle, "qq", shareLink, shareListener);
			}
			break;
			case R.id.iv_share_qqzone:{
				shareChannelName = "QQ空间";
				ShareUtil.share(this, "", shareTitle, "qqzone", shareLink, shareListener);
			}
			break;
			case R.id.iv_share_weixin:{
				shareChannelName = "微信";
				ShareUtil.share(this, "", shareTitle, "weixin", shareLink, shareListener);
			}
			break;
			case R.id.iv_share_weixin_friend:{
				shareChannelName = "朋友圈";
				ShareUtil.share(this, "", shareTitle, "friends", shareLink, shareListener);
			}
			break;
			case R.id.iv_share_weibo:{
				shareChannelName = "新浪微博";
				ShareUtil.share(this, "", shareTitle, "sina", shareLink, shareListener);
			}
			break;


			case R.id.iv_share_cancle:{
				// The cancel icon is accepted only after the entrance has ended and before any
				// exit has begun.
				if(!dismissing && !forward){
					dismissing = true;

					forward = false;

					animHandler.sendEmptyMessage(6);
				}
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the Umeng SDK so it can report the outcome of a share made
		// through a platform app to shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void setShareTitle(String shareTitle){

	}


	/**
	 * 分享结果回调
	 */
	UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {

			// shareChannelName holds the name set by the most recent platform tap.
			ToastUtils.showShort(ShareSelectActivity.this, shareChannelName + " 分享成功");

			// The score type is sharenews or shareact, sent with shareId; the cast expects
			// presenter to hold the VersionPresenter that createPresenter builds.
			if(isShareNews){
				((VersionPresenter) presenter).addScore("sharenews", shareId);
			}else{
				((VersionPresenter) presenter).addScore("shareact", shareId);
			}

			// A finished share closes the sheet the same way as the cancel icon.
			if(!dismissing && !forward){
				dismissing = true;

				forward = false;

				animHandler.sendEmptyMessage(6);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.showShort(ShareSelectActivity.this, shareChannelName + " 分享失败");

			if(!dismissing && !forward){
				dismissing = true;

				forward = false;

				animHandler.sendEmptyMessage(6);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.showShort(ShareSelectActivity.this, shareChannelName + " 分享取消");

			if(!dismissing && !forward){
				dismissing = true;

				forward = false;

				animHandler.sendEmptyMessage(6);
			}
		}
	};


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch, so the gesture's ACTION_UP reaches this method; a
		// release on an area that no icon handles starts the exit.
		if(event.getAction() == MotionEvent.ACTION_UP && !dismissing && !forward){
			dismissing = true;
			forward = false;

			animHandler.sendEmptyMessage(6);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the screen directly. It only starts the exit,
		// and it is ignored during the entrance or while an exit runs.
		if(!dismissing && !forward){
			dismissing = true;
			forward = false;

			animHandler.sendEmptyMessage(6);
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Replaces the close transition with the theme animations read in onCreate.
		overridePendingTransition(closeEnterAnimRes, closeExitAnimRes);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(null != animHandler){
			// Drops queued steps and delayed runnables so that none slides views or calls finish
			// after destruction.
			animHandler.removeCallbacksAndMessages(null);
		}
	}

	protected VersionPresenter createPresenter() {
		return new VersionPresenter(this);
	}

	@Override
	public void showVersion(VersionInfo versionInfo) {

	}

	@Override
	public void showCheckResult(CommonResult result) {

	}



}
