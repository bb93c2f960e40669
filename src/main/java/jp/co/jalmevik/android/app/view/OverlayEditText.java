/*
 * Text field placed over an OverlayView from OverlayEditInfo. attach adds it to the root, then
 * sets position, id, hint, colors and maximum length, and makes it visible. Making it visible
 * turns on its own editor-action handling, which hides the keyboard on any listed IME action.
 * Hiding it removes that handler and clears the overlay's input, so attach must run before any
 * non-visible setVisibility call.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.OverlayEditInfo;
import jp.co.jalmevik.android.security.Logger;

public class OverlayEditText extends EditText implements TextView.OnEditorActionListener {

	private OverlayView overlay;
	
	public OverlayEditText(Context context) {
		super(context);
	}

	private void hideKeyboard() {
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
	
	private void applyRect(Rect rect) {
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) this.getLayoutParams();
		this.setLayoutParams(LayoutHelper.applyRectLayout(lay, rect));
	}
	
	private void applyHint(String hint, String color) {
		if (!TextUtils.isEmpty(hint)) {
			this.setHint(hint);
		}
		if (!TextUtils.isEmpty(color)) {
			// The color is stored without '#', e.g. "FF0000" becomes "#FF0000"; a malformed value
			// makes parseColor throw IllegalArgumentException.
			this.setHintTextColor(Color.parseColor("#" + color));
		}
	}
	
	private void setMaxLength(int max) {
		// A max of 0 means no length limit is installed.
		if (0 != max) {
			this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
		}
	}
	
	public void attach(ViewGroup root, OverlayEditInfo info) {
		((Activity)this.getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The root must be an OverlayView, otherwise this cast throws ClassCastException.
		overlay = (OverlayView) root;
		overlay.addView(this);
		applyRect(info.rect);
		// The child count is read after addView, so the first field added to an empty root gets id
		// 1.
		this.setId(root.getChildCount());
		applyHint(info.defaulttext, info.defaultcolor);
		if (!TextUtils.isEmpty(info.inputcolor)) {
			this.setTextColor(Color.parseColor("#" + info.inputcolor));
		}
		setMaxLength(info.maxlength);
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		
		Logger.verbose(this, "onEditorAction : " + actionId);
		
		// Each listed IME action is consumed and closes the keyboard; any other action id returns
		// false so default handling applies.
		switch (actionId) {
		case EditorInfo.IME_ACTION_UNSPECIFIED:
		case EditorInfo.IME_ACTION_NONE:
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_PREVIOUS:
		case EditorInfo.IME_ACTION_DONE:
			ret = true;
			hideKeyboard();
			break;
		}
		
		return ret;
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Called by attach itself; switching to any other visibility detaches the listener and
		// calls overlay.clearInput, which needs overlay to be set.
		if (visibility == View.VISIBLE) {
			this.setOnEditorActionListener(this);
		} else {
			this.setOnEditorActionListener(null);
			overlay.clearInput();
		}
		super.setVisibility(visibility);
	}
}
