/*
 * Makes an AlphaAnimation between the from and to opacity values, then lets AnimationBase apply
 * the timing and the listener. Both values must be Float, or the cast throws.
 */
package jp.co.jalmevik.android.app.animation2;

import android.view.View;
import android.view.animation.AlphaAnimation;

import jp.co.jalmevik.android.app.appInfo.AnimationData;

public class OpacityEffect extends AnimationBase {
	@Override
	public void apply(View view, AnimationData info) {
		// Opacityアニメーションは以下でAnimationをセットする。
		animation = new AlphaAnimation((Float)info.from, (Float)info.to);
		
		super.apply(view, info);
	}
}
