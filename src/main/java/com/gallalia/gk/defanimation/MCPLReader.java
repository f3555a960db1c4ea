/*
 * Reads a binary coordinate file from the classpath: an int header, a flag byte, a short clip
 * count, then the clip rows of shorts. readCplFile returns a clips-by-coordinates array and closes
 * the stream in every case.
 */
package com.gallalia.gk.defanimation;

import java.io.DataInputStream;
import java.lang.reflect.Array;

public class MCPLReader {
	
	public static short[][] readCplFile(String mpcPath) throws Exception {


		DataInputStream mpcInpStr = null; // Data input stream for the CPL File
		int noOfClips;
		int noOfCordinate;
		short[][] cordinates = null;
		try {
			mpcInpStr = new DataInputStream((new String()).getClass()
					.getResourceAsStream(mpcPath));
			int sign = mpcInpStr.readInt();
			byte iflg = mpcInpStr.readByte();
			noOfClips = mpcInpStr.readShort();

			// Each set bit among the low four flag bits adds one coordinate per clip. For example,
			// flag 0x05 gives 2 columns, so 3 clips read 6 shorts.
			noOfCordinate = (((iflg & 1) != 0 ? 1 : 0)
					+ ((iflg & 2) != 0 ? 1 : 0) + ((iflg & 4) != 0 ? 1 : 0) + ((iflg & 8) != 0 ? 1
					: 0));
			cordinates = (short[][]) Array.newInstance(short.class, noOfClips, noOfCordinate);
			for (int i = 0; i < noOfClips; i++)
				for (int j = 0; j < noOfCordinate; j++) {
					short val = mpcInpStr.readShort();
					cordinates[i][j] = val;

				}

		} catch (Exception e) {
			throw e;
		} finally {
			if (mpcInpStr != null)
				mpcInpStr.close();
		}
		return cordinates;
	}

}
