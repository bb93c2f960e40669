/*
 * Scales the view uniformly about its own centre from one Float factor to another, using the same
 * from and to for both axes, then hands off to AnimationBase.
 */
package jp.co.jalmevik.android.app.animation2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import jp.co.jalmevik.android.app.appInfo.AnimationData;

public class ScaleEffect extends AnimationBase {
	@Override
	public void apply(View view, AnimationData info) {
		// Scaleアニメーションは以下でAnimationをセットする。
		animation = new ScaleAnimation((Float)info.from, (Float)info.to, 
									   (Float)info.from, (Float)info.to,
									   Animation.RELATIVE_TO_SELF, 0.5f,
									   Animation.RELATIVE_TO_SELF, 0.5f);
		
		super.apply(view, info);
	}
}
