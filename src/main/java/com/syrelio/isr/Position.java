/*
 * Converts a position to and from a 14-byte record: timestamp, lat and lon at offsets 0, 4 and 8,
 * then speed and bearing as single bytes.
 */
package com.syrelio.isr;

public class Position {

	long timestamp;
	long lat;
	long lon;
	int speed;
	int bearing;

	public Position(byte[] b) {
		timestamp = Lib.B2L(b, 0);
		lat = Lib.B2L(b, 4);
		lon = Lib.B2L(b, 8);
		// Masking with 0xff reads each byte as unsigned, giving 0 to 255, so a stored 200 comes
		// back as 200 rather than -56.
		speed = b[12] & 0xff;
		bearing = b[13] & 0xff;
	}

	public byte[] toBytes() {
		byte[] b = new byte[14];
		Lib.L2B(timestamp, b, 0);
		Lib.L2B(lat, b, 4);
		Lib.L2B(lon, b, 8);
		b[12] = (byte) speed;
		b[13] = (byte) bearing;
		return b;
	}

	public Position() {
		
	}
}
