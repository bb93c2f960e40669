/*
 * Builds a TranslateAnimation from two "x,y" strings and passes it to AnimationBase for timing.
 */
package jp.co.jalmevik.android.app.animation2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import jp.co.jalmevik.android.app.appInfo.AnimationData;

public class PositionEffect extends AnimationBase {
	@Override
	public void apply(View view, AnimationData info) {
		// Positionアニメーションは以下でAnimationをセットする。
		// From/Toは「x,y」形式の文字列。
        
       	String[] fromPosition = ((String)info.from).split(",");
       	String[] toPosition   = ((String)info.to).split(",");
       	Animation anim = new TranslateAnimation(
       			Float.valueOf(fromPosition[0]), 
       			Float.valueOf(toPosition[0]), 
       			Float.valueOf(fromPosition[1]), 
       			Float.valueOf(toPosition[1]));
       	
		animation = anim;
		
		super.apply(view, info);
	}
}
