/*
 * Acts as an uncaught-exception handler that does not rethrow; it releases the translation SDK,
 * network helper, temporary files and capture service, then ends the process.
 */
package com.lenovo.lcui.translator.components

import android.content.Context
import android.content.Intent
import com.lenovo.lcui.base.components.DecryptFile
import com.lenovo.lcui.base.components.NetworkStateHelper
import com.lenovo.lcui.translator.service.LocalMediaProjectionService
import java.io.File
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import lenovo.lip.LCuiTranslate

class ExceptionProcessor(val ctx: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Overwrites earlier crash copies; copyTo throws if a source log is missing.
     */
    private fun dumpFile() {
        val j = File(ctx.filesDir, "jlog.txt")
        val v = File(ctx.filesDir, "vsiLog.log")
        val jCrash = File(ctx.filesDir, "jlog_crash.txt")
        val vCrash = File(ctx.filesDir, "vsiLog_crash.log")
        j.copyTo(jCrash, true)
        v.copyTo(vCrash,true)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Cleanup runs on a new thread and finishes with exit status 0.
        thread {
            NetworkStateHelper.reset()
            LCuiTranslate.releaseSDK()
            DecryptFile.deleteTMPFile(ctx)
            ctx.stopService(Intent(ctx,LocalMediaProjectionService::class.java))
            exitProcess(0)
        }
    }
}
