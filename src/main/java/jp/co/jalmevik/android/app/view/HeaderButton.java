/*
 * A header image button whose click either runs a script, opens a page, or performs a fixed
 * web-view action. init must run first so that the web view is found and clicks are handled.
 * applyInfo stores the action name and resolves the URL. setImage always uses the normal image,
 * whatever the enabled state.
 */
package jp.co.jalmevik.android.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.HeaderButtonInfo;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;

public class HeaderButton extends ImageView implements View.OnClickListener {

    private MainWebView webView;
    private String action;
    private String url;

    public HeaderButton(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private void resolveUrl(String href, String script) {
        // A script takes priority over href, the reverse of FooterMenu. With both empty the url is
        // "", which makes onClick fall back to the action.
        if(!TextUtils.isEmpty(script)) {
            this.url = "javascript:" + script;
        } else if(!TextUtils.isEmpty(href)) {
            this.url = AppConfig.baseUrl + href;
        } else {
            this.url = "";
        }
    }

    private void findWebView() {
        this.webView = (MainWebView) ((Activity) this.getContext()).findViewById(R.id.web_view);
    }

    private void setHeaderButtonEnable(boolean enable) {
        this.setEnabled(enable);
    }

    private void setHeaderButtonRect(Rect rect) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        this.setLayoutParams(LayoutHelper.applyRectLayout(params, rect));
    }

    public void init() {
        this.findWebView();
        this.setOnClickListener(this);
    }

    public void applyInfo(HeaderButtonInfo headerButtonInfo) {
        this.action = headerButtonInfo.action;
        this.resolveUrl(headerButtonInfo.href, headerButtonInfo.script);
        this.setHeaderButtonRect(headerButtonInfo.rect);
        this.setHeaderButtonEnable(headerButtonInfo.enabled);
    }

    @Override
    public void onClick(View v) {
        try {
            // A non-empty url always wins over the action, so "back" and "reload" only apply when
            // neither a script nor an href is given. If the action is null in that fallback, the
            // NullPointerException is caught and logged.
            if(!TextUtils.isEmpty(url)) {
                if(url.startsWith("javascript:")) {
                    this.webView.loadUrl(url);
                } else {
                    this.webView.loadPage(this.url, true);
                }
            } else if (this.action.equals("back")) {
                this.webView.goBack();
            } else if (this.action.equals("reload")) {
                this.webView.reload();
            } else {
                Logger.verbose(this, "onClick noAction");
            }
        } catch (Exception e) {
            Logger.verbose(this, "onClick Exception : " + e.getMessage());
        }
    }

    public void setImage(HeaderButtonInfo headerButtonInfo) {
        // Errors from loading reach the caller; HeaderBar catches them in setHeaderBarImage.
        LayoutHelper.setBackground(this, DrawableLoader.loadDrawable(headerButtonInfo.normal, false));
    }

}
