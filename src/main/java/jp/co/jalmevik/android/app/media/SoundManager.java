/*
 * Plays game sound on three MediaPlayers held by one shared instance: background music, sound
 * effects and voice. Each sound is found by numeric id, first as a cached mp3 under the
 * CacheFileManager directories and otherwise as a bundled asset. It plays only while its flag,
 * loaded from the sangoku_jp preferences into settings, is true. handleUri turns a URI's query
 * into SE, BGM and stop actions, and the BGM player's completion callback counts down replays and
 * then starts any reserved BGM.
 */
package jp.co.jalmevik.android.app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.DrawableLoader;

/**
 * サウンドに関するコントロールを行う
 *
 */
public final class SoundManager implements MediaPlayer.OnCompletionListener {

	private static SoundManager instance;
	
	/**
	 * Only bgmPlayer gets this object as its completion listener, so SE and voice completions go
	 * unhandled.
	 */
	private MediaPlayer bgmPlayer, sePlayer, voicePlayer;
	private Context context;
	
	/** 残再生回数 */
	private Integer remainingLoops;
	/** 現在再生中のサウンドID */
	private Integer bgmid;
	/** 次回再生予約中のBGM */
	private Integer afterbgmid;
	/** Whether the BGM player holds a prepared source that start() can resume. */
	private boolean bgmLoaded;
	
	/** サウンド設定値（BGM ON/OFF、SE ON/OFF、VOICE ON/OFF */
	private Map settings = new HashMap();

	
    
	/**
	 * コンストラクタ
	 */
	private SoundManager( Context context ) {
		
		bgmPlayer = null;
		sePlayer = null;
		voicePlayer = null;
		
		// A value of -1 means no counted replays are pending. Zero in bgmid or afterbgmid means no
		// track, which onCompletion tests with afterbgmid > 0.
		remainingLoops = -1;
		bgmid = 0;
		afterbgmid = 0;
		
		this.context = context;
		
		if( bgmPlayer == null ) {
			
			bgmPlayer = new MediaPlayer();
			bgmPlayer.setOnCompletionListener(this);
			
		}
		
		if(sePlayer == null) {
			
			sePlayer = new MediaPlayer();
			
		}
		
		if( voicePlayer == null ) {
			
			voicePlayer = new MediaPlayer();
			
		}
		
		// An absent key counts as on, so every sound type starts enabled when nothing is stored.
		SharedPreferences prefs = this.context.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
		settings.put("bgm", prefs.getBoolean("bgm", true) );
		settings.put("se", prefs.getBoolean("se", true) );
		settings.put("voice", prefs.getBoolean("voice", true) );
		
		Logger.verbose(this, "BGM" + settings.get("bgm") );
		Logger.verbose(this, "SE" + settings.get("se") );
		Logger.verbose(this, "VOICE" + settings.get("voice")  );

	}
	
	
	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * instance whatever context they pass.
	 */
	public static synchronized SoundManager getInstance( Context context ) {

		if( instance == null ) {
			instance = new SoundManager( context );
		}
		return instance;
		
	}
	
	
	// ファイルのサウンドを再生
	private void playFile( MediaPlayer player, File file ) throws IOException {
		
		FileInputStream fis = new FileInputStream( file );
		player.setDataSource(fis.getFD());
		player.setLooping(false);
		player.prepare();
		player.start();
		fis.close();
		
	}
	
	
	// アセットのサウンドを再生
	private void playAsset( MediaPlayer player, String filename ) throws IOException {
		
		AssetFileDescriptor afd = DrawableLoader.openFd( filename );
		if( afd != null && afd.getLength() > 0 ) {
			player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
			player.setLooping(false);
			player.prepare();
			player.start();
		}
		if( afd != null ) {
			afd.close();
		}
	}
	
	
	// ファイルのBGM再生
	private void playBgmFile( File file, int loop ) throws IOException {
		
		FileInputStream fis = new FileInputStream( file );
		bgmPlayer.setDataSource(fis.getFD());
		if( loop < 0 ) {
			bgmPlayer.setLooping( true );
		} else if( loop >= 0 ){
			// remainingLoops counts replays left after the first play: loop 3 gives 2 and four
			// plays in all, and loop 0 plays once. A negative loop loops endlessly and leaves
			// remainingLoops unchanged.
			remainingLoops = loop - 1;
			bgmPlayer.setLooping( false );
		} else {
			bgmPlayer.setLooping(false);
		}
		bgmPlayer.prepare();
		bgmPlayer.start();
		fis.close();
		
	}
	
	
	// アセットのBGM再生
	private void playBgmAsset( String filename, int loop ) throws IOException {
		
		// Unlike playAsset, there is no null check here; a missing asset throws, and playBGM logs
		// it and leaves bgmLoaded false.
		AssetFileDescriptor afd = DrawableLoader.openFd( filename );
		bgmPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
		if( loop < 0 ) {
			bgmPlayer.setLooping(true);
		} else if( loop >= 0 ){
			remainingLoops = loop - 1;
			bgmPlayer.setLooping( false );
		} else {
			bgmPlayer.setLooping(false);
		}
		bgmPlayer.prepare();
		bgmPlayer.start();
		afd.close();
		
	}
	

	/**
	 * SEを再生
	 * 
	 * @param seid
	 */
	private void playSE( Integer seid ) {

		try {
			if( settings.get("se").equals( true ) ) {
				// reset returns the player to the idle state that setDataSource needs and cuts off
				// any effect still playing. For id 5 this tries seDir + "5.mp3" first, then the
				// asset sound/se/5.mp3.
				sePlayer.reset();
				File file = new File( CacheFileManager.seDir + seid + ".mp3" );
				if( file.exists() ) {
					playFile( sePlayer, file );
				} else {
					playAsset( sePlayer, "sound/se/" + seid + ".mp3" );
				}
			}
		} catch ( Exception e ) {
			Logger.error( this, "sound playSE Exception : " + e.getMessage() );
		}
		
	}

	
	/**
	 * ボイスを再生
	 *
	 * @param voiceid
	 */
	private void playVoice( Integer voiceid ) {
		
		try {
			if( settings.get("voice").equals(true) ){
				voicePlayer.reset();
				File file = new File( CacheFileManager.voiceDir + voiceid + ".mp3" );
				if( file.exists() ) {
					playFile( voicePlayer, file );
				} else {
					playAsset( voicePlayer, "sound/voice/" + voiceid + ".mp3" );
				}
			}
		} catch ( Exception e ) {
			Logger.error( this, "sound playVoice Exception : " + e.getMessage() );
		}
		
	}
	
	
	public void reloadSettings() {
		
		SharedPreferences prefs = context.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
		settings.put("bgm", prefs.getBoolean("bgm", true) );
		settings.put("se", prefs.getBoolean("se", true) );
		settings.put("voice", prefs.getBoolean("voice", true) );
		
		Logger.verbose(this, "BGM" + settings.get("bgm") );
		Logger.verbose(this, "SE" + settings.get("se") );
		Logger.verbose(this, "VOICE" + settings.get("voice")  );
		
	}
	
	
	/**
	 * BGMを再生
	 * 
	 * @param bgmId
	 * @param loop
	 */
	public void playBGM( int bgmId, int loop ){
		
		try {
			// The same id is left alone while it is still playing, so repeated requests do not
			// restart it; the same id is loaded again once it has stopped.
			if( ( this.bgmid != bgmId ) || !bgmPlayer.isPlaying() ){
				this.bgmid = bgmId;
				if( settings.get("bgm").equals( true ) ) {
					bgmPlayer.reset();
					// Cleared before loading and set only after start returns, so a failed load
					// leaves bgmLoaded false and playBgm reloads instead of resuming.
					bgmLoaded = false;
					File file = new File( CacheFileManager.bgmDir + bgmId + ".mp3" );
					if( file.exists() ) {
						playBgmFile( file, loop );
					} else {
						playBgmAsset( "sound/bgm/" + bgmId + ".mp3", loop );
					}
					bgmLoaded = true;
				}
			}
		} catch( Exception e ){
			Logger.error( this, "playBGM Exception : " + e.getMessage() );
		}

	}
	

	/**
	 * URIのクエリ（se, bgm, after, loop, stop）に従ってサウンドを制御する
	 * 
	 * @param uri
	 */
	public void handleUri( Uri uri ) {
		
		try {
			
			String seid = uri.getQueryParameter( "se" );
			String bgmid = uri.getQueryParameter( "bgm" );
			String after = uri.getQueryParameter( "after" );
			String loop_s = uri.getQueryParameter( "loop" );
			// Without a loop parameter the BGM loops endlessly. A non-numeric value throws here,
			// and the catch then skips every later step, the SE included.
			int loop = ( loop_s != null ) ? Integer.valueOf( loop_s ) : -1;
			String stop = uri.getQueryParameter( "stop" );
			Logger.verbose( this, "seid = " + seid );
			Logger.verbose( this, "bgmId = " + bgmid );

			if( settings.get("se").equals( true ) && seid != null ) {
				playSE( Integer.valueOf( seid ) );
				
			}
			
			// The reservation is made before the BGM starts. It takes over only after a counted
			// BGM runs out, because a looping player does not report completion.
			if ( after != null ) {
				setPendingBgm( Integer.valueOf(after) );
			}
			
			if( settings.get("bgm").equals( true ) && bgmid != null ) {
				playBGM( Integer.valueOf( bgmid ), loop );
			}
			
			// Handled last, so a stop in the same URI silences the BGM just started; the voice
			// player is not touched.
			if( stop != null ){
				bgmPlayer.reset();
				bgmLoaded = false;
				sePlayer.reset();
			}
			
		} catch ( Exception e ) {
			
			Logger.error( this, "doSound Exception : " + e.getMessage() );
			
		}
		
	}
	

	/**
	 * 次回再生するBGMを予約する
	 * 
	 * @param i
	 */
	public void setPendingBgm( Integer i ) {
		
		afterbgmid = i;
		
	}
	

	/**
	 * 再生中のBGMを再開させる
	 */
	public void resumeBgm(){
		
		SharedPreferences prefs = context.getSharedPreferences( "sangoku_jp", Context.MODE_PRIVATE );
		// Reads the stored flag directly instead of settings, so it follows a change even before
		// reloadSettings runs.
		Boolean isBgmOn = prefs.getBoolean("bgm", true );
		
		if( isBgmOn ){ startBgm(); }
		
	}
	
	
	/**
	 * URL指定されたボイスファイルを再生
	 * 
	 * @param uri
	 */
	public void playVoice( Uri uri ) {
		
		String file = uri.getQueryParameter( "file" );
		// This call is outside any try, so a missing or non-numeric file parameter throws to the
		// caller.
		playVoice( Integer.valueOf( file ) );
		
	}

	
	/**
	 * 再生中BGMを一時停止
	 */
	public void pauseBgm(){
		
		if( bgmPlayer != null && bgmPlayer.isPlaying() ) {
			bgmPlayer.pause();
		}
		
	}
	
	
	/**
	 * 全音源を終了させる
	 */
	public void release() {

		if(bgmPlayer != null) {
			bgmPlayer.release();
			bgmPlayer = null;
		}
		if(sePlayer != null) {
			sePlayer.release();
			sePlayer = null;
		}
		if(voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}	
		// Clearing the instance lets the next getInstance build fresh players; this object keeps
		// its null players afterwards.
		if(instance != null){
			instance = null;
		}

	}
	
	
	/**
	 * Stops the page's sounds (SE and voice) when a page starts; the BGM plays on from page to page.
	 */
	public void stopAll() {

		if( sePlayer != null ) {
			sePlayer.reset();
		}
		if( voicePlayer != null ) {
			voicePlayer.reset();
		}

	}


	/**
	 * デフォルトのSE（SE1）を再生する
	 */
	public void playDefaultSe() {
		
		playSE( 1 );
		
	}
	
	
	/**
	 * Switches BGM on: resumes the loaded BGM, or, with none loaded (BGM off until now), starts
	 * the current BGM id, which playBGM keeps while BGM is off.
	 */
	public void playBgm() {
		
		if( bgmLoaded ) {
			startBgm();
		} else {
			// Called before the new setting is reloaded, so it is taken on here.
			settings.put( "bgm", true );
			playBGM( bgmid, -1 );
		}
		
	}
	
	
	/**
	 * BGMを再生する
	 */
	public void startBgm() {
		
		if( bgmPlayer != null && !bgmPlayer.isPlaying() ){
			bgmPlayer.start();
		}
		
	}

	
	@Override
	public void onCompletion( MediaPlayer mp ) {
		
		// Trace for loop 2 with after=7: remainingLoops starts at 1. The first completion replays
		// and leaves 0, and the second replays and leaves -1. The third starts BGM 7 with loop 0,
		// which sets remainingLoops to -1 and clears afterbgmid. BGM 7's own completion then sets
		// bgmid to 0.
		if( remainingLoops < 0 && afterbgmid == 0 ) {
			bgmid = 0;
			
		} else if( remainingLoops < 0 && afterbgmid > 0 ) {
			
			playBGM( afterbgmid, 0 );
			afterbgmid = 0;
			
		} else if( remainingLoops >= 0 ) {
			
			if( !bgmPlayer.isPlaying() && bgmPlayer != null ){
				bgmPlayer.start();
			}
			// Each replay spends one from remainingLoops; at -1 the next completion falls to the
			// branches above.
			remainingLoops = remainingLoops - 1;
			
		}
		
	}
}
