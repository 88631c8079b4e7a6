/*
 * Decodes a polygon alert zone from a byte packet and tests whether a point falls inside it. The
 * constructor fills the SuperAlertZone flags and the polygon's own schedule and speed fields. It
 * sizes coordsArr to the announced vertex count without filling it. The contains method reads
 * vertices from xpoints and ypoints, which must hold at least numCoords entries, and uses even-odd
 * ray casting toward larger x.
 */
package regions.definitions;

import com.syrelio.isr.Lib;

import java.io.Serializable;
import java.util.BitSet;

import regions.RegionsControler;

public class Polygon extends SuperAlertZone implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean safe, auxiliary, partial;
	public BitSet daysOfWeek, area;
	public byte maxSpeed;
	public int numCoords,startTime,endTime;
	public Coords[] coordsArr;
	public int npoints;
	public long xpoints[], ypoints[];
	public byte speedLimit;
		
		public Polygon(byte[] aData, int dataLen) {
			partial = false;
			daysOfWeek = new BitSet(8);
			area = new BitSet(8);
			entityType = RegionsControler.POLYGONENTITY;
			System.arraycopy(aData, 10, name, 0, 9);
			entryEventStore = (getBit(aData[19], 0)==1?true:false);
			entryHistoryStore = (getBit(aData[19], 1)==1?true:false);
			entryPosXmit = (getBit(aData[19], 2)==1?true:false);
			entryEmergencyXmit = (getBit(aData[19], 3)==1?true:false);
			exitEventStore = (getBit(aData[19], 4)==1?true:false);
			exitHistoryStore = (getBit(aData[19], 5)==1?true:false);
			exitPosXmit = (getBit(aData[19], 6)==1?true:false);
			exitEmergencyXmit = (getBit(aData[19], 7)==1?true:false);
			System.out.println();
		
			timeStamp = Lib.B2L(aData, 20);
			numCoords = Lib.B2W(aData, 24);
			System.out.println("coords test first poly " + numCoords);
			coordsArr = new Coords[numCoords];
			safetyMargin = Lib.B2W(aData, 26);
			warningDelay = (byte) (aData[28] * 5);
			// Uses the same day layout as the circle, here at offset 29: bits 0–7 map to indices
			// 1–8.
			daysOfWeek.set(1,(getBit(aData[29], 0)==1?true:false));
			daysOfWeek.set(2,(getBit(aData[29], 1)==1?true:false));
			daysOfWeek.set(3,(getBit(aData[29], 2)==1?true:false));
			daysOfWeek.set(4,(getBit(aData[29], 3)==1?true:false));
			daysOfWeek.set(5,(getBit(aData[29], 4)==1?true:false));
			daysOfWeek.set(6,(getBit(aData[29], 5)==1?true:false));
			daysOfWeek.set(7,(getBit(aData[29], 6)==1?true:false));
			daysOfWeek.set(8,(getBit(aData[29], 7)==1?true:false));
			startTime = Lib.B2W(aData, 30);	
			endTime = Lib.B2W(aData, 32);	
			speedLimit = aData[34];
			speedEventStore = (getBit(aData[35], 0)==1?true:false);		
			speedHistoryStore = (getBit(aData[35], 1)==1?true:false);	
			speedPosXmit = (getBit(aData[35], 2)==1?true:false);		
			speedEmergencyXmit = (getBit(aData[35], 3)==1?true:false);	
			ipRegion = (getBit(aData[35], 4)==1?true:false);		
				}
	
		

		public int getBit(byte b, int number){
	        return (b >> number) & 1;
		}	
		
		public boolean contains(double lon, double lat) {
			// Fewer than three vertices cannot enclose an area.
			if (numCoords <= 2) {
				return false;
			}
			else {
				int hits = 0;

				// Starting from the last vertex closes the ring, so the first edge joins the last
				// point to the first. Vertex coordinates are truncated to int.
				int x1 = (int)xpoints[numCoords - 1];
				int y1 = (int)ypoints[numCoords - 1];
				int x2 = 0;
				int y2 = 0;

				for (int i = 0; i < numCoords; i++) {
					x2 = (int)xpoints[i];
					y2 = (int)ypoints[i];
				
					// A horizontal edge never crosses a horizontal ray, and it would make the
					// slope calculation divide by zero.
					if (y2 == y1) {
						x1 = x2;
						y1 = y2;
						continue;
					}

					int lx, rx, bx;
					double ty, by;

					
					if (x1 < x2) {
						lx = x1;
						rx = x2;
					}
					else {
						lx = x2;
						rx = x1;
					}

					
					if (y1 < y2) {
						by = y1;
						ty = y2;
						bx = x1;
					}
					else {
						by = y2;
						ty = y1;
						bx = x2;
					}

					// Skips an edge lying wholly at or left of the point, or outside the half-open
					// band [by, ty). The half-open band keeps a vertex shared by two edges from
					// being counted twice.
					if ((lon >= rx) || (lat < by) || (lat >= ty)) {
						x1 = x2;
						y1 = y2;
						continue;
					}

					
					// The edge lies entirely to the right of the point within the band, so the ray
					// crosses it.
					if (lon < lx) {
						hits++;
						x1 = x2;
						y1 = y2;
						continue;
					}

					double denominator = (y1 -y2);
					double hity = lat - by;
					double hitx = x1 - x2;

					// Compares the point with the edge's x at height lat, which is bx + (lat −
					// by)·(x1 − x2)/(y1 − y2).
					if (lon - bx < hity / denominator * hitx) {
						hits++;
					}

					x1 = x2;
					y1 = y2;
				}

				// An odd count means inside. Example: for the square (0,0),(10,0),(10,10),(0,10)
				// and point (5,5), only the edge at x = 10 counts, through the lon < lx case, so
				// hits is 1.
				if ((hits&1) != 0) {
					return true;
				}

				return false;
			}
		}


	public static long DMStoLong(int aDegrees, int aMinutes, double aSeconds) {
		return (long) (((aDegrees * 3600 + aMinutes * 60 + aSeconds) *100));
	}

}
