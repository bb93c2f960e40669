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

/**
 * Builds each row from its item info, falling back to the owner's template for values the item
 * leaves unset.
 */
class OverlayListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
	private Context context;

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
		    // A recycled row is cleared first; otherwise the new content would stack on the old.
		    layout.removeAllViewsInLayout();
		}

		try {
			OverlayLayout ol = new OverlayLayout(context);

            OverlayListContentsInfo info = (OverlayListContentsInfo) owner.contents.get(position);

			// For the background, an empty string means unset. For icons, null means unset. Item
			// values win over the template.
			if (!info.normalBackImg.isEmpty()) {
				ol.setBackGround(info.normalBackImg);
			} else if (!owner.template.normalBackImg.isEmpty()) {
				ol.setBackGround(owner.template.normalBackImg);
			}

			if (info.iconList != null) {
				ol.addOverlayImages(info.iconList);
			} else if (owner.template.iconList != null) {
				ol.addOverlayImages(owner.template.iconList);
			}

			TextOverlayView tv = new TextOverlayView(context);

			ol.addView(tv);
			if (info.label.normalColor.isEmpty()) {
				// Writes the template color into the item itself, so later calls for this position
				// find it already filled.
				info.label.normalColor = owner.template.label.normalColor;
			}
			tv.setOverViewText(info.label);
			
		    Rect rect;
		    if(!info.label.rectStr.isEmpty()){
		        rect = info.label.rect;
		    } else {
		        rect = owner.template.label.rect;
		    }
		    ViewTreeObserver tvObserver = tv.getViewTreeObserver(); 

		    // Final cell size is set once, after the label has been measured.
		    tvObserver.addOnPreDrawListener( new ListItemPreDrawListener(this, tv,info, rect, ol));
			tv.applyRect(rect);
			layout.addView(ol);

		} catch (Exception ex) {
			// On failure the row is still returned, possibly without content.
			Logger.verbose(this, "CustomAdapter getView Exception = " + ex.getMessage());
		}

		return convertView;
	}
}
