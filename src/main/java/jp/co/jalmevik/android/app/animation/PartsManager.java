/*
 * Routes part commands to handlers and switches the header, footer and web view layout for the
 * current MainActivity. handleUri reads a container and then takes one of three inputs: a JSON
 * array of parts, a remove list, or a single part described by the URI itself. Each part is
 * dispatched by its type through partsByType. Handlers record themselves in handlersById, so
 * removal by id can find them. Showing an overlay is posted to a Handler made with the manager,
 * while hiding it runs on the caller's thread.
 */
package jp.co.jalmevik.android.app.animation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.appInfo.FooterInfo;
import jp.co.jalmevik.android.app.appInfo.HeaderInfo;
import jp.co.jalmevik.android.app.appInfo.LayoutData;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.view.AnimatedBackgroundView;
import jp.co.jalmevik.android.app.view.CountdownTextView;
import jp.co.jalmevik.android.app.view.FooterBar;
import jp.co.jalmevik.android.app.view.HeaderBar;
import jp.co.jalmevik.android.app.view.MainWebView;
import jp.co.jalmevik.android.app.view.OverlayTextView;
import jp.co.jalmevik.android.app.view.OverlayView;
import jp.co.jalmevik.android.app.view.PartsFrameView;
import jp.co.jalmevik.android.app.view.PartsTextView;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UrlParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartsManager
{
	private Context context;
	private MainWebView webView;
	private HeaderBar headerBar;
	private FooterBar footerBar;
	private static PartsManager instance;
	OverlayView overlayView;
	
	/**
	 * Created as the manager is built, so overlay work runs on the thread that called getInstance
	 * for this context.
	 */
	private Handler handler = new Handler();

	/**
	 * Part id to the handler that last applied it. It is static, filled by putHandler and emptied
	 * by removeHandler.
	 */
	public static Map handlersById;
	/**
	 * Part type string to handler. downtimer and uptimer get separate TimerParts instances.
	 */
	public static Map partsByType;

	private PartsManager(Context context){
		this.context = context;
			// findViewById finds these only once the Activity's layout has been set.
			webView = (MainWebView)((Activity)context).findViewById(R.id.web_view);
		headerBar = (HeaderBar)((Activity)context).findViewById(R.id.main_header);
		footerBar = (FooterBar)((Activity)context).findViewById(R.id.main_footer);
        overlayView = (OverlayView)((Activity)context).findViewById(R.id.overlay_view);
		
		registerParts(context);
	}
	
	/**
	 * A new context, such as a MainActivity built again after a rotation, gets a manager on its own
	 * views. It must be a MainActivity, because it is cast to Activity here and to MainActivity
	 * later.
	 */
	public  synchronized static PartsManager getInstance(Context context)
	{
		if(instance == null || instance.context != context)
		{
			instance = new PartsManager(context);
		}
		return instance;
	}
	
	
	private void applyUriPart(Uri uri,String itemLocation)
	{		
		//uriからパーツ情報を取得する
		PartsInfo partsInfo = PartsInfo.parse(uri);
		
		// Unknown types give null, and the part is dropped without a log.
		PartsHandler handler = getPartByType(partsInfo.type);
		if(handler != null)
		{
			handler.applyPart(partsInfo,itemLocation);
		}
	}
	
	protected static void putHandler(String partsId,PartsHandler handler)
	{
		if(handlersById == null)
			handlersById = new HashMap();
		handlersById.put(partsId, handler);
	}
	private void changeLayout(LayoutData layoutData)
	{
		try{
		// All steps share one try, so if a lookup fails midway, the margin and any bars already
		// applied stay changed and the exception is only logged.
		webView.setBounds(layoutData.margin);
		boolean existHeader = false;
		boolean existFooter = false;
		boolean existFooterOff = false;
		int size = layoutData.containerList.size();
		for(int i = 0;i < size; i++)
		{
			String container = (String)layoutData.containerList.get(i);
			// Matching is by prefix, but the HeaderInfo is looked up in the login info by the full
			// container name.
			if(container.startsWith("header"))
			{
				existHeader = true;
				headerBar.applyInfo((HeaderInfo)((MainActivity)context).getLoginInfo().header.get(container));
	
			}else 
			if(container.startsWith("footer"))
			{
				// A footer_off container also starts with footer, so its FooterInfo is still
				// applied before the bar is hidden below.
				if(container.startsWith("footer_off"))
					existFooterOff = true;
				existFooter = true;
				footerBar.applyInfo((FooterInfo)((MainActivity)context).getLoginInfo().footer.get(container));
			}
		}
		headerBar.setHeaderBarVisible(existHeader);
		
		// footer_off takes precedence over any other footer container in the same layout.
		if(existFooterOff)
		{
			footerBar.hide();
		}else
			footerBar.setFooterBarVisible( existFooter);
		}catch(Exception e){

			Logger.verbose(this, "changeLayout Exception : " + e.getMessage() );
		}
		
	}
	
	
	private void applyJson(JSONArray jsonArray,String itemLocation)
	{		
		// Every element goes to the same container in array order, and elements of unknown type
		// are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
	
			JSONObject jsonObj = JsonUtils.getObject(jsonArray, i);
			
		
	
			PartsInfo partsInfo = PartsInfo.parse(jsonObj);
			
			PartsHandler handler = getPartByType(partsInfo.type);
			
			if(handler != null)
				handler.applyPart(partsInfo,itemLocation);
		
		}
	}
	private void registerParts(Context context)
	{
		// The map is rebuilt on every construction, so once for each MainActivity.
		partsByType = new HashMap();
		partsByType.put("badge", new BadgeParts(context) );
		partsByType.put("image", new ImageParts(context) );
		partsByType.put("images", new ImagesParts(context) );
		partsByType.put("text", new TextParts(context) );
		partsByType.put("downtimer", new TimerParts(context));
		partsByType.put("uptimer", new TimerParts(context));
	}
	
	protected static PartsHandler getHandler(String partsName)
	{
		if(handlersById != null && handlersById.containsKey(partsName))
		{
			return (PartsHandler)handlersById.get(partsName);
		}
		return null;
	}
	protected static void removeHandler(String partsId){
		if((handlersById != null )&& handlersById.containsKey(partsId))
			handlersById.remove(partsId);
		
	}
	private void hideById(String partsName)
	{
		// Ids never applied, or already removed from handlersById, are ignored.
		PartsHandler handler =  getHandler(partsName);
		if(handler != null)
			handler.hidePart(partsName);
	}
	
	private PartsHandler getPartByType(String type)
	{
		if(partsByType.containsKey(type))
		{
			return (PartsHandler)partsByType.get(type);
		}
		return null;
	}


	public HeaderBar getHeaderBar() {
		return headerBar;
	}
	//パーツ処理
	//parse uri
	public void handleUri(Uri uri)
	{
		try{
		// Parameters are checked in this order: json, then remove, then the URI as one part. For
		// example, container=main&remove=a,b hides parts a and b and applies nothing. Any
		// exception, including malformed JSON, is logged and dropped.
		String itemLocation = uri.getQueryParameter("container");

		String json = uri.getQueryParameter("json");
		if(json != null)
		{
			// The value is passed through URLDecoder once more after getQueryParameter has decoded
			// it.
			JSONArray jsonArray = new JSONArray(URLDecoder.decode(uri.getQueryParameter("json"),"UTF-8"));
			applyJson(jsonArray, itemLocation);
		}else
		{
			String hide =  uri.getQueryParameter("remove");
			if(hide != null)
			{
				hideParts(URLDecoder.decode(hide,"UTF-8"),itemLocation);
			}else
			{
				applyUriPart(uri,itemLocation);
			}
		}
		}catch(Exception e)
		{
			Logger.verbose(this, "changeHF Exception : " + e.getMessage() );
		}
		}

	public void changeLayoutByUrl(String url)
	{

		// Layouts are tried in list order, and only the first whose urlsMap matches is applied.
		// With no match, the current layout stays.
		for(int i = 0; i<((MainActivity)context).getLoginInfo().layoutsInfo.size();i++)
		{
			LayoutData layoutInfo = (LayoutData)((MainActivity)context).getLoginInfo().layoutsInfo.get(i);
			if(UrlParser.urlMatches(url, layoutInfo.urlsMap))
			{
				changeLayout(layoutInfo);
				break;
			}
		}
	}

	//parts名指定（*なら全て）
	public void hideParts(String partsStr,String containerPosition)
	{
		// Accepts a single id, "*" for every part view in the container, or a comma list such as
		// a,b,c, whose ids are hidden one by one.
		if(partsStr.indexOf(",") == -1)
		{
			//*指定
			if("*".equals(partsStr))
			{
				ViewGroup view = LayoutRegistry.getView(containerPosition);
				// Only the five part view classes are matched, and other children are skipped. The
				// walk runs from the last child down, as each hideById takes a child out.
				for(int i = view.getChildCount() - 1; i >= 0; i--)
				{
					View childView = view.getChildAt(i);
					if(childView instanceof OverlayTextView )
					{
						hideById(((OverlayTextView) childView).getViewId());
						
					}else if(childView instanceof PartsFrameView)
					{
						hideById(((PartsFrameView) childView).getViewId());
					}else if(childView instanceof AnimatedBackgroundView)
					{
						hideById(((AnimatedBackgroundView) childView).getViewId());
					}else if(childView instanceof PartsTextView)
					{
						hideById(((PartsTextView) childView).getViewId());
					}else if(childView instanceof CountdownTextView)
					{
						hideById(((CountdownTextView) childView).getViewId());
					}
				}
			}else 
			{
				hideById(partsStr);
			}
		} else
		{
			String[] partsIds = partsStr.split(",");
			for(int i= 0; i < partsIds.length; i++)
			{
				hideById(partsIds[i]);
			}
				
		}

		
	}
	public FooterBar getFooterBar() {

		
		return footerBar;
	}

	public synchronized void createOverlay(String value)
	{
            try{
		 Logger.verbose("Overlaylog",value);
             // Parsing and showing happen later on the Handler's thread. This try covers only the
             // post, not OverlayRunnable itself.
             handler.post(new OverlayRunnable(this,value));

		} catch (Exception e) {
			Logger.error(this, "createOverlay Exception : " + e.getMessage());
		}
	}
	public void hideOverlay()
	{
		try{
			// Runs on the caller's thread, unlike createOverlay, and any exception is logged.
			overlayView.setVisible(false);	
			
		} catch (Exception e){
			Logger.error(this, "hideOverlay Exception : " + e.getMessage());
		}

		
	}
	
}
