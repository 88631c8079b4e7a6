/*
 * Decodes a rectangular alert zone, given by north, south, east and west bounds, from a byte
 * packet into SuperAlertZone fields. It derives a center and half-extents. A box whose west value
 * exceeds its east value is treated as crossing the ±180° meridian. The metre safety margin
 * becomes separate latitude and longitude margins instead of being added to the extents.
 */
package regions.definitions;

import com.syrelio.isr.Lib;

import java.io.Serializable;
import java.util.BitSet;

import regions.RegionsControler;

public class Rectangle extends SuperAlertZone implements Serializable{
	private static final long serialVersionUID = -6950142814228533711L;
	public BitSet daysOfWeek = new BitSet(8);
	byte maxSpeed;
	public long north;
	public long south;
	public long east;
	public long west;
   public long latMargin; 
    public long lonMargin; 
	int startTime, endTime;
	byte speedLimit;

	

	public Rectangle(byte[] aData, int dataLen) {
		
		entityType = RegionsControler.RECTANGLEENTITY;
		System.arraycopy(aData, 10, name, 0, 9);
		entryEventStore = (getBit(aData[19], 0)==1?true:false);
		entryHistoryStore = (getBit(aData[19], 1)==1?true:false);
		entryPosXmit = (getBit(aData[19], 2)==1?true:false);
		entryEmergencyXmit = (getBit(aData[19], 3)==1?true:false);
		exitEventStore = (getBit(aData[19], 4)==1?true:false);
		exitHistoryStore = (getBit(aData[19], 5)==1?true:false);
		exitPosXmit = (getBit(aData[19], 6)==1?true:false);
		exitEmergencyXmit = (getBit(aData[19], 7)==1?true:false);
	
	
		timeStamp = Lib.B2L(aData, 20);	
		 north = Lib.B2L(aData, 24);		
		 south = Lib.B2L(aData, 28);		
		 east = Lib.B2L(aData, 32);		
		 west = Lib.B2L(aData, 36);	
		 safetyMargin = Lib.B2W(aData, 40);
		 centerLat = (north + south)/2;
		 centerLon = (east + west)/2;
		// Example: west 61,200,000 and east −61,200,000 (±170°) average to 0. Adding half a
		// circle, 64,800,000, moves the center to 180°, between the two edges.
		if(west > east){
			if(centerLon >= (360L*3600L*100L)/2){
				centerLon = centerLon - ((360L*3600L*100L)/2);
			}
		else centerLon = centerLon + ((360L*3600L*100L)/2);
		}
		 warningDelay = (byte) (aData[42] * 5);
		daysOfWeek.set(1,(getBit(aData[43], 0)==1?true:false));
		daysOfWeek.set(2,(getBit(aData[43], 1)==1?true:false));
		daysOfWeek.set(3,(getBit(aData[43], 2)==1?true:false));
		daysOfWeek.set(4,(getBit(aData[43], 3)==1?true:false));
		daysOfWeek.set(5,(getBit(aData[43], 4)==1?true:false));
		daysOfWeek.set(6,(getBit(aData[43], 5)==1?true:false));
		daysOfWeek.set(7,(getBit(aData[43], 6)==1?true:false));
		daysOfWeek.set(8,(getBit(aData[43], 7)==1?true:false));
		System.out.println(daysOfWeek.toString());
		startTime = Lib.B2W(aData, 44);	
		endTime = Lib.B2W(aData, 46);	
		speedLimit = aData[48];
		speedEventStore = (getBit(aData[49], 0)==1?true:false);		
		speedHistoryStore = (getBit(aData[49], 1)==1?true:false);	
		speedPosXmit = (getBit(aData[49], 2)==1?true:false);		
		speedEmergencyXmit = (getBit(aData[49], 3)==1?true:false);	
		ipRegion = (getBit(aData[49], 4)==1?true:false);	
		latRadius =(north -south)/2;
		
		// For a wrapped box the difference is negative, so a full circle is added: −122,400,000 +
		// 129,600,000 = 7,200,000, a 20° span, giving lonRadius 3,600,000.
		int lonSpan = (int)(east-west);
		if(lonSpan < 0) 
			lonSpan = 360*3600*100 + lonSpan;
		lonRadius = lonSpan/2;
		  lonRatio = RegionsControler.meter_lon(centerLat);
		   // These margins are kept apart from latRadius and lonRadius, unlike Circle, which folds
		   // its margin into the radii.
		   latMargin = (long)(safetyMargin/RegionsControler.METER_LAT);
		   lonMargin = (long)(safetyMargin/lonRatio);
		 
	}

	public int getBit(byte b, int number){
        return (b >> number) & 1;
	}
}
