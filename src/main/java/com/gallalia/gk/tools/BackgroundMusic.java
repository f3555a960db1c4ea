package com.gallalia.gk.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.gallalia.gk.Config;

/**
 * One background music track from res/raw, played only while the sound setting is on.
 */
public class BackgroundMusic {

	private Context mContext;
	private MediaPlayer mPlayer;
	private int mResId;
	private float mVolume;

	public BackgroundMusic(Context context) {
		mContext = context;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Starts the track resId, unless it is the one already playing.
	 */
	public void playBackgroundMusic(int resId, boolean isLoop) {
		if (!Config.isSoundOn(mContext)) {
			return;
		}
		if (mPlayer != null && mResId == resId && mPlayer.isPlaying()) {
			return;
		}
		end();
		mPlayer = MediaPlayer.create(mContext, resId);
		if (mPlayer == null) {
			return;
		}
		mResId = resId;
		mPlayer.setLooping(isLoop);
		mPlayer.setVolume(mVolume, mVolume);
		mPlayer.start();
	}

	public void stopBackgroundMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * Releases the player.
	 */
	public void end() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void setBackgroundVolume(float volume) {
		mVolume = volume;
		if (mPlayer != null) {
			mPlayer.setVolume(volume, volume);
		}
	}
}
