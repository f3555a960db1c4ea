/*
 * Parses a binary sprite asset into an MSpriteData. The asset holds animation and frame tables, a
 * pool of 4-slot frame records, per-image clip rectangles, and pools of ellipse, line, rectangle,
 * rounded-rectangle and positioner shapes. Bitmaps are fetched through the supplied
 * MSpriteImageLoader while the image section is read, either one call per clip (splitImageClips)
 * or one call per image, each with the flip flags the frame records ask for. The frame pool must
 * be parsed before the images because those flags come from it. Tables are attached to the result
 * only after the whole stream parses, and any read error propagates.
 */
package com.gallalia.gk.defanimation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.gallalia.gk.storage.DataCenter;

import java.io.DataInputStream;

/**
 * 
 * This class loads a sprite and stores it in an MSpriteData object.
 * 
 */
public class MSpriteLoader
{

	public static MSpriteData loadMSprite(AnimationView animationView,Context context,String spriteName, 
			 boolean splitImageClips, MSpriteImageLoader imageloader) throws Exception
	{
		if (imageloader == null)
			throw new IllegalArgumentException("Image Loader cannot be null");
		if(context == null)
			throw new IllegalArgumentException("context cannot be null");

		//获取资源管理器  
		AssetManager assetManager = null;

		
		try {  
			//获取Context的包名  
			String pkgName = DataCenter.getDataCenter().getGamePackage();
			
			//创建自己的Context  
			context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);  
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace();
		}

		if (assetManager == null) {
			assetManager = context.getAssets();
		}
		
		
		
		MSpriteData spriteData = new MSpriteData(splitImageClips);
		// Every section below is read strictly in sequence, so the layout must match the writer
		// exactly; a single misread field shifts everything after it.
		DataInputStream dstrm=new DataInputStream(assetManager.open(spriteName));    
    	

		
		short[] animationTable;
		short[] frameTable;
		short[] frameTableIndex;
		short[] framePoolTable;
		short[] imageClipPool;
		short[] imageIndex;
		int[] ellipseClipPool;
		int[] lineClipPool;
		int[] rectangleClipPool;
		int[] roundedRectangleClipPool;
		short[] positionerRectangleClipPool;

		
    	
		try
		{
			// version and animation name, not used
			dstrm.readShort();
			dstrm.readUTF();

			// ------------------Animation-------------------------------
			int k1 = dstrm.readByte();
			// Two shorts per animation, stored pairwise, so entries 2n and 2n+1 belong to
			// animation n.
			animationTable = new short[k1 * 2];
			for (int index = 0; index < k1; index++)
			{
				animationTable[index * 2] = dstrm.readShort();
				animationTable[index * 2 + 1] = dstrm.readShort();
			}
			// -----------------FrameTableBasic------------------------------
			int k2 = dstrm.readShort();
			// Four slots per frame, filled in the order short, byte, short, short; the byte is
			// widened into a short slot.
			frameTable = new short[k2 * 4];
			for (int index = 0; index < k2; index++)
			{
				frameTable[index * 4] = dstrm.readShort();
				frameTable[index * 4 + 1] = dstrm.readByte();
				frameTable[index * 4 + 2] = dstrm.readShort();
				frameTable[index * 4 + 3] = dstrm.readShort();
			}
			// --------------------FramePoolTable-----------------------------
			int k3 = dstrm.readShort();
			// k3 counts pool slots, not records, so k3 >> 2 is the record count; for example, k3 =
			// 40 gives 10 four-slot records.
			int framePoolTableSize = (k3 >> 2);
			framePoolTable = new short[k3];
			int k4 = dstrm.readShort();
			// For each frame this stores its first pool slot and its last slot inclusive. A first
			// frame with 2 records gets 0 and 7, and the next frame starts at 8. A frame with no
			// records gets an end one below its start.
			frameTableIndex = new short[k4 * 2];
			short startIndex = 0;
			for (int index = 0; index < k4; index++)
			{
				frameTableIndex[index * 2] = startIndex;
				short s5 = dstrm.readShort();
				for (int j = 0; j < s5; j++)
				{
					framePoolTable[startIndex++] = dstrm.readShort();
					framePoolTable[startIndex++] = dstrm.readShort();
					framePoolTable[startIndex++] = dstrm.readShort();
					// The fourth slot is a packed byte: bits 3-7 give the image number and bits
					// 0-2 the flip flags collected further down.
					framePoolTable[startIndex++] = dstrm.readByte();
				}
				frameTableIndex[index * 2 + 1] = (short) (startIndex - 1);
			}

			// --------------------ImageClip-----------------------------
			int totalImageClips = dstrm.readShort();
			int noOfImages = dstrm.readByte();
			// Four slots per clip, passed later as x, y, width and height, with clips numbered
			// globally across all images.
			imageClipPool = new short[totalImageClips << 2];
			startIndex = 0;
			imageIndex = new short[noOfImages];
			short imageIndex1 = 0;
			for (int i = 0; i < noOfImages; i++)
			{
				
				// imageIndex[i] is the global id of image i's first clip; if image 0 has 3 clips,
				// image 1 starts at 3.
				imageIndex[i] = imageIndex1;
				
				int clipsForThisImage = dstrm.readShort();
				Bitmap imageArrayForClips[][] = null;
			

				imageArrayForClips = new Bitmap[clipsForThisImage][];

				for (int index = 0; index < clipsForThisImage; index++)
				{	
					imageClipPool[startIndex++] = dstrm.readShort();
					imageClipPool[startIndex++] = dstrm.readShort();
					imageClipPool[startIndex++] = dstrm.readShort();
					imageClipPool[startIndex++] = dstrm.readShort();
					
					// If split image clips used only one Image.
					if(splitImageClips)
					{	 		  				
						byte orientationUsedInStudio = 0;
			
						// collect the flip flags used for this clip across the frame pool
						for(int j=0;j<framePoolTableSize;j++)
						{

							int k = j<<2;
							int imageClipId = framePoolTable[k];
							short imageIndexAndSwitchKey = framePoolTable[k+3];
							// Masking with 0xf8 discards the sign extension from readByte, so the
							// image number always falls in 0-31.
							int imageIndexMul = (imageIndexAndSwitchKey & 0xf8) >> 3;
							// Turns the global clip id into one local to its image; with image 1
							// starting at 3, global clip 4 becomes local clip 1.
							imageClipId = imageClipId - imageIndex[imageIndexMul];
							if (imageClipId == index) 
							{
								// Only records for the current image whose bit 0 is clear
								// contribute, and their low three bits are OR-ed together.
								if((imageIndexAndSwitchKey & 0x01)==0 && imageIndexMul==i)
								{
									int orientation = (imageIndexAndSwitchKey & 0x07);
									orientationUsedInStudio |= (byte)orientation;
								}
							}					
						}
						// The union's bits 1-2, shifted down, reach the loader as a value from 0
						// to 3. For example, flags 0b010 and 0b100 combine to 0b110, which is
						// passed as 3. The rectangle comes from the four slots just written.
						imageArrayForClips[index] = imageloader.loadImageClip(animationView,assetManager,spriteName, i, imageClipPool[startIndex -4], imageClipPool[startIndex -3],
								imageClipPool[startIndex -2], imageClipPool[startIndex -1], (orientationUsedInStudio>>1));
					}			
				}
				imageIndex1 += clipsForThisImage;
  		        
				if (splitImageClips)
				{
					// Split mode stores one Bitmap[][] per image, indexed by local clip number.
					spriteData.imageVector.addElement(imageArrayForClips);
				} else {
					byte orientationUsedInStudio = 0;

					// Non-split mode gathers flags from every record of this image regardless of
					// clip, then loads the whole image once.
					for(int j=0;j<framePoolTableSize;j++)
					{
						short imageIndexAndSwitchKey = framePoolTable[(j<<2)+3];						
						int imageIndexMul = (imageIndexAndSwitchKey & 0xf8) >> 3;
						if ((imageIndexAndSwitchKey & 0x01) == 0 && imageIndexMul == i)
						{
							int orientation = (imageIndexAndSwitchKey & 0x07);
							orientationUsedInStudio |= (byte)orientation;
						}
					}
						
					spriteData.imageVector.addElement(imageloader.loadImage(context,spriteName, i, (orientationUsedInStudio>>1)));
				}
			}
			// Signalled after the last image and before the shape pools, which need no bitmaps.
			imageloader.loadOver();

			// -----------------NoOfEllipseClipShort--------------------------
			int noOfEllipseClip = dstrm.readShort();
			// Ellipses and rounded rectangles take four shorts and an int each, lines and
			// rectangles take two shorts and an int, and positioners take two shorts.
			ellipseClipPool = new int[noOfEllipseClip * 5];
			for (int index = 0; index < noOfEllipseClip; index++)
			{
				ellipseClipPool[index * 5] = dstrm.readShort();
				ellipseClipPool[index * 5 + 1] = dstrm.readShort();
				ellipseClipPool[index * 5 + 2] = dstrm.readShort();
				ellipseClipPool[index * 5 + 3] = dstrm.readShort();
				ellipseClipPool[index * 5 + 4] = dstrm.readInt();
			}
			// -----------------NoOfLineClipShort--------------------------
			int noOfLineClip = dstrm.readShort();
			lineClipPool = new int[noOfLineClip * 3];
			for (int index = 0; index < noOfLineClip; index++)
			{
				lineClipPool[index * 3] = dstrm.readShort();
				lineClipPool[index * 3 + 1] = dstrm.readShort();
				lineClipPool[index * 3 + 2] = dstrm.readInt();
			}
			// -----------------NoOfRectangleClipShort--------------------------
			int noOfRectangleClip = dstrm.readShort();
			rectangleClipPool = new int[noOfRectangleClip * 3];
			for (int index = 0; index < noOfRectangleClip; index++)
			{
				rectangleClipPool[index * 3] = dstrm.readShort();
				rectangleClipPool[index * 3 + 1] = dstrm.readShort();
				rectangleClipPool[index * 3 + 2] = dstrm.readInt();				
			}						
			// -----------------NoOfRoundRectClipShort--------------------------
			int noOfRoundedRectangleClip = dstrm.readShort();
			roundedRectangleClipPool = new int[noOfRoundedRectangleClip * 5];
			for (int index = 0; index < noOfRoundedRectangleClip; index++)
			{
				roundedRectangleClipPool[index * 5] = dstrm.readShort();
				roundedRectangleClipPool[index * 5 + 1] = dstrm.readShort();
				roundedRectangleClipPool[index * 5 + 2] = dstrm.readShort();
				roundedRectangleClipPool[index * 5 + 3] = dstrm.readShort();
				roundedRectangleClipPool[index * 5 + 4] = dstrm.readInt();
			}
			// -----------------NoOfPositionerRectangleClipShort--------------------------
			int noOfPositionerRectangleClip = dstrm.readShort();
			positionerRectangleClipPool = new short[noOfPositionerRectangleClip << 1];
			for (int index = 0; index < noOfPositionerRectangleClip; index++){
				positionerRectangleClipPool[index * 2] = dstrm.readShort();
				positionerRectangleClipPool[index * 2 + 1] = dstrm.readShort();
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Closes the stream whether parsing succeeded or threw.
			if(dstrm != null){
				dstrm.close();
			}
		}

		// Reached only when the whole stream parsed, so a partly read sprite never gets tables
		// attached.
		spriteData.animationTable = animationTable;
		spriteData.frameTable = frameTable;
		spriteData.frameTableIndex = frameTableIndex;
		spriteData.framePoolTable = framePoolTable;
		spriteData.imageClipPool = imageClipPool;
		spriteData.ellipseClipPool = ellipseClipPool;
		spriteData.lineClipPool = lineClipPool;
		spriteData.rectangleClipPool = rectangleClipPool;
		spriteData.roundedRectangleClipPool = roundedRectangleClipPool;
		spriteData.positionerRectangleClipPool = positionerRectangleClipPool;	
		
		spriteData.imageIndexTable = imageIndex;

		return spriteData;
	}






}
