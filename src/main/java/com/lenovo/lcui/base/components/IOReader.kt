/*
 * Reads a UTF-8 text file line by line. openFile must succeed before readLineString is called, and
 * closeFile releases the reader afterwards.
 */
package com.lenovo.lcui.base.components

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import kotlin.text.Charsets

class IOReader {
    private var mFile: File? = null
    private var mFileReader: BufferedReader? = null

    @Throws(FileNotFoundException::class)
    fun openFile( file: File ): Boolean{
        var ret = false
        // A missing file returns false and keeps any earlier file and reader in place.
        if (file.exists()) {
            mFile = file
            // Reopening closes the previous reader first, so it is not left open.
            mFileReader?.close()
            mFileReader = BufferedReader( InputStreamReader(FileInputStream(file), Charsets.UTF_8))
            ret = true
        }
        return ret
    }

    @Throws(IOException::class)
    suspend fun readLineString(): String? {
        checkFile()
        // At end of file readLine yields null.
        return mFileReader!!.readLine()
    }

    fun closeFile() {
        try {
            mFileReader!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkFile() {
        // Until openFile has succeeded once, both fields are null, so any read throws here.
        if (mFile == null || mFileReader == null) {
            throw RuntimeException("File or FileInputStream is not initialized")
        }
    }
}
