/*
 * Holds one latitude and longitude pair as longs, used in the zone shapes' coordinate arrays.
 */
package regions.definitions;

import java.io.Serializable;

public class Coords implements Serializable {
	private static final long serialVersionUID = 9160177264304757100L;
	public long lat,lon;
	
	
}
