/*
 * Image part view that adds nothing to ImagePartView beyond its constructor.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;

public class PartsFrameView extends ImagePartView {

	public PartsFrameView(final Context context) {
		super(context);
	}
}
