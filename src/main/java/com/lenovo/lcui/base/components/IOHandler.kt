package com.lenovo.lcui.base.components

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Writes a text file on its own thread, encrypted like IOThread's audio, plain where encryption is
 * not available. Writes run in posting order; stopWrite closes the file and ends the thread.
 */
class IOHandler(tag: String) {
    private val mThread = HandlerThread("IO-$tag").apply { start() }
    private val mHandler = Handler(mThread.looper)
    private var mStream: OutputStream? = null

    /** Creates the file's folder (the app's record folder) and opens the file. */
    fun initWriteFile(ctx: Context, file: File) {
        file.parentFile?.mkdirs()
        mStream = try {
            DecryptFile.encryptedFile(ctx, file).openFileOutput()
        } catch (e: Exception) {
            FileOutputStream(file)
        }
    }

    fun writeStr(str: String) {
        mHandler.post {
            mStream?.apply {
                write(str.toByteArray(Charsets.UTF_8))
                flush()
            }
        }
    }

    fun stopWrite() {
        mHandler.post {
            mStream?.close()
            mStream = null
            mThread.quitSafely()
        }
    }
}
