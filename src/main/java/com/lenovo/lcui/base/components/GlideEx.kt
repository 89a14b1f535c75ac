/*
 * Sets the image resource and starts it when the drawable animates.
 */
package com.lenovo.lcui.base.components

import android.graphics.drawable.Animatable
import android.widget.ImageView

fun ImageView.glideLoadGif(id: Int) {
    setImageResource(id)
    (drawable as? Animatable)?.start()
}
