/*
 * Static endpoints and defaults for the app; baseUrl, secureBaseUrl, domain and debugMode are not
 * final, so other code may reassign them while it runs.
 */
package jp.co.jalmevik.android.app;

public class AppConfig {

	public static final String scheme                 = "https";

	public static final String platformHost           = "platform.studio.example";

	public static final String initUrl                = "http://id.studio.example/init";

	public static final String uuidUrl                = "http://id.studio.example/uuid";

	/**
	 * AppHandler plays background music on this channel.
	 */
	public static final Integer defaultChannel  = 1;

	public static boolean debugMode = false;

	public static String baseUrl = "http://app.game.example";

	public static String secureBaseUrl = "https://app.game.example";

	public static String domain = "app.game.example";

}
