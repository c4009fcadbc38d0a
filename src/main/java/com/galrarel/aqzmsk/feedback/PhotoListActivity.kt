package com.galrarel.aqzmsk.feedback

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.scan.lightpickup.R
import com.model.bean.Photo
import java.io.File

/** Shows the pages of the Photo handed in as "photos", under its name. */
class PhotoListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_list)
        val photo = intent.getParcelableExtra<Photo>("photos")!!
        findViewById<TextView>(R.id.tv_list_title).text = photo.name
        findViewById<RecyclerView>(R.id.rv_pages).adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_page, photo.paths.toMutableList()) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    Glide.with(this@PhotoListActivity).load(File(item)).into(holder.getView<ImageView>(R.id.iv_page))
                }
            }
    }
}
