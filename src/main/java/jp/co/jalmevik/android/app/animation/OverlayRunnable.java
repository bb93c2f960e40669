/*
 * Parses the overlay JSON and shows it on the manager's overlay view. createOverlay posts it, so
 * both steps run on the Handler's thread rather than the caller's.
 */
package jp.co.jalmevik.android.app.animation;

import jp.co.jalmevik.android.app.appInfo.OverlayInfo;

class OverlayRunnable implements Runnable
{
        final String json;
        final PartsManager manager;

        OverlayRunnable(PartsManager manager,String json)
	{
            this.manager = manager;
            this.json = json;
	}

	@Override
	public void run() {
            OverlayInfo info = OverlayInfo.parse(json);
            manager.overlayView.show(info);
	}
}
