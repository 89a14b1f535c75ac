/*
 * Starts an email activity, choosing the intent action by attachment count and attaching each file
 * through the Uri that getFileUri builds.
 */
package com.lenovo.lcui.translator.storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

fun Intent.sendEmail(
    ctx: Context,
    email: Array<String>,
    subject: String,
    content: String,
    filePaths:Array<String>?){

    // No paths gives a mailto SENDTO, one path gives SEND, and two or more give SEND_MULTIPLE.
    action = if(filePaths.isNullOrEmpty()) Intent.ACTION_SENDTO
             else{
                 if(filePaths.size==1) Intent.ACTION_SEND
                 else Intent.ACTION_SEND_MULTIPLE
             }

    // Setting a type clears the data, so SENDTO keeps only its mailto data and SEND only its type.
    if (action == Intent.ACTION_SENDTO) data = Uri.parse("mailto:")
    else type = "text/plain"
    putExtra(Intent.EXTRA_EMAIL, email)
    putExtra(Intent.EXTRA_SUBJECT, subject)
    putExtra(Intent.EXTRA_TEXT, content)

    if (filePaths != null && filePaths.size > 1) {
        // ACTION_SEND_MULTIPLE expects a list of streams
        putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(filePaths.map { it.getFileUri(ctx) }))
    } else {
        // Only null, empty or single-path arrays reach here, so at most one stream extra is put.
        filePaths?.forEach {
            putExtra(Intent.EXTRA_STREAM,it.getFileUri(ctx))
        }
    }

    ctx.startActivity(this)
}

fun String.getFileUri(ctx: Context):Uri{
    val file = File(this)
    // Before Android N a plain file Uri is used. From N on the Uri comes from FileProvider under
    // this authority, which must match a provider declared for the app.
    return if(Build.VERSION.SDK_INT< Build.VERSION_CODES.N) {
        Uri.fromFile(file)
    }else {
        FileProvider.getUriForFile(
                ctx,
                "lenovo.fileprovider.transition",
                file)
    }
}
