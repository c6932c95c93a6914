package com.talvotix.sdk.utils

import android.content.Context
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.OutputStreamWriter

/**
 * Facilitates the storage of single objects or lists of objects into JSON format within app storage.
 * This class provides methods to read from and write to a file in the app's private directory,
 * allowing for data persistence.
 *
 * @property context The application context used for file operations.
 * @property directoryName The name of the directory where the file will be stored.
 * @property fileName The name of the file to be used for data storage.
 */
internal abstract class FileStorage(
    private val context: Context,
    private val directoryName: String,
    private val fileName: String
) {
    // Directory where the file is stored.
    private val directory: File by lazy { File(context.filesDir, directoryName) }

    // File object representing the actual data file.
    private val file: File by lazy { File(directory, fileName) }

    /**
     * Order matters: migration must run before the file is created, otherwise the new empty file
     * exists and the cached copy is never moved.
     */
    init {
        // Move an existing file from the cache dir if we have it from before.
        migrateFromCacheDir()

        // Make Directory for files
        if (!directory.exists()) {
            // mkdir creates a single level only; filesDir already exists, so a one-segment
            // directoryName is enough.
            directory.mkdir()
        }

        // Init the file
        if (!file.exists()) {
            // An empty file makes loadList return an empty list and loadObject return null, since
            // Gson yields null for empty input.
            file.createNewFile()
        }
    }

    private fun migrateFromCacheDir() {
        // Mirrors the filesDir layout under cacheDir: cacheDir/directoryName/fileName.
        val cacheDirFile = File(context.cacheDir.absolutePath.appendPath(directoryName), fileName)
        // Data already in filesDir is never overwritten; in that case the cached copy stays where
        // it is.
        if (cacheDirFile.exists() && !file.exists()) {
            // Copy before delete: if copyTo throws, the exception leaves the constructor before
            // the source is removed.
            cacheDirFile.copyTo(file)
            cacheDirFile.delete()
        }
    }

    /**
     * Loads the stored object of type T from the file.
     *
     * @param type Class type of the object to be loaded.
     * @return The loaded object of type T, or null if the file does not exist or there's an error.
     */
    fun <T> loadObject(type: Class<T>): T? = load()?.let { JsonFacade.fromJson(it, type) }

    /**
     * Reads the entire content of the file used by this instance,
     * returning it as a string. If the file does not exist or an error occurs
     * during reading, null is returned instead.
     *
     * @return The content of the file as a String, or null if the file does not exist
     *         or cannot be read.
     */
    fun load(): String? {
        try {
            if (!file.exists()) {
                Logger.log("Can't load data from file $fileName. No such file or directory.")
                return null
            }
            return file.readText()
        } catch (e: Exception) {
            Logger.logError("Failed to load data from file: $fileName", e)
            return null
        }
    }


    /**
     * Loads a list of objects of type T from the file.
     *
     * @param clazz Class type of the objects in the list.
     * @return A list of objects of type T, or an empty list if the file does not exist, is empty or there's an error.
     */
    fun <T> loadList(clazz: Class<T>): List<T> {
        val resultList = mutableListOf<T>()

        try {
            if (!file.exists()) {
                Logger.log("Can't load data from file $fileName. No such file or directory.")
                return emptyList()
            }

            if (file.length() == 0L) {
                return emptyList()
            }

            val gson = JsonFacade.gson
            // Streams the top-level array item by item instead of reading the whole text first.
            JsonReader(FileReader(file)).use { reader ->
                reader.beginArray() // Start reading the array
                while (reader.hasNext()) {
                    val item: T = gson.fromJson(reader, clazz); // Read each item
                    resultList.add(item)
                }
                reader.endArray() // Finish reading the array
            }
        } catch (e: Exception) {
            Logger.logError("Failed to load data from file: $fileName", e)
            // One malformed item discards the whole list, including the items read before it.
            return emptyList()
        }

        return resultList
    }

    /**
     * Saves an object of type T to the file.
     *
     * @param data The object to be saved.
     */
    fun <T> saveObject(data: T) {
        try {
            file.writeText(JsonFacade.toJson(data))
        } catch (e: Exception) {
            Logger.logError("Failed to save data to file: $fileName", e)
        }
    }

    /**
     * Saves a list of objects of type T to the file.
     *
     * @param objects The list of objects to be saved.
     * @param typeOf Class type of the objects in the list.
     */
    fun <T> saveList(objects: List<T>, typeOf: Class<T>) {
        try {
            val gson = JsonFacade.gson
            // FileOutputStream truncates the file first, so the written array replaces all
            // previous content; closing the writer flushes it.
            JsonWriter(OutputStreamWriter(FileOutputStream(file))).use { writer ->
                writer.beginArray()
                objects.forEach { item -> gson.toJson(item, typeOf, writer) }
                writer.endArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.logError("Failed to save data to file: $fileName", e)
        }
    }

    /**
     * Deletes the file used by this instance. If an error occurs while
     * attempting to delete the file, the operation will log an error message.
     *
     */
    fun reset() {
        try {
            // Only the file is removed and the directory stays; load then logs a missing file
            // until the next save writes it again.
            file.delete()
        } catch (e: Exception) {
            Logger.logError("Failed to delete file: $fileName", e)
        }
    }
}
