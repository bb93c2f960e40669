/*
 * A footer layout that holds a fixed set of FooterMenu views keyed by name and applies footer
 * settings to them. bindViews must run first. It finds the logo and the six menus in the hosting
 * Activity, so the context must be an Activity, and it initialises each menu. applyInfo then
 * pushes per-menu settings, height, logo image and visibility, in that order. Each visibility
 * change goes to both the bar and every menu.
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
import jp.co.jalmevik.android.app.appInfo.FooterInfo;
import jp.co.jalmevik.android.app.appInfo.MenuInfo;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class FooterBar extends RelativeLayout {

    /**
     * Maps names such as "mypage" to the FooterMenu found for them. The map stays empty until
     * bindViews fills it.
     */
    private HashMap menus;
    private ImageView logoImage;

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.menus = new HashMap();
    }

    private void initMenus() {
        Iterator i = this.menus.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            if (!this.menus.containsKey(key)) {
                break;
            }
            ((FooterMenu) this.menus.get(key)).init();
        }
    }

    private void setFooterBarHeight(int dpHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Height is given in dp and multiplied by LayoutHelper.scale, then truncated by the cast.
        // For example, 50 dp at scale 2.0 gives 100 px.
        params.height = (int) (LayoutHelper.scale * dpHeight);
        setLayoutParams(params);
    }

    private void setFooterBarImage(String imageUrl) {
        try {
            // If loading fails, the error is logged and the logo keeps its current background.
            LayoutHelper.setBackground(this.logoImage, DrawableLoader.loadDrawable(imageUrl, false));
        } catch (Exception e) {
            Logger.error(this, "setHeaderBarImage Exception : " + e.getMessage());
        }
    }

    private void setFooterMenu(HashMap menuInfoMap) {
        Iterator i = menuInfoMap.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            // A key with no bound menu is skipped; the entries after it are still applied.
            if (!this.menus.containsKey(key)) {
                continue;
            }
            ((FooterMenu) this.menus.get(key)).setFooterMenu((MenuInfo) entry.getValue());
        }
    }

    private void setVisibleFooterMenu(int flag) {
        Iterator i = this.menus.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            if (!this.menus.containsKey(key)) {
                break;
            }
            ((FooterMenu) this.menus.get(key)).setVisibility(flag);
        }
    }

    public void bindViews() {
        this.logoImage = (ImageView) ((Activity) getContext()).findViewById(R.id.FooterLogo);
        // Six keys are registered, and setFooterMenu can reach only menus under these names. A
        // repeated call replaces each entry and initialises every menu again.
        this.menus.put("mypage",
                (FooterMenu) ((Activity) getContext()).findViewById(R.id.FooterMyPage));
        this.menus.put("unit",
                (FooterMenu) ((Activity) getContext()).findViewById(R.id.FooterUnit));
        this.menus.put("mission",
                (FooterMenu) ((Activity) getContext()).findViewById(R.id.FooterMission));
        this.menus.put("slot",
                (FooterMenu) ((Activity) getContext()).findViewById(R.id.FooterSlot));
        this.menus.put("powerup",
                (FooterMenu) ((Activity) getContext()).findViewById(R.id.FooterPowerup));
        this.menus.put("menu",
                (FooterMenu) ((Activity) getContext()).findViewById(R.id.FooterMenu));
        initMenus();
    }

    public void applyInfo(FooterInfo footerInfo) {
        // Menu settings are applied before visibility, so the menus already carry their new URLs
        // and images when they are shown.
        setFooterMenu(footerInfo.menuInfo);
        setFooterBarHeight(footerInfo.height);
        setFooterBarImage(footerInfo.image);
        setFooterBarVisible(footerInfo.visible);
    }

    public void hide() {
        // The menus are set VISIBLE while the bar itself becomes INVISIBLE. The hidden parent
        // keeps them off screen, and making the bar visible again shows them with it.
        setVisibleFooterMenu(View.VISIBLE);
        setVisibility(View.INVISIBLE);
    }

    /**
     * The order depends on direction. When showing, the bar becomes visible before its menus; when
     * hiding, the menus go first.
     */
    public void setFooterBarVisible(boolean visible) {
        if(visible) {
            setVisibility(View.VISIBLE);
            setVisibleFooterMenu(View.VISIBLE);
        } else {
            setVisibleFooterMenu(View.INVISIBLE);
            setVisibility(View.INVISIBLE);
        }
    }

}
