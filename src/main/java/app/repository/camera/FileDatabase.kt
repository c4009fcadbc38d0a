/*
 * Maps FileItem to a single table: values turns an item into a row, and read turns a cursor row
 * back into a new item, so both must list the same columns. Ids come only from SQLite's
 * AUTOINCREMENT and are written back into the item on insert; update and delete then match by that
 * id. Booleans are stored as 1 or 0 and read back as non-zero, and nullable times stay null.
 */
package app.repository.camera

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import core.data.model.FileItem

/** The local database of document records (one row per top-level document or folder). */
class FileDatabase(context: Context) : SQLiteOpenHelper(context, "file_item.db", null, 1) {

    /**
     * Runs only when file_item.db does not exist yet; the version 1 in the constructor decides
     * when upgrades run.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE file_item (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, " +
                "type_name TEXT, image_paths TEXT, content TEXT, timestamp INTEGER, modified_time INTEGER, " +
                "folder INTEGER, children TEXT, level INTEGER, step INTEGER, fixed INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Rows come back ordered by id; use closes the cursor even if reading fails, and an empty
     * table gives an empty list.
     */
    fun queryAll(): MutableList<FileItem> =
        readableDatabase.query("file_item", null, null, null, null, null, "id").use { c ->
            generateSequence { if (c.moveToNext()) read(c) else null }.toMutableList()
        }

    /**
     * The id is bound as a selection argument; no matching row gives null.
     */
    fun query(id: Int): FileItem? =
        readableDatabase.query("file_item", null, "id = ?", arrayOf(id.toString()), null, null, null).use { c ->
            if (c.moveToFirst()) read(c) else null
        }

    fun insert(item: FileItem): Long {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be added.
        val rowId = writableDatabase.insert("file_item", null, values(item))
        // Copied into the item so that later update and delete calls can find its row.
        item.id = rowId.toInt()
        return rowId
    }

    /**
     * Returns the number of rows changed, 0 when no row has item.id.
     */
    fun update(item: FileItem): Int =
        writableDatabase.update("file_item", values(item), "id = ?", arrayOf(item.id.toString()))

    fun delete(item: FileItem): Int =
        writableDatabase.delete("file_item", "id = ?", arrayOf(item.id.toString()))

    /**
     * id is left out, so insert lets SQLite assign it and update never changes it.
     */
    private fun values(item: FileItem) = ContentValues().apply {
        put("name", item.name)
        put("type", item.type)
        put("type_name", item.typeName)
        put("image_paths", item.imagePaths)
        put("content", item.content)
        put("timestamp", item.timestamp)
        put("modified_time", item.modifiedTime)
        put("folder", item.isFolder)
        put("children", item.children)
        put("level", item.level)
        put("step", item.step)
        put("fixed", item.isFixed)
    }

    /**
     * A plain getLong on NULL gives 0, so this checks isNull first and keeps an unknown time null.
     */
    private fun Cursor.longOrNull(column: String) =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

    private fun read(c: Cursor) = FileItem().apply {
        // getColumnIndexOrThrow throws if a column is missing, so a table without these columns
        // fails at once.
        id = c.getInt(c.getColumnIndexOrThrow("id"))
        name = c.getString(c.getColumnIndexOrThrow("name"))
        type = c.getInt(c.getColumnIndexOrThrow("type"))
        typeName = c.getString(c.getColumnIndexOrThrow("type_name"))
        imagePaths = c.getString(c.getColumnIndexOrThrow("image_paths"))
        content = c.getString(c.getColumnIndexOrThrow("content"))
        timestamp = c.longOrNull("timestamp")
        modifiedTime = c.longOrNull("modified_time")
        isFolder = c.getInt(c.getColumnIndexOrThrow("folder")) != 0
        children = c.getString(c.getColumnIndexOrThrow("children"))
        level = c.getInt(c.getColumnIndexOrThrow("level"))
        step = c.getInt(c.getColumnIndexOrThrow("step"))
        isFixed = c.getInt(c.getColumnIndexOrThrow("fixed")) != 0
    }
}
