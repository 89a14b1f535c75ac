/*
 * onCreate shows a WebView with scripts enabled at once. Then, on the IO dispatcher, it reads the
 * account, requests the pay URL and parses it as BaseCMS<String>. Back on the main thread it loads
 * the URL, or shows a toast and closes when no URL came back.
 */
package com.lenovo.lcui.translator.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.reflect.TypeToken
import com.lenovo.lcui.base.components.LenovoLoginManager
import com.lenovo.lcui.base.net.toData
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.io
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.translator.components.BaseCMS
import com.lenovo.lcui.translator.components.SyncRequestManager
import com.lenovo.lcui.translator.components.getData

/**
 * The store page: asks for the signed-in account's pay URL and shows that page.
 */
class ShopWebview : DryMainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this).apply {
            settings.javaScriptEnabled = true
            // Setting a plain client makes links open inside this view instead of in an outside
            // browser.
            webViewClient = WebViewClient()
        }
        setContentView(web)
        io {
            val ctx = this@ShopWebview
            val accountId = LenovoLoginManager.getAccInfo(ctx, LenovoLoginManager.getSt(ctx)).userId
            val res = SyncRequestManager.requestPayUrl(ctx, accountId, LenovoLoginManager.getAccountInfo(ctx))
                .toData<BaseCMS<String>>(object : TypeToken<BaseCMS<String>>() {}.type)
            val url = res.getData()
            ui {
                if (url.isNullOrEmpty()) {
                    // The server's msg is shown first; errMsg covers failed requests that have no
                    // parsed body.
                    toast(ctx, res.data?.msg ?: res.errMsg)
                    finish()
                } else {
                    web.loadUrl(url)
                }
            }
        }
    }
}
