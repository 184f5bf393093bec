/*
 * Checks the Flutter shared-preferences XML in the app's shared_prefs directory. If the file
 * exists but fails a structural parse, it is replaced with the newest well-formed backup from the
 * app's files directory. The steps run in a fixed order: validate, pick a backup, stage a copy,
 * swap it in, then write a marker. Failures are logged rather than thrown.
 */
package app.prefs

import android.content.Context
import android.util.Log
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.util.ArrayDeque

object PreferencesRecovery {
    /**
     * Streams the file through a pull parser, pushing each start-tag name and popping on end tags.
     * A mismatched or unexpected end tag, no element at all, unclosed tags, or any parse or IO
     * exception yields false. For example, "<map><int/></map>" passes, but "<map>" does not.
     */
    private fun isValidXml(file: File): Boolean {
        return try {
            file.inputStream().use { input ->
                val parser = Xml.newPullParser()
                parser.setInput(input, Charsets.UTF_8.name())
                val stack = ArrayDeque<String>()
                var sawTag = false
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    when (event) {
                        XmlPullParser.START_TAG -> {
                            sawTag = true
                            stack.push(parser.name)
                        }
                        XmlPullParser.END_TAG -> {
                            if (stack.isEmpty() || stack.pop() != parser.name) return false
                        }
                    }
                    event = parser.next()
                }
                sawTag && stack.isEmpty()
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun isBackupFile(file: File): Boolean {
        return file.isFile &&
            file.name.startsWith("shared_preferences_backup_") &&
            file.name.endsWith(".xml") &&
            isValidXml(file)
    }

    fun restoreFromBackup(context: Context) {
        val preferencesFile = File(File(context.applicationInfo.dataDir, "shared_prefs"), "FlutterSharedPreferences.xml")
        // Recovery runs only for a file that is present but invalid; a missing file has nothing to
        // recover.
        if (!preferencesFile.exists() || isValidXml(preferencesFile)) return

        Log.w("PreferencesRecovery", "Corrupted Flutter SharedPreferences file detected")
        // Only valid backups qualify, and the newest modification time wins. If listFiles returns
        // null, no backup is found.
        val backup = context.filesDir
            .listFiles { file -> isBackupFile(file) }
            ?.maxByOrNull { it.lastModified() }
        if (backup == null) {
            Log.e("PreferencesRecovery", "No valid Android SharedPreferences backup available")
            return
        }

        try {
            preferencesFile.parentFile?.mkdirs()
            // Staging the copy in a sibling file means the corrupted file is removed only after a
            // copy has been checked.
            val temporaryFile = File(preferencesFile.parentFile, "FlutterSharedPreferences.xml.restore")
            backup.copyTo(temporaryFile, overwrite = true)
            // Rechecks the copied bytes before touching the live file.
            if (!isValidXml(temporaryFile)) {
                temporaryFile.delete()
                Log.e("PreferencesRecovery", "Temporary restored SharedPreferences file is invalid")
                return
            }
            if (preferencesFile.exists() && !preferencesFile.delete()) {
                temporaryFile.delete()
                Log.e("PreferencesRecovery", "Unable to delete corrupted SharedPreferences file")
                return
            }
            // If the rename fails, it falls back to copying and then removes the staging file.
            if (!temporaryFile.renameTo(preferencesFile)) {
                temporaryFile.copyTo(preferencesFile, overwrite = true)
                temporaryFile.delete()
            }
            // Records which backup the preferences were restored from
            File(context.filesDir, "shared_preferences_restore_success").writeText(backup.name)
            Log.i("PreferencesRecovery", "SharedPreferences restored from ${backup.name}")
        } catch (error: Exception) {
            Log.e("PreferencesRecovery", "Unable to restore SharedPreferences", error)
        }
    }
}
