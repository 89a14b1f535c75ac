package com.lenovo.lcui.translator.view

import android.widget.TextView
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.model.getDispName

internal class TarLangTextBinder(private val holder: HomeView) : (TextView, TranslateLang) -> Unit {
    override fun invoke(tv: TextView, data: TranslateLang) {
        // Shows the language's display name for the holder's context.
        tv.text = data.getDispName(holder.context)
    }

}
