/*
 * Turns the login response into app state and a message: failure or a null LoginInfo sends 3,
 * AppHandler's login-error code, while success stores the info, applies its voice and hardware
 * acceleration settings, starts the game and sends 2, AppHandler's web-ready signal.
 */
package jp.co.jalmevik.android.app;

import jp.co.jalmevik.android.app.appInfo.LoginInfo;
import jp.co.jalmevik.android.app.net.ResponseCallback;
import jp.co.jalmevik.android.security.Logger;

class LoginResultHandler implements ResponseCallback
{
	final MainActivity activity;

	LoginResultHandler(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFailure()
	{
		Logger.verbose(this, "login onError");
		activity.sendMessage(3);
	}

	@Override
	public void onSuccess(Object data)
	{
		// Any data that is not a LoginInfo throws ClassCastException.
		LoginInfo loginInfo = (LoginInfo)data;
		onLoginSuccess(loginInfo);
	}

	@Override
	public void onText(String text)
	{
	}

	public void onLoginSuccess(LoginInfo loginInfo)
	{
		Logger.verbose(this, "login onSuccess");

		if (loginInfo == null)
		{
			Logger.verbose(this, "login onError");
			activity.sendMessage(3);
		}
		else
		{
			activity.loginInfo = loginInfo;
			activity.setVoiceEnabled(loginInfo.usevoice);
			MainActivity.useHardwareAcceleration = loginInfo.usehardwareAcceleration;
			activity.startGame();
			activity.sendMessage(2);
		}
	}

}
