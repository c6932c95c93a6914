/*
 * Wraps one private SharedPreferences file named "sdk." plus the given name. Subclasses get int
 * and long getters and setters and key removal, and a missing key reads as 0. During construction,
 * a legacy "gandalf." file is first renamed to the new name, so prefs then opens the migrated
 * data.
 */
package com.talvotix.sdk.core.prefs

import android.content.Context
import android.content.SharedPreferences
import java.io.File

internal abstract class BasePrefsStorage(
    protected val context: Context,
    private val prefsName: String
) {

    companion object {
        private const val LEGACY_DOMAIN = "gandalf"
        private const val DOMAIN = "sdk"
    }

    private val fileName = "$DOMAIN.$prefsName"

    /**
     * Declared above prefs because Kotlin runs initializers in declaration order, so the rename
     * happens before getSharedPreferences opens the file.
     */
    init {
        migratePrefsFileIfNeeded()
    }

    protected var prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    private fun migratePrefsFileIfNeeded() {
        val legacyFile = getPreferencesFile("$LEGACY_DOMAIN.$prefsName")
        if (legacyFile != null && legacyFile.exists()) {
            getPreferencesFile(fileName)?.let { newFile ->
                legacyFile.renameTo(newFile)
            }
        }
    }

    private fun getPreferencesFile(name: String): File? {
        // Builds "<data dir>/shared_prefs/<name>.xml" from the parent of filesDir. It returns null
        // when filesDir has no parent, and migration is then skipped.
        val dataDir = context.filesDir.parent ?: return null
        return File("$dataDir/shared_prefs/$name.xml")
    }

    protected fun setIntValue(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    protected fun getIntValue(key: String): Int {
        return prefs.getInt(key, 0)
    }

    protected fun incrementIntValue(key: String) {
        setIntValue(key, getIntValue(key) + 1)
    }

    protected fun setLongValue(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    protected fun getLongValue(key: String): Long {
        return prefs.getLong(key, 0)
    }

    protected fun resetValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * Clears every key in this file, including counters kept by subclasses.
     */
    fun reset() {
        prefs.edit().clear().apply()
    }
}
