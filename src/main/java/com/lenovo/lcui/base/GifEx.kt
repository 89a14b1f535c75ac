package com.lenovo.lcui.base

import android.widget.ImageView
import com.lenovo.lcui.base.components.glideLoadGif

/** Shows an animated drawable in the view and starts it. */
fun loadGif(view: ImageView, resId: Int) = view.glideLoadGif(resId)
