/*
 * A header layout holding the logo and three HeaderButton views keyed "back", "reload" and "top",
 * configured from a HeaderInfo. bindViews must run first: it looks up the views in the hosting
 * Activity and initialises each button. applyInfo sets each button's action, URL, position and
 * enabled state, then the bar and logo height, then the logo and button images, and finally
 * visibility. Button images come from setHeaderBarImage, not from the per-button settings.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.HeaderButtonInfo;
import jp.co.jalmevik.android.app.appInfo.HeaderInfo;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class HeaderBar extends RelativeLayout {

    private ImageView logoImage;
    /**
     * Name-to-button map filled by bindViews. Keys from HeaderInfo that are not among the three
     * names are ignored.
     */
    private HashMap buttons;

    public HeaderBar(Context context, AttributeSet attr) {
        super(context, attr);
        this.buttons = new HashMap();

    }

    private void applyButtonInfo(HashMap headerButtonInfoMap) {
        Iterator i = headerButtonInfoMap.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            // A key with no bound button is skipped; the entries after it are still applied.
            if (!this.buttons.containsKey(key)) {
                continue;
            }
            ((HeaderButton) this.buttons.get(key)).applyInfo((HeaderButtonInfo) entry.getValue());
        }

    }

    private void initButtons() {
        Iterator i = this.buttons.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            if (!this.buttons.containsKey(key)) {
                break;
            }
            ((HeaderButton) this.buttons.get(key)).init();
        }

    }

    /**
     * The logo gets the same scaled height as the bar, truncated by the cast. For example, 44 dp
     * at scale 1.5 gives 66 px for both.
     */
    private void setHeaderBarHeight(int dpHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.height = (int) (LayoutHelper.scale * dpHeight);
        setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) this.logoImage.getLayoutParams();
        params.height = (int) (LayoutHelper.scale * dpHeight);
        this.logoImage.setLayoutParams(params);
    }

    private void setHeaderBarImage(HeaderInfo headerInfo)  {
        try {
            LayoutHelper.setBackground(this.logoImage, DrawableLoader.loadDrawable(headerInfo.image, false));

            // Button images are set here, not in applyButtonInfo. A key with no bound button is
            // skipped; an exception stops the remaining buttons and is only logged.
            Iterator i = headerInfo.headerButtonInfo.entrySet().iterator();
            while (true) {
                if (!i.hasNext()) {
                    return;
                }
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                if (!this.buttons.containsKey(key)) {
                    continue;
                }
                ((HeaderButton) this.buttons.get(key)).setImage((HeaderButtonInfo) entry.getValue());
            }

        } catch (Exception e) {
            Logger.error(this, "setHeaderBarImage Exception : " + e.getMessage());
        }
    }

    private void setVisibleHeaderButton(int flag) {
        // The logo takes the same visibility flag as the buttons.
        this.logoImage.setVisibility(flag);
        Iterator i = this.buttons.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            if (!this.buttons.containsKey(key)) {
                break;
            }
            ((HeaderButton) this.buttons.get(key)).setVisibility(flag);
        }
    }

    public void bindViews() {
        this.logoImage = (ImageView) ((Activity) getContext()).findViewById(R.id.HeaderLogo);

        this.buttons.put("back",
                (HeaderButton) ((Activity) getContext()).findViewById(R.id.HeaderBack));
        this.buttons.put("reload",
                (HeaderButton) ((Activity) getContext()).findViewById(R.id.HeaderReload));
        // The "top" key is bound to the HeaderHome view.
        this.buttons.put("top",
                (HeaderButton) ((Activity) getContext()).findViewById(R.id.HeaderHome));

        initButtons();
    }

    public void applyInfo(HeaderInfo headerInfo) {
        applyButtonInfo(headerInfo.headerButtonInfo);
        // Height, images and visibility each read logoImage, so bindViews must have run before
        // this.
        setHeaderBarHeight(headerInfo.height);
        setHeaderBarImage(headerInfo);
        setHeaderBarVisible(headerInfo.visible);
    }

    /**
     * When showing, the bar becomes visible before its buttons; when hiding, the buttons and logo
     * go first.
     */
    public void setHeaderBarVisible(boolean visible) {
        if(visible) {
            setVisibility(View.VISIBLE);
            setVisibleHeaderButton(View.VISIBLE);
        } else {
            setVisibleHeaderButton(View.INVISIBLE);
            setVisibility(View.INVISIBLE);
        }
    }

}
