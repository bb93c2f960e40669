package jp.co.jalmevik.android.app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.AppHandler;
import jp.co.jalmevik.android.app.R;

/**
 * Single instance bound to the latest Context passed to getInstance. That Context must be a
 * MainActivity holding the sub, movieTapToStartText and videoView1 views.
 */
public class MovieController implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {

	private static MovieController instance;

	private Context context;
	private MediaPlayer mediaPlayer; // ビデオ再生用のプレイヤー
	private View container;
	private TextView textView;
	private VideoView videoView;
	
	
	/** 動画再生完了時に送信するメッセージ */
	private int completionMessage;

	
	public static synchronized MovieController getInstance( Context context ) {
		
		if( instance == null ) {
			instance = new MovieController( context );
		} else if( instance.context != context ) {
			// A new MainActivity (for example after a rotation) brings its own views.
			instance.init( context );
		}
		return instance;
		
	}
	
	
	private MovieController( Context context ) {
		init( context );
	}
	
	
	private void init( Context context ) {
		
		this.context = context;
		
		container = ((MainActivity) this.context).findViewById( R.id.sub );
		textView = ( (TextView) ((MainActivity) this.context).findViewById( R.id.movieTapToStartText ) );
		videoView = ((VideoView) ((MainActivity) context).findViewById( R.id.videoView1 ) );
		videoView.setOnPreparedListener( this );
		videoView.setOnCompletionListener( this );
		
	}
	
	
	/**
	 * 動画をスキップ
	 */
	private void skipVideo() {
		try {
			// 動画再生中または動画再生許可中に画面タップされた場合
			if ( mediaPlayer != null && textView.getText().toString().equals( context.getString( R.string.AlertTapToSkip ) )) {
				mediaPlayer.pause();
				mediaPlayer.stop();
				// A skip sends the same completion message as a natural end.
				onCompletion( mediaPlayer );
			}
		} catch (Exception e) {
			Logger.verbose(this, "pause Exception : " + e.getMessage());
		}
	}
	
	

	public void resumeVideo() {
		
		// Restarts only while the app is not yet ready or is redirecting.
		if (mediaPlayer != null && ( !AppHandler.mainReady || !AppHandler.initialized || AppHandler.redirecting )) {
			if ( !videoView.isPlaying() ) videoView.start();
		}
		
	}
	
	
	/**
	 * 動画再生 
	 * 
	 * @param url 動画ファイルのURL
	 * @param message 再生完了時に送信するメッセージ
	 * @param id 表示するテキストのリソースID
	 */
	public void play( String url, int message, int id ) {
		
		this.completionMessage = message;
		
		container.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(url)); // 動画ファイルのURIを指定
		videoView.start();

		videoView.setOnTouchListener(this);
		textView.setText(id);
		
	}
	
	
	/**
	 * MediaPlayerを破棄する
	 */
	public void release() {
		if( mediaPlayer != null ){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	
	/**
	 * テキストをもとに戻す
	 */
	public void resetText() {
		
		textView.setText( R.string.AlertTapToSkip );
		
	}
	
	
	/**
	 * Whether the movie has ended or been skipped while its layer still shows; during playback,
	 * and before any movie, this is false.
	 */
	public boolean isPending() {
		
		return completionMessage == -1 && container.getVisibility() == View.VISIBLE;
		
	}
	
	
	/**
	 * Hides the movie layer once the page that the movie leads to has finished loading; the next
	 * play shows it again.
	 */
	public void flush() {
		
		container.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * 動画再生中かどうか
	 */
	public boolean isPlaying() {
		
		return (mediaPlayer != null && videoView != null) ? videoView.isPlaying() : false;
		
	}

	
	/**
	 * 動画再生終了時
	 */
	@Override
	public void onCompletion( MediaPlayer mp ) {
		
		Logger.verbose( this, "onCompletion" );
		try {
			videoView.refreshDrawableState();
			videoView.setOnTouchListener( null );
			// Failures here are only logged; the completion message is still sent.
			mediaPlayer.reset();
		} catch (Exception e) {
			Logger.error( this, "onCompletion Exception : " + e );
		}
		
		( (MainActivity) context ).sendMessage( completionMessage );
		
		// -1 marks that no message is pending; another completion without a new play sends -1.
		completionMessage = -1;
		
	}

	
	/**
	 * 動画を再生する準備
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		
		Logger.verbose( this, "onPrepared" );
		
		// This stored player is the one skipVideo, release and isPlaying act on.
		this.mediaPlayer = mediaPlayer; // 準備完了後、メディアプレイヤーを保持
		textView.setVisibility(View.VISIBLE);
		
	}

	
	/**
	 * 動画再生中の画面タップ時
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Logger.verbose( this, "onTouch" );
		skipVideo();

		return true;
		
	}
}
