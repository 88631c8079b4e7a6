/*
 * Decodes a polyline zone header from a byte packet and tests whether a point lies near the line.
 * The constructor reads the name, movement flags, times and coordinate count, but only sizes
 * coordsArr. The contains method works on xpoints and ypoints, which must hold consecutive
 * vertices before it is called.
 */
package regions.definitions;

import com.syrelio.isr.Lib;

import java.io.Serializable;
import java.util.BitSet;

import regions.RegionsControler;

public class Line implements Serializable {
	private static final long serialVersionUID = 4162814085339909909L;
	public byte[] name = new byte[9];
	BitSet movementEvents = new BitSet(7);
	byte entityType = RegionsControler.LINEENTITY;
	public long timeStamp;
	public Coords[] coordsArr;
	public int numCoords;
	public int safetyMargin;
	public byte weekDays;
	public boolean partial;
	public int npoints;
	public long[] xpoints,ypoints;
	public long centerLat,centerLon, latRadius, lonRadius;
	int startTime, endTime;
	long leaveTime;

	
	
	public Line(byte[] aData, int dataLen){
		System.arraycopy(aData, 10, name, 0, 9);
		// Only bits 0–5 of byte 19 are read, so index 6 of movementEvents stays clear.
		movementEvents.set(0,(getBit(aData[19], 0)==1?true:false));
		movementEvents.set(1,(getBit(aData[19], 1)==1?true:false));
		movementEvents.set(2,(getBit(aData[19], 2)==1?true:false));
		movementEvents.set(3,(getBit(aData[19], 3)==1?true:false));
		movementEvents.set(4,(getBit(aData[19], 4)==1?true:false));
		movementEvents.set(5,(getBit(aData[19], 5)==1?true:false));
		System.out.println("timestamp got = " + aData[20] + "," + aData[21] + "," + aData[22] + "," + aData[23]);
		timeStamp = Lib.B2L(aData, 20);
		System.out.println("timestamp got = " + timeStamp);
		safetyMargin = Lib.B2W(aData, 24);
		numCoords = Lib.B2W(aData, 26);
		System.out.println("coords test first line " + numCoords + " packet length = " + dataLen);
		// Leaves one more slot than the coordinate count announced in the packet.
		coordsArr = new Coords[numCoords + 1];
		startTime = Lib.B2W(aData, 28);
		endTime = Lib.B2W(aData, 30);		
		weekDays = aData[32];
	}

	public int getBit(byte b, int number){
        return (b >> number) & 1;
	}	


	/**
	 * Tests if a longitude latitude coordinate (using DMS  ) lies within the Line
	 */

	public boolean contains(long lon, long lat) {
		boolean wasGood = false;
		// Walks the coordsArr.length − 1 segments between consecutive points, passing lon as x and
		// lat as y, so xpoints and ypoints need at least coordsArr.length entries. The first
		// segment within 6.0 units ends the search with true.
		line: for (int i = 0; i < coordsArr.length - 1; i++) {
			if (Math.sqrt(ptSegDistSq(xpoints[i], ypoints[i], xpoints[i + 1],
					ypoints[i + 1], lon, lat)) > 6.0)
				continue line;
			else {
				wasGood = true;
				break line;
			}

		}
		return wasGood;
	}
	
	/**
	 * Converts degrees, minutes and seconds to hundredths of an arc-second.
	 */
	public static long DMStoLong(int aDegrees, int aMinutes, double aSeconds) {
		// Example: 1°, 2′, 3.5″ gives (3600 + 120 + 3.5) × 100 = 372350.
		return (long) (((aDegrees * 3600 + aMinutes * 60 + aSeconds) *100));
	}

	/*
	 * Calculate the square of the distance between a point (X,Y) 
	 * and a line segment constructed of [x1,y1] and [x2,y2] 
	 */
	public double ptSegDistSq(double x1, double y1, double x2, double y2,
			double x, double y) {
			double x1x=0,y1y=0,dot=0,projlenSq=0;
		x2 -= x1;
		y2 -= y1;
		x1x = x - x1;
		y1y = y - y1;
		dot = x1x * x2 + y1y * y2;
		// With x1 as origin, a non-positive dot product means the point lies before the segment
		// start, so the whole offset x1x, y1y is the distance. A zero-length segment also lands
		// here, which avoids dividing by zero.
		if (dot <= 0.0)
		{
			projlenSq = 0.0;
		} else {
			// Re-aims the offset at the segment end; a non-positive dot product now means the
			// point lies past that end.
			x1x = x2 - x1x;
			y1y = y2 - y1y;
			dot = x1x * x2 + y1y * y2;
			if (dot <= 0.0) {
				projlenSq = 0.0;
			} else {
				// This is the squared length of the projection onto the segment. Example: segment
				// (0,0)–(10,0) and point (5,3) give dot 50 and 2500 / 100 = 25, so the result is
				// 25 + 9 − 25 = 9.
				projlenSq = dot * dot / (x2 * x2 + y2 * y2);
			}
		}
		double dist = x1x * x1x + y1y * y1y - projlenSq;
		// Rounding can push the subtraction slightly below zero, so the result is clamped.
		return dist < 0.0 ? 0 : dist;
	}	

}
