/*
 * Turns message codes into UuidManager actions; checkResult hands this handler to
 * PublicationClient. Codes 2 and 4 show the retry dialog with isFirst true or false. Code 3 sets
 * status 1 and calls login on the context, which must be a MainActivity. Unknown codes are
 * ignored.
 */
package jp.co.jalmevik.android.security;

import android.os.Handler;
import android.os.Message;

import jp.co.jalmevik.android.app.MainActivity;

class MessageHandler extends Handler{

	final UuidManager manager;
	
	MessageHandler(UuidManager manager){
		super();

		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message msg){
		Logger.verbose(this, "receive msg = " + msg.what);
		switch (msg.what) {
		case 1:
			manager.requestUuid();
			break;
		case 2:
			//再取得ダイアログ表示
			manager.showRetryDialog(true);
			break;
		case 3:
			//loginする
			manager.status = 1;
			((MainActivity)manager.context).login();
			break;
		case 4:
			//再取得ダイアログ表示
			manager.showRetryDialog(false);
			break;
		case 5:
			//エラーダイアログを表示
			manager.showErrorDialog();
			
			break;
		default:
			break;
		}
	}
}
