/*
 * Consent screen with a checkbox, a privacy link and an enter button. The result is
 * RESULT_CANCELED unless the user ticks the box and presses enter. In that case first_launch_v2 is
 * stored as true and RESULT_OK is returned, which is the flag and result FirstActivity checks.
 */
package com.lenovo.lcui.translator.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.lenovo.lcui.base.components.analysis.Analysis
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.Constants

class Permission : Activity() {

        /**
         * Mirrors the checkbox state; both the enter button's enabled state and its click handler
         * depend on it.
         */
        private var mChecked = false
    private val mPrivacyTipWrapper = "%s<br/><a href='%s'>%s</a> and <a href='%s'>%s</a>"
    private var opensourceUrl = "https://privacy.example/products/82e01aeb8ca88b41.html"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lenovo.lcui.translator.R.layout.soft_dialog_content)
        initView()
        // Set after initView so that leaving by back or any other route reports a decline.
        setResult(Activity.RESULT_CANCELED)
    }

    private fun initView() {
        // Starts disabled because mChecked is false until the box is ticked.
        findViewById<Button>(com.lenovo.lcui.translator.R.id.btn_goin).setEnabled(mChecked)
        // For a click, CompoundButton toggles (firing this listener) before the click listener
        // runs, so mChecked is already updated when the button is re-enabled.
        findViewById<CheckBox>(com.lenovo.lcui.translator.R.id.cb_d_soft_per_check).setOnCheckedChangeListener { _, isChecked -> mChecked = isChecked }
        // Builds HTML in which the privacy tip string receives a line break and a link to
        // Constants.privacyURL labelled with software_privacy_text.
        val txt = resources.getString(R.string.privacy_home_tip_prc, "<br/><a href=\'" + Constants.privacyURL + "\'>" + resources.getString(R.string.software_privacy_text) + "</a>")
        findViewById<TextView>(com.lenovo.lcui.translator.R.id.tv_d_soft_wrapper).text = Html.fromHtml(txt)
        // LinkMovementMethod makes the anchor in the HTML text open when tapped.
        findViewById<TextView>(com.lenovo.lcui.translator.R.id.tv_d_soft_wrapper).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(com.lenovo.lcui.translator.R.id.tv_d_soft_wrapper).isClickable = true
        findViewById<CheckBox>(com.lenovo.lcui.translator.R.id.cb_d_soft_per_check).setOnClickListener {
            findViewById<Button>(com.lenovo.lcui.translator.R.id.btn_goin).isEnabled = mChecked
        }
        findViewById<Button>(com.lenovo.lcui.translator.R.id.btn_goin).setOnClickListener {
            // Stores true only, so an accepted consent is never cleared from here.
            if (mChecked) {
                SPManager.putBoolean(this, "applanch", "first_launch_v2", mChecked)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; startActivity throws if no app can handle it.
     */
    private fun showH5(url: String) {
        val intent = Intent()
        intent.setAction("android.intent.action.VIEW")
        val content_url: Uri = Uri.parse(url)
        intent.setData(content_url)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        Analysis.activityResume(this)

    }

    override fun onPause() {
        super.onPause()
        Analysis.activityPause(this)

    }
}
