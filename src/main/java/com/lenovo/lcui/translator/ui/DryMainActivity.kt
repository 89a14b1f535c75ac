/*
 * Base activity that keeps the screen on and records in AppPermissions.recPermission whether the
 * record-audio permission is held. It also reports resume and pause to Analysis and ties a
 * main-thread coroutine scope to its lifetime. onCreate calls checkPermissions after
 * super.onCreate, so subclasses that override checkPermissions or onFloatViewEnabled get these
 * steps first.
 */
package com.lenovo.lcui.translator.ui

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.lenovo.lcui.base.components.AppPermissions
import com.lenovo.lcui.base.components.analysis.Analysis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Dry Main Activity
 * Entrance Add permission process logic.
 */
open class DryMainActivity: AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Only permission results carrying this request code update the shared flag.
     */
    private val PERMISSION_REQ_CODE = 0x3000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops the display from sleeping for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        checkPermissions()
    }

    open fun checkPermissions() {
        // checkSelfPermission exists only from API 23, so on older versions the shared flag keeps
        // whatever value it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {

                // This path only ever sets the flag to true; a missing grant leaves a previous
                // true in place.
                AppPermissions.recPermission = true
            }
        }
    }



    /**
     * recPermission becomes true only if no result in grantResults is PERMISSION_DENIED. An empty
     * grantResults leaves granted true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQ_CODE) {
            var granted = true
            // map is used only for its side effect. For example, results [GRANTED, DENIED] flip
            // granted to false on the second item.
            grantResults.map {
                if (it == PackageManager.PERMISSION_DENIED) {
                    granted = false
                }
            }
            AppPermissions.recPermission = granted
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope so coroutines launched through this activity stop when it is
        // destroyed.
        cancel()
    }

    override fun onResume() {
        super.onResume()
        Analysis.activityResume(this)

    }

    override fun onPause() {
        super.onPause()
        Analysis.activityPause(this)

    }

    /**
     * Empty hook that subclasses override to run their start-up logic.
     */
    open fun onFloatViewEnabled() {}

}
