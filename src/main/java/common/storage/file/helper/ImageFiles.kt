/*
 * Helpers for picture files that report failure through their return value instead of throwing
 * IOException. createFile picks a folder that exists, and saveBitmap and copyFile write into it.
 * readExifOrientation gives the angle a caller passes to rotateBitmap so that a decoded photo
 * stands upright.
 */
package common.storage.file.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Environment
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Image files of the app: where they go, saving, rotating, EXIF and copying. */
object ImageFiles {

    /** A file named [name] in the app's external pictures folder (internal files folder if none). */
    fun createFile(context: Context, name: String): File {
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback is a
        // folder in private internal storage.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        // File(dir, name) creates nothing on disk, so the folder has to exist before a caller
        // writes to the returned file.
        dir.mkdirs()
        return File(dir, name)
    }

    /** Writes the bitmap to [file] (PNG for a .png name, JPEG otherwise); false if it could not be written. */
    fun saveBitmap(bitmap: Bitmap, file: File): Boolean {
        file.parentFile?.mkdirs()
        val format = if (file.name.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return try {
            // Quality 90 affects only JPEG, because PNG is lossless; use closes the stream even
            // when compress throws or returns false.
            FileOutputStream(file).use { bitmap.compress(format, 90, it) }
        } catch (e: IOException) {
            false
        }
    }

    /** The clockwise turn, in degrees (0, 90, 180, 270), that the file's EXIF orientation asks for. */
    fun readExifOrientation(path: String): Int {
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            0
        }
    }

    /** A copy of [bitmap] turned by [degrees] (negative = anticlockwise); null for a null bitmap. */
    fun rotateBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        if (bitmap == null) return null
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // With filtering on, the copy is smoothed; a 90 or 270 degree turn swaps the sides, so a
        // 400x300 bitmap comes back 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Copies [src] to [dest]; false if it could not be copied. */
    fun copyFile(src: String, dest: String): Boolean {
        return try {
            // overwrite = true replaces an existing dest; a missing src throws
            // NoSuchFileException, which is an IOException, so the method returns false.
            File(src).copyTo(File(dest), true)
            true
        } catch (e: IOException) {
            false
        }
    }
}
