package com.gallalia.gk.defanimation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * Interface for MSpriteLoader to load images.
 *
 */
public interface MSpriteImageLoader {

	/**
	 * Loads the images for one image of the sprite.
	 * 
	 * @param spriteName
	 *            : name of the sprite.
	 * @param imageIndex
	 *            : index of the image being loaded.
	 * @param orientation
	 *            : flip flags used by the sprite for this image.
	 * 
	 * @return the loaded images.
	 */
	public Bitmap[] loadImage(Context context,String spriteName,  int imageIndex, int orientation);
	
	/**
	 * Loads one x, y, width, height clip of image imageIndex of the sprite; orientation carries
	 * the flip flags the clip is drawn with.
	 */
	public Bitmap[] loadImageClip(AnimationView animationView,AssetManager assetManager,String spriteName,  int imageIndex,
			int x, int y, int width, int height, int orientation);

	/**
	 * Call back interface to let the customer know that all the images are
	 * loaded successfully and sprite loading is completed.
	 */
	public void loadOver();
	

}
