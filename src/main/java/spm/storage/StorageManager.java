/*
 * Builds fixed 36-byte event records from a type, an event id and the current position, odometer,
 * temperature and driver, and appends each record to a shared static synchronized list. storeEvent
 * sends each record by its id, as judged by IsSystemEvent: ids in systemEventTypes go to
 * systemEvents and the "SystemEvents" file, and all other records, input events included, go to
 * alertRegionsEvents and "RegionEvents". After each append the whole list is saved again.
 * filterEventsList and CustomComparator both read the seconds timestamp stored at offset 2.
 */
package spm.storage;

import com.syrelio.isr.FileTools;
import com.syrelio.isr.InfoForUser;
import com.syrelio.isr.Lib;
import com.syrelio.isr.MyLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class StorageManager
{
	private int newHistoryPoints;
	private Lib lib;

	public final static int ONLINEEVENT = 30;
	public final static int OFFLINEEVENT = 31;
	public final static int HAVEANTENNAEVENT = 17;
	public final static int LOSTANTENNAEVENT = 18;
	static final int ENDCOLDEVENT = 28;
	static final int ENDHOTEVENT = 25;

	static final int HAVEPOSITIONEVENT = 19;
	static final int LOSTPOSITIONEVENT = 20;
	static final int INPUTSENTITY = 5;
	static final int CRAZYEVENT = 22;
	static final int COLDEVENT = 26;
	static final int HOTEVENT = 23;
	static final int ENDSPEEDDINGEVENT = 21;
	static final int STILLCOLDEVENT = 27;
	static final int STILLHOTEVENT = 24;
	static final int TIMELAPSEEVENT = 29;

	public static List<byte[]> systemEvents = Collections
			.synchronizedList(new ArrayList<byte[]>());

	public static List<byte[]> alertRegionsEvents = Collections
			.synchronizedList(new ArrayList<byte[]>());

	public static List<byte[]> positionHistoryEvents = Collections
			.synchronizedList(new ArrayList<byte[]>());

	/**
	 * param1 is copied to offset 14 before the other fields are written, so any field written
	 * later overwrites bytes it placed beyond offset 21. More than 22 bytes of param1 throws
	 * ArrayIndexOutOfBoundsException. Input events never copy param1.
	 */
	public void storeEvent(int eventType, byte[] param1, int id, int tail,
			long Ds18b20) {
		/*
		 * Метод записи событий в файл
		 */
		byte[] Ev = new byte[36];

		if (IsSystemEvent(eventType, id))
		{

			if (param1 != null)
			{
				if (eventType != INPUTSENTITY)
				{
					System.arraycopy(param1, 0, Ev, 14, param1.length);
				}
			}

				Lib.W2B(eventType, Ev, 0);
				Lib.W2B(id, Ev, 1);
				Lib.L2B(System.currentTimeMillis() / 1000, Ev, 2);
				// Degrees are scaled by 360000 and truncated, so 55.75 becomes 20070000.
				Lib.L2B((long) (InfoForUser.currentPosition.getLatitude() * 360000.0D), Ev, 6);
				Lib.L2B((long) (InfoForUser.currentPosition.getLongitude() * 360000.0D), Ev, 10);

				// Only the value 65535 adds heading and speed. Otherwise bytes 22 and 23 stay
				// zero.
				if (tail == 65535)
				{
					// Bearing is halved so that 0 to 359 degrees fits in one byte, so 270 becomes
					// 135. A negative bearing is stored as 255.
					Ev[22] = ((byte) (int) (InfoForUser.currentPosition.getBearing() < 0.0F ? 255.0F : InfoForUser.currentPosition.getBearing() / 2.0F));
					if (id == ENDSPEEDDINGEVENT) {
						// A speeding-end event records the maximum speed from MyLocation, not the
						// current speed. Both are converted from metres per second to km/h, so 20
						// becomes 72.
						Ev[23] = ((byte) (int) (MyLocation.maxSpeed * 3.6D));
					} else {
						Ev[23] = ((byte) (int) (InfoForUser.currentPosition.getSpeed() * 3.6D));
					}
				}

				Lib.L2B(InfoForUser.getOdometer(), Ev, 24);
				// A temperature of zero or below is not written, and its bytes stay zero.
				if (Ds18b20 > 0L) {
					Lib.L2B(Ds18b20, Ev, 28);
				}
				Lib.L2B(InfoForUser.driver, Ev, 32);
				systemEvents.add(Ev);

				// The full list is written on every event, not only the new record.
				FileTools.saveEventsToFile("SystemEvents",  systemEvents);
		} else {
			if (param1 != null)
			{
				if (eventType != INPUTSENTITY)
				{
					System.arraycopy(param1, 0, Ev, 14, param1.length);
				}
			}

			{
				Lib.W2B(eventType, Ev, 0);
				Lib.W2B(id, Ev, 1);
				Lib.L2B(System.currentTimeMillis() / 1000, Ev, 2);
				Lib.L2B((long) (InfoForUser.currentPosition.getLatitude() * 360000.0D), Ev, 6);
				Lib.L2B((long) (InfoForUser.currentPosition.getLongitude() * 360000.0D), Ev, 10);
				if (tail == 65535)
				{
					Ev[22] = ((byte) (int) (InfoForUser.currentPosition.getBearing() < 0.0F ? 255.0F : InfoForUser.currentPosition.getBearing() / 2.0F));
					if (id == ENDSPEEDDINGEVENT) {
						Ev[23] = ((byte) (int) (MyLocation.maxSpeed * 3.6D));
					} else {
						Ev[23] = ((byte) (int) (InfoForUser.currentPosition.getSpeed() * 3.6D));
					}
				}

				Lib.L2B(InfoForUser.getOdometer(), Ev, 24);
				if (Ds18b20 > 0L) {
					Lib.L2B(Ds18b20, Ev, 28);
				}
				Lib.L2B(InfoForUser.driver, Ev, 32);
				if (alertRegionsEvents != null)
				{
					alertRegionsEvents.add(Ev);
					FileTools.saveEventsToFile("RegionEvents", alertRegionsEvents);
				}
			}
		}
	}

	/**
	 * Ids 17 through 31 are system events, and every other id is a region event.
	 */
	static int[] systemEventTypes = new int[]{17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};

	boolean IsSystemEvent(int evtype, int evCode)
	{
		// The check runs on the id, not the type, except that type 5 is always non-system. For
		// example, type 5 with id 19 returns false.
		if (evtype == INPUTSENTITY) {
			return false;
		}
		for (int i = 0; i < systemEventTypes.length; i++)
		{
			if (systemEventTypes[i] == evCode) {
				return true;
			}
		}
		return false;
	}

	public static void filterEventsList(List<byte[]> events)
	{
		try
		{
			// events older than 31 days are dropped
			final long secondsIn31Days = 2678400L;
			// A record is removed when the current time minus its offset-2 timestamp exceeds
			// 2678400 seconds, which is 31 times 86400. An exception is printed, and any removals
			// made before it are kept.
			for (Iterator<byte[]> iterator = events.iterator(); iterator.hasNext();)
			{
				if (iterator.hasNext()) {
					if (
							System.currentTimeMillis() / 1000L - Lib.B2L(iterator.next(), 2) > secondsIn31Days
							) {
						iterator.remove();
					}
				}
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private int distance(double lat1, double lon1, long lat2, long lon2)
	{
		return 0;
	}

	public static class CustomComparator implements Comparator<byte[]> {
		@Override
		public int compare(byte[] o1, byte[] o2) {
			// Records sort ascending by the timestamp at offset 2.
			return ((Long) Lib.B2L(o1, 2)).compareTo(Lib.B2L(o2, 2));
		}
	}
}
