/*
 * Static logging helper that echoes each message to logcat and also appends it to a per-day text
 * file when the activateLog preference is true. init must run first: it stores the Context, builds
 * the external log path and prunes old files. Until init runs, getInstance returns null. File
 * names are the prefix, then _yyyyMMdd, then .txt, so each day appends to one file. Name order
 * then matches date order, which clearOldLogs relies on to keep only the newest files.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class LogManager {
    private static String TAG = "LogManager";
    private static LogManager instance;
    private static Context context;
    private static boolean sdCardAvailable;

    private static String logFilePrefix = "log_acmeapp";
    private static String logFileExtension = ".txt";
    private static String logDirectory = "/AcmeApp/Logs/";
    private static String logPath = "";

    private static void clearOldLogs() {
        int i;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> fileList = new ArrayList<String>();

        String[] filePaths = context.fileList();
        // logMaxFile is stored as a string. A non-numeric or negative value falls back to 30,
        // while 0 is accepted and removes every matching file.
        String maxLogFileString = settings.getString("logMaxFile", "30");
        Integer maxLogFiles;
        try {
            maxLogFiles = Integer.valueOf(maxLogFileString);
        } catch (NumberFormatException ex) {
            maxLogFiles = 30;
        }
        if (maxLogFiles < 0)
            maxLogFiles = 30;
        if (!logPath.isEmpty()) {
            File logDir = new File(logPath);
            String[] logFiles = logDir.list();
            if (logFiles != null) {
                for (i = 0; i < logFiles.length; i++) {
                    // A name must be longer than the prefix and start with it, so only log-named
                    // files are listed for deletion.
                    if (logFiles[i].length() > logFilePrefix.length() && logFiles[i].substring(0, logFilePrefix.length()).equals(logFilePrefix))
                        fileList.add(logFiles[i]);
                }
                Collections.sort(fileList);
                // After sorting, the oldest names come first. With 35 matching files and a limit
                // of 30, the loop deletes indices 0 to 4 and keeps the 30 newest.
                for (i = 0; i < fileList.size() - maxLogFiles; i++) {
                    File deleteFile = new File(logPath + fileList.get(i));
                    deleteFile.delete();
                }
            }
        }

        // The same pruning runs again over log-named files in the app's internal files directory,
        // reusing the cleared list.
        fileList.clear();
        for (i = 0; i < filePaths.length; i++) {
            if (filePaths[i].length() > logFilePrefix.length())
                if (filePaths[i].substring(0, logFilePrefix.length()).equals(logFilePrefix))
                    fileList.add(filePaths[i]);
        }
        Collections.sort(fileList);
        for (i = 0; i < fileList.size() - maxLogFiles; i++) {
            File deleteFile = new File(context.getFilesDir(), fileList.get(i));
            deleteFile.delete();
        }
    }

    public static synchronized LogManager getInstance()
    {
        if (instance == null && context != null)
            instance = new LogManager();
        return instance;
    }

    public static void init(Context ctx)
    {
        context = ctx;
        sdCardAvailable = setupLogDirectory();
        clearOldLogs();
    }

    private static boolean setupLogDirectory()
    {
        logPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + logDirectory;

        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (mounted) {
            File mediaStorageDir;
            try {
                // Create the storage directory if it does not exist
                mediaStorageDir = new File(logPath);
                mediaStorageDir.mkdirs();
                new File(logPath + ".nomedia").createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // On a read-only card, logPath is blanked. clearOldLogs then skips the external directory,
        // and writeLog builds its path from the file name alone. The return value is the
        // MEDIA_MOUNTED test, which is false in this state.
        if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
            logPath = "";   //Because you cannot write on the sd card
        return mounted;
    }

    //Allows to change the settings programmatically.
    public void setLogSettings(String activate, String maxFiles)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // parseBoolean yields true only for "true" in any letter case, so any other text turns
        // file logging off. maxFiles is parsed only by clearOldLogs, which runs from init.
        sp.edit().putBoolean("activateLog", Boolean.parseBoolean(activate)).commit();
        sp.edit().putString("logMaxFile", maxFiles).commit();
    }

    public void writeLog(int type, String title, String text)
    {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        String prependString = "";
        String fileTimestamp = "_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Type 0 is DEBUG, 2 is WARNING, 3 is ERROR; 1 and every other value fall to INFO.
        switch(type)
        {
            case 0:     prependString = "DEBUG";
                break;
            case 2:     prependString = "WARNING";
                break;
            case 3:     prependString = "ERROR";
                break;
            default:    prependString = "INFO";
                break;
        }
        String line = timestamp + " - " + prependString + " - " + title + " - " + text + "\r\n";
        Log.d(TAG, timestamp + " - " + prependString + " - " + title + " - " + text);
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("activateLog", false))
        {
            // The file is opened in append mode on every call and closed by try-with-resources;
            // I/O failures are printed and not rethrown.
            try (FileOutputStream fos = new FileOutputStream(logPath + logFilePrefix + fileTimestamp + logFileExtension, true)) {
                fos.write(line.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
