package com.lenovo.lcui.base.components

import android.widget.ImageView

fun ImageView.glideLoadGif(id: Int) {

}
