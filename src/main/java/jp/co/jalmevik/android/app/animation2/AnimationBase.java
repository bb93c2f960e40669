/*
 * Holds the setup shared by the effect subclasses. A subclass assigns the animation field in its
 * own apply and then calls this apply, which copies the timing from AnimationData onto it and
 * registers this object as its listener. The listener callbacks do nothing here, so a subclass
 * overrides only the ones it needs.
 */
package jp.co.jalmevik.android.app.animation2;

import android.view.View;
import android.view.animation.Animation;

import jp.co.jalmevik.android.app.appInfo.AnimationData;

abstract public class AnimationBase implements Animation.AnimationListener {
	protected View view;
	protected Animation animation;
	
	/**
	 * Precondition: animation must already be set by the subclass, or the first setter call
	 * throws.
	 */
	public void apply(View view, AnimationData info) {
		this.view = view;
		// 鯖より秒数で受信しているので1000で乗算し、ミリ秒とする。
		animation.setDuration((long)(info.duration * 1000f));
		
		animation.setRepeatCount((int)info.repeatcount);
		animation.setStartOffset((long)(info.delay * 1000f));
		
		applyAutoReverse(info.autoreverse);
		
		// 基本的にアニメーションはアニメーション開始でAlpha値の変更などをしないものとして対応する。
		animation.setFillEnabled(false);
		animation.setFillAfter(false);
		
		animation.setAnimationListener(this);
	}
	
	/**
	 * REVERSE makes every other run go backward. With a repeat count of 0 there is no repeat, so
	 * autoreverse has no visible effect.
	 */
	private void applyAutoReverse(boolean reverse) {
		// オートリバースなら完了時に逆戻りするってことじゃないのかね。
		if (reverse) 
			animation.setRepeatMode(Animation.REVERSE);
		else
			animation.setRepeatMode(Animation.RESTART);
	}
	
	public Animation getAnimation() {
		return animation;
	}	
	
	@Override
	public void onAnimationEnd(Animation anim) {
		// 特に現状は何もしていない。
	}
	@Override
	public void onAnimationRepeat(Animation anim) {
		// とりあえず何もしない
	}	
	@Override
	public void onAnimationStart(Animation anim) {}
	
}
