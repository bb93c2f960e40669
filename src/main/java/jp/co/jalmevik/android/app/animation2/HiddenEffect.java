/*
 * Uses an alpha animation from 1 to 1, which changes nothing on screen, only as a timer:
 * visibility is set to the from value at start and to the to value at end. With autoreverse, each
 * repeat swaps from and to, so the end state depends on how many repeats ran.
 */
package jp.co.jalmevik.android.app.animation2;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import jp.co.jalmevik.android.app.appInfo.AnimationData;

public class HiddenEffect extends AnimationBase {
	// Hiddenアニメーション効果のみVisibilityを切り替えるため、trueだと見えている状態、falseだと見えてない状態
	// fnacyなトグルになっていることに注意。
	private boolean fromVisible;
	private boolean toVisible;
	private boolean autoReverse;

	@Override
	public void apply(View view, AnimationData info) {
		autoReverse  = info.autoreverse;
		// from and to must be Boolean, as AnimationData stores them for "hidden", or the cast
		// throws.
		fromVisible  = (Boolean) info.from;
		toVisible    = (Boolean) info.to;
		
		// 見た目は変えず、表示切替のタイミングを取るためだけのアニメーション。
		Animation anim = new AlphaAnimation(1f, 1f);
		animation = anim;
		
		super.apply(view, info);
	}
	
	private void applyVisibility(Boolean value) {
		if(value)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
	}
	
	// fnacyなトグルなので、このトグルを行う場面とは、autoReverse時にリピート処理の初めが入ったときだけなので、その時にスワップ処理を行う。
	private void swapFromTo() {
		if(autoReverse) {
			boolean tempVisible = fromVisible;
			fromVisible = toVisible;
			toVisible = tempVisible;
		}
	}
	
	@Override
	public void onAnimationStart(Animation anim) {
		applyVisibility(fromVisible);
	}
	
	@Override
	public void onAnimationRepeat(Animation anim) {
		// Example: from true, to false, one repeat with autoreverse. The start shows the view, the
		// repeat swaps the values, and the end shows it again.
		swapFromTo();
		
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		applyVisibility(toVisible);
	}
	
	
}
