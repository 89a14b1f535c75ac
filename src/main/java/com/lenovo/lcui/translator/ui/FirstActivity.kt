/*
 * Start-up gate that decides between the consent screen and the main translator screen. onCreate
 * first applies the stored UE setting to Analysis, then reads the first_launch_v2 flag. If the
 * flag is not set, Permission is opened for result 4000; a RESULT_OK reply launches TransActivity
 * with permissionLaunch=true, and any other reply finishes. If the flag is set, TransActivity is
 * launched directly with permissionLaunch=false.
 */
package com.lenovo.lcui.translator.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lenovo.lcui.base.components.analysis.Analysis
import com.lenovo.lcui.base.components.checkFloatViewPermission
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R

/**
 * First Activity
 */
class FirstActivity : DryMainActivity() {

    /**
     * Cleared on the first onResume; nothing shown here reads it.
     */
    var mFirstResume = true

    override fun onFloatViewEnabled() {
        super.onFloatViewEnabled()
        // The UE analytics switch defaults to enabled when it has never been stored.
        val enable = SPManager.getSpBoolean(this, "settings", "UE", true)
        Analysis.enable(enable)
        // Permission stores this flag as true once the user accepts.
        val isFirstLaunch = SPManager.getSpBoolean(this, "applanch", "first_launch_v2")
        if (!isFirstLaunch) {
            val i = Intent(this, Permission::class.java)
            startActivityForResult(i, 4000);
        } else {
            launch(false)
        }
    }

    /**
     * finish() removes this screen, so pressing back from TransActivity does not return here.
     */
    private fun launch(fromPermissionView: Boolean) {
        val target = Intent(this, TransActivity::class.java)
        target.putExtra("permissionLaunch", fromPermissionView)
        startActivity(target)
        overridePendingTransition(R.anim.a_zoom_in, 0)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so a direct launch can finish the activity before its layout
        // is ever shown.
        onFloatViewEnabled()
        setContentView(R.layout.a_first)
    }

    override fun onResume() {
        super.onResume()
        if (mFirstResume) {
            mFirstResume = false
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                launch(true)
            } else {
                finish()
            }
        }
        // Both branches re-run checkPermissions, refreshing the record-audio flag whatever the
        // float-view check returns.
        if (requestCode == 9000) {
            if (!checkFloatViewPermission(this)) {
                checkPermissions()
            } else {
                checkPermissions()

            }
        }
    }


}
