/*
 * Shows one picture: Glide loads the URL from the launching intent into imgItem, and because the
 * request is bound to this activity it stops when the activity is destroyed.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.lanredor.arktrader.databinding.ActivityEsoukImageBinding

/** Shows an eSouq item's picture, whose address is the extra "imgURL". */
class ESoukImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityEsoukImageBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        Glide.with(this).load(intent.getStringExtra("imgURL")).into(binding.imgItem)
    }
}
