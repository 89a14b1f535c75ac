package com.lenovo.lcui.translator.view

import android.widget.TextView
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.model.getDispName

internal class SrcLangTextBinder(private val homeView: HomeView) : (TextView, TranslateLang) -> Unit {
    override fun invoke(tv: TextView, data: TranslateLang) {
        // Shows the language's display name for the homeView's context.
        tv.text = data.getDispName(homeView.context)
    }

}
