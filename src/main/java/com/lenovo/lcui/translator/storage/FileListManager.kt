/*
 * Stores message records as Gson JSON in the "file" preferences, one entry per message keyed by
 * its creation time as a string. addMessage writes an entry, loadFileList reads every entry back
 * sorted newest first, and delMessage and delAllMsx remove entries by those keys. Every key must
 * parse as a Long, since the sort converts each one.
 */
package com.lenovo.lcui.translator.storage

import android.content.Context
import android.util.ArrayMap
import com.google.gson.Gson
import com.lenovo.lcui.manager.SPManager
import java.util.TreeMap

object FileListManager {

    object Message {
        fun loadFileList(ctx: Context): Map<String,MessageInfo> {
            val arrayMap = ArrayMap<String, MessageInfo>()
            val mSharePre =  SPManager.getSP(ctx, "file")
            val allEntries = mSharePre.all
            for ((key, value1) in allEntries)
            {
                if (value1 != null) {
                    val messageInfo = Gson().fromJson(
                            value1.toString(),
                            MessageInfo::class.java
                    )
                    arrayMap[key.toString()] = messageInfo
                }
            }

            // Newest timestamp key first
            return TreeMap<String,MessageInfo>{cur,last-> cpr(cur,last)}.apply {
                for ((k,v) in arrayMap) { put(k,v) }
            }
        }

        /**
         * Orders keys by descending numeric value: cur "200" and last "100" give 100 - 200 < 0, so
         * -1 and "200" comes first. It never returns 0.
         */
        private fun cpr(cur:String,last:String): Int = if(last.toLong()-cur.toLong()>=0) 1 else -1

        fun addMessage(
                ctx: Context,
                srcAbs:StringBuilder,
                tarAbs:StringBuilder,
                contentPath: String,
                wavPath:String,
                creatTime:Long,
                timeLong:Long
        ){
            val messageInfo = MessageInfo(
                    srcAbs,
                    tarAbs,
                    contentPath,
                    wavPath,
                    creatTime,
                    timeLong
            )
            val info = Gson().toJson(messageInfo)
            // A second message with the same creatTime overwrites the first, since both use the
            // same key.
            SPManager.putJson(
                    ctx,"file",
                    "$creatTime",
                    info
            )
        }

        fun delMessage(
                ctx: Context,
                key:String){
            SPManager.removeKey(ctx,"file",key)
        }

        fun delAllMsx(ctx: Context){
           val allEntries =  loadFileList(ctx)
            for (key in allEntries.keys)
            {
                SPManager.removeKey(ctx,"file",key)
            }
        }


    }
}
