/*
 * Plays one audio clip through Android's MediaPlayer, either straight from a URI or after copying
 * an input stream into a temp file in the app's cache directory. Both the URI constructor and load
 * set up a single-thread scheduler that every 500 ms posts a task to a Handler, where the shared
 * player is polled so the listener gets onPlaying or onPaused with formatted and millisecond
 * times. The position and autoPlay fields remember where playback stopped and whether it should
 * resume, and load applies them when it rebuilds the player. Only dispose shuts the scheduler
 * down; release frees just the player.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.cdjapan.ebook.android.R;

public class EpubAudioPlayer
{
	/**
	 * Null until load or the URI constructor creates it, and reset to null by release, dispose, a
	 * reload, or completion on the stream path; every use checks for null first.
	 */
	private MediaPlayer player;

	/**
	 * Milliseconds saved by pausePlayback and zeroed on completion; load seeks here when it is
	 * positive, so a rebuilt player resumes where the old one stopped.
	 */
	private int position;

	/**
	 * Non-null means an earlier load ran, so the next load tears down the old player and file
	 * before making new ones.
	 */
	private File tempFile;
	
	private PlaybackListener listener;
	
	/**
	 * Set only when pausePlayback(true) pauses a player that was actually playing; play(true) and
	 * load resume playback only while it is true.
	 */
	private boolean autoPlay;

	/**
	 * 音声再生ステータス毎の処理を定義した、コールバックインターフェース
	 */
	public static interface PlaybackListener
	{
		/**
		 * Called on every start and on each 500 ms poll while playing; the strings come from
		 * formatTime and the ints are raw milliseconds.
		 */
		public void onPlaying(String duration, String position, int duration_ms, int position_ms);
		
		public void onCompleted();
		
		/**
		 * Called by pausePlayback and on each poll while a player exists but is not playing.
		 */
		public void onPaused(String duration, String position, int duration_ms, int position_ms);
		
		/**
		 * Receives the position the player reports right after the seek, not the requested value.
		 */
		public void onSeeked(String time, int position);
	}

	/**
	 * 入力ストリームの音声をプレイヤーにセットして再生する
	 * 
	 * @throws IOException
	 */
	public EpubAudioPlayer(final Activity activity, final long memorySize, final InputStream inputStream,
	                       final PlaybackListener listener) throws IOException
	{
		position = 0;

		autoPlay = false;

		player = null;
		
		tempFile = null;

		// load does all setup and may return with player still null when MediaPlayer.create fails,
		// which is why the start below is guarded.
		this.load(activity, memorySize, inputStream, listener);

		if(player != null)
		{
			// 最初から再生
			player.start();
			// Reports the start at once instead of waiting for the poller's next tick.
			if(this.listener != null)
			{
				int fullTime = player.getDuration();
				int playingTime = player.getCurrentPosition();
				this.listener.onPlaying(formatTime(fullTime), formatTime(playingTime), fullTime, playingTime);
			}
		}
	}

	/**
	 * URIの音声をプレイヤーにセットして再生する
	 * 
	 * @throws IOException
	 */
	public EpubAudioPlayer(final Activity activity, final Uri uri, final PlaybackListener listener) throws IOException
	{
		position = 0;

		autoPlay = false;

		player = null;
		
		tempFile = null;

		// In a constructor the field is still null, so a non-null argument is always taken.
		if(this.listener == null)
		{
			if(listener != null)
			{
				this.listener = listener;
			}
		}
		
		// Field initializers have already run, so both are null here; the Handler binds to the
		// calling thread, which needs a Looper.
		if(scheduler == null)
		{
			if(handler == null)
			{ 
				handler = new Handler();
			}

			scheduler = Executors.newSingleThreadScheduledExecutor();
			// The executor thread only posts to the handler, so the MediaPlayer is queried on the
			// handler's thread; ticks start immediately and repeat every 500 ms.
			scheduler.scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					handler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							// Ticks do nothing after release, dispose or stream-path completion
							// set the player to null.
							if(player != null)
							{
								// 再生中
								if(player.isPlaying() == true)
								{
									if(EpubAudioPlayer.this.listener != null)
									{
										int fullTime = player.getDuration();
										int playingTime = player.getCurrentPosition();
										EpubAudioPlayer.this.listener.onPlaying(formatTime(fullTime), formatTime(playingTime),
										    fullTime, playingTime);
									}
								}
								// 停止中
								else
								{
									if(EpubAudioPlayer.this.listener != null)
									{
										int fullTime = player.getDuration();
										int playingTime = player.getCurrentPosition();
										EpubAudioPlayer.this.listener.onPaused(formatTime(fullTime), formatTime(playingTime),
										    fullTime, playingTime);
									}
								}
							}
						}
					});
				}
			}, 0, 500, TimeUnit.MILLISECONDS);
		}

		// Unlike load, this path prepares synchronously with setDataSource and prepare; an
		// unreadable URI throws IOException out of the constructor.
		player = new MediaPlayer();
		player.setDataSource(activity, uri);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// 再生ポジション状態を保持する設定を削除
				EpubAudioPlayer.setPosition(EpubAudioPlayer.this, 0);
				// Rewinding to 0 lets a later play start from the beginning; on this path the
				// player stays alive after completion.
				EpubAudioPlayer.getPlayer(EpubAudioPlayer.this).seekTo(EpubAudioPlayer.getPosition(EpubAudioPlayer.this));

				EpubAudioPlayer.setAutoPlay(EpubAudioPlayer.this, false);

				if(EpubAudioPlayer.getListener(EpubAudioPlayer.this) != null)
				{
					EpubAudioPlayer.getListener(EpubAudioPlayer.this).onCompleted();
				}

				if(DebugLog.DEBUG == true)
				{
					DebugLog.logDebug(StringDecryptor.regionMatches("", 5) + mp.toString());
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				if(DebugLog.DEBUG == true)
				{
					DebugLog.logDebug(StringDecryptor.regionMatches("", 561) + mp.toString()
					    + SubstringDecryptor.substring(62, "") + what
					    + StringDecryptor.regionMatches("", 3) + extra);
				}
				// Returning false means MediaPlayer also calls the completion listener after an
				// error.
				return false;
			}
		});

		player.prepare();

		player.start();

		if(this.listener != null)
		{
			int fullTime = player.getDuration();
			int playingTime = player.getCurrentPosition();
			this.listener.onPlaying(formatTime(fullTime), formatTime(playingTime), fullTime, playingTime);
		}
	}

	/**
	 * 入力ストリームの音声を一時ファイルに展開してプレイヤーを準備する
	 * 
	 * @throws IOException
	 */
	public void load(final Activity activity, final long memorySize, final InputStream inputStream, final PlaybackListener listener)
	    throws IOException
	{
		// Removes leftover temp files from earlier runs, matched by the same prefix used for
		// createTempFile below.
		this.clearCacheDir(activity.getCacheDir().getAbsolutePath());

		// Low space only shows a toast; loading still goes on.
		if(StorageSpaceChecker.hasEnoughSpace(memorySize, StorageConstants.INTERNAL, activity.getApplicationContext()) == false)
		{
		    Toast.makeText(activity.getApplicationContext(), R.string.MEMORY_SHORTAGE_TITLE,
		        Toast.LENGTH_LONG).show();
		}

		// The first listener ever given is kept; listeners passed to later loads are ignored.
		if(this.listener == null)
		{
			if(listener != null)
			{
				this.listener = listener;
			}
		}
		
		// The poller is created once per object, so repeated loads do not add more periodic tasks.
		if(scheduler == null)
		{
			if(handler == null)
			{ 
				handler = new Handler();
			}

			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					handler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							if(player != null)
							{
								// 再生中
								if(player.isPlaying() == true)
								{
									if(EpubAudioPlayer.this.listener != null)
									{
										int fullTime = player.getDuration();
										int playingTime = player.getCurrentPosition();
										EpubAudioPlayer.this.listener.onPlaying(formatTime(fullTime), formatTime(playingTime),
										    fullTime, playingTime);
									}
								}
								// 停止中
								else
								{
									if(EpubAudioPlayer.this.listener != null)
									{
										int fullTime = player.getDuration();
										int playingTime = player.getCurrentPosition();
										EpubAudioPlayer.this.listener.onPaused(formatTime(fullTime), formatTime(playingTime),
										    fullTime, playingTime);
									}
								}
							}
						}
					});
				}
			}, 0, 500, TimeUnit.MILLISECONDS);
		}

		// The old player is stopped and released before its file is deleted; if only the file
		// exists it is just deleted.
		if(tempFile != null)
		{
			// 既存のプレイヤーを破棄
			if(player != null)
			{
				player.stop();
				player.reset();
				player.release();
				player = null;
			}

			// 既存の一時ファイルを破棄
			this.deleteTempFile();
		}

		// 音声ファイル一時ファイルの準備
		tempFile = File.createTempFile(SubstringDecryptor.substring(1173, "pfbzF{nxtq"), null, activity.getCacheDir());

		if(DebugLog.DEBUG == true)
		{
			DebugLog.logDebug(SubstringDecryptor.substring(-55, "") + tempFile.getAbsolutePath());
		}

		// 音声イメージの展開
		this.copyStreamToFile(inputStream, tempFile);

		// 音声プレイヤーの準備
		final Uri uri = Uri.fromFile(tempFile);

		// create prepares synchronously and returns null on failure; the method then returns with
		// the temp file kept and no player.
		player = MediaPlayer.create(activity.getApplicationContext(), uri);
		if(player == null)
		{
			return;
		}
		// On this path completion rewinds, clears autoPlay, notifies, then releases the player, so
		// play and seekTo do nothing until load runs again.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// 再生ポジション状態を保持する設定を削除
				EpubAudioPlayer.setPosition(EpubAudioPlayer.this, 0);
				EpubAudioPlayer.getPlayer(EpubAudioPlayer.this).seekTo(EpubAudioPlayer.getPosition(EpubAudioPlayer.this));

				EpubAudioPlayer.setAutoPlay(EpubAudioPlayer.this, false);

				if(EpubAudioPlayer.getListener(EpubAudioPlayer.this) != null)
				{
					EpubAudioPlayer.getListener(EpubAudioPlayer.this).onCompleted();
				}

				if(DebugLog.DEBUG == true)
				{
					DebugLog.logDebug(SubstringDecryptor.substring(1189, "") + mp.toString());
				}

				EpubAudioPlayer.getPlayer(EpubAudioPlayer.this).release();
				player = null;
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				if(DebugLog.DEBUG == true)
				{
					DebugLog.logDebug(StringDecryptor.regionMatches("", -4) + mp.toString()
					    + SubstringDecryptor.substring(715, "") + what
					    + StringDecryptor.regionMatches("", 1247) + extra);
				}
				return false;
			}
		});

		// 保持された再生ステータスを有効に戻す
		if(position > 0)
		{
			// Goes through seekTo, so the listener also gets onSeeked for the restored position.
			seekTo(position);
		}

		// Resumes only when the last pausePlayback(true) caught the old player mid-playback.
		if(autoPlay == true)
		{
			player.start();
			if(this.listener != null)
			{
				int fullTime = player.getDuration();
				int playingTime = player.getCurrentPosition();
				this.listener.onPlaying(formatTime(fullTime), formatTime(playingTime), fullTime, playingTime);
			}
		}
	}

	/**
	 * 音声データを一時ファイルに展開する
	 * 
	 * @throws IOException
	 */
	private void copyStreamToFile(final InputStream inputStream, final File outFile) throws IOException
	{
		try
		{
			// Copies in 1 KB chunks until read returns -1; the input stream is left open for the
			// caller.
			byte[] bytes = new byte[1024];

			FileOutputStream fos = new FileOutputStream(outFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			int len = 0;
			while((len = inputStream.read(bytes)) >= 0)
			{
				bos.write(bytes, 0, len);
			}
			bos.flush();
			bos.close();
			fos.close();
		}
		catch(PlayerException e)
		{
			// nop
		}
	}

	private final void clearCacheDir(final String cacheDirPath)
	{
		try
		{
			FileFilter deFilter = new FileFilter()
			{				
				@Override
				public boolean accept(File file)
				{
					String tempFilePath = file.getAbsolutePath();

					// Any absolute path containing the prefix matches, since an absolute path
					// starts with a separator and the index is always above 0.
					if(tempFilePath.lastIndexOf(SubstringDecryptor.substring(1173, "pfbzF{nxtq")) > 0)
					{
						return true;
					}

					return false;
				}
			};

			// listFiles returns null when the directory cannot be listed, so nothing is deleted
			// then.
			File[] deTempFiles = new File(cacheDirPath).listFiles(deFilter);
			
			if(deTempFiles != null)
			{
				for(int index = 0, counter = deTempFiles.length; index < counter; index++)
				{
					if(deTempFiles[index].isFile() == true)
					{
						if(DebugLog.DEBUG == true)
						{
							DebugLog.logDebug(StringDecryptor.regionMatches("", 5) + deTempFiles[index].toString());
						}
						deTempFiles[index].delete();
						if(DebugLog.DEBUG == true)
						{
							DebugLog.logDebug(SubstringDecryptor.substring(6, "") + deTempFiles[index].toString());
						}
						// A file still present after delete is logged as an error even when debug
						// logging is off; matching directories are only logged, never removed.
						if(deTempFiles[index].exists() == true)
						{
							DebugLog.logError(SubstringDecryptor.substring(79, "") + deTempFiles[index].toString());
						}
					}
					else if(deTempFiles[index].isDirectory() == true)
					{
						if(DebugLog.DEBUG == true)
						{
							DebugLog.logDebug(StringDecryptor.regionMatches("", 98) + deTempFiles[index].toString());
						}
					}
				}
			}
		}
		catch(PlayerException e)
		{
			// nop
		}
	}

	private final void deleteTempFile()
	{
		if(tempFile != null)
		{
			if(DebugLog.DEBUG == true)
			{
				DebugLog.logDebug(StringDecryptor.regionMatches("", 5) + tempFile);
			}

			// Failure is logged both from the return value and from a later existence check; the
			// field is cleared either way.
			boolean tempFn = tempFile.delete();

			if(tempFn == false)
			{
				DebugLog.logError(StringDecryptor.regionMatches("", 3) + tempFile.toString());
			}

			if(tempFile.exists() == true)
			{
				DebugLog.logError(SubstringDecryptor.substring(166, "") + tempFile.toString());
			}

			tempFile = null;
		}
	}

	/**
	 * These static accessors let the anonymous listeners reach the outer instance's fields.
	 */
	public static MediaPlayer getPlayer(EpubAudioPlayer epubAudioPlayer)
    {
	    return epubAudioPlayer.player;
    }

	public static int getPosition(EpubAudioPlayer epubAudioPlayer)
    {
	    return epubAudioPlayer.position;
    }

	/**
	 * Returns the value it stored.
	 */
	public static int setPosition(EpubAudioPlayer epubAudioPlayer, int position)
    {
	    try
	    {
	        epubAudioPlayer.position = position;
	        
	        return position;
	    }
	    catch(PlayerException e)
	    {
	    	return 0;
	    }
    }

	public static boolean setAutoPlay(EpubAudioPlayer epubAudioPlayer, boolean setAutoPlay)
    {
	    try
	    {
	        epubAudioPlayer.autoPlay = setAutoPlay;
	        
	        return setAutoPlay;
	    }
	    catch(PlayerException e)
	    {
	    	return false;
	    }
    }

	public static PlaybackListener getListener(EpubAudioPlayer epubAudioPlayer)
    {
	    return epubAudioPlayer.listener;
    }
	
	/**
	 * Example: 125000 ms gives 2 minutes and 5 seconds, so "2:05"; 725000 ms gives "12:05".
	 * Leftover milliseconds are dropped and minutes are never padded.
	 */
	private final String formatTime(final int time)
	{
		final int MINUTES_SIGN = 60000;

		int minutes = time / MINUTES_SIGN;
		int seconds = (time % MINUTES_SIGN) / 1000;

		String stringTime = null;

		stringTime = StringDecryptor.regionMatches("6729:", 6);

		// The four branches cover every pair, and only seconds below 10 get a leading zero.
		if(minutes >= 10 && seconds >= 10)
		{
			stringTime = "" + minutes + ":" + seconds;
		}
		else if(minutes < 10 && seconds >= 10)
		{
			stringTime = "" + minutes + ":" + seconds;
		}
		else if(minutes >= 10 && seconds < 10)
		{
			stringTime = "" + minutes + ":" + "0" + seconds;
		}
		else if(minutes < 10 && seconds < 10)
		{
			stringTime = "" + minutes + ":" + "0" + seconds;
		}

		return stringTime;
	}

	public static Handler getHandler(EpubAudioPlayer epubAudioPlayer)
    {
	    return epubAudioPlayer.handler;
    }

	/**
	 * Exposes the private formatter to callers outside the instance.
	 */
	public static String formatPosition(EpubAudioPlayer epubAudioPlayer, final int time)
    {
	    try
	    {
	        return epubAudioPlayer.formatTime(time);
	    }
	    catch(PlayerException e)
	    {
	    	return null;
	    }
    }

	/**
	 * Created once by the URI constructor or load, and cleared by dispose.
	 */
	private ScheduledExecutorService scheduler = null;
	
	private Handler handler = null;

	/**
	 * Does nothing without a player and does not update the saved position field.
	 */
	public void seekTo(int msec)
	{
		if(player != null)
		{
			player.seekTo(msec);
			if(listener != null)
			{
				int playingTime = player.getCurrentPosition();
				listener.onSeeked(formatTime(playingTime), playingTime);
			}
		}
	}

	/**
	 * The position is saved whenever a player exists, even if it is already paused.
	 */
	public void pausePlayback(final boolean autoPlay2)
	{
		if(player != null)
		{
			position = player.getCurrentPosition();
		}

		if(player != null)
		{
			if(player.isPlaying() == true)
			{
				// Updated only when the player was playing, so pausing an already paused player
				// keeps the earlier resume flag.
				autoPlay = autoPlay2;
				player.pause();
				if(listener != null)
				{
					int fullTime = player.getDuration();
					int playingTime = player.getCurrentPosition();
					listener.onPaused(formatTime(fullTime), formatTime(playingTime), fullTime, playingTime);
				}
			}
		}
	}
	

	/**
	 * play(false) starts any idle player, while play(true) starts it only when autoPlay is set;
	 * autoPlay stays set after resuming.
	 */
	public void play(final boolean autoPlay2)
	{
		try
		{
			if(player == null)
			{
				return;
			}
	
			if(player.isPlaying() == true)
			{
				return;
			}
	
			// 自動再生の指定時は、一時停止前に再生中だった場合のみ再開する
			if(autoPlay2 == true)
			{
				if(autoPlay == false)
				{
					return;
				}
			}
	
			player.start();
			if(listener != null)
			{
				int fullTime = player.getDuration();
				int playingTime = player.getCurrentPosition();
				listener.onPlaying(formatTime(fullTime), formatTime(playingTime), fullTime, playingTime);
			}
		}
		catch(PlayerException e)
		{
			// nop
		}
	}

	/**
	 * Equivalent to play(false): starts the player whenever it exists and is idle.
	 */
	public void start()
	{
		try
		{
			this.play(false);
		}
		catch(PlayerException e)
		{
			// nop
		}
    }

	/**
	 * Frees only the player; the poller keeps ticking but skips, and the temp file and saved
	 * position remain.
	 */
	public void release()
	{
		if(player != null)
		{
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}

	public void dispose()
	{
		// Stopping the poller and dropping the listener before the player is torn down means no
		// further callbacks are reported.
		if(scheduler != null)
		{
			scheduler.shutdown();
			scheduler = null;
		}

		if(handler != null)
		{
			handler = null;
		}

		if(listener != null)
		{
			listener = null;
		}

		if(player != null)
		{
			// 既存のプレイヤーを破棄
			player.stop();
			player.reset();
			player.release();
			player = null;
		}

		if(tempFile != null)
		{
			// 既存の一時ファイルを破棄
			this.deleteTempFile();
		}
	}


    /**
     * Pauses with the resume flag cleared, so a later play(true) will not restart playback.
     */
    public void pause()
    {
    	try
    	{
    		this.pausePlayback(false);
    	}
    	catch(PlayerException e)
    	{
    		// nop
    	}
    }
}
