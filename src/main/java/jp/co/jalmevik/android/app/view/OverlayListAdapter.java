/*
 * Builds each row of an overlay list from the owner's contents. It uses the item's own background,
 * icons, label colour and label rect, and falls back to the owner's template for any that is empty
 * or null. Each label gets a ListItemPreDrawListener that later sizes the row image through a
 * posted runnable.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.List;

import jp.co.jalmevik.android.app.appInfo.OverlayListContentsInfo;
import jp.co.jalmevik.android.sangoku.R;
import jp.co.jalmevik.android.security.Logger;

class OverlayListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
	private Context context;

    /**
     * Read by ListItemPreDrawListener and ListItemLayoutRunnable to post work and reach the
     * template.
     */
    final OverlayListView owner;

	@SuppressWarnings("unchecked")
	public OverlayListAdapter(OverlayListView owner, Context context, int resource, List objects) {
		super(context, resource, objects);
		this.owner = owner;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);

		} else {
		    layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
		    // A reused row has its old children dropped, so the new item is not added beside the
		    // last one.
		    layout.removeAllViewsInLayout();
		}

		try {
			OverlayLayout itemLayout = new OverlayLayout(context);

            OverlayListContentsInfo info = (OverlayListContentsInfo) owner.contents.get(position);

			if (!info.normalBackImg.isEmpty()) {
				itemLayout.setBackGround(info.normalBackImg);
			} else if (!owner.template.normalBackImg.isEmpty()) {
				itemLayout.setBackGround(owner.template.normalBackImg);
			}

			if (info.iconList != null) {
				itemLayout.addOverlayImages(info.iconList);
			} else if (owner.template.iconList != null) {
				itemLayout.addOverlayImages(owner.template.iconList);
			}

			TextOverlayView labelView = new TextOverlayView(context);

			itemLayout.addView(labelView);
			if (info.label.normalColor.isEmpty()) {
				// Writes the template colour back into the item's label, so later calls for this
				// item find it set.
				info.label.normalColor = owner.template.label.normalColor;
			}
			labelView.setOverViewText(info.label);
			
		    Rect rect;
		    // The item's rect is used only when its rectStr is non-empty; otherwise the template
		    // rect applies.
		    if(!info.label.rectStr.isEmpty()){
		        rect = info.label.rect;
		    } else {
		        rect = owner.template.label.rect;
		    }
		    ViewTreeObserver labelObserver = labelView.getViewTreeObserver(); 

		    // Each call adds a listener to the new label, and that listener removes itself after
		    // one pre-draw.
		    labelObserver.addOnPreDrawListener( new ListItemPreDrawListener(this, labelView,info, rect, itemLayout));
			labelView.applyRect(rect);
			layout.addView(itemLayout);

		} catch (Exception ex) {
			// On failure, the row is returned with whatever was added so far.
			Logger.verbose(this, "CustomAdapter getView Exception = " + ex.getMessage());
		}

		return convertView;
	}
}
