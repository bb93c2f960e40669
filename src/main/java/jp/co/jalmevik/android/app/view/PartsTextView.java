/*
 * Text part view that binds like TextPartView and then shows the text from the parts data.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;

public class PartsTextView extends TextPartView {

	public PartsTextView(final Context context) {
		super(context);
	}

	@Override
	public void bind(PartsInfo data) {
		super.bind(data);
		// Runs after super.bind, so this text replaces anything the base binding displayed.
		setText(data.text);
	}
}
