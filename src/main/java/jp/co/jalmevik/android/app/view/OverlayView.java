/*
 * Builds and tears down an overlay from an OverlayInfo. show stacks it above or below the footer
 * and clears old content. It then adds a background layout holding text, image, HTML and list
 * parts, followed by action buttons and an edit field, and plays the in animation. Hiding plays
 * the out animation and resets when it ends, or resets at once when there is none. findViews must
 * run before the first show, since show uses the looked-up layouts.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Iterator;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.OverlayButtonData;
import jp.co.jalmevik.android.app.appInfo.OverlayEditInfo;
import jp.co.jalmevik.android.app.appInfo.OverlayInfo;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.sangoku.R;
import jp.co.jalmevik.android.security.Logger;

public class OverlayView extends RelativeLayout implements View.OnTouchListener,
		Animation.AnimationListener {
	private Context context;
	private MainWebView webView;
	private OverlayLayout backgroundView;
	private ViewGroup rootLayout;
	private ViewGroup footerLayout;
	private OverlayInfo info;
	private OverlayListView listPart;
	private OverlayEditText editPart;
	/**
	 * True from createOverlay until reset.
	 */
	private boolean shown;
	/**
	 * Set by "close" buttons before they load a page; reset clears it.
	 */
	private boolean actioned;

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		shown = false;
		actioned = false;
	}

	private Animation createInAnimation(String anim) {
		if (anim.equals("fade-in-scale")) {
			// Grows from 70% to full size about the view centre.
			return new android.view.animation.ScaleAnimation(0.7f, 1.0f, 0.7f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

		} else if (anim.equals("slide-in-bottom")) {
			// Offsets are in pixels from where the view lies: it starts one eighth of the parent
			// height below, e.g. parent 1600 px starts 200 px below. The parent must be a ViewGroup.
			return new TranslateAnimation(Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE,
					((ViewGroup) getParent()).getHeight() / 8,
					Animation.ABSOLUTE, 0);
		}

		return null;
	}

	private void playInAnimation(View v, String inAnims) {
		AnimationSet set = null;
		// Empty, "none" or an unknown name still gets a zero-length alpha set, so fill-after leaves
		// the view fully opaque like the animated case.
		if (TextUtils.isEmpty(inAnims) || inAnims.equals("none") || createInAnimation(inAnims) == null) {
			set = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			set.addAnimation(alphaAnimation);
			set.setDuration(0);
			set.setFillAfter(true);
		} else {
			set = createInSet(inAnims);
		}
		v.startAnimation(set);
	}

	private void addListPart(PartsInfo info) {
		listPart = new OverlayListView(context);
		listPart.attach(this, backgroundView, webView, info);

	}

	private AnimationSet createInSet(String inAnims) {
		AnimationSet set = null;
		Animation anim = createInAnimation(inAnims);
		if (anim != null) {
			set = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			set.addAnimation(alpha);
			set.addAnimation(anim);
			// Alpha and motion share the 400 ms duration; fill-after keeps the end state.
			set.setDuration(400);
			set.setFillAfter(true);
		}
		return set;
	}

	private void playOutAnimation(View v, String outAnims) {

		if (TextUtils.isEmpty(outAnims)) {
			// No animation name resets at once; an unknown name also resets at once because no set
			// is built.
			reset();
		} else {
			AnimationSet set = createOutSet(outAnims);
			if (set != null) {
				v.startAnimation(set);
			} else {
				reset();
			}
		}

	}

	private void addTextPart(PartsInfo info) {
		TextOverlayView textView = new TextOverlayView(context);
		backgroundView.addView(textView);
		textView.bind(info);
	}

	private Animation createOutAnimation(String anim) {
		if (anim.equals("fade-in-scale")) {
			// Shrinks from full size to 70% about the centre, the reverse of the in scale.
			return new android.view.animation.ScaleAnimation(1.0f, 0.7f, 1.0f,
					0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

		} else if (anim.equals("slide-in-bottom")) {
			// Slides down by one eighth of the parent's height, e.g. 200 px when the parent is
			// 1600 px tall.
			return new TranslateAnimation(Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE,
					((ViewGroup) getParent()).getHeight() / 8);
		}

		return null;
	}

	private void addImagePart(PartsInfo info) {
		OverlayButton btn = new OverlayButton(context);
		// Image parts are buttons without an action, so they show a picture and have no click
		// listener.
		btn.addToGroup(backgroundView, info.path, info.rect);
	}

	private AnimationSet createOutSet(String outAnims) {
		AnimationSet set = null;
		Animation anim = createOutAnimation(outAnims);
		if (anim != null) {
			set = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			set.addAnimation(alpha);
			set.addAnimation(anim);
			set.setDuration(400);
			set.setFillAfter(true);
			// The listener makes onAnimationEnd call reset once the fade-out ends.
			set.setAnimationListener(this);
		}
		return set;
	}

	private void addHtmlPart(PartsInfo info) {
		WebView webview = new WebView(context);
		// Loaded with no base URL, then added first so the parent supplies RelativeLayout params
		// for the rect.
		webview.loadDataWithBaseURL(null, info.html, "text/html", "UTF-8", null);
		backgroundView.addView(webview);
		RelativeLayout.LayoutParams params = (LayoutParams) webview
				.getLayoutParams();
		params = LayoutHelper.applyRectLayout(params, info.rect);
		webview.setLayoutParams(params);
	}

	private void addParts() {
		// Parts of any other type are skipped.
		for (PartsInfo part : info.parts) {
			if (part.type.equals("text")) {
				addTextPart(part);
			} else if (part.type.equals("image")) {
				addImagePart(part);
			} else if (part.type.equals("html")) {
				addHtmlPart(part);
			} else if (part.type.equals("list")) {
				addListPart(part);
			}
		}
	}

	private void lookUpViews() {
		webView = (MainWebView) ((Activity) getContext()).findViewById(R.id.web_view);
		rootLayout = (ViewGroup) ((Activity) getContext()).findViewById(R.id.root_layout);
		footerLayout = (ViewGroup) ((Activity) getContext()).findViewById(R.id.footer_layout);
	}

	private void createOverlay() {
		try {
			// backgroundColor is hex without the leading '#'; a bad value is logged and the
			// overlay opens with the transparent colour reset left.
			setBackgroundColor(Color.parseColor("#" + info.backgroundColor));
		} catch (Exception ex) {
			Logger.verbose(this, "createOLV() Exception = " + ex.getMessage());
		}
		setOnTouchListener(this);

		playInAnimation(this, info.animation);
		shown = true;
	}

	private void reset() {
		// Buttons and edit fields are set to GONE before removal, so OverlayButton's override
		// clears each background. Then every child is dropped and both flags are cleared.
		setBackgroundColor(Color.TRANSPARENT);
		setGoneChild(this);
		removeAllViewsInLayout();
		setOnTouchListener(null);
		actioned = false;
		shown = false;
	}

	private void setGoneChild(ViewGroup vg) {

		int size = vg.getChildCount();
		for (int i = 0; i < size; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof OverlayButton) {
				v.setVisibility(View.GONE);
			} else if (v instanceof OverlayEditText) {
				v.setVisibility(View.GONE);
			} else if (v instanceof ViewGroup) {
				// A group at index 0 is not searched, at any depth; other groups are searched
				// recursively.
				if (i != 0) {
					setGoneChild((ViewGroup) v);
				}
			}
		}
	}

	public void findViews() {
		lookUpViews();
	}

	public void show(OverlayInfo overlayInfo) {
		info = overlayInfo;
		// overlayはfooterの後ろか
		if (info.behindFooter) {
			// Bringing the footer forward leaves the overlay behind it; otherwise the overlay goes
			// on top.
			rootLayout.bringChildToFront(footerLayout);
		} else {
			rootLayout.bringChildToFront(this);
		}
		// reset view
		reset();

		try {
			backgroundView = new OverlayLayout(context);
			// The background is filled before it is added to this view, and its layout comes from
			// info.rect after adding.
			backgroundView.addImage(info.backgroundImg, info.backgroundImgRect);

			addParts();

			addView(backgroundView);
			backgroundView.setLayoutParams(info.rect);

			if (info.buttonlist != null) {
				Iterator<OverlayButtonData> buttonIterator = info.buttonlist.iterator();
				while (buttonIterator.hasNext()) {
					OverlayButtonData data = buttonIterator.next();
					OverlayButton btn = new OverlayButton(context);
					// Button and edit rects are moved in place by the overlay's left and top, so
					// rects in the data are relative to the overlay.
					data.btnRect.left += info.rect.left;
					data.btnRect.top += info.rect.top;

					btn.addToGroupWithAction(this, data.btnNormalImg,
							data.btnRect, true, data.btnHref, data.btnScript,
							data.btnAction, data.btnMethod, data.btnTextparam);
				}
			}

			OverlayEditInfo editInfo = info.editInfo;
			if (editInfo != null) {
				editPart = new OverlayEditText(context);
				editInfo.rect.left += info.rect.left;
				editInfo.rect.top += info.rect.top;

				editPart.attach(this, editInfo);
			}

			setVisible(true);
		} catch (Exception e) {
			Log.e("Overview", "createOLV Exception : " + e.getMessage());
			// Any failure while building hides the overlay through the out animation path.
			setVisible(false);
		}

	}

	public boolean isOverlayShown() {
		return shown;
	}

	public boolean hasSmoke() {
		// False before the first show.
		return (info == null) ? false : info.hasSmoke;
	}

	public void clearSmoke() {
		// Needs a previous show, since info is null before it.
		info.hasSmoke = false;
	}

	public void clearInput() {
		// Only drops the reference, so getInput returns "" afterwards; the edit view stays in the
		// layout.
		editPart = null;
	}

	public boolean isActioned() {
		return actioned;
	}

	public String getInput() {
		return (editPart == null) ? "" : editPart.getEditableText().toString();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		reset();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// True consumes every touch on the overlay while it has smoke; false lets normal dispatch
		// go on.
		return info.hasSmoke;
	}

	public void setActioned(boolean actioned) {
		this.actioned = actioned;
	}

	public void setVisible(boolean visibility) {
		if (visibility) {
			createOverlay();
		} else {
			try {
				// Uses the same animation name as the in animation; any exception resets at once.
				playOutAnimation(this, info.animation);
			} catch (Exception ex) {
				reset();
			}

		}
	}

}
