package shared

import android.os.Environment
import java.io.File

/** Folders the app saves into that the user can see. */
object FileDirs {

    /** The shared external storage root. */
    fun getRootDir(): File = Environment.getExternalStorageDirectory()
}
