/*
 * Keeps one in-memory snapshot of the home screen's translation state: its status, the source and
 * target text lists, and whether recording used the inner channel. backupTranslationStatus
 * overwrites the snapshot, restoreStatus and restoreStrs read it back, and clearData resets it to
 * IDLE with empty lists and the inner channel.
 */
package com.lenovo.lcui.translator.storage

import android.content.Context
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.view.HomeView

object AppRunningData {

    private var translateStatusBK: HomeView.Status = HomeView.Status.IDLE

    private val transSrcStringsBK = mutableListOf<String>()
    private val transTarStringsBK = mutableListOf<String>()
    private var audioInnerChannel = true


    fun backupTranslationStatus(
            status: HomeView.Status,
            src: List<String>,
            tar: List<String>
    ) {
        translateStatusBK = status
        // The strings are copied into lists this object owns, so later edits to the caller's lists
        // leave the backup unchanged.
        transSrcStringsBK.apply {
            clear()
            addAll(src)
        }
        transTarStringsBK.apply {
            clear()
            addAll(tar)
        }

        audioInnerChannel = RecordManager.usingInnerRec()
    }

    fun restoreStatus(): HomeView.Status {
        return translateStatusBK
    }

    fun restoreStrs(
            src: MutableList<String>,
            tar: MutableList<String>)
    {
        src.clear()
        src.addAll(transSrcStringsBK)
        tar.clear()
        tar.addAll(transTarStringsBK)

        if(!audioInnerChannel)
            RecordManager.changeOutRec()
    }


    fun clearData(ctx: Context) {
        translateStatusBK = HomeView.Status.IDLE
        transSrcStringsBK.clear()
        transTarStringsBK.clear()
        audioInnerChannel = true
    }
}
