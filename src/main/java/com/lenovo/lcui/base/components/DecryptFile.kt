package com.lenovo.lcui.base.components

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import java.io.File

/**
 * Reads files that IOThread and IOHandler wrote, encrypted with EncryptedFile where the device
 * allows it and plain where it does not.
 */
object DecryptFile {
    private const val TMP_DIR = "decrypt_tmp"

    /** The same encryption IOThread uses; throws where no key store is available. */
    fun encryptedFile(ctx: Context, file: File): EncryptedFile {
        val key = MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedFile.Builder(ctx, file, key, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()
    }

    /** A temporary decrypted copy of the file, or the file itself when it is plain. */
    fun syncDecryptCommonFile(ctx: Context, file: File): File {
        return try {
            val tmp = File(File(ctx.cacheDir, TMP_DIR).apply { mkdirs() }, file.name)
            tmp.delete()
            encryptedFile(ctx, file).openFileInput().use { input ->
                tmp.outputStream().use { input.copyTo(it) }
            }
            tmp
        } catch (e: Exception) {
            file
        }
    }

    fun deleteTMPFile(ctx: Context) {
        File(ctx.cacheDir, TMP_DIR).deleteRecursively()
    }
}
