/*
 * Plays one clip at a time through a single MediaPlayer and ends each clip with a Timer task
 * rather than the player's own completion callback. The public play methods pick a data source and
 * call the private play. That method retries setup up to three times, seeks to the start,
 * schedules a StopAudioTask for the clip's length and starts playback. pause, resume, seekTo and
 * stop keep that task in step: pausing cancels it without notice, resuming or seeking schedules a
 * copy for the time left, and stopping replaces the Timer and cancels the task with notice. This
 * runs under mLock, and callers that asked to wait then block on a semaphore the task releases.
 */
package se.synenia.tts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;


/**
 * A media player that plays sound files from the file system, a raw resource or a URI.
 */
public class AudioPlayer {
	private static final String TAG = "tts.AudioPlayer";

    /**
     * Reentrant because public methods lock and then call the private play or stop, which lock
     * again, and because the timer thread's task calls stop while holding it.
     */
    private final ReentrantLock mLock = new ReentrantLock();
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private Timer mMediaPlayerTimer = new Timer("MediaPlayerTimer");
	/**
	 * The task for the current clip; kept after a silent cancel so resume and seekTo can copy it,
	 * and set to null only by stopTimer.
	 */
	private StopAudioTask mStopAudioTask = null;
	/**
	 * Where the current clip ends, in ms from the start of the file.
	 */
	private int mClipEndMs;
	/**
	 * True until a play attempt starts and again after stop; pause, resume and seekTo only touch
	 * the player while it is false.
	 */
	private boolean mStopped = true;
	private final Context mContext;
	private final FileManager mFileManager;
	/**
	 * Prefix for file names that do not exist as given; with the default empty string, "a.mp3"
	 * resolves to "/a.mp3".
	 */
	private String mRootPath = "";
	
	/**
	 * Strategy that points the player at its audio; play calls it on every attempt, after the
	 * listeners are set and before prepare.
	 */
	public interface SetDataSourceMethod {
		public abstract void setDataSource(MediaPlayer mediaPlayer) throws Exception;
	}
	
	public static class SetDataSourceByPath implements SetDataSourceMethod {
		private String mPath;
		
		public SetDataSourceByPath(String path) {
			mPath = path;
		}

		@Override
		public void setDataSource(MediaPlayer mediaPlayer) throws Exception {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(mPath);
				// The stream is closed as soon as this returns; MediaPlayer allows that for a
				// descriptor passed to it.
				mediaPlayer.setDataSource(stream.getFD());
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
		}
	}
	
	public static class SetDataSourceByUrl implements SetDataSourceMethod {
		private final Context context;
		private final Uri uri;
		
		public SetDataSourceByUrl(Context context, Uri uri) {
			this.context = context;
			this.uri = uri;
		}

		@Override
		public void setDataSource(MediaPlayer mediaPlayer) throws Exception {
			mediaPlayer.setDataSource(context, uri);
		}
	}
	
	public static class SetDataSourceByResourceId implements SetDataSourceMethod {
		private Context mContext;
		private int mResourceId;
		
		public SetDataSourceByResourceId(Context context, int resourceId) {
			mContext = context;
			mResourceId = resourceId;
		}
		
		@Override
		public void setDataSource(MediaPlayer mediaPlayer) throws Exception {
			AssetFileDescriptor assetFileDescriptor = null;
			try {
				assetFileDescriptor = mContext.getResources().openRawResourceFd(mResourceId);
				// The offset and declared length select the resource's bytes within the
				// descriptor, which may span a larger file.
				mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
			} finally {
				if (assetFileDescriptor != null) {
					assetFileDescriptor.close();
				}
			}
		}
	}
	
	/**
	 * Logs every player callback and handles none; play registers a new instance on each attempt.
	 */
	public static final class MediaListener implements
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnTimedTextListener {
		
		private MediaListener() {
		}
		
		public void registerListeners(MediaPlayer mediaPlayer) {
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnTimedTextListener(this);
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.d(TAG, "onBufferingUpdate(mp[" + mp + "], percent[" + percent + "])");
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion(mp[" + mp + "])");
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onError(mp[" + mp + "], what[" + what + "], extra[" + extra + "])");
			// Returning false reports the error as unhandled, so MediaPlayer goes on to call the
			// completion listener, which here only logs.
			return false;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onInfo(mp[" + mp + "], what[" + what + "], extra[" + extra + "])");
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "onPrepared(mp[" + mp + "])");
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.d(TAG, new StringBuilder("onSeekComplete(pos[").append(mp.getCurrentPosition()).append("],mp[").append(mp).append("])").toString());
		}

		@Override
		public void onTimedText(MediaPlayer mp, TimedText text) {
			Log.d(TAG, "onTimedText(mp[" + mp + "], text[" + text + "])");
		}
	}
	
	public static interface ClipEndListener {
		/**
		 * Will be called when the clip ends or is cancelled.
		 * @param wasCancelled True if the clip was cancelled or superseded by another clip.
		 */
		public void onClipEnd(boolean wasCancelled);
	}
	
	/**
	 * Fires at the clip's end to stop the player, then releases the waiting caller and tells the
	 * listener. cancel() gives the same notice with wasCancelled true, while cancelSilently() only
	 * marks the task, as pause needs.
	 */
	public static class StopAudioTask extends TimerTask {
		public final AudioPlayer mAudioPlayer;
		public final Semaphore mSemaphore;
		public final ClipEndListener mClipEndListener;
		private boolean cancelled = false;
		/**
		 * Set while run or cancel is in progress. run calls stop, which cancels this same task,
		 * and the guard turns that inner cancel into a no-op, so the waiter is released once, with
		 * wasCancelled false.
		 */
		private boolean recursionGuard = false;
		
		public StopAudioTask(AudioPlayer audioPlayer, Semaphore semaphore, ClipEndListener clipEndListener) {
			mAudioPlayer = audioPlayer;
			mSemaphore = semaphore;
			mClipEndListener = clipEndListener;
		}
		
		private void execute(boolean isCancelled) {
			if (mSemaphore != null) {
				mSemaphore.release();
			}
			if (mClipEndListener != null) {
				mClipEndListener.onClipEnd(isCancelled);
			}
		}
		
		@Override
		public boolean cancel() {
			if (recursionGuard == true) {
				return true;
			}
			try {
				recursionGuard = true;
				execute(true);
			} finally {
				recursionGuard = false;
			}
			cancelled = true;
			return super.cancel();
		}
		
		public boolean cancelSilently() {
			cancelled = true;
			return super.cancel();
		}
		
		@Override
		public void run() {
			if (recursionGuard == true) {
				return;
			}
			try {
				recursionGuard = true;
				// Checked under the lock: a task cancelled while it waited for it (its clip cut off
				// by a new play, paused or sought) leaves the player and the waiter alone.
				mAudioPlayer.mLock.lock();
				try {
					if (cancelled) {
						return;
					}
					mAudioPlayer.stop();
				} finally {
					mAudioPlayer.mLock.unlock();
				}
				execute(false);
			} finally {
				recursionGuard = false;
			}
		}
		
		/**
		 * A TimerTask cannot be scheduled twice, so rescheduling needs a fresh task sharing the
		 * same semaphore and listener.
		 */
		public StopAudioTask copy() {
			return new StopAudioTask(mAudioPlayer, mSemaphore, mClipEndListener);
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}
	
	public AudioPlayer(Context context) {
		mContext = context;
		// Default file manager: a path counts as present if it exists on disk, and extraction
		// returns the path unchanged.
		mFileManager = new FileManager() {
			@Override
			public boolean fileExists(String filePath) {
				return new File(filePath).exists();
			}
			@Override
			public String extractToTempFile(String filePathInDefaultLocation) {
				return filePathInDefaultLocation;
			}
		};
	}
	
	public AudioPlayer(Context context, FileManager fileManager) {
		mContext = context;
		mFileManager = fileManager;
	}
	
	public FileManager getFileManager() {
		return mFileManager;
	}
	
	public String getRootPath() {
		return mRootPath;
	}
	
	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}
	
	private void pauseTimer() {
		if (mStopAudioTask != null) {
			mStopAudioTask.cancelSilently();
		}
	}
	
	private void seekTimer(int seekTo, boolean resume) {
		// A paused, silently cancelled task is rescheduled only on resume. A seek while paused
		// leaves it for resume, which then measures from the player's current position.
		if (mStopAudioTask != null && (resume == true || mStopAudioTask.isCancelled() == false)) {
			mStopAudioTask.cancelSilently();
			mStopAudioTask = mStopAudioTask.copy();
			// Time left runs to the clip's end, in ms. A clip ending at 60000 ms sought to 15000
			// ends in 45000 ms; one sought past its end ends at once.
			final int audioDurationLeft = Math.max(0, mClipEndMs - seekTo);
			mMediaPlayerTimer.schedule(mStopAudioTask, audioDurationLeft);
		}
	}
	
	private void stopTimer() {
		// A cancelled Timer accepts no more tasks, so a new one replaces it; cancelling the task
		// after that releases the waiter and calls the listener with true.
		mMediaPlayerTimer.cancel();
		mMediaPlayerTimer.purge();
		mMediaPlayerTimer = new Timer("MediaPlayerTimer");
		if (mStopAudioTask != null) {
			mStopAudioTask.cancel();
			mStopAudioTask = null;
		}
	}

	public int getCurrentPosition() {
        try {
            mLock.lock();
            return mMediaPlayer.getCurrentPosition();
        } finally {
            mLock.unlock();
        }
	}

    public int getDuration() {
        try {
            mLock.lock();
            return mMediaPlayer.getDuration();
        } finally {
            mLock.unlock();
        }
    }
	
	public void pause() {
        try {
            mLock.lock();

            try {
                pauseTimer();
                // After stop the player has been reset, so pausing it is skipped; any player
                // failure here resets it.
                if (mStopped == false) {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                mMediaPlayer.reset();
            }
        } finally {
            mLock.unlock();
        }
	}
	
	public void play(int resourceId, boolean wait) {
		// A zero-permit semaphore makes the acquire below block until the clip's task or a failed
		// play releases it.
		Semaphore semaphore = wait ? new Semaphore(0) : null;
        try {
            mLock.lock();
            // Start 0 and end -1 play the whole file.
            play(0f, -1f, semaphore, null, new SetDataSourceByResourceId(mContext, resourceId));
        } finally {
            mLock.unlock();
        }
		// The wait comes after the lock is released, because the stop task must take the same lock
		// before it can release the semaphore.
		if (semaphore != null) {
			semaphore.acquireUninterruptibly();
		}
	}
	
	public void play(String fileName, float seconds, float endSeconds, boolean wait, ClipEndListener clipEndListener) {
		Semaphore semaphore = wait ? new Semaphore(0) : null;
        try {
            mLock.lock();
            // With root "/books", a missing "ch1.mp3" resolves to "/books/ch1.mp3".
            final String resolvedFileName = mFileManager.fileExists(fileName) ? fileName : mRootPath + "/" + fileName;
            play(seconds, endSeconds, semaphore, clipEndListener, new SetDataSourceByPath(resolvedFileName));
        } finally {
            mLock.unlock();
        }
		if (semaphore != null) {
			semaphore.acquireUninterruptibly();
		}
	}
	
	public void play(Uri uri, float seconds, boolean wait, ClipEndListener clipEndListener) {
		Semaphore semaphore = wait ? new Semaphore(0) : null;
        try {
            mLock.lock();
            // An end of -1 is never above a non-negative start, so the clip runs to the end of the
            // file.
            play(seconds, -1f, semaphore, clipEndListener, new SetDataSourceByUrl(mContext, uri));
        } finally {
            mLock.unlock();
        }
		if (semaphore != null) {
			semaphore.acquireUninterruptibly();
		}
	}
	
	private void play(final float seconds, final float endSeconds, final Semaphore semaphore, final ClipEndListener clipEndListener, final SetDataSourceMethod setDataSourceMethod) {
		boolean playSuccessful = false;
		int attemptCount = 0;
		final int maxAttempts = 3;
        try {
            mLock.lock();

            // Each failed attempt resets the player before the next; after three failures the
            // method gives up without throwing.
            while (playSuccessful == false && attemptCount < maxAttempts) {
                attemptCount++;
                try {
                    // Set up the media player for new audio
                    mStopped = false;
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setLooping(false);
                    new MediaListener().registerListeners(mMediaPlayer);
                    setDataSourceMethod.setDataSource(mMediaPlayer);
                    mMediaPlayer.prepare();
                    // Seconds become whole milliseconds, truncated: 2.5 gives 2500.
                    final int startMs = (int) (seconds * 1000d);
                    mMediaPlayer.seekTo(startMs);

                    // Start the timer
                    if (mStopAudioTask != null) {
                        // Ending the previous clip's task here releases its waiter and calls its
                        // listener with true, since this clip supersedes it.
                        stopTimer();
                    }
                    // Clamped at 0 because Timer.schedule rejects a negative delay.
                    int countdown = Math.max(0, mMediaPlayer.getDuration() - startMs);
                    // When the end is after the start, the timer runs for the span between them,
                    // so 2.5 to 4.0 s gives 1500 ms. Otherwise it runs from the start to the end of
                    // the file, so 15 s into a 60 s file gives 45000 ms.
                    if (endSeconds > seconds) {
                        countdown = (int) ((endSeconds - seconds) * 1000d);
                    }
                    // In the 2.5 to 4.0 s example this is 2500 + 1500 = 4000, the end that
                    // seekTimer measures the time left against.
                    mClipEndMs = startMs + countdown;
                    mStopAudioTask = new StopAudioTask(this, semaphore, clipEndListener);
                    mMediaPlayerTimer.schedule(mStopAudioTask, countdown);

                    // The timer is armed just before start, so the countdown runs from about when
                    // playback begins.
                    mMediaPlayer.start();

                    playSuccessful = true;
                } catch (Exception e) {
                    playSuccessful = false;
                    final StringBuilder sb = new StringBuilder();
                    sb.append(AudioPlayer.class.getSimpleName());
                    sb.append(" failed to start on attempt ");
                    sb.append(attemptCount);
                    sb.append(", error: ");
                    sb.append(e.getMessage() == null ? "" : e.getMessage());
                    Log.e("SyneniaReader", sb.toString());

                    try {
                        mMediaPlayer.reset();
                    } catch (Exception ee) {
                        // Reset failed; try preparing the player again instead.
                        try {
                            mMediaPlayer.prepare();
                        } catch (IOException ie) {
                            // Ignored; the next attempt will try again.
                        }
                    }
                }
            }
            // No try succeeded, so no clip end is scheduled to release the waiter: it is
            // released here.
            if (playSuccessful == false && semaphore != null) {
                semaphore.release();
            }
        } finally {
            mLock.unlock();
        }
	}
	
	public void resume() {
        try {
            mLock.lock();

            try {
                resumeTimer();
                if (mStopped == false) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                mMediaPlayer.reset();
            }
        } finally {
            mLock.unlock();
        }
	}

	private void resumeTimer() {
		// Uses the player's own position, so the time left reflects however far playback got
		// before the pause.
		seekTimer(mMediaPlayer.getCurrentPosition(), true);
	}
	
	public void seekTo(int seekTo) {
        try {
            mLock.lock();

			try {
				seekTimer(seekTo, false);
				if (mStopped == false) {
					mMediaPlayer.seekTo(seekTo);
				}
			} catch (Exception e) {
				mMediaPlayer.reset();
			}
        } finally {
            mLock.unlock();
        }
	}

	public void stop() {
        try {
            mLock.lock();

			try {
				// The timer is torn down first, even if the player was already stopped, so no
				// pending clip end stays scheduled.
				stopTimer();
				if (mStopped == false) {
					mStopped = true;
					mMediaPlayer.stop();
					// reset returns the player to its idle state so the next play can set a new
					// data source.
					mMediaPlayer.reset();
				}
			} catch (Exception e) {
				mMediaPlayer.reset();
			}
        } finally {
            mLock.unlock();
        }
	}
}
