/*
 * Base for panels whose parts are TextPartView instances: it binds part data, and shows and hides
 * each part by id, using the view lookup and manager removal inherited from PartsHandler.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.view.TextPartView;

/**
 * Panel系UI用
 */
public abstract class PartsPanel extends PartsHandler {
	public PartsPanel(Context ctx) {
		super(ctx);
	}

	@Override
	protected void applyPart(PartsInfo part, final String itemLocation) {
		// There is no null check here, unlike showPart and hidePart, so an unknown id throws.
		final TextPartView view = (TextPartView)this.getView(part.id);
		view.bind(part);
	}

	@Override
	protected void showPart(final String partsId) {
		final TextPartView view = (TextPartView)this.getView(partsId);
		if (view != null) {
			view.show();
		}
	}

	@Override
	protected void hidePart(final String partsId) {
		// The parent's hide step runs first; the view is hidden and removed from the manager only
		// when it exists.
		super.hidePart(partsId);
		final TextPartView view = (TextPartView)this.getView(partsId);
		if (view != null) {
			view.hide();
			this.removeFromManager(partsId);
		}
	}
}
