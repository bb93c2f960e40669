/*
 * Shows a text part as a bold white label on a rounded white-to-red gradient with a white stroke.
 * The gravity, text size and shadow hooks do nothing here, and the colour hook ignores its
 * argument and always sets white.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.animation2.AnimationManager;

public class OverlayTextView extends TextPartView {
	
	private static final int RED_COLOR = Color.parseColor("#CCFF0000");
	private static final int WHITE_COLOR = Color.parseColor("#FFFFFFFF");
    
	public OverlayTextView(Context context) {
		super(context);
	}

    private int dpToPx(int dp) {
        // Uses the display density, e.g. 10 dp at density 2.0 gives 20 px; the cast drops any
        // fraction.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
	private GradientDrawable getDefaultBackground() {
		int radius = dpToPx(10);
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {WHITE_COLOR, RED_COLOR});
		// The corner radius is 10 dp, while the stroke width of 3 is in raw pixels.
		drawable.setCornerRadius(radius);
		drawable.setStroke(3, WHITE_COLOR);
		return drawable;
	}

    @Override
	protected void setGravity(String align) {

	}

    @Override
	protected void setTextSize(String size) {

	}

    @Override
	protected void setTextColor(String color) {
		setTextColor(Color.WHITE);
	}
    
    @Override
    protected void applyShadow(String color, String offsets) {

    }

    @Override
    protected void applyAnchor(String anchor) {
    	Rect r = partsInfo.rect;
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
    	// Positioning waits for the first pre-draw, when PreDrawLayoutListener gets the part's
    	// rect and anchor; partsInfo must already be set by bind.
    	getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this, params, r, this, anchor));
    }
    
	@Override
	protected void applyRect(Rect rect) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// Needs existing RelativeLayout params, so the view must already be in a RelativeLayout
		// parent.
		params = LayoutHelper.applyWrapContent(params, rect);
		setLayoutParams(params);
	}

	@Override
	public void bind(PartsInfo info) {
		super.bind(info);
		setText(info.text);
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dpToPx(5);
		setPadding(padding, 0, padding, 0);
		// The padding is horizontal only, 5 dp on each side, and the gradient replaces any
		// background set before.
		LayoutHelper.setBackground(this, getDefaultBackground());
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
		// The part's animations start again each time it is shown.
		AnimationManager.getInstance().startAnimations(this, partsInfo.animations);
	}


}
