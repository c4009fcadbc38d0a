/*
 * Read-only viewer for one document's pages, using PhotoAdapter.
 */
package com.galrarel.aqzmsk.feedback

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.common.adapter.PhotoAdapter
import com.lf.scan.lightpickup.R
import com.model.bean.Photo

/** Shows the pages of the Photo handed in as "photos", under its name. */
class PhotoListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_list)
        // The extra is required; without it this line throws.
        val photo = intent.getParcelableExtra<Photo>("photos")!!
        findViewById<TextView>(R.id.tv_list_title).text = photo.name
        findViewById<RecyclerView>(R.id.rv_pages).adapter =
            PhotoAdapter(this).apply { setNewInstance(photo.paths.toMutableList()) }
    }
}
