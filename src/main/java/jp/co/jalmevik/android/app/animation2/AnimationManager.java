/*
 * Builds one AnimationSet per AnimationData entry and starts it on a view. Each set is kept in a
 * static map by id, so a later start with the same id cancels the earlier set first.
 * createAnimation picks an AnimationBase subclass by the property string, and a group entry adds
 * one child per group item. The manager is a lazily created singleton, but the map is a public
 * static field shared by every caller.
 */
package jp.co.jalmevik.android.app.animation2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jalmevik.android.app.appInfo.AnimationData;

public class AnimationManager {
	private static AnimationManager instance = null;
	/**
	 * Keyed by AnimationData id. It is created on the first put, so it is null until some set has
	 * been stored.
	 */
	public static  Map              animations = null;
	
	
	public static synchronized AnimationManager getInstance() {
		if(instance == null) {
			instance = new AnimationManager();
		}
		return instance;
	}
	
	/**
	 * Returns null for any property other than the four known ones, including "bounds", which
	 * AnimationData still parses, so callers skip unknown effects. A null property throws on
	 * equals.
	 */
	private Animation createAnimation(View view, AnimationData info) {
		Animation animation   = null;
		AnimationBase animeEffect = null;
		
		String propertyValue  = info.property;
		
		if(propertyValue.equals("hidden")){
			animeEffect = new HiddenEffect();
		} else if(propertyValue.equals("opacity")){
			animeEffect = new OpacityEffect();
		} else if(propertyValue.equals("scale")){
			animeEffect = new ScaleEffect();
		} else if(propertyValue.equals("position")){
			animeEffect = new PositionEffect();
		}
		
		if (animeEffect != null) {
			animeEffect.apply(view, info);
			animation = animeEffect.getAnimation();
		}
		
		return animation;
	}
	
	/**
	 * Cancels each child and then the set, and does nothing for an unknown id. The set stays in
	 * the map until putAnimationSet replaces it.
	 */
	private void cancelAnimation(String id) {
		AnimationSet animationset = getAnimationSet(id);
		if(animationset != null) {
			
			List list = animationset.getAnimations();
			int size  = list.size();
			
			for(int i=0; i<size; i++) {
				Animation animation = (Animation)list.get(i);
				animation.cancel();
			}
			
			animationset.cancel();
		}
	}
	
	private void putAnimationSet(String id, AnimationSet animationset) {
		if(animations == null) {
			animations = new HashMap();
		}
		animations.put(id, animationset);
	}
	
	private AnimationSet getAnimationSet(String id) {
		if(animations != null) {
			if(animations.containsKey(id)) {
				return (AnimationSet) animations.get(id);
			}
		}
		
		return null;
	}
	
	public void startAnimations(View view, ArrayList animationData) {
		if( animationData.isEmpty() != true ) {
			
			int size = animationData.size(); 
			for(int i=0; i<size; i++) {
				AnimationData info = (AnimationData)animationData.get(i);
				
				cancelAnimation(info.id);
				
				AnimationSet animationset = new AnimationSet(false);
				// A group none of whose children map to an effect still gets an empty set stored
				// and started, unlike the single case, which skips.
				if(info.isGroup == true) {
					
					int groupSize = info.groupData.size();
					for(int j=0; j<groupSize; j++) {
						
						Animation animation = createAnimation(view, (AnimationData)info.groupData.get(j));
						if(animation != null) {
							animationset.addAnimation(animation);
						}
					}
					
				} else {
					
					Animation animation = createAnimation(view, info);
					if(animation != null) {
						animationset.addAnimation(animation);
					} else {
						// An unknown single property skips this entry without storing or starting
						// a set, but the earlier set for its id has already been cancelled above.
						continue;
					}
					
				}
				// Seconds are scaled before truncating, as in AnimationBase: 1.5 gives 1500 ms and 0.4
				// gives 400.
				animationset.setDuration((long)(info.duration * 1000f));
				// The set's own timing is applied on top of the children's, which AnimationBase
				// already set from each child's data.
				animationset.setRepeatCount((int)info.repeatcount);
				if(info.autoreverse) {
					animationset.setRepeatMode(Animation.REVERSE);
				}else{
					animationset.setRepeatMode(Animation.RESTART);
				}
				animationset.setStartOffset((long)(info.delay * 1000f));
				animationset.setFillEnabled(false);
				animationset.setFillAfter(false);
				
				// Stored before starting, so the next call with this id can find and cancel it.
				putAnimationSet(info.id, animationset);
				view.startAnimation(animationset);
				view.invalidate();
			}
		}
	}
	
}
