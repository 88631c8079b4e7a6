/*
 * Keeps alert zones (circles, rectangles, polygons and lines) in shared static maps keyed by name,
 * fills them from incoming UDP command packets, and checks the current position against them. Each
 * Process method parses a packet, stores the shape or a chunk of its vertices, saves the zones
 * through FileTools.saveAlertRegionsToFile and answers over the given DatagramSocket. Polygon and
 * line vertices arrive in chunks matched to their header by timestamp, and the shape is finished
 * when the last chunk is in. checkOnAlerts places the position in region 1 to 4 for each circle,
 * rectangle and polygon, and CheckForEvent turns region changes into warnings and events. The
 * geometry helpers work on integer coordinates in units of 1/360000 degree.
 */
package regions;

import android.util.EventLog;

import com.syrelio.isr.ByteArray;
import com.syrelio.isr.FileTools;
import com.syrelio.isr.InfoForUser;
import com.syrelio.isr.Lib;
import com.syrelio.isr.Logger;
import com.syrelio.isr.MovementControl;
import com.syrelio.isr.MyLocation;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import regions.definitions.Circle;
import regions.definitions.Coords;
import regions.definitions.Line;
import regions.definitions.Polygon;
import regions.definitions.Rectangle;
import regions.definitions.Route;
import regions.definitions.SuperAlertZone;

public class RegionsControler
{
    /**
     * Length of the routeChkData buffer allocated for each controller.
     */
    public static  final int ROUTECHKDATASIZE = 450000;
    public static  final double METER_LAT = 0.3074189977132497; // 1 meter
    /**
     * Most entries one list packet carries; seven 14-byte entries starting at offset 12 end at
     * byte 109, inside the 124-byte packets the list senders allocate.
     */
    public static final int MAX_ENTITIES_TO_SEND = 7;
    public static final double PI = 3.1415926535897932;
    /**
     * Coordinates are stored as integers with this many units per degree, since positions are
     * multiplied by it, so 64800000 below is 180 degrees and 129600000 is 360 degrees.
     */
    public static final int DEGREE = 360000;
    /**
     * Scales the central angle computed in distance() into a length.
     */
    public static final int EARTH_RADIUS = 6340972;
    /**
     * Type codes written into acks and list entries and matched against byte 10 of a delete
     * request.
     */
    public static final int CIRCLRENTITY= 1;
    public static final int RECTANGLEENTITY = 2;
    public static final int POLYGONENTITY = 3;
    public static final int LINEENTITY = 6;

    /**
     * Event kinds passed to Lib.sendEvent and kept in a zone's warningType; a warningType of 0
     * means no warning is armed.
     */
    static final int EntryWarning = 1;
    static final int EntryEvent = 2;
    static final int ExitWarning = 3;
    static final int ExitEvent = 4;

    private static byte hitStop1;
    private static int leaveRouteTime;
    private static int moveTime;
    private static byte newRouteLength;
    private static int stopApproachTime;
    private static byte stoppedInStop;

    /**
     * Static, so shared by every controller instance, and keyed by the zone's 9-byte name, so
     * adding a zone under an existing name replaces it; ConcurrentHashMap lets the checks iterate
     * while packets add or delete entries.
     */
    public static ConcurrentHashMap<ByteArray, Circle> circleAreasList = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<ByteArray, Rectangle> rectangleAreasList = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<ByteArray, Polygon> polygonAreasList = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<ByteArray, Line> lineAreasList = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<ByteArray, Route> routeAreasList = new ConcurrentHashMap<>();

    static EventLog.Event[] events = new EventLog.Event[1000];
    static EventLog.Event[] systemEvents = new EventLog.Event[1000];
    /**
     * These limits follow the array lengths, so resizing an array changes its limit too.
     */
    private static final int MAXEVENTS = events.length;
    private static final int MAXSYSTEMEVENTS = systemEvents.length;
    private static int[] checkPointDist = new int[1000];

    private short atCheckPoint;
    private byte atFirstStop;
    /**
     * Set to true by the region checks when the position is in region 3 or 4 of a zone with
     * auxiliary set; nothing in this class clears it.
     */
    private boolean auxiliary;
    private short coordSoFar;
    private byte direction;
    private int distSoFar;
    private int driveStartTime;
    /**
     * north, south, east and west hold the bounding box built when a polygon or line upload
     * completes; as instance fields they are shared by both coordinate handlers of the same
     * controller.
     */
    long east;
    private int eventTime;
    private byte eventType;
    private int exit0Time;
    public long gpsFixTime;
    private long lat;
    private int localTimeStamp;
    private long lon;
    private int motRunID;
    long north;
    short numEvents;
    byte numRouteSelects;
    short numSystemEvents;
    private int offScheduleTime;
    long offset;
    /**
     * Set to true when the position is in region 3 or 4 of a zone with ipRegion set; nothing in
     * this class resets it.
     */
    private boolean parkingLot;
    private int recentArrivalTime;
    private int recentDepartureTime;
    private int recentLeaveTime;
    private int recentStopTime;
    int routeChkDataLen;
    short routeChkDataSize;
    byte routeChkDataStart;
    private int routeEndTime;
    private int routeLength;
    private Route routePtr;
    private byte routeRegion;
    private byte routeSelectType;
    private volatile double routeStartOdometer;
    private int routeStartTime;
    private int runID;
    long south;
    private short startCheckPoint;
    long west;

    Lib lib = new Lib();
    /**
     * This controller's movement settings, whose flags and limits sendRouteChkStatus packs into
     * its status reply.
     */
    MovementControl movementControl = new MovementControl();
    byte[] routeChkData = new byte[ROUTECHKDATASIZE];
    String routeName = new String(new char[9]);
    private short checkPoint = -1;
    private short recentCheckPoint = -1;
    byte[] response = new byte[24];

    /**
     * Builds a circle from the whole packet, stores it under its name, saves the zone file and
     * acknowledges with the circle type; data must hold at least 24 bytes because the ack copies
     * up to byte 23.
     */
    public void ProcessAddCircle (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                 byte[] data, int dataLen, byte[] header)
    {
        // The field is public and assignable, so a null map is replaced with a fresh one instead
        // of failing on put.
        if (circleAreasList == null)
            circleAreasList = new ConcurrentHashMap<>();

        Circle circle = new Circle(data, dataLen);

        // put replaces a zone already stored under the same name, so resending a definition
        // overwrites it.
        circleAreasList.put(new ByteArray(circle.name), circle);
        FileTools.saveAlertRegionsToFile("AlertRegions");
        sendAddEntityAck(SendSocket,  InternetAddrHostTarget, PortHostTarget, data, CIRCLRENTITY, data.length, header);
    }

    /**
     * Same flow as ProcessAddCircle for a rectangle, acknowledged with RECTANGLEENTITY.
     */
    public void ProcessAddRectangle (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                     byte[] data, int dataLen, byte[] header)
    {
        if (rectangleAreasList == null)
            rectangleAreasList = new ConcurrentHashMap<>();

        Rectangle rectangle = new Rectangle(data, dataLen);

        rectangleAreasList.put(new ByteArray(rectangle.name), rectangle);
        FileTools.saveAlertRegionsToFile("AlertRegions");
        sendAddEntityAck(SendSocket,  InternetAddrHostTarget, PortHostTarget, data, RECTANGLEENTITY, data.length, header);
    }

    /**
     * Stores the polygon header only; its vertices arrive afterwards through
     * ProcessAddPolygonCoords, which finds this polygon by timestamp and finishes it once
     * numCoords points are in.
     */
    public void ProcessAddPolygon (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                     byte[] data, int dataLen, byte[] header)
    {
        if (polygonAreasList == null)
            polygonAreasList = new ConcurrentHashMap<>();

        Polygon polygon = new Polygon(data, dataLen);

        polygonAreasList.put(new ByteArray(polygon.name), polygon);

        FileTools.saveAlertRegionsToFile("AlertRegions");
        sendAddEntityAck(SendSocket,  InternetAddrHostTarget, PortHostTarget, data, POLYGONENTITY, data.length, header);
    }

    /**
     * Receives one chunk of polygon vertices. Byte 10 bit 0 selects delta encoding, byte 11 is the
     * chunk's count, bytes 12 to 15 the polygon timestamp, bytes 16 and 17 the start index, and
     * coordinates begin at byte 18. When the chunk reaches numCoords, the bounding box, center,
     * radii and closed vertex arrays are built and the zone file is saved.
     */
    public void ProcessAddPolygonCoords (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                   byte[] data, int dataLen, byte[] header)
    {
        for(int i = 0; i < data.length; i++)
            System.out.print(data[i] + ",");
        System.out.println();

        // Reply layout: byte 0 status, bytes 1 to 9 name, 10 to 13 timestamp, 14 and 15 the start
        // index echoed as transaction id.
        byte[] response = new byte[16];

        // Packets too short for the header and start index are dropped without any reply.
        if(data.length < 18)
            return;

        System.arraycopy(data, 1, response, 1, 9); // name
        System.arraycopy(data, 12, response, 10, 4); // timestamp
        System.arraycopy(data, 16, response, 14, 2); // transaction id
        // Signed byte, so counts above 127 read as negative and are rejected by the check below.
        byte numCoords = data[11];
        int startIndx = Lib.B2W(data, 16);

        boolean deltas = (data[10] & 0x01) == 0x01;

        // The polygon is matched on the timestamp in this packet, not on the name; the first match
        // in map order wins.
        Polygon polygon = null;
        for (Map.Entry<ByteArray, Polygon> entry: polygonAreasList.entrySet()){
            if(entry.getValue().timeStamp == Lib.B2L(data, 12)){
                 polygon = entry.getValue();
                 break;
            }
        }
        // A positive latRadius is what the completion step below sets, so the chunk is treated as
        // a repeat and only answered: -102 when it ends exactly at numCoords, -100 otherwise.
        if(polygon != null && polygon.latRadius > 0) {
            if(startIndx + numCoords == polygon.numCoords)
                response[0] = -102;
            else
                response[0] = -100;
            Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            return;
        }

        // Until completion centerLat holds the end index of the last stored chunk (set below), so
        // a chunk may not start past it, nor run past numCoords or the array; delta mode needs an
        // absolute pair (26 bytes), absolute mode 8 bytes per vertex.
        if(polygon != null && (numCoords < 0 || startIndx > polygon.centerLat || startIndx + numCoords > polygon.numCoords
                || startIndx + numCoords > polygon.coordsArr.length
                || (deltas ? startIndx >= polygon.coordsArr.length || data.length < 26
                           : data.length < 18 + 8 * numCoords))){
            response[0] = -100;
            Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            return;
        }
        // The acceptance reply goes out before the vertices are stored, and it is also sent when
        // no polygon matched the timestamp.
        response[0] = -102;
        Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
        System.out.println("check polygon null...");

        if(polygon == null){
            System.out.println("polygon is null !!!");
            return;
        }

        System.out.println("coords test, numCoords = " + numCoords + " startIndx = " + startIndx + " polygon.coordsArr " + polygon.coordsArr.length);

        int ptr;
        int index;
        int count;

        // Delta mode: an absolute lat/lon pair at bytes 18 to 25, then 4-byte entries holding
        // signed little-endian 16-bit offsets added to the previous vertex.
        if((data[10] & 0x01) == 0x01){
            // first coordinate is absolute, the following ones are 16-bit deltas
            polygon.coordsArr[startIndx] = new Coords();
            polygon.coordsArr[startIndx].lat = Lib.B2L(data, 18);
            polygon.coordsArr[startIndx].lon = Lib.B2L(data, 22);
            System.out.println("coords test1 start" + polygon.coordsArr[startIndx].lat +
                    " " +
                    polygon.coordsArr[startIndx].lon);

            ptr = 26;
            // Stops after numCoords deltas, after 25 at most, at the end of the array, or when
            // fewer than 4 bytes remain. Example: a base latitude of 1000 with deltas +5 and -3
            // gives vertices 1000, 1005 and 1002.
            for(index = startIndx + 1, count = 1; count <= numCoords && index < polygon.coordsArr.length && count < 26
                    && ptr + 4 <= data.length; index++, count++){
                polygon.coordsArr[index] = new Coords();
                polygon.coordsArr[index].lat = polygon.coordsArr[index - 1].lat + byte2short(data, ptr);
                polygon.coordsArr[index].lon = polygon.coordsArr[index - 1].lon + byte2short(data, ptr + 2);
                ptr += 4;
            }
        }else{
            // Absolute mode: each vertex is 4 bytes of latitude followed by 4 bytes of longitude,
            // read with Lib.B2L.
            ptr = 18;
            index = startIndx;
            for(int i = 0; i < numCoords; i++, index++, ptr += 8){
                polygon.coordsArr[index] = new Coords();
                polygon.coordsArr[index].lat = Lib.B2L(data, ptr);
                polygon.coordsArr[index].lon = Lib.B2L(data, ptr + 4);
            }
        }

        for(index = 0; index < polygon.coordsArr.length; index++){
            if(polygon.coordsArr[index] != null)
                System.out.println("coords test1:" + (double)polygon.coordsArr[index].lat / DEGREE
                    + " " + (double)polygon.coordsArr[index].lon / DEGREE + ", ");
        }
        // Records progress in centerLat. Example: numCoords 40 sent as 25 points at index 0 and 15
        // at index 25; after the first chunk centerLat is 25 and the method returns, after the
        // second it is 40 and the polygon is finished.
        polygon.centerLat = startIndx + numCoords;
        if(polygon.centerLat < polygon.numCoords)
            return;

        // The first vertex seeds all four bounds; the loop stops at numCoords or at the first
        // missing vertex.
        for(index = 1, north = south = polygon.coordsArr[0].lat,
            east = west = polygon.coordsArr[0].lon; index < polygon.numCoords &&
                polygon.coordsArr[index] != null; index++)
        {
            if(polygon.coordsArr[index].lat < south)
                south = polygon.coordsArr[index].lat;
            else if(polygon.coordsArr[index].lat > north)
                north = polygon.coordsArr[index].lat;

            if(polygon.coordsArr[index].lon < west)
                west = polygon.coordsArr[index].lon;
            else if(polygon.coordsArr[index].lon > east)
                east = polygon.coordsArr[index].lon;
        }

        System.out.print("coords test: east = " + east + " west = " + west + ", north = " + north + " south = " + south);
        System.out.println();

        // A span over 180 degrees means the shape straddles the point where longitude wraps, so
        // longitudes above 180 degrees are shifted down by 360. Example: vertices at 2 and 358
        // degrees (720000 and 128880000) span 128160000; 358 becomes -720000, giving west -720000,
        // east 720000 and center 0. Bit 1 of area records the shift for checkOnPolygon.
        if(east - west > 64800000){ // 180 degrees;
            polygon.area.set(1, true); // day line
            for(index = 0, east = west = 0; index <  polygon.numCoords && polygon.coordsArr[index] != null; index++)
            {
                if(polygon.coordsArr[index].lon > 64800000){
                    polygon.coordsArr[index].lon -= 129600000;
                    if(polygon.coordsArr[index].lon < west)
                        west = polygon.coordsArr[index].lon;
                }else if(polygon.coordsArr[index].lon > east)
                    east = polygon.coordsArr[index].lon;
            }

        }

        // The real center overwrites the progress counter, so from here on centerLat is a
        // latitude.
        polygon.centerLat = (north + south)/2;
        polygon.centerLon = (east + west)/2;

        // meter_lon gives the per-unit factor for longitude at the center latitude, smaller toward
        // the poles, so the margin covers more longitude units there.
        double scale = meter_lon(polygon.centerLat); // 1 METER

        // Half-sizes of the box used by inBounds, widened by safetyMargin converted into
        // coordinate units; a nonzero latRadius also marks the polygon as finished for the chunk
        // handler and checkOnPolygon.
        polygon.latRadius = (long)((north - polygon.centerLat ) + polygon.safetyMargin/METER_LAT);
        polygon.lonRadius = (long)((east - polygon.centerLon ) + polygon.safetyMargin/scale);
        // Brings a center that the wrap shift made negative back into the 0 to 360 degree range.
        if(polygon.centerLon < 0) polygon.centerLon += 129600000;

        // One extra slot so the ring can be closed by repeating the first vertex at the end.
        polygon.xpoints = new long[polygon.coordsArr.length + 1]; // lon
        polygon.ypoints = new long[polygon.coordsArr.length + 1];  // lat

        for(index = 0; index < polygon.coordsArr.length && polygon.coordsArr[index] != null; index++)
        {
            polygon.xpoints[index] = polygon.coordsArr[index].lon;
            polygon.ypoints[index] = polygon.coordsArr[index].lat;
        }
        polygon.xpoints[polygon.xpoints.length - 1] = polygon.xpoints[0];
        polygon.ypoints[polygon.xpoints.length - 1] = polygon.ypoints[0];

        // partial decides the type byte sendPolygonEntityList reports for this polygon.
        polygon.partial = false;

        // The zone file is saved only once the polygon is finished, not after each chunk.
        FileTools.saveAlertRegionsToFile("AlertRegions");
        System.out.println(" coords test " + polygon.contains(12893950.0, 12472430.0));
    }

    /**
     * Same flow as ProcessAddCircle for a line header; its vertices follow through
     * ProcessAddLineCoords.
     */
    public void ProcessAddLine (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                     byte[] data, int dataLen, byte[] header)
    {
        if (lineAreasList == null)
            lineAreasList = new ConcurrentHashMap<>();

        Line line = new Line(data, dataLen);

        lineAreasList.put(new ByteArray(line.name), line);
        FileTools.saveAlertRegionsToFile("AlertRegions");
        sendAddEntityAck(SendSocket,  InternetAddrHostTarget, PortHostTarget, data, LINEENTITY, data.length, header);
    }

    /**
     * Receives one chunk of line vertices in the same layout as ProcessAddPolygonCoords and
     * finishes the line when the last chunk arrives. Unlike the polygon version, every reply
     * carries -33 in byte 0 and acceptance is shown by setting byte 16 to 1.
     */
    public void ProcessAddLineCoords (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                   byte[] data, int dataLen, byte[] header)
    {
        System.out.println("got line coords " + data.length );
        byte[] response = new byte[18];

        if(data.length < 18)
            return;

        response[0] = -33;
        System.arraycopy(data, 1, response, 1, 9); // name
        System.arraycopy(data, 12, response, 10, 4); // timestamp
        System.arraycopy(data, 16, response, 14, 2); // transaction id
        byte numCoords = data[11];
        int startIndx = Lib.B2W(data, 16);

        // Delta mode only when byte 10 equals exactly 1; any other value, unlike the polygon's bit
        // test, selects absolute coordinates.
        boolean deltas = data[10] == 1;

        Line line = null;
        for (Map.Entry<ByteArray, Line> entry: lineAreasList.entrySet()){
            if(entry.getValue().timeStamp == Lib.B2L(data, 12)){
                line = entry.getValue();
                break;
            }
        }
        // A finished line is only answered, with byte 16 set to 1 when the chunk ends exactly at
        // numCoords.
        if(line != null && line.latRadius > 0) {
            if(startIndx + numCoords == line.numCoords)
                response[16] = 1;
            Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            return;
        }

        // Same limits as the polygon check, with centerLat as the end of the last stored chunk; a
        // rejected chunk is answered with byte 16 still 0.
        if(line != null && (numCoords < 0 || startIndx > line.centerLat || startIndx + numCoords > line.numCoords
                || (deltas ? startIndx >= line.coordsArr.length || data.length < 26
                           : numCoords > line.coordsArr.length || data.length < 18 + 8 * numCoords))){
            Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            return;
        }
        response[16] = 1;
        Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);

        System.out.println("check line null...");

        if(line == null){
            System.out.println("line is null !!!");
            return;
        }

        System.out.println("coords test, numCoords = " + numCoords + " startIndx = " + startIndx);
        int ptr;
        int index;

        // Delta mode as in the polygon handler: an absolute pair at bytes 18 to 25, then 16-bit
        // offsets.
        if(data[10] == 1){
            // first coordinate is absolute, the following ones are 16-bit deltas
            line.coordsArr[startIndx] = new Coords();
            line.coordsArr[startIndx].lat = Lib.B2L(data, 18);
            line.coordsArr[startIndx].lon = Lib.B2L(data, 22);

            ptr = 26;
            // The bound startIndx + 25 allows at most 24 deltas after the absolute point.
            for(index = startIndx + 1; index <= startIndx + numCoords && index < startIndx + 25 && index < line.coordsArr.length
                    && ptr + 4 <= data.length; index++){
                line.coordsArr[index] = new Coords();
                line.coordsArr[index].lat = line.coordsArr[index - 1].lat + byte2short(data, ptr);
                line.coordsArr[index].lon = line.coordsArr[index - 1].lon + byte2short(data, ptr + 2);
                ptr += 4;
            }
        }else{
            ptr = 18;
            index = startIndx;
            for(int i = 0; i < numCoords; i++, index++, ptr += 8){
                line.coordsArr[index] = new Coords();
                line.coordsArr[index].lat = Lib.B2L(data, ptr);
                line.coordsArr[index].lon = Lib.B2L(data, ptr + 4);
            }
        }

        // centerLat tracks the end of the stored vertices until the line is finished.
        line.centerLat = startIndx + numCoords;

        if(line.centerLat < line.numCoords)
             return;

        // Bounding box over the stored vertices, seeded by the first one.
        for(index = 1, north = south = line.coordsArr[0].lat,
                east = west = line.coordsArr[0].lon; index < line.numCoords &&
                line.coordsArr[index] != null; index++)
        {
            if(line.coordsArr[index].lat < south)
                south = line.coordsArr[index].lat;
            else if(line.coordsArr[index].lat > north)
                north = line.coordsArr[index].lat;

            if(line.coordsArr[index].lon < west)
                west = line.coordsArr[index].lon;
            else if(line.coordsArr[index].lon > east)
                east = line.coordsArr[index].lon;
        }

        System.out.println();

        // A line spanning more than 180 degrees gets bit 0 of weekDays set and its longitudes
        // above 180 degrees shifted down by 360, as for polygons.
        if(east - west > 64800000){ // 180 degrees;
            line.weekDays |= (1 << 0); // day line
             for(index = 0, east = west = 0; index < line.numCoords && line.coordsArr[index] != null; index++)
                {
                    if(line.coordsArr[index].lon > 64800000)
                    {
                        line.coordsArr[index].lon -= 129600000;
                        if(line.coordsArr[index].lon < west)
                            west = line.coordsArr[index].lon;
                    }
                    else if(line.coordsArr[index].lon > east)
                        east = line.coordsArr[index].lon;
                }
        }
        // From here centerLat is a real latitude, and the nonzero latRadius set below marks the
        // line finished.
        line.centerLat = (north + south)/2;
        line.centerLon = (east + west)/2;

        double scale = meter_lon(line.centerLat); // 1 METER

        line.latRadius = (long)((north - line.centerLat )  + line.safetyMargin/ METER_LAT);
        line.lonRadius = (long)((east - line.centerLon ) + line.safetyMargin/scale);
        if(line.centerLon < 0) line.centerLon += 129600000;

        // Unlike the polygon arrays these have no extra closing slot, so the last vertex is not
        // joined back to the first.
        line.xpoints = new long[line.coordsArr.length]; // lon
        line.ypoints = new long[line.coordsArr.length];  // lat

        for(index = 0; index < line.coordsArr.length && line.coordsArr[index] != null; index++)
        {
            line.xpoints[index] = line.coordsArr[index].lon;
            line.ypoints[index] = line.coordsArr[index].lat;
        }
        // partial depends only on whether the first vertex exists.
        if(line.coordsArr[0] != null) line.partial = false; else line.partial = true;

        System.out.println(" coords test " + line.contains(DMStoLong(35, 11, 40.51),DMStoLong(31, 47, 47.44)));
    }

    /**
     * Converts degrees, minutes and seconds to hundredths of an arc-second, the same units as
     * DEGREE. Example: 35 degrees 11 minutes 40.51 seconds gives (126000 + 660 + 40.51) × 100 =
     * 12670051.
     */
    public static long DMStoLong (int Deg, int Min, double Sec)
    {
            return (long)((Deg*3600 + Min*60 + Sec) * 100);
    }

    /**
     * Reads a signed little-endian 16-bit value with the low byte at ptr and the high byte at ptr
     * + 1. Example: bytes 0x10, 0xFF give 0xFF10, which is -240.
     */
    public static short byte2short(byte[] data, int ptr)
    {
        return (short)((data[ptr + 1] << 8) | (data[ptr] & 0xff));
    }

    /**
     * Classifies the current position against every circle, rectangle and polygon in turn; lines
     * and routes are not checked here. InfoForUser.currentPosition must be set before this is
     * called.
     */
    public void checkOnAlerts(){
        if(circleAreasList != null)
            for (Map.Entry<ByteArray, Circle> entry: circleAreasList.entrySet()){
                checkOnCircle(entry.getValue());
            }

        if(rectangleAreasList != null)
            for (Map.Entry<ByteArray, Rectangle> entry: rectangleAreasList.entrySet()){
                checkOnRectangle(entry.getValue());
            }

        if(polygonAreasList != null)
            for (Map.Entry<ByteArray, Polygon> entry: polygonAreasList.entrySet()){
                checkOnPolygon(entry.getValue());
            }

        if(circleAreasList != null)
            for (Map.Entry<ByteArray, Circle> entry: circleAreasList.entrySet()){
            }
    }

    /**
     * Polygon regions: 1 outside and 4 inside; within safetyMargin of an edge, 1 becomes 2 and 4
     * becomes 3.
     */
    private void checkOnPolygon(Polygon entity){
        int region;

        long lat = (long)(InfoForUser.currentPosition.getLatitude() * DEGREE);
        long lon = (long)(InfoForUser.currentPosition.getLongitude() * DEGREE);

        // A latRadius of 0 is treated as unfinished, so the zone is skipped and its region left
        // unchanged.
        if(entity.latRadius == 0) return;
        if(!inBounds(lat, lon, entity.centerLat, entity.centerLon, entity.latRadius, entity.lonRadius))
            region = 1;
        else{
            long nearLon = lon;
            // For a polygon whose longitudes were shifted across the wrap, the position is shifted
            // the same way before the containment test.
            if(entity.area.get(1) && lon > 64800000)
                nearLon = lon - 129600000;
            // contains takes longitude first, matching xpoints holding the longitudes.
            if(entity.contains(nearLon, lat))  // inside
                region = 4;
            else
                region = 1;

                long latMargin;
                long lonMargin;

                // The margin test only runs inside the bounding box and only with a positive
                // margin; the margin is converted into latitude and longitude units for the
                // per-edge boxes.
                if(entity.safetyMargin > 0){
                    latMargin = (long)(entity.safetyMargin / METER_LAT);
                    lonMargin = (long)(entity.safetyMargin / meter_lon(entity.centerLat));
                    int i;
                    // Starting from the last vertex makes the first edge tested the closing one,
                    // from the last point back to the first.
                    long x1 = entity.coordsArr[entity.numCoords - 1].lat;
                    long y1 = entity.coordsArr[entity.numCoords - 1].lon;
                    for(i = 0; i < entity.numCoords; i++)
                    {
                        long x2 = entity.coordsArr[i].lat;
                        long y2 = entity.coordsArr[i].lon;

                        if(coordNearLine(lat, nearLon, x1, y1, x2, y2, entity.safetyMargin, latMargin, lonMargin)) break;
                        x1 = x2;
                        y1 = y2;
                    }

                    // The loop only breaks early on a near edge, so i below numCoords means the
                    // position lies within the margin.
                    if(i < entity.numCoords){ // near
                        if(region == 1) region = 2;else region = 3;
                    }
                }
                // safeZone is only ever set to true here, never cleared.
                if(region >= 3 && entity.safe) entity.safeZone = true;

                if(region >= 3) {
                    if (entity.ipRegion) parkingLot = true;
                    if (entity.auxiliary) auxiliary = true;
                }
        }

        // The previous region is kept so CheckForEvent can compare; region 0 is treated there as
        // no earlier reading.
        byte prevRegion = entity.region;
        entity.region = (byte)region;

        CheckForEvent(POLYGONENTITY, prevRegion, entity);
    }

    /**
     * Rectangle regions come from three nested boxes, and the position must fit both axes of a
     * box. Example: latRadius 1000 and latMargin 100 give 4 within 900 units of the center, 3
     * within 1000, 2 within 1100 and 1 beyond.
     */
    private void checkOnRectangle(Rectangle entity){
            int region;

            long lat = (long)(InfoForUser.currentPosition.getLatitude() * DEGREE);
            long lon = (long)(InfoForUser.currentPosition.getLongitude() * DEGREE);

            if(!inBounds(lat, lon, entity.centerLat, entity.centerLon, entity.latRadius + entity.latMargin, entity.lonRadius + entity.lonMargin))
                region = 1;
            else{
                if(inBounds((long)(InfoForUser.currentPosition.getLatitude() * DEGREE),
                        (long)(InfoForUser.currentPosition.getLongitude() * DEGREE),
                        entity.centerLat, entity.centerLon, entity.latRadius - entity.latMargin,
                        entity.lonRadius - entity.lonMargin))  // inside
                    region = 4;
                else if(inBounds((long)(InfoForUser.currentPosition.getLatitude() * DEGREE),
                        (long)(InfoForUser.currentPosition.getLongitude() * DEGREE),
                        entity.centerLat, entity.centerLon, entity.latRadius, entity.lonRadius)) // inside margin
                    region = 3;
                else
                    region = 2;  // near boundary
            }
            // Bit 8 of daysOfWeek marks a safe rectangle; being inside it sets safeZone.
            if(region >= 3 && entity.daysOfWeek.get(8)) entity.safeZone = true;

            if(region >= 3){
                if(entity.ipRegion) parkingLot = true;
                if(entity.auxiliary) auxiliary = true;
            }

            byte prevRegion = entity.region;
            entity.region = (byte)region;

            System.out.println("entity region = " + entity.region + " prev = " + prevRegion);
            CheckForEvent(RECTANGLEENTITY, prevRegion, entity);
    }

    /**
     * A box test comes first; only inside the box is the exact ellipsoid distance computed.
     */
    private void checkOnCircle(Circle entity){
        float distance = 0;
        int region;

        if(!inBounds((long)(InfoForUser.currentPosition.getLatitude() * DEGREE),
                (long)(InfoForUser.currentPosition.getLongitude() * DEGREE),
                entity.centerLat, entity.centerLon, entity.latRadius, entity.lonRadius)) {
            System.out.println("check events inBounds false");
            region = 1;
        } else {
            System.out.println("check events inBounds true");

            // Signed distance from the circle's edge in meters: negative inside, positive outside.
            distance = computeDistance(((double) entity.centerLat/DEGREE),((double) entity.centerLon/DEGREE),
                    InfoForUser.currentPosition.getLatitude(), InfoForUser.currentPosition.getLongitude()) - entity.radius;

            // Example with radius 500 and safetyMargin 50: 420 m from the center gives -80 and
            // region 4, 480 m gives 3, 530 m gives 2 and 600 m gives 1.
            if (distance < -entity.safetyMargin)
                region = 4;
            else if (distance < 0)
                region = 3;
            else if (distance < entity.safetyMargin)
                region = 2;
            else
                region = 1;

            if (region >= 3 && entity.daysOfWeek.get(8)) entity.safeZone = true;

            if (region >= 3) {
                if (entity.ipRegion) parkingLot = true;
                if (entity.auxiliary) auxiliary = true;
            }
        }
        byte prevRegion = entity.region;
        entity.region = (byte) region;

        CheckForEvent(CIRCLRENTITY, prevRegion, entity);
    }

    /**
     * Turns the change from prevregion to entity.region into events. warningType holds an armed
     * warning that is resent on every call while the region stays the same and is cleared whenever
     * the region changes. Going from 1 to 2 or from 4 to 3 only arms a warning; reaching the far
     * side sends an entry or exit event and stamps xBorderTime.
     */
    private void CheckForEvent(int entityType, byte prevregion, SuperAlertZone entity){
        // Region 0 means no earlier reading, so the first check only clears any warning and sends
        // nothing.
        if(prevregion == 0){
            entity.warningType = 0;
            Lib.insightLog.logMessage(Logger.MessagesLevel.Info, "End CheckForEvent: prevRegion = 0 ");
            return;
        }

        // Unchanged region: with a warning armed, region 2 repeats the entry warning and any other
        // region the exit warning.
        if(prevregion == entity.region){
            Lib.insightLog.logMessage(Logger.MessagesLevel.Info, "End CheckForEvent: prevRegion = entity.region " + entity.region);
            if ((entity.warningType == 0))
                return;
            else if(entity.region == 2)
                lib.sendEvent(entity.entryEmergencyXmit, entity.region, entityType, EntryWarning, entity.name, entity.entryEventStore,
                        entity.entryHistoryStore,
                        entity.entryPosXmit, 65535, System.currentTimeMillis());
            else
                lib.sendEvent(entity.exitEmergencyXmit, entity.region, entityType, ExitWarning, entity.name, entity.exitEventStore,
                        entity.exitHistoryStore,
                        entity.exitPosXmit, 65535, System.currentTimeMillis());

            return;
        }
        // previous and current regions are different
        entity.warningType = 0;

        // warningType has just been cleared, so only the transition below can arm a new one.
        switch(prevregion){
            case 4: // entity was inside
                // With no exit action configured, only a registration zone logs the exit, and the
                // method returns before saving the zone file.
                if (!entity.exitEventStore && !entity.exitHistoryStore && !entity.exitPosXmit && !entity.exitEmergencyXmit) {
                    if(entity.ipRegion)
                        lib.saveRegistrationRegionEvent(entity, ExitEvent);
                    return;
                }
                // 4 to 3 arms the exit warning; 4 to 2 or 1 is a full exit.
                if (entity.region == 3) { // exit warning
                    entity.warningType = ExitWarning;
                } else { // left the entity
                    lib.sendEvent(entity.exitEmergencyXmit, entity.region, entityType, ExitEvent, entity.name, entity.exitEventStore,
                            entity.exitHistoryStore,
                            entity.exitPosXmit, 65535, System.currentTimeMillis());
                    entity.xBorderTime = System.currentTimeMillis();
                }
                break;
            // From the inner border band, moving deeper to 4 is silent; moving to 2 or 1 sends an
            // exit event even though no warning was armed.
            case 3: // entity is inside its border
                if(entity.region == 4) // still inside entity but not on the border
                    break;

                lib.sendEvent(entity.exitEmergencyXmit, entity.region, entityType, ExitEvent, entity.name, entity.exitEventStore,
                        entity.exitHistoryStore,
                        entity.exitPosXmit, 65535, System.currentTimeMillis());
                entity.xBorderTime = System.currentTimeMillis();
                break;
            // From the outer band, falling back to 1 is silent; reaching 3 or 4 sends an entry
            // event.
            case 2: // approaching entity border
                if (entity.region == 1)  // still outside entity
                    break;


                lib.sendEvent(entity.entryEmergencyXmit, entity.region, entityType, EntryEvent, entity.name, entity.entryEventStore,
                             entity.entryHistoryStore, entity.entryPosXmit, 65535, System.currentTimeMillis());
                entity.xBorderTime = System.currentTimeMillis();
                break;
            // The registration entry is logged before the action check, so it happens even when no
            // entry action is configured.
            case 1: // entity is outside
                if(entity.ipRegion)
                    lib.saveRegistrationRegionEvent(entity, EntryEvent);
                if (!entity.entryEventStore && !entity.entryHistoryStore && !entity.entryPosXmit && !entity.entryEmergencyXmit)
                    return;
                if(entity.region == 2) { // going to entry entity, entry warning
                    entity.warningType = EntryWarning;
                } else { // entered the entity
                    lib.sendEvent(entity.entryEmergencyXmit, entity.region, entityType, EntryEvent, entity.name, entity.entryEventStore,
                            entity.entryHistoryStore, entity.entryPosXmit, 65535, System.currentTimeMillis());
                    entity.xBorderTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
        // Only transitions that reach this point save the zone file; the early returns above skip
        // it.
        FileTools.saveAlertRegionsToFile("AlertRegions");
    }

    /**
     * Copies bytes 1 to 9, 10 to 18 and 20 to 23 of data into the ack, so data needs at least 24
     * bytes or arraycopy throws IndexOutOfBoundsException; byte 10 of the ack carries the entity
     * type.
     */
    public static void sendAddEntityAck(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                     byte[] data, int type, int dataLen, byte[] header)
    {
        byte[] response = new byte[24];

            response[0] = 127;
            System.arraycopy(data, 1, response, 1, 9); // entity name;
            response[10] = (byte)type; // entity type;
            System.arraycopy(data, 10, response, 11, 9); // device name | name;
            System.arraycopy(data, 20, response, 20, 4); // entity timeStamp;

        for(int i = 0; i < 24; i++)
            System.out.print(response[i] + ",");
        Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
    }

    /**
     * 48-byte status reply: zone counts as 16-bit words, the movement limits, and two flag bytes
     * (32 and 44) built by OR-ing each boolean into its own bit.
     */
    public void sendRouteChkStatus (DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                         byte[] data, int type, byte[] header)
    {
        byte[] response = new byte[48];

            response[0] = 117; // tag
            System.arraycopy(data, 1, response, 1, 9); // SecurityName;

            Lib.L2B(300000L, response, 10); // maxSize;
            Lib.W2B(circleAreasList.size(), response, 14); //numCircles;
            Lib.W2B(rectangleAreasList.size(), response, 16); //numRectangles;
            Lib.W2B(polygonAreasList.size(), response, 18); //numPolygons;
            Lib.W2B(0, response, 20); //numSpheres;
            Lib.W2B(0, response, 22); //numTriangles;
            // The line count sits at bytes 46 and 47, after the movement fields.
            Lib.W2B(lineAreasList.size(), response, 46); //numLines;

            response[32] |= (movementControl.repeatStillEventStore ? 1 : 0) << 2;
            response[32] |= (movementControl.repeatStillHistoryStore ? 1 :0) << 3;
            response[32] |= (movementControl.repeatStillPosXmit ? 1 : 0) << 4;
            response[32] |= (movementControl.repeatStillEmergencyXmit ? 1 : 0) << 5;

            response[33] = movementControl.speedLimit;
            Lib.W2B(movementControl.speedRepeatInterval, response, 34);
            Lib.L2B(movementControl.maxStillTime, response, 36);
            // stillRadius is read from MyLocation.movementControl, while the other movement fields
            // come from this controller's own movementControl.
            Lib.W2B(MyLocation.movementControl.stillRadius, response, 40);
            Lib.W2B(MyLocation.movementControl.stillRadius, response, 40);
            Lib.W2B(movementControl.stillRepeatInterval, response, 42);

            // Byte 44: bits 0 to 3 are the speed event, history, position and emergency flags,
            // bits 4 to 7 the same four for the still condition.
            response[44] |= movementControl.speedEventStore ? 1 : 0;
            response[44] |= (movementControl.speedHistoryStore ? 1 : 0) << 1;
            response[44] |= (movementControl.speedPosXmit ? 1 : 0) << 2;
            response[44] |= (movementControl.speedEmergencyXmit ? 1 : 0) << 3;
            response[44] |= (movementControl.stillEventStore ? 1 : 0) << 4;
            response[44] |= (movementControl.stillHistoryStore ? 1 : 0) << 5;
            response[44] |= (movementControl.stillPosXmit ? 1 : 0) << 6;
            response[44] |= (movementControl.stillEmergencyXmit ? 1 : 0) << 7;

            Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response,  header);
    }

    /**
     * Sends one packet sequence per non-empty zone type, in the order circles, rectangles,
     * polygons, lines; when all are empty a single list packet with count 0 is sent instead.
     */
    public static void sendAllEntityList(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                     byte[] data,
                                     int dataLen, byte[] header) {

        boolean sentFlag = false;
        if(circleAreasList != null && circleAreasList.size() > 0) {
            sendCircleEntityList(SendSocket, InternetAddrHostTarget, PortHostTarget,
                data, dataLen, header);
            sentFlag = true;
        }

        if(rectangleAreasList != null && rectangleAreasList.size() > 0) {
            sendRectangleEntityList(SendSocket, InternetAddrHostTarget, PortHostTarget,
                    data, dataLen, header);
            sentFlag = true;
        }

        if(polygonAreasList != null && polygonAreasList.size() > 0) {
            sendPolygonEntityList(SendSocket, InternetAddrHostTarget, PortHostTarget,
                    data, dataLen, header);
            sentFlag = true;
        }

        if(lineAreasList != null && lineAreasList.size() > 0){
            sendLineEntityList(SendSocket, InternetAddrHostTarget, PortHostTarget,
                    data, dataLen, header);
            sentFlag = true;
        }

        if(!sentFlag){
            byte[] response = new byte[124];
            response[0] = -120;
            System.arraycopy(data, 1, response, 1, 9);
            Lib.W2B(0, response, 10);
            Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
        }
    }

    /**
     * Pages the circles into 124-byte packets: bytes 1 to 9 copied from the request, 10 and 11 the
     * entry count, then 14-byte entries (type, 9-byte name, 4-byte timestamp) from byte 12. count
     * grows per entry and per packet sent after the inner loop, which ends the outer loop.
     * Example: 8 circles go out as 7 then 1, 7 circles as one packet of 7, 3 as one packet of 3.
     */
    public static void sendCircleEntityList(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                             byte[] data, int dataLen, byte[] header) {

        int total = circleAreasList.size();
        // Works on a copy so entries can be removed as they are sent without touching the shared
        // map.
        ConcurrentHashMap<ByteArray, Circle> tempList = new ConcurrentHashMap<>();
        tempList.putAll(circleAreasList);

        Iterator<Map.Entry<ByteArray, Circle>> iter = tempList.entrySet().iterator();
        int pos;
        int per_packet = 0;
        for(int count = 0; count <= total;){
            byte[] response = new byte[124];
            response[0] = -120;
            System.arraycopy(data, 1, response, 1, 9); // SecurityName;
            pos = 12;
            while(iter.hasNext()){
                 // A full packet is sent here only when another entry is waiting; the last packet
                 // is sent after the loop.
                 if(per_packet == MAX_ENTITIES_TO_SEND) {
                    per_packet = 0;
                    Lib.W2B(MAX_ENTITIES_TO_SEND, response, 10);
                    Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
                    break;
                 }
                Map.Entry<ByteArray, Circle> entry = iter.next();

                per_packet++;
                count++;
                 response[pos++] = CIRCLRENTITY; //type;
                 System.arraycopy(entry.getValue().name, 0, response, pos, 9); // name;
                 pos += 9;
                 System.arraycopy(Lib.L2B(entry.getValue().timeStamp), 0 , response, pos, 4); // time stamp;
                 pos += 4;
                iter.remove();
            }
            // Sends a partly filled last packet or, once the copy is exhausted, the packet with
            // whatever count remains, such as a final full 7.
            if(per_packet > 0 && per_packet < MAX_ENTITIES_TO_SEND){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }else if(!iter.hasNext()){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }
        }
    }

    /**
     * Same paging as sendCircleEntityList, for rectangles.
     */
    public static void sendRectangleEntityList(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                                byte[] data,  int dataLen, byte[] header) {

        int total = rectangleAreasList.size();
        ConcurrentHashMap<ByteArray, Rectangle> tempList = new ConcurrentHashMap<>();
        tempList.putAll(rectangleAreasList);

        Iterator<Map.Entry<ByteArray, Rectangle>> iter = tempList.entrySet().iterator();
        int pos;
        int per_packet = 0;
        for(int count = 0; count <= total;){
            byte[] response = new byte[124];
            response[0] = -120;
            System.arraycopy(data, 1, response, 1, 9); // SecurityName;
            pos = 12;
            while(iter.hasNext()){
                if(per_packet == MAX_ENTITIES_TO_SEND) {
                    per_packet = 0;
                    Lib.W2B(MAX_ENTITIES_TO_SEND, response, 10);
                    Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
                    break;
                }
                Map.Entry<ByteArray, Rectangle> entry = iter.next();

                per_packet++;
                count++;
                response[pos++] = RECTANGLEENTITY; //type;
                System.arraycopy(entry.getValue().name, 0, response, pos, 9); // name;
                pos += 9;
                System.arraycopy(Lib.L2B(entry.getValue().timeStamp), 0 , response, pos, 4); // time stamp;
                pos += 4;
                iter.remove();
            }
            if(per_packet > 0 && per_packet < MAX_ENTITIES_TO_SEND){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }else if(!iter.hasNext()){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }
        }
    }

    /**
     * Same paging for polygons, except the type byte tells finished polygons from ones still
     * waiting for vertices.
     */
    public static void sendPolygonEntityList(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                             byte[] data,  int dataLen, byte[] header) {

        int total = polygonAreasList.size();
        ConcurrentHashMap<ByteArray, Polygon> tempList = new ConcurrentHashMap<>();
        tempList.putAll(polygonAreasList);

        Iterator<Map.Entry<ByteArray, Polygon>> iter = tempList.entrySet().iterator();
        int pos;
        int per_packet = 0;
        for(int count = 0; count <= total;){
            byte[] response = new byte[124];
            response[0] = -120;
            System.arraycopy(data, 1, response, 1, 9); // SecurityName;
            pos = 12;
            while(iter.hasNext()){
                if(per_packet == MAX_ENTITIES_TO_SEND) {
                    per_packet = 0;
                    Lib.W2B(MAX_ENTITIES_TO_SEND, response, 10);
                    Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
                    break;
                }
                Map.Entry<ByteArray, Polygon> entry = iter.next();

                per_packet++;
                count++;
                // partial is cleared by ProcessAddPolygonCoords when the last chunk arrives.
                if(!entry.getValue().partial) // complete
                    response[pos++] = POLYGONENTITY; //type;
                else
                    response[pos++] = 7; //type;

                System.arraycopy(entry.getValue().name, 0, response, pos, 9); // name;
                pos += 9;
                System.arraycopy(Lib.L2B(entry.getValue().timeStamp), 0 , response, pos, 4); // time stamp;
                pos += 4;
                iter.remove();
            }
            if(per_packet > 0 && per_packet < MAX_ENTITIES_TO_SEND){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }else if(!iter.hasNext()){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }
        }
    }

    /**
     * Same paging for lines, with a different type byte for lines still marked partial.
     */
    public static void sendLineEntityList(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget,
                                             byte[] data,  int dataLen, byte[] header) {

        int total = lineAreasList.size();
        ConcurrentHashMap<ByteArray, Line> tempList = new ConcurrentHashMap<>();
        tempList.putAll(lineAreasList);

        Iterator<Map.Entry<ByteArray, Line>> iter = tempList.entrySet().iterator();
        int pos;
        int per_packet = 0;
        for(int count = 0; count <= total;){
            byte[] response = new byte[124];
            response[0] = -120;
            System.arraycopy(data, 1, response, 1, 9); // SecurityName;
            pos = 12;
            while(iter.hasNext()){
                if(per_packet == MAX_ENTITIES_TO_SEND) {
                    per_packet = 0;
                    Lib.W2B(MAX_ENTITIES_TO_SEND, response, 10);
                    Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
                    break;
                }
                Map.Entry<ByteArray, Line> entry = iter.next();

                per_packet++;
                count++;
                if(!entry.getValue().partial) // complete
                    response[pos++] = LINEENTITY; //type;
                else
                    response[pos++] = 13; //type;
                System.arraycopy(entry.getValue().name, 0, response, pos, 9); // name;
                pos += 9;
                System.arraycopy(Lib.L2B(entry.getValue().timeStamp), 0 , response, pos, 4); // time stamp;
                pos += 4;
                iter.remove();
            }
            if(per_packet > 0 && per_packet < MAX_ENTITIES_TO_SEND){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }else if(!iter.hasNext()){
                count++;
                Lib.W2B(per_packet, response, 10);
                Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, response, header);
            }
        }
    }

    /**
     * Deletes the zone named in bytes 11 to 19 with the type in byte 10, then answers with the
     * request itself, byte 0 overwritten with 119 on success or 125 when the type is unknown or
     * the name is absent; the zone file is saved only on success.
     */
    public static void deleteEntity(DatagramSocket SendSocket, InetAddress InternetAddrHostTarget, int PortHostTarget, byte[] data, int dataLen, byte[] header)
    {
        boolean result = true;

        byte[] name = new byte[9];
        System.arraycopy(data, 11, name, 0, 9);
        ByteArray nameArr = new ByteArray(name);

        // Any type value other than the four listed fails.
        switch(data[10]){  // type
            case CIRCLRENTITY:
                if(circleAreasList.containsKey(nameArr)){
                    circleAreasList.remove(nameArr);
                }else
                    result = false;
                break;
            case RECTANGLEENTITY:
                if(rectangleAreasList.containsKey(nameArr))
                    rectangleAreasList.remove(nameArr);
                else
                    result = false;
                break;
            case POLYGONENTITY:
                if(polygonAreasList.containsKey(nameArr)){
                    polygonAreasList.remove(nameArr);
                }else
                    result = false;
                break;
            case LINEENTITY:
                if(lineAreasList.containsKey(nameArr))
                    lineAreasList.remove(nameArr);
                else
                    result = false;
                break;
            default:
                result = false;
                break;
        }

        // The caller's data array is changed in place and sent back as the reply.
        if(result){
            data[0] = 119;
            FileTools.saveAlertRegionsToFile("AlertRegions");
        } else
            data[0] = 125;
        Lib.SPMSend(SendSocket, InternetAddrHostTarget, PortHostTarget, data, header);
    }

    /**
     * True when the position lies within margin meters of the segment from (lat1, lon1) to (lat2,
     * lon2). A box around the segment, widened by latMargin and lonMargin, rejects far points
     * before the costlier lineDistance runs.
     */
    boolean coordNearLine(long lat, long lon, long lat1, long lon1, long lat2, long lon2, long margin,
                          long latMargin, long lonMargin)
    {
        long latR = (lat1 + lat2)/2;
        long latRadius = latR - lat1;
        long lonR;
        long lonRadius;

        if(latRadius < 0) latRadius = -latRadius;

        lonR = (lon1 + lon2)/2;
        lonRadius = lonR - lon1;
        if(lonRadius < 0) lonRadius = -lonRadius;

        // A half-span over 90 degrees means the short way between the ends crosses the wrap, so
        // the box is flipped. Example: ends at 1 and 359 degrees give center 180 and half-span
        // 179; flipped, the half-span is 1 degree and the center 360, which inBounds treats as 0.
        if(lonRadius > 32400000) // 90 degrees
        {
            lonRadius = 64800000 - lonRadius;
            if(lonR > 64800000) lonR -= 64800000;
            else lonR += 64800000;
        }

        // A distance equal to the margin still counts as near.
        if(!inBounds(lat, lon, latR, lonR, latRadius + latMargin, lonRadius + lonMargin))
             return false;
        else if(!(lineDistance(lat, lon, lat1, lon1, lat2, lon2) > margin))
             return true;


        return false;
    }

    /**
     * Distance in meters from a point to a segment. If the point lies behind the first end, the
     * distance to that end is returned; otherwise the distance to the second end is reduced to the
     * perpendicular by the sine of the angle at that end.
     */
    double lineDistance(long lat, long lon, long lat1, long lon1, long lat2, long lon2)
    {
        // Phi shrinks longitude differences by cos(latitude) so they compare with latitude
        // differences on a locally flat map.
        double Phi = Math.cos((double)lat / DEGREE * PI / 180);

        // A point on an end has distance 0, and a zero-length segment reduces to a point-to-point
        // distance.
        if(lat == lat1 && lon == lon1) return 0;
        if(lat == lat2 && lon == lon2) return 0;

        if(lat1 == lat2 && lon1 == lon2){ // reduced to point;
            return computeDistance((double)lat / DEGREE, (double)lon / DEGREE, (double)lat1 / DEGREE, (double)lon1 / DEGREE);
        }

        double numer = (double)lat1 - (double)lat;
        double denom = ((double)lon1 - (double)lon) * Phi;

        double angle = Math.atan2(numer, denom);
        // Adding PI turns the bearing from the point to end 1 into the bearing from end 1 to the
        // point; subtracting the segment's bearing leaves the angle at end 1.
        angle = angle + PI - Math.atan2((double)lat2 - (double)lat1, ((double)lon2 - (double)lon1) * Phi);
        if(angle > PI)
            angle -= 2 * PI;
        double angle0 = angle < 0 ? -angle : angle;
        // An angle of 90 degrees or more at end 1 means the point lies beyond that end, so end 1
        // itself is the nearest spot.
        if(angle0 >= PI / 2)
            return computeDistance((double)lat / DEGREE, (double)lon / DEGREE, (double)lat1 / DEGREE, (double)lon1 / DEGREE);

        double distance = computeDistance((double)lat / DEGREE, (double)lon / DEGREE, (double)lat2 / DEGREE, (double)lon2 / DEGREE);

        // Angle at end 2 between the direction to the point and the segment, folded into 0 to PI.
        denom = (double)lon2 - (double)lon;
        numer = (double)lat2 - (double)lat;
        angle = Math.atan2(numer, denom*Phi);
        angle -= Math.atan2((double)lat2 - (double)lat1, ((double)lon2 - (double)lon1) * Phi);
        if(angle < 0) angle = -angle;
        if(angle > PI) angle = 2 * PI - angle;
       // Below 90 degrees the point projects onto the segment and the distance times the sine
       // gives the perpendicular; otherwise the distance to end 2 stands. Example: 100 m to end 2
       // at 30 degrees gives 50 m.
       if(angle < PI/2) distance *= Math.sin(angle);

        return distance;
    }

    /**
     * Great-circle distance between two integer positions: each point sits on a unit cylinder at
     * height tan(latitude), at distance sec(latitude) from the center, and the law of cosines
     * gives the central angle. Example: two equator points 1 degree apart give about 0.017453 rad,
     * about 110671 meters with EARTH_RADIUS.
     */
    static long distance(long lat1, long lon1, long lat2, long lon2)
    {
        if(lat1 == lat2 && lon1 == lon2) return 0;

        double a, b, ty1, ty2, Ky1, Ky2, eta;
        long d = labs(lon2 - lon1);
        // A longitude difference over 180 degrees is taken the short way round; a becomes the
        // chord between the two meridians on a unit circle.
        a = ((double)(d > 64800000 ? 129600000 - d : d)) / DEGREE * PI / 180 / 2.0;
        a = Math.sin(a) * 2;

        ty1 = ((double)lat1) / DEGREE * PI / 180;
        ty2 = ((double)lat2) / DEGREE * PI / 180;

        // b is the squared straight-line distance between the two cylinder points.
        b = a * a + Math.pow(Math.tan(ty2) - Math.tan(ty1), 2);

        Ky1 = 1/(Math.cos(ty1));
        Ky2 = 1/(Math.cos(ty2));
        // Cosine of the central angle, from the two sides of length sec(latitude) and the squared
        // chord b; acos then gives the angle in radians.
        eta = (Ky1 * Ky1 + Ky2 * Ky2 - b) / (Ky1 * 2 * Ky2);
        eta = Math.acos(eta);
        return (long)(eta * EARTH_RADIUS); // earth radius in meters
    }

    // Vincenty inverse formula on the WGS-84 ellipsoid, result in meters
    private static float  computeDistance(double lat1, double lon1,
                                          double lat2, double lon2) {

        double f = 0.0033528106718309896;       // flattening
        double r = 0.996647189328169;           // 1 - flattening
        double ePrimeSq = 0.006739496756586903; // second eccentricity squared
        double b = 6356752.3142;                // semi-minor axis in meters

        // Inputs are in degrees; every angle below is in radians.
        lat1 *= (PI / 180.0);
        lon1 *= (PI / 180.0);
        lat2 *= (PI / 180.0);
        lon2 *= (PI / 180.0);

        // Reduced latitudes on the ellipsoid, using 1 minus the flattening.
        double U1 = Math.atan(Math.tan(lat1) * r);
        double U2 = Math.atan(r * Math.tan(lat2));
        double cosLat1 = Math.cos(U1);
        double cosLat2 = Math.cos(U2);
        double sinLat1 = Math.sin(U1);
        double sinLat2 = Math.sin(U2);
        double cosCos = cosLat1 * cosLat2;
        double sinSin = sinLat1 * sinLat2;
        double deltaLon = lon2 - lon1;

        double lambda = deltaLon;

        int iterCount = 0;

        double A = 0.0;
        double sigma = 0.0;
        double deltaSigma = 0.0;

        // Iterates the longitude difference on the auxiliary sphere at most 20 times; without
        // convergence the last values are used.
        while (iterCount < 20 )
        {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double t1 = cosLat2 * sinLambda;
            double t2 = cosLat1 * sinLat2 - sinLat1 * cosLat2 * cosLambda;
            double sinSigma = Math.sqrt(t1 * t1 + t2 * t2);
            double cosSigma = cosLambda * cosCos + sinSin;
            sigma = Math.atan2(sinSigma, cosSigma);

            // sinSigma is 0 for coincident points, so sinAlpha is set to 0 instead of dividing by
            // it.
            double sinAlpha = (sinSigma == 0) ? 0.0 :
                    sinLambda * cosCos / sinSigma;
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;

            // cosSqAlpha is 0 for a path along the equator, where cos2Sigma is set to 0 instead of
            // dividing.
            double cos2Sigma = (cosSqAlpha == 0) ? 0.0 :
                    (cosSigma - sinSin * 2.0 / cosSqAlpha);

            double uSquared = ePrimeSq * cosSqAlpha;
            A = uSquared / 16384.0 * (((320.0 - 175.0 * uSquared) * uSquared - 768.0) * uSquared + 4096.0) + 1.0;
            double B = uSquared / 1024.0 * (uSquared * ((74.0 - 47.0 * uSquared) * uSquared - 128.0) + 256.0);
            double C = f / 16.0 * cosSqAlpha * ((4.0 - cosSqAlpha * 3.0) * f + 4.0);
            double cos2SigmaSq = cos2Sigma * cos2Sigma;
            deltaSigma = B * sinSigma * (cos2Sigma + B / 4.0 *
                    ((cos2SigmaSq * 2.0 - 1.0) * cosSigma - B / 6.0 * cos2Sigma *
                            (sinSigma * 4.0 * sinSigma - 3.0) *
                            (cos2SigmaSq * 4.0 - 3.0)));
            double lambdaNext = deltaLon + (1.0 - C) * f * sinAlpha * (sigma + sinSigma * C *
                    (cos2Sigma + C * cosSigma * (2.0 * cos2Sigma * cos2Sigma - 1.0)));
            // Stops when the relative change in lambda drops below 1e-12.
            if (Math.abs((lambdaNext - lambda) / lambdaNext) < 1e-12)
                break;
            iterCount++;
            lambda = lambdaNext;
        }
        // Geodesic length in meters: semi-minor axis times A times (sigma - deltaSigma), narrowed
        // to float.
        return (float)(b * A * (sigma - deltaSigma));
    }

    static long labs(long a) { // absolute value
        return a < 0 ? -a : a;
    }

    /**
     * Longitude counterpart of METER_LAT at latitude lat, scaled by cos(latitude) so it shrinks
     * toward the poles; callers divide meters by it to get longitude units.
     */
    public static double meter_lon(long lat)
    {
        return Math.cos((double)lat / DEGREE * PI / 180) * METER_LAT * 1.009;
    }

    /**
     * True when x lies within x_size_x2 of x0 and y within y_size_x2 of y0, so both sizes act as
     * half-widths. Only y wraps, and callers pass latitude as x and longitude as y.
     */
    public boolean inBounds(long x, long y, long x0, long y0, long x_size_x2, long y_size_x2){
        long range;

        if(x <= x0 + x_size_x2 && x >= x0 - x_size_x2){

            range = y - y0;
            if(range < 0) range = -range;
            // Longitude distance is taken the short way round. Example: y at 1 degree (360000) and
            // y0 at 359 degrees (129240000) differ by 128880000, which becomes 720000, that is 2
            // degrees.
            if(range > 64800000 ) range = 129600000 - range;
            if(range <= y_size_x2)
                return true;
            }
        return false;
    }
}
