/*
 * Decodes a circular alert zone from a received byte packet, all in the constructor. Bytes at
 * fixed offsets become the SuperAlertZone flags and coordinates plus the circle's own day, time
 * and speed settings. The radius plus safety margin is then turned into separate latitude and
 * longitude extents, so later checks can compare angular offsets directly.
 */
package regions.definitions;

import com.syrelio.isr.Lib;

import java.io.Serializable;
import java.util.BitSet;

import regions.RegionsControler;

public class Circle extends SuperAlertZone implements Serializable{

	private static final long serialVersionUID = 1L;
	public BitSet daysOfWeek = new BitSet(8);
	byte maxSpeed;
	/**
	 * One degree in hundredths of an arc-second (3600 × 100), the same unit DMStoLong produces.
	 */
	public final int DEGREE = 360000;
	int startTime, endTime;
	byte speedLimit;
	
	public Circle(byte[] aData, int dataLen){
		
		entityType = RegionsControler.CIRCLRENTITY;
		System.arraycopy(aData, 10, name, 0, 9);
		// Byte 19 packs eight entry and exit flags, from bit 0 to bit 7 in the order of these
		// assignments.
		entryEventStore = getBit(aData[19], 0)==1?true:false;
		entryHistoryStore = (getBit(aData[19], 1)==1?true:false);
		entryPosXmit = (getBit(aData[19], 2)==1?true:false);
		entryEmergencyXmit = (getBit(aData[19], 3)==1?true:false);
		exitEventStore = (getBit(aData[19], 4)==1?true:false);
		exitHistoryStore = (getBit(aData[19], 5)==1?true:false);
		exitPosXmit = (getBit(aData[19], 6)==1?true:false);
		exitEmergencyXmit = (getBit(aData[19], 7)==1?true:false);
		System.out.println();
	
		timeStamp = Lib.B2L(aData, 20);	
		 centerLat = Lib.B2L(aData, 24);		
		 centerLon = Lib.B2L(aData, 28);		
		 radius = Lib.B2L(aData, 32);		
		 safetyMargin = Lib.B2W(aData, 36);		
		 warningDelay = (byte) (aData[38] * 5);
		// Bits 0–7 of byte 39 land at BitSet indices 1–8, so index 0 stays unset. The BitSet grows
		// past its initial size of 8 to hold index 8.
		daysOfWeek.set(1,(getBit(aData[39], 0)==1?true:false));
		daysOfWeek.set(2,(getBit(aData[39], 1)==1?true:false));
		daysOfWeek.set(3,(getBit(aData[39], 2)==1?true:false));
		daysOfWeek.set(4,(getBit(aData[39], 3)==1?true:false));
		daysOfWeek.set(5,(getBit(aData[39], 4)==1?true:false));
		daysOfWeek.set(6,(getBit(aData[39], 5)==1?true:false));
		daysOfWeek.set(7,(getBit(aData[39], 6)==1?true:false));
		daysOfWeek.set(8,(getBit(aData[39], 7)==1?true:false));
		System.out.println(daysOfWeek.toString());
		startTime = Lib.B2W(aData, 40);	
		endTime = Lib.B2W(aData, 42);	
		speedLimit = aData[44];
		speedEventStore = (getBit(aData[45], 0)==1?true:false);		
		speedHistoryStore = (getBit(aData[45], 1)==1?true:false);	
		speedPosXmit = (getBit(aData[45], 2)==1?true:false);		
		speedEmergencyXmit = (getBit(aData[45], 3)==1?true:false);	
		ipRegion = (getBit(aData[45], 4)==1?true:false);	
		 // Metres per unit of longitude vary with latitude, so the ratio is taken at the circle's
		 // center before the radius is converted.
		 lonRatio = RegionsControler.meter_lon(centerLat);
		 // meters per hundredth of an arc-second of latitude
		 latRadius = (long)((radius + safetyMargin)/RegionsControler.METER_LAT);
		 lonRadius = (long)((radius + safetyMargin)/lonRatio);
		System.out.println("Circle details: centerLat = " + centerLat + ", centerlon= " + centerLon + ", radius = " + radius + ". latRadius = " + latRadius + ", lonradius = " + lonRadius + ",lonRatio =  " + lonRatio + " safetyMargin = " + safetyMargin);

	}

	/**
	 * Returns bit `number` of b as 0 or 1. The & 1 mask keeps only that bit, so a negative byte
	 * still gives 0 or 1; for example, b = 5 and number = 2 gives 1.
	 */
	public int getBit(byte b, int number){
        return (b >> number) & 1;
	}	
}
