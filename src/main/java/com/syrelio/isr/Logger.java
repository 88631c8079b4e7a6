/*
 * Single shared logger that forwards messages as comma-separated text commands through
 * Lib.sendTextCommand, gated by a saved configuration. setLoggerConfig stores an on/off switch, a
 * required level and a low-level flag, then writes them to SharedPreferences. For that reason
 * setSharedPref must be called before setLoggerConfig or initPrevConfig, which reloads and
 * re-saves them. logMessage applies the switch and the level filter. sendErrorLogToInsight goes
 * straight to sendLog, so it sends whatever the configuration says.
 */
package com.syrelio.isr;

import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    public static Logger logger;
    private boolean sendLogToInsight;
    SharedPreferences sharedPref;


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Each level carries a number from 1 to 3, and logMessage compares that number with
     * requiredMessageLevel.
     */
    public enum MessagesLevel {Info(1), Warning(2), Error(3);
        private int value;

        MessagesLevel(int value) {
            this.value = value;
        }
    }

    private int requiredMessageLevel;
    private boolean includeLowLevelLogs;
    private String organization = "";
    private String spmName = "";
    private String appName = "";
    private String appVersion = "";
    private String currentHomeApplicationName;



    Logger(){

    }

    /**
     * The instance is created on the first call and the same one is returned after that.
     */
    public static Logger getInstance(){
        if(logger == null){
            logger =  new Logger();
        }
        return logger;
    }

    public void setSharedPref(SharedPreferences sharedPref){
        this.sharedPref = sharedPref;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getSpmName() {
        return spmName;
    }

    public void setSpmName(String spmName) {
        this.spmName = spmName;
    }

    public void setLoggerConfig(boolean sendLogToInsight, int level, boolean includeLowLevelLogs){
        this.sendLogToInsight = sendLogToInsight;
        this.requiredMessageLevel = level;
        this.includeLowLevelLogs = includeLowLevelLogs;
        this.saveLogConfigToSharedPrefs();
    }

    public void saveLogConfigToSharedPrefs(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("sendLog", this.sendLogToInsight);
        editor.putInt("messageLevel", this.requiredMessageLevel);
        editor.putBoolean("includeLowLevel", this.includeLowLevelLogs);
        editor.apply();
    }


    public void logMessage(MessagesLevel level, String messageToSend){
        if(!sendLogToInsight){
            return;
        }
        if(!includeLowLevelLogs){
            // Without low-level logs, only the exact level passes. A required level of 2 sends
            // Warning alone.
            if(level.value == this.requiredMessageLevel){
                this.sendLog(level, messageToSend);
            }
        }
        else{
            // With low-level logs, that level and every lower one pass. A required level of 2
            // sends Info and Warning and drops Error.
            if(level.value <= this.requiredMessageLevel){
                this.sendLog(level, messageToSend);
            }
        }
    }

    private void sendLog(MessagesLevel level, String messageToSend){
        // Example: appName "X", version "1.0", Warning and "hi" give
        // "AndroidLog,X,1.0,Warning,hi". The level appears as its enum name.
        String command = "AndroidLog" + "," + appName + "," + appVersion + "," + level + ","  + messageToSend;
        Lib.sendTextCommand(command);

    }

    protected void sendErrorLogToInsight(String message, Exception e) {

        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        StringBuilder remainder = new StringBuilder();
        // When a cause exists, the first "Caused" section is used; otherwise the top exception is.
        // In either case, only its first line and first stack frame are kept, with '$' replaced by
        // spaces.
        String[] traceParts = errors.toString().split("Caused");
        if(traceParts.length > 1){
            String[] lines = traceParts[1].split("\n\t");
            remainder.append("Caused " + lines[0].replace('$',' ')+ "at " + (lines.length > 1 ? lines[1] : "").replace('$',' '));
        }
        else{
            String[] lines = traceParts[0].split("\n\t");
            remainder.append("Caused " + lines[0].replace('$',' ')+ "at " + (lines.length > 1 ? lines[1] : "").replace('$',' '));
        }
        sendLog(MessagesLevel.Error, message + remainder);
    }

    public void initPrevConfig(){
        // The defaults when nothing is saved are off, level 5, and no low-level logs. No level
        // equals 5, so with includeLowLevel false nothing passes even when logging is switched on,
        // while with it true all three levels pass.
        setLoggerConfig(sharedPref.getBoolean("sendLog", false), sharedPref.getInt("messageLevel", 5), sharedPref.getBoolean("includeLowLevel", false));

    }

    public void setDefaultHomeApplication(String name){
        currentHomeApplicationName = name;
    }
}
