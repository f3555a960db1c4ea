package com.gallalia.gk.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Short effect sounds, played by name from the asset file sound/&lt;name&gt;.wav. A sound is
 * loaded on its first use and played as soon as it is loaded.
 */
public class SoundPlayer {

	private static final String TAG = "SoundPlayer";
	private AssetManager assets;
	private SoundPool soundPool;
	private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();

	public SoundPlayer(Context context) {
		assets = context.getAssets();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (status == 0) {
					pool.play(sampleId, 1, 1, 0, 0, 1);
				}
			}
		});
	}

	public void playSound(String name) {
		Integer id = soundIds.get(name);
		if (id != null) {
			soundPool.play(id, 1, 1, 0, 0, 1);
			return;
		}
		try {
			AssetFileDescriptor afd = assets.openFd("sound/" + name + ".wav");
			try {
				soundIds.put(name, soundPool.load(afd, 1));
			} finally {
				afd.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "no sound " + name, e);
		}
	}
}
