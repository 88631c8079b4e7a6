/*
 * Static helpers that keep app state in files, in three formats: raw bytes or text, Java object
 * serialization (positions, addresses, alert regions, events, destinations, update settings), and
 * JSON text through json-simple (message history, driver details, driver options). Every path is
 * built from the static context, which must be assigned before any call. isMultimedia is checked
 * on each call and switches most methods between getExternalFilesDir(null) and getFilesDir(); some
 * methods always use the external directory. Each saver replaces its file except the location and
 * crash logs, which append. Readers return null, an empty string or -1 when the file is missing or
 * a caught exception occurs.
 */
package com.syrelio.isr;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import regions.RegionsControler;

public class FileTools {


    /**
     * Supplies the storage directories; while it is null every method throws NullPointerException
     * as soon as it builds its path.
     */
    static Context context;
    /**
     * When false, files go under getExternalFilesDir(null); when true, under getFilesDir(). Only
     * methods that test it follow it, and a file written under one setting is not found by a
     * reader running under the other.
     */
    static boolean isMultimedia =false;



    /**
     * Writes the whole array from offset 0, so the file ends up holding exactly the bytes of
     * writeBuffer.
     */
    public static void saveToFile(String fileName, byte[] writeBuffer){
        saveToFile(fileName, writeBuffer,0,writeBuffer.length);
    }
    /**
     * Always uses the external files directory, whatever isMultimedia says, and replaces earlier
     * contents because the stream is opened without append. The text is encoded with the platform
     * default charset.
     */
    public static void saveToFile(String filename, String data){
        File file = new File(context.getExternalFilesDir(null), filename);

        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads line by line and adds '\n' after every line, the last one included, so a file holding
     * "a\nb" comes back as "a\nb\n". A missing file and a read error both give "", the same as an
     * empty file, so callers cannot tell these cases apart. Reads from the external directory,
     * matching the two-argument text saveToFile.
     */
    public static String readFromFile(String filename){
        File file = new File(context.getExternalFilesDir(null), filename);
        if(!file.exists()){
            return "";
        }
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            return text.toString();
        }
        catch (IOException e) {
            return "";
        }

    }


    /**
     * Truncates the file and writes length bytes starting at offset. Offset and length must stay
     * inside writeBuffer, otherwise write throws IndexOutOfBoundsException, which is not caught
     * here. Failures to open or write are only printed, and the method returns normally.
     */
    public static void saveToFile(String fileName, byte[] writeBuffer, int offset, int length) {
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(writeBuffer, offset, length);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes a single read into buffer, so at most buffer.length bytes arrive and the stream may
     * deliver fewer than the file holds. Returns that byte count. It returns -1 for a missing file
     * or a caught exception, and also for an empty file, because read reports end of stream that
     * way.
     */
    public static int readFile(String fileName, byte[] buffer) {
        File file;
        
        if(!isMultimedia) {
             file = new File(context.getExternalFilesDir(null), fileName);
        } else {
             file = new File(context.getFilesDir(),fileName);
        }
        if (file.exists()) {
            try {
                InputStream inputStream = new FileInputStream(file);

                try {
                    int bytesRead = inputStream.read(buffer);
                    // Decodes the whole buffer, not only the bytesRead bytes, so bytes left over
                    // from earlier use of the buffer also show up in this log line.
                    System.out.println("reading from file " + fileName + ": " + new String(buffer, MainActivity.charset));
                    inputStream.close();
                    return bytesRead;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Serializes lastPosition with Java object serialization and replaces the file. LastPosition
     * must be Serializable, or writeObject fails with an IOException that is only printed.
     */
    public static void saveLastPositionToFile(String fileName, LastPosition lastPosition) {
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }

        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(lastPosition);
            fos.close();
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back what saveLastPositionToFile wrote and returns it as a new Location, not as the
     * stored LastPosition. Returns null for a missing file or a caught exception. A file holding
     * another type throws ClassCastException to the caller, because that exception is not among
     * those caught.
     */
    public static Location readLastPositionFile(String fileName) {
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }
        if (file.exists()) {
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
                LastPosition lastPosition = (LastPosition) objectInputStream.readObject();
                objectInputStream.close();
                System.out.println("read last position " + lastPosition.getmLatitude());
                return   copyLastPositionToLocation(lastPosition);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a fresh Location field by field from the stored copy: provider, time, latitude,
     * longitude, altitude, speed, bearing and accuracy. Anything else a Location can carry stays
     * at its default.
     */
    private static Location copyLastPositionToLocation(LastPosition lastPosition) {
        Location loc =new Location(lastPosition.getmProvider());

        loc.setProvider(lastPosition.getmProvider());
        loc.setTime(lastPosition.getmTime());
        loc.setLatitude(lastPosition.getmLatitude());
        loc.setLongitude(lastPosition.getmLongitude());
        loc.setAltitude(lastPosition.getmAltitude());
        loc.setSpeed(lastPosition.getmSpeed());
        loc.setBearing(lastPosition.getmBearing());
        loc.setAccuracy(lastPosition.getmAccuracy());

        return loc;
    }


    /**
     * Stores the address by Java serialization and replaces the file; readIpFile is the matching
     * reader and makes the same isMultimedia choice.
     */
    public static void saveLastIpToFile(String fileName, InetAddress address) {
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(address);
            System.out.println("saved address " + address.toString());
            fos.close();
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the InetAddress stored by saveLastIpToFile, or null when the file is missing or a
     * caught exception occurs.
     */
    public static InetAddress readIpFile(String fileName) {
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }
        if (file.exists()) {
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
                InetAddress address = (InetAddress) objectInputStream.readObject();
                objectInputStream.close();
                return address;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends one line per call: name, latitude and longitude separated by spaces. For example,
     * name "home" at 32.0, 34.5 adds "home 32.0 34.5". Always writes to the external directory.
     * IOException is caught inside, so the declared throws is not reached from this body.
     */
    public static void saveLocationToFile(String saveLogFileName, String name, double latitude, double longitude) throws IOException {

        // Gets the file from the primary external storage space of the current application.
        try {
            File logFile = new File(context.getExternalFilesDir(null), saveLogFileName);
            FileWriter writer = new FileWriter(logFile, true);  // Writes the content to the file
            writer.append(name);
            writer.append(' ');
            writer.append(String.valueOf(latitude));
            writer.append(' ');
            writer.append(String.valueOf(longitude));
            writer.append('\n');
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends crashLog plus a newline, so repeated crashes pile up in one file. Unlike
     * saveLocationToFile, it follows isMultimedia.
     */
    public static void saveCrashToFile(String saveLogFileName, String crashLog) {

        try {
            File logFile;
            if (!isMultimedia){
             logFile = new File(context.getExternalFilesDir(null), saveLogFileName);
            } else {
                logFile = new File(context.getFilesDir(),saveLogFileName);
            }
            FileWriter writer = new FileWriter(logFile, true);  // Writes the content to the file
            writer.append(crashLog);
            writer.append('\n');
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts RegionsControler's four area collections into one map under the keys circles,
     * rectangles, polygons and lines, serializes the map and replaces the file. A collection is
     * stored only when it is non-null and non-empty, so with two circles and nothing else the map
     * has the single key circles. When all four are empty the file is still rewritten, holding an
     * empty map.
     */
    public static void saveAlertRegionsToFile(String fileName) {
        System.out.println("saving " + fileName);
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }
        // The collections go in by reference, so what gets written is their content at the moment
        // writeObject runs.
        ConcurrentHashMap<String, ConcurrentHashMap> areas = new ConcurrentHashMap<String, ConcurrentHashMap>();

        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            if (RegionsControler.circleAreasList !=null){
                if (RegionsControler.circleAreasList.size() > 0) {
                areas.put("circles", RegionsControler.circleAreasList);
            }
            }
            if (RegionsControler.rectangleAreasList != null) {
                if (RegionsControler.rectangleAreasList.size() > 0) {
                areas.put("rectangles", RegionsControler.rectangleAreasList);
            }}
            if (RegionsControler.polygonAreasList != null) {
                if (RegionsControler.polygonAreasList.size() > 0) {
                areas.put("polygons", RegionsControler.polygonAreasList);
            }}
            if (RegionsControler.lineAreasList != null) {
                if (RegionsControler.lineAreasList.size() > 0) {
                areas.put("lines", RegionsControler.lineAreasList);
            }}
            objectOutputStream.writeObject(areas);
            fos.close();
            objectOutputStream.close();
            Log.d("il.co.isrCorp", "save file " + fileName);
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("il.co.isrCorp", "didnt save file " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Returns the map written by saveAlertRegionsToFile, and any of the four keys may be absent
     * because empty collections were left out. Returns null for a missing file or a caught
     * failure, including an ArrayIndexOutOfBoundsException raised while deserializing.
     */
    public static ConcurrentHashMap<String, ConcurrentHashMap> readAlertregionsFile(String fileName) {

        File file;
        if(!isMultimedia) {
             file = new File(context.getExternalFilesDir(null),fileName);
        } else {
             file = new File(context.getFilesDir(),fileName);
        }
        if (file.exists()) {

            try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file))) {
                ConcurrentHashMap<String, ConcurrentHashMap> areas = (ConcurrentHashMap<String, ConcurrentHashMap>) objectInputStream.readObject();
                objectInputStream.close();
                Log.d("il.co.isrCorp", "read file " + fileName);
                return areas;

            } catch (ClassNotFoundException e) {
               e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            }
        }
        return null;
    }


    /**
     * Serializes the list as one object and replaces the file. Every element must be serializable
     * for writeObject to succeed. readEventsFromFile expects the elements to be byte arrays.
     */
    public static void saveEventsToFile(String fileName, List events) {
        System.out.println("saving " + fileName);
        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(events);
            fos.close();
            objectOutputStream.close();
            Log.d("il.co.isrCorp", "save file " + fileName);
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("il.co.isrCorp", "didnt save file " + fileName);
            e.printStackTrace();
        }
    }
    /**
     * The cast to List<byte[]> is unchecked: elements of another type get through here and fail
     * only where a caller uses them as byte[]. Returns null for a missing file or a caught
     * failure.
     */
    public static List<byte[]> readEventsFromFile(String fileName) {

        File file;
        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(),fileName);
        }
        if (file.exists()) {

            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
                List<byte[]> events = (List<byte[]>) objectInputStream.readObject();
                objectInputStream.close();
                Log.d("il.co.isrCorp", "read file " + fileName);
                return events;

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Serializes the destination array into the external directory, whatever isMultimedia says,
     * and replaces the file.
     */
    public static void saveToFile(String fileName, IpPort[] destination) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(destination);
            fos.close();
            objectOutputStream.close();
            Log.d("il.co.isrCorp", "save file " + fileName);
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("il.co.isrCorp", "didnt save file " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Reads from the external directory, matching the IpPort[] saveToFile. A stored empty array
     * comes back as an empty array, not null, and the log line reads the first entry only when one
     * exists.
     */
    public static IpPort[] readDestinationsFile(String fileName) {

        File file = new File(context.getExternalFilesDir(null), fileName);
        if (file.exists()) {
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
                IpPort[] destinations = (IpPort[]) objectInputStream.readObject();
                objectInputStream.close();
                if (destinations.length > 0)
                    System.out.println("Sending to destination in read " + destinations[0].port);
                return destinations;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Writes messages as one JSON array to fileName plus ".json". The FileWriter is opened before
     * the try, so a failure to open it reaches the caller as IOException instead of being logged.
     */
    public static void saveHistoryMsgToFile(String fileName, JSONArray messages) throws IOException {


        FileWriter writer ;
        if(!isMultimedia) {
            writer = new FileWriter(context.getExternalFilesDir(null) + "/" + fileName+".json");
        } else {
            writer = new FileWriter(context.getFilesDir()  + "/" + fileName+".json");
        }
        try {
            // A null list is replaced by a one-element array whose stringMsg holds a fixed text,
            // so the file always holds a non-empty array.
            if (messages == null){
                messages=new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("stringMsg", "לא קיימות הודעות");
                messages.add( obj);
            }
   // Keeps only the newest 1000 entries by dropping from the front, so 1003 entries lose the first
   // three. This trims the caller's array in place, not a copy.
   if (messages.size() > 1000) {
    while (messages.size() > 1000) {
        messages.remove(0);
    }
}

            writer.write(messages.toJSONString()) ;
            writer.flush();
            writer.close();
            Log.d("il.co.isrCorp", "save file " + fileName);
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("il.co.isrCorp", "didnt save file " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * First tries fileName.json, parsed as a JSON array. Any exception there gives null, including
     * a top-level value that is not an array. The older file under the bare name is consulted only
     * when the .json file is absent.
     */
    public static JSONArray readHistotyMsgFile(String fileName) {

        File file;

        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName+".json");
        } else {
            file = new File(context.getFilesDir(), fileName+".json");
        }
        if (file.exists()) {
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
                JSONParser parser = new JSONParser();
                return (JSONArray) parser.parse(reader);
            } catch (Exception e) {
                return null;
            }
        } else {
            // Older history files hold a serialized list of plain strings; convert them to JSON
            if(!isMultimedia) {
                file = new File(context.getExternalFilesDir(null), fileName);
            } else {
                file = new File(context.getFilesDir(), fileName);
            }
            if (file.exists()) {
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
                    ArrayList<String> msgStringArr = (ArrayList<String>) objectInputStream.readObject();
                    objectInputStream.close();

                    JSONArray messages = new JSONArray();
                    for (String str:msgStringArr) {
                        JSONObject obj = new JSONObject();
                        // Splits on the two-character separator "-<": "abc-<hello" gives sender
                        // abc and text hello. With more separators only the second piece is kept,
                        // so "a-<b-<c" gives text b. "abc-<" splits into one piece, so the whole
                        // string goes to the fixed-sender branch.
                        if(str.split("-<").length > 1){
                            obj.put("sender", str.split("-<")[0]);
                            // Double quotes become "~~", so say "hi" turns into say ~~hi~~.
                            obj.put("stringMsg", str.split("-<")[1].replace("\"", "~~"));
                        } else {
                            obj.put("sender", "סדרן");
                            obj.put("stringMsg", str.replace("\"", "~~"));
                        }
                        // Every converted entry is marked incoming.
                        obj.put("typMsg", "incoming");
                        messages.add( obj);
                    }
                    // Writing the .json file makes later calls take the JSON branch, and the old
                    // file stays on disk. The save trims messages in place to 1000 entries, so the
                    // array returned matches what was written. An IOException from the save lands
                    // in the IOException catch below, and the method then returns null.
                    saveHistoryMsgToFile(fileName,messages);
                    Log.d("il.co.isrCorp", "read file " + fileName);
                    return messages;

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                    Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("il.co.isrCorp", "didnt read file " + fileName + " cause " + e.getMessage());
                }

            }

        }

        return null;
    }


    /**
     * Deletes only fileName.json and returns File.delete's result, which is false when the file
     * did not exist; the log line is written either way. An older serialized file under the bare
     * name is not removed, so the next readHistotyMsgFile converts it again.
     */
    public static boolean DeleteHistoryMsgFile(String fileName) {

        File file;

        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null),fileName+".json");
        } else {
            file = new File(context.getFilesDir(), fileName+".json");
        }
        try {
            boolean res = file.delete();
            Log.d("il.co.isrCorp", "delete file " + fileName);
            return res;

        } catch (Exception e) {
            System.out.println("didnt delete file");
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Replaces fileName.json in the external directory with the JSON of details. Deleting first
     * and then opening in append mode leaves the file holding only the new text.
     */
    public static void saveToFileDetailsDriver(String fileName, JSONObject details) {
        File file = new File(context.getExternalFilesDir(null), fileName + ".json");
        if (file.exists()){
            file.delete();
            file = new File(context.getExternalFilesDir(null), fileName + ".json");
        }

        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(details.toJSONString()) ;
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses fileName.json from the external directory as a JSON object. Returns null for a
     * missing file, a read error or malformed JSON. A top-level value that is not an object throws
     * ClassCastException to the caller.
     */
    public static JSONObject readDetailsDriverFile(String fileName) {

        File file = new File(context.getExternalFilesDir(null), fileName+".json");

        if (file.exists()) {
            JSONParser parser = new JSONParser();
            try (FileReader reader = new FileReader(file)) {
                return (JSONObject) parser.parse(reader);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null ;
    }




    /**
     * Serializes updateConfig and replaces the file; readUpdateConfigFile is the matching reader
     * and makes the same isMultimedia choice.
     */
    public static void saveToFileUpdateConfig(String fileName, UpdateConfig updateConfig) {

        File file;

        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(), fileName);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(updateConfig);
            fos.close();
            objectOutputStream.close();
            Log.d("il.co.isrCorp", "save file " + fileName);
        } catch (FileNotFoundException e) {
            System.out.println("didnt write to file");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("il.co.isrCorp", "didnt save file " + fileName);
            e.printStackTrace();
        }
    }


    /**
     * Same delete-then-write pattern as saveToFileDetailsDriver, applied to the driver options
     * object.
     */
    public static void saveToFileDriverOp(String fileName, JSONObject driverOp) {
        File file = new File(context.getExternalFilesDir(null), fileName + ".json");
        if (file.exists()){
            file.delete();
            file = new File(context.getExternalFilesDir(null), fileName + ".json");
        }

        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(driverOp.toJSONString()) ;
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses fileName.json as a JSON object, returning null in the same cases as
     * readDetailsDriverFile.
     */
    public static JSONObject readDriverOpFile(String fileName) {

        File file = new File(context.getExternalFilesDir(null), fileName+".json");

        if (file.exists()) {
            JSONParser parser = new JSONParser();
            try (FileReader reader = new FileReader(file)) {
                return (JSONObject) parser.parse(reader);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null ;
    }


    /**
     * Returns the UpdateConfig stored by saveToFileUpdateConfig, or null for a missing file or a
     * caught exception.
     */
    public static UpdateConfig readUpdateConfigFile(String fileName) {
        File file;

        if(!isMultimedia) {
            file = new File(context.getExternalFilesDir(null), fileName);
        } else {
            file = new File(context.getFilesDir(), fileName);
        }
        if (file.exists()) {
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));
                UpdateConfig msgObject = (UpdateConfig) objectInputStream.readObject();
                objectInputStream.close();
                return msgObject;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
