/*
 * Service that clients bind to and reach through LocalBinder to get the running instance.
 * Foreground status comes only from onStartCommand, so binding alone posts no notification. On API
 * 26 or later, a start command creates a silent notification channel and posts an ongoing
 * notification before the service enters the foreground. When a client unbinds, the service asks
 * to stop itself.
 */
package com.lenovo.lcui.translator.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.lenovo.lcui.translator.R

class LocalMediaProjectionService : Service() {

    private val mBinder = LocalBinder()
    /**
     * Lazy because packageName needs the base Context, which is attached only after the
     * constructor runs.
     */
    private val NOTIFICATION_CHANNEL_ID by lazy { packageName }
    private val CHANNEL_NAME = "ProjectionService"

    inner class LocalBinder : Binder() {
        fun getService(): LocalMediaProjectionService {
            return this@LocalMediaProjectionService
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // NotificationChannel and the channel-aware Notification.Builder exist only from API 26,
        // so older versions skip the foreground step entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // The stop request only destroys the service once no other client is still bound.
        stopSelf()
        return super.onUnbind(intent)
    }

    private fun createNotificationIcon(): Icon {
        return Icon.createWithResource(this, R.mipmap.icon)
    }

    private fun startForeground() {
        // IMPORTANCE_NONE keeps the channel silent. VISIBILITY_PRIVATE hides the notification's
        // content on a secure lock screen.
        val chan = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE
        )

        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(chan)

        val notificationBuilder = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)

        val notification = notificationBuilder
            .setOngoing(true)
            .setContentTitle(resources.getString(R.string.app_name))
            .setSmallIcon(createNotificationIcon())
            .setCategory(Notification.CATEGORY_SERVICE)
            .setContentText(resources.getString(R.string.dialog_record_perm_title))
            .build()

        // The notification id must be nonzero. Each later start command reuses id 2, so it
        // replaces the same notification instead of adding another.
        startForeground(2, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
