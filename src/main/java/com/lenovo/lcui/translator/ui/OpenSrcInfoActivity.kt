/*
 * Shows the bundled open-source notice. loadText reads the AppOpenSource.txt asset inside an io
 * block, then switches to a ui block to put the decoded text into tv_open_src. Resume and pause
 * are reported to Analysis, and the coroutine scope is cancelled in onDestroy.
 */
package com.lenovo.lcui.translator.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lenovo.lcui.base.components.analysis.Analysis
import com.lenovo.lcui.lehome.io
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.translator.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.io.ByteArrayOutputStream

class OpenSrcInfoActivity: AppCompatActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_open)
        try {
            loadText()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadText() {
        io {
            val text = ByteArrayOutputStream()
            var len = 0;
            val stream = resources.assets.open("AppOpenSource.txt")
            // The asset is copied in 10 KB chunks; for example, a 25,000-byte file is read as
            // 10240, 10240 and 4520 bytes, and the next read returns -1.
            val buffer = ByteArray(1024 * 10)
            while (len >= 0) {
                len = stream.read(buffer)
                if (len < 0) {
                    break
                }
                text.write(buffer, 0, len)
            }
            stream.close()
            ui {
                // The bytes are decoded as UTF-8 only after the whole asset has been read.
                findViewById<TextView>(R.id.tv_open_src).text = text.toString("UTF-8")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analysis.activityResume(this)

    }

    override fun onPause() {
        super.onPause()
        Analysis.activityPause(this)

    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope so pending work stops with the activity.
        cancel()
    }
}
