/*
 * onDraw rebuilds a circle path centered in the view on each draw and clips the canvas to it
 * around the normal image drawing.
 */
package com.lenovo.lcui.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView clipped to the largest circle that fits its bounds.
 */
class CircleImageView(ctx: Context, attrs: AttributeSet? = null) : AppCompatImageView(ctx, attrs) {
    private val mClip = Path()

    override fun onDraw(canvas: Canvas) {
        mClip.reset()
        // For a view 200 by 100 px, the circle has radius 50 and is centered at (100, 50).
        mClip.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(mClip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
