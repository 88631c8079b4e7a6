/*
 * Holds the state shared by the circle, polygon and rectangle zones, whose constructors fill the
 * name, timestamp and the entry, exit and speed flags from packet bits. Each event type has four
 * flags: event store, history store, position transmit and emergency transmit. The center, radii
 * and lonRatio carry each shape's derived geometry.
 */
package regions.definitions;

import java.io.Serializable;

public class SuperAlertZone implements Serializable {
	private static final long serialVersionUID = 228919711076195669L;
	public byte[] name = new byte[9];
	public long timeStamp;
	public byte region;
	public int safetyMargin,warningDelay;
	public int warningType;
	public boolean entryEventStore;
	public boolean exitEventStore;	
	public boolean speedEventStore;	
	public boolean entryHistoryStore;	
	public boolean exitHistoryStore;			
	public boolean speedHistoryStore;			
	public boolean entryPosXmit;			
	public boolean exitPosXmit;				
	public boolean speedPosXmit;				
	public boolean entryEmergencyXmit;					
	public boolean exitEmergencyXmit;					
	public boolean speedEmergencyXmit;					
	public boolean ipRegion;					
	public byte entityType;
	public boolean safeZone,auxiliary;
	public long xBorderTime;
	public long centerLat,centerLon,latRadius,radius,lonRadius;
	/**
	 * Set from RegionsControler.meter_lon at the zone's center latitude; metre distances are
	 * divided by it to get longitude units.
	 */
	public double lonRatio;
	
}
