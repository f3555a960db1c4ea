/*
 * Supplies sprite bitmaps to MSpriteLoader by cutting clip rectangles out of PNG sheets in the
 * app's assets, and produces mirrored copies when asked. Full sheets are kept in an LruCache
 * weighed in kilobytes, so repeated clips from one sheet decode it only once. loadOver empties
 * that cache once a sprite finishes loading. A single instance is created lazily through
 * getInstance.
 */
package com.gallalia.gk.defanimation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader implements MSpriteImageLoader
{
	private static ResourceLoader resourceLoader;



	/**
	 * Keys are asset paths and values are decoded full sheets; entries are weighed in kilobytes to
	 * match the cache limit.
	 */
	private LruCache<String, Bitmap> mBitmaps;

	private ResourceLoader()
	{	
		 // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use half of the available memory for this memory cache.
        final int cacheSize_ = (int) (0.5 * maxMemory);   
        
		// For example, a 256 MB heap limit gives 262144 KB and a 131072 KB cache. A 1024x1024
		// ARGB_8888 sheet weighs 4096 * 1024 / 1024 = 4096 KB.
		mBitmaps =new LruCache<String, Bitmap>(cacheSize_){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		
	}

	/**
	 * Created on the first call and shared by every later caller.
	 */
	public static ResourceLoader getInstance()
	{
		if(resourceLoader==null){
			resourceLoader = new ResourceLoader();
		}
		return resourceLoader;
	}

	@Override
	public Bitmap[] loadImage(Context context,String spriteName,int imageIndex, int orientation)
	{
		return null;
	}


	
	/**
	 * Decodes a whole asset without caching; any failure, including a missing file, yields null,
	 * and the stream is still closed.
	 */
	public static Bitmap loadImage(AssetManager assetManager,String fileName){
        InputStream is = null;  
		Bitmap bitmap = null;  
		try{
              is = assetManager.open(fileName);   
			  bitmap =  BitmapFactory.decodeStream(is);   
			}catch(Exception exception){
		}finally{
			if(is != null){
				try{ is.close(); }catch(IOException e){}
			}
		}
        	
  
        return bitmap;  
    }  

	
	
	/**
	 * Cuts a width x height clip at (startx, starty) from the cached or freshly decoded sheet.
	 * Orientation 1 or 3 gives a left-right mirror, 2 an upside-down one, and anything else the
	 * clip as is.
	 */
	private Bitmap loadImage(AssetManager assetManager,String fileName,int startx,int starty,int width,int height,int orientation){
		Bitmap fullImage = null;
		if (mBitmaps.get(fileName)!= null) {
			fullImage = mBitmaps.get(fileName);
        }else{
			InputStream in = null;
			try {
				in = assetManager.open(fileName);
				fullImage = BitmapFactory.decodeStream(in);
				mBitmaps.put(fileName,fullImage);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try { in.close(); } catch (IOException e) {}
				}
			}
		}
        
        Bitmap bm = Bitmap.createBitmap(fullImage, startx, starty, width, height);
			
			
		
		if (orientation == 1 || orientation == 3) {
			bm = loadHImage(bm);
		} else if (orientation == 2 || orientation == 3) {
			bm = loadVImage(bm);
		}
		
		return bm;
    }  
	
    @Override
	public Bitmap[] loadImageClip(AnimationView animationView,AssetManager assetManager,String spriteName, int index, int x, int y, int width, int height, int orientation) {
		Bitmap[] images = new Bitmap[3];
		
		  // Named animations keep one PNG per image under animation/<name>/. Each test in this
		  // condition has a matching branch below, so path is always set.
		  if((spriteName.contains("piaodai"))||(spriteName.contains("cry"))||(spriteName.contains("shibai"))||
			 (spriteName.contains("readyfight"))||(spriteName.contains("guaguale"))||(spriteName.contains("guangbo"))||
			 (spriteName.contains("win"))||(spriteName.contains("wait_me/wait_me"))||(spriteName.contains("wait_opponent/wait_opponent"))){
			  String path = null;
			  // Order matters: a name containing several keys takes the first one listed.
			  if(spriteName.contains("piaodai")){
				  path = "animation/piaodai/";
			  }else if(spriteName.contains("cry")){
				  path = "animation/cry/";
			  }else if(spriteName.contains("shibai")){
				  path = "animation/shibai/";
			  }else if(spriteName.contains("readyfight")){
				  path = "animation/readyfight/";
			  }else if(spriteName.contains("guaguale")){
				  path = "animation/guaguale/";
			  }else if(spriteName.contains("guangbo")){
				  path = "animation/guangbo/";
			  }else if(spriteName.contains("win")){
				  path = "animation/win/";
			  }else if(spriteName.contains("wait_me/wait_me")){
				  path = "animation/wait_me/";
			  }else if(spriteName.contains("wait_opponent/wait_opponent")){
				  path = "animation/wait_opponent/";
			  }
			  
			  // Image index 0 maps to 1.png and index 1 to 2.png, giving for example
			  // animation/cry/1.png.
			  path = path.concat(String.valueOf((index+1))).concat(".png");
			  
			  // Slot 0 is always the unflipped clip. Slot 1 gets the left-right mirror when
			  // orientation is 1 or 3, and slot 2 the upside-down mirror when it is 2 or 3;
			  // otherwise those slots stay null.
			  images[0] = loadImage(assetManager,path, x, y, width, height,0);
			  
			if (orientation == 1 || orientation == 3) {
				images[1] = loadImage(assetManager,path, x, y, width, height,orientation);
			}
			if (orientation == 2 || orientation == 3) {
				images[2] = loadImage(assetManager,path, x, y, width, height,2);
			}
		}
		else{  
			// Other sprites use one sheet named like the sprite with .anu replaced by .png, and
			// only slot 0 is filled.
			String filePath = spriteName.replace(".anu", ".png");
			
		  Bitmap mBitmapBuffer = null;  
		  
	        if (mBitmaps.get(filePath)!= null) {  
	        	mBitmapBuffer = mBitmaps.get(filePath);  
	        } else {  
	        	mBitmapBuffer = loadImage(assetManager,filePath);  
				mBitmaps.put(filePath,mBitmapBuffer);  
	        }  
			images[0] = Bitmap.createBitmap(mBitmapBuffer, x, y, width, height);
		}
		  
		// Register the clips with the view's bitmap cache
		animationView.addBitmapCach(images);
  

		return images;
	}    
     

    /**
     * Mirrors left to right by scaling x by -1, then draws the result onto a new ARGB_8888 bitmap
     * of the same size.
     */
    public Bitmap loadHImage(Bitmap src) {  
        int width = src.getWidth();  
        int height = src.getHeight();  
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
        Canvas cv = new Canvas(newb);  
        Matrix m = new Matrix();  
        m.postScale(-1, 1); 
        Bitmap new2 = Bitmap.createBitmap(src, 0, 0, width, height, m, true);  
        cv.drawBitmap(new2, new Rect(0, 0, new2.getWidth(), new2.getHeight()),new Rect(0, 0, width, height), null);  

        return newb;  
    }
    
    /**
     * Works like loadHImage but scales y by -1, giving an upside-down copy.
     */
    public Bitmap loadVImage(Bitmap src) {  
        int width = src.getWidth();  
        int height = src.getHeight();  
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    
        Canvas cv = new Canvas(newb);  
        Matrix m = new Matrix();  
        m.postScale(1, -1); 
        Bitmap new2 = Bitmap.createBitmap(src, 0, 0, width, height, m, true);  
        cv.drawBitmap(new2, new Rect(0, 0, new2.getWidth(), new2.getHeight()),new Rect(0, 0, width, height), null);  
        
        return newb;  
    }
   

    
    
    @Override
    public void loadOver()
    {
    	// Clears every cached sheet after a sprite finishes loading, so the next sprite decodes
    	// its sheets afresh.
    	mBitmaps.evictAll();
		System.gc();
    }


}
