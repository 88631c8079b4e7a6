/*
 * Runs as a thread that reads the device log through a logcat process with timestamps and copies
 * each line into log.txt under the app's external files directory. Lines that contain any of the
 * ignoredContent substrings are skipped before writing. After every line the whole file is read
 * back. Once it passes 15000 characters, it is overwritten with its last 15000, so it stays a
 * rolling tail of the newest output.
 */
package com.syrelio.isr;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IsrLogger extends Thread {
    int maxSize;

    public String[] ignoredContent;
    Context mContext;

    private String priority;

    public IsrLogger(Context mContext, String[] ignoredContent, int maxSize) {

        this.mContext = mContext;
        this.ignoredContent = ignoredContent;
        this.maxSize = maxSize;
    }

    @Override
    public void run() {
        try {
            String[] cmd = {
                    "logcat", "-v", "time"
            };

            Process logProcess = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    logProcess.getInputStream()));
            String line = null;
            // readLine blocks until logcat emits a line and returns null only when that output
            // ends, so this loop normally runs for the whole life of the thread.
            while ((line = reader.readLine()) != null) {
                saveToFile("log.txt", line);
                checkCrashesFileSize("log.txt");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean gotRelevantString(String currentStr){
        // A null filter lets every line through, and so does an empty array, because the loop then
        // finds no match.
        if(ignoredContent == null) return true;
        for(int i=0;i<ignoredContent.length; i++){
            if(currentStr.contains(ignoredContent[i])){
                return false;
            }
        }
        return true;
    }

    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Lines are rejoined with CRLF, the same ending saveToFile appends. The size test
            // counts characters, not bytes.
            sb.append(line).append("\r\n");
        }
        reader.close();
        return sb.toString();
    }

    public void checkCrashesFileSize(String currFileName){
        try {
            File fl = new File(mContext.getExternalFilesDir(null), currFileName);
            if(!fl.exists()){
                return;
            }
            FileInputStream fin=new FileInputStream(fl);
            String curr =convertStreamToString(fin);
            fin.close();
            // A 15020-character file is rewritten from character 20 onward, dropping the oldest
            // 20. Because the kept text ends in CRLF, the next append starts on a new line.
            if(curr.length() > 15000){
                saveCrashToNewFile("log.txt", curr.substring(curr.length() - 15000));
            }

        } catch (Exception e) {
            System.out.println("error in checkCrashes" + e.getMessage());
        }
    }

    public void saveCrashToNewFile(String fileName, String currToSave){
        File file = new File(mContext.getExternalFilesDir(null), fileName);

        FileOutputStream fOut = null;
        try {
            // false opens the file for overwrite, so the trimmed text replaces the old contents
            // instead of being added to them.
            fOut = new FileOutputStream(file, false);
            fOut.write(currToSave.getBytes());
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveToFile(String fileName, String currToSave){
        if(!gotRelevantString(currToSave)){
            return;
        }
        File file = new File(mContext.getExternalFilesDir(null), fileName);

        FileOutputStream fOut = null;
        try {
            // true appends. The file is opened and closed for each line, so every line is on disk
            // before checkCrashesFileSize reads the file back.
            fOut = new FileOutputStream(file, true);
            fOut.write(currToSave.getBytes());
            fOut.write("\r\n".getBytes());
            fOut.flush();
            fOut.close();

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

}
