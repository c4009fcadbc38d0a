package scratchfiles

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.repository.camera.FileDatabase
import com.galrarel.aqzmsk.feedback.FileBrowserFragment
import com.google.gson.Gson
import com.lf.scan.lightpickup.R
import core.data.model.FileItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilesScratchTest {
    @Test
    fun browse() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val img = File(app.filesDir, "p1.jpg"); img.writeBytes(ByteArray(500))
        val img2 = File(app.filesDir, "p2.jpg"); img2.writeBytes(ByteArray(5000))
        val db = FileDatabase(app)
        fun doc(n: String, t: Long, path: File, lvl: Int = 0) = FileItem().apply { name = n; timestamp = t; type = 0; imagePaths = Gson().toJson(listOf(path.path)); level = lvl }
        val child = doc("child", 5, img, 1)
        val folder = FileItem().apply { name = "folderA"; timestamp = 3; isFolder = true; children = Gson().toJson(listOf(child)) }
        db.insert(doc("bdoc", 1, img2)); db.insert(doc("adoc", 2, img)); db.insert(folder)

        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val f = FileBrowserFragment()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        fun names() = f.adapter.data.map { it.name }
        println("LIST0 " + names())
        f.requireView().findViewById<View>(R.id.iv_sort).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<View>(R.id.sort_name_asc).performClick()
        println("NAMEASC " + names() + " mode=" + f.sortMode)
        f.sortMode = 5; f.applySort(); println("SIZEDESC " + names())
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_document)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        val pos = f.adapter.data.indexOfFirst { it.isFolder }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("LEVEL " + f.navigationLevel + " " + names() + " back=" + f.requireView().findViewById<TextView>(R.id.tv_back_level).visibility)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(act).nextStartedActivity
        println("OPEN " + next?.component + " id=" + next?.getIntExtra("id", -1))
        f.requireView().findViewById<View>(R.id.tv_back_level).performClick()
        println("BACK " + f.navigationLevel + " " + names())
        assertEquals(0, f.navigationLevel)
    }
}
