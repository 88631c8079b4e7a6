/*
 * Holds a route's header values and running counts of coordinates, checkpoints and bus stops;
 * nothing here parses or updates them.
 */
package regions.definitions;

import java.util.BitSet;

public class Route {
	byte region,greenwich;
	String name = new String(new char[8]);
	byte entityType;
	BitSet movementEvents =  new BitSet(7);
	long timeStamp;
	int usageTime;
	public short numCoords;
	short safetyMargin;
	public short numCheckPoints;
	
	short coordsSoFar;
	short checkPointsSoFar;
	short busStopsSoFar;
}
