/*
 * A scroll view whose scrolling can be switched off through a static flag shared by all instances.
 * When a touch is released, it triggers a jQuery 'touchup' event in the main web view's page,
 * passing the touch's y position and the current time in milliseconds.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import jp.co.jalmevik.android.app.R;

public class MainScrollView extends ScrollView {
	// スクロールに対する可否フラグ
	public static boolean touchEnabled = true;

	private MainWebView webView;

	public MainScrollView(Context context) {
		super(context);
	}

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * スクロール不可の間はタッチイベントを横取りしません
	 * @return 横取りするかどうか
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
	/**
	 * スクロールイベントの実行可否を返します
	 * @return スクロール可否
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// When scrolling is disabled, ACTION_DOWN returns false, so this view does not take
			// the gesture and receives none of its later events.
			ret = touchEnabled ? super.onTouchEvent(ev) : touchEnabled;
			break;
		case MotionEvent.ACTION_UP:
			if (touchEnabled) {
				// スクロール完了時にpositionを通知する
				final float y = ev.getY();
				final Long time = System.currentTimeMillis();

				if(this.webView == null) {
					// findViewById searches only this view's own subtree, so the web view must sit
					// inside the scroll view. The result is cached after the first release.
					this.webView = (MainWebView) findViewById(R.id.web_view);
				}
				// jQueryのtouchupイベントを発火する
				this.webView.loadUrl("javascript:window.jQuery && jQuery(document).trigger('touchup', " + "[" + y +", "+time+"]" + ");");
			}

			// The event still reaches ScrollView after the notice, so release and fling handling
			// go on as usual.
			ret = super.onTouchEvent(ev);
			break;
		default:
			ret = super.onTouchEvent(ev);
			break;
		}

		return ret;
	}

	/**
	 * スクロールイベントの可否を設定します
	 * @param scrollEnable
	 */
	public void setScrollingEnabled(boolean scrollEnable) {
		// Because the field is static, this changes the setting for every MainScrollView, not just
		// this one.
		touchEnabled = scrollEnable;
	}
}
