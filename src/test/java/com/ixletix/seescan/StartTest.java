/*
 * Robolectric tests for what happens when the app starts: corrupt Flutter shared preferences are
 * replaced from the newest backup that parses, old log files beyond a stored limit are deleted,
 * and the log and sqlite3_flutter_libs channels answer calls. Each test writes files under the
 * app's data and files folders or the public Documents folder before host.start, then checks them
 * afterwards. write and read are shared with EagleTest.
 */
package com.ixletix.seescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Method channel name for the app's log settings and log writes.
     */
    static final String LOG = "com.ixletix.seescan/utils/log_manager";
    private final Host host = new Host();

    /**
     * Creates any missing parent folders first, so tests can write deep paths in one call.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The preferences file that start checks and restores, under the app's data folder.
     */
    private File preferences() {
        return new File(host.app.getApplicationInfo().dataDir, "shared_prefs/FlutterSharedPreferences.xml");
    }

    /**
     * The modified time sets which backup counts as newest.
     */
    private File backup(String name, String text, long modified) throws Exception {
        File file = write(new File(host.app.getFilesDir(), name), text);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void startRestoresCorruptedPreferencesFromTheNewestValidBackup() throws Exception {
        // Trace: the preferences lack closing tags; backup 3 is newest but broken, so backup 2
        // wins over the older 1, and other_backup_4.xml, though newer and valid, is passed over,
        // so only the shared_preferences_backup names compete.
        write(preferences(), "<map><string name=\"token\">");
        backup("shared_preferences_backup_1.xml", "<map><string name=\"token\">old</string></map>", 1000);
        backup("shared_preferences_backup_2.xml", "<map><string name=\"token\">new</string></map>", 2000);
        backup("shared_preferences_backup_3.xml", "<map><string name=\"token\">broken</map>", 3000);
        backup("other_backup_4.xml", "<map/>", 4000);

        host.start();

        assertEquals("<map><string name=\"token\">new</string></map>", read(preferences()));
        // The restore leaves a marker file holding the name of the backup it used.
        assertEquals("shared_preferences_backup_2.xml", read(new File(host.app.getFilesDir(), "shared_preferences_restore_success")));
    }

    @Test
    public void startLeavesValidPreferencesAndGoesOnWithoutAValidBackup() throws Exception {
        write(preferences(), "<map><string name=\"token\">kept</string></map>");
        backup("shared_preferences_backup_1.xml", "<map><string name=\"token\">old</string></map>", 1000);
        host.start();
        assertEquals("<map><string name=\"token\">kept</string></map>", read(preferences()));
        // Valid preferences are kept and no marker is written, even with a valid backup present.
        assertFalse(new File(host.app.getFilesDir(), "shared_preferences_restore_success").exists());

        write(preferences(), "<map>");
        backup("shared_preferences_backup_1.xml", "<map></set>", 1000);
        // A second Host starts afresh with broken preferences and only a broken backup; the file
        // stays as it was, one log line reports no backup, and the log channel still answers.
        Host second = new Host();
        second.start();
        assertEquals("<map>", read(preferences()));
        assertEquals(1, ShadowLog.getLogsForTag("PreferencesRecovery").stream()
                .filter(item -> item.msg.equals("No valid Android SharedPreferences backup available")).count());
        assertEquals("success: Config done", second.call(LOG, "config", Map.of("is_enable", "false", "max_files", "3")));
    }

    @Test
    public void startMakesTheLogFolderAndDeletesTheOldestLogsBeyondTheLimit() throws Exception {
        File logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AcmeApp/Logs");
        for (String day : new String[]{"20240103", "20240101", "20240104", "20240102"}) {
            write(new File(logs, "log_acmeapp_" + day + ".txt"), day);
        }
        write(new File(logs, "notes.txt"), "kept");
        // With a limit of 2, the two files with the earliest date stamps in their names are
        // deleted, although they were not the first written; notes.txt is left alone and a
        // .nomedia file is added.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("logMaxFile", "2").commit();

        host.start();

        String[] left = logs.list();
        Arrays.sort(left);
        assertEquals(Arrays.asList(".nomedia", "log_acmeapp_20240103.txt", "log_acmeapp_20240104.txt", "notes.txt"), Arrays.asList(left));
    }

    @Test
    public void logChannelStoresItsSettingsAndWritesFlutterLinesWhileEnabled() throws Exception {
        host.start();
        File today = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "AcmeApp/Logs/log_acmeapp_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");

        // config stores is_enable as the boolean activateLog and max_files as the string
        // logMaxFile.
        assertEquals("success: Config done", host.call(LOG, "config", Map.of("is_enable", "true", "max_files", "5")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("activateLog", false));
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(host.app).getString("logMaxFile", null));
        for (String level : new String[]{"0", "1", "2", "3"}) {
            assertEquals("success: Log wrote", host.call(LOG, "write", Map.of("level", level, "log", "line " + level)));
        }
        // Levels 0 to 3 are written to today's file as DEBUG, INFO, WARNING and ERROR lines tagged
        // Flutter, each ended by CRLF.
        String[] lines = read(today).split("\r\n");
        assertEquals(4, lines.length);
        assertTrue(lines[0].endsWith(" - DEBUG - Flutter - line 0"));
        assertTrue(lines[1].endsWith(" - INFO - Flutter - line 1"));
        assertTrue(lines[2].endsWith(" - WARNING - Flutter - line 2"));
        assertTrue(lines[3].endsWith(" - ERROR - Flutter - line 3"));

        // Once logging is disabled, writes add nothing to the file, and an unknown method answers
        // not implemented.
        host.call(LOG, "config", Map.of("is_enable", "false", "max_files", "5"));
        host.call(LOG, "write", Map.of("level", "1", "log", "not written"));
        assertEquals(4, read(today).split("\r\n").length);
        assertEquals("not implemented", host.call(LOG, "read", Map.of()));
    }

    @Test
    public void sqlitePluginIsRegisteredLoadsTheNativeLibraryAndIsDetachedOnDestroy() {
        host.start();
        // The plugin's channel answers load until destroy detaches it.
        assertEquals("success: null", host.call("sqlite3_flutter_libs", "load", Map.of()));
        host.controller.pause().stop().destroy();
        assertEquals("not implemented", host.call("sqlite3_flutter_libs", "load", Map.of()));
    }
}
