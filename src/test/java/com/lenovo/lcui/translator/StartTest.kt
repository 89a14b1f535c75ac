/*
 * Tests the app's entry flow and two info screens under Robolectric. FirstActivity asks for
 * consent through the Permission activity for a result, and the test plays that result back into
 * FirstActivity to reach TransActivity. mainLoopTasks reads the main looper's pending messages by
 * reflection, so a recreate can be checked for leftover HomeView tasks. The store notice and
 * licences tests build their activity, lay out or wait for the content, and compare it with fixed
 * names or with the bundled asset.
 */
package com.lenovo.lcui.translator

import android.app.Activity
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.lcui.translator.ui.FirstActivity
import com.lenovo.lcui.translator.ui.OpenSrcInfoActivity
import com.lenovo.lcui.translator.ui.Permission
import com.lenovo.lcui.translator.ui.StoreInfoActivity
import com.lenovo.lcui.translator.ui.TransActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppHost() {

    @Test
    fun firstLaunchAsksConsentOnceThenOpensTranslation() {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val asked = shadowOf(first).nextStartedActivityForResult
        assertEquals(Permission::class.java.name, asked.intent.component!!.className)
        val consent = Robolectric.buildActivity(Permission::class.java, asked.intent).setup().get()
        // The consent text must hold exactly one link, the privacy URL.
        val tip = consent.findViewById<TextView>(R.id.tv_d_soft_wrapper).text as android.text.Spanned
        assertEquals(listOf(com.lenovo.lcui.translator.components.Constants.privacyURL),
            tip.getSpans(0, tip.length, android.text.style.URLSpan::class.java).map { it.url })
        val goIn = consent.findViewById<Button>(R.id.btn_goin)
        // Before the box is checked, the button is disabled and a click does not finish the
        // screen.
        goIn.performClick()
        assertFalse("the button waits for the box", goIn.isEnabled || consent.isFinishing)
        consent.findViewById<CheckBox>(R.id.cb_d_soft_per_check).performClick()
        assertTrue(goIn.isEnabled)
        goIn.performClick()
        assertTrue(consent.isFinishing)
        // Robolectric does not pass results between activities by itself, so the consent's result
        // code and intent are handed back manually.
        shadowOf(first).receiveResult(asked.intent, shadowOf(consent).resultCode, shadowOf(consent).resultIntent)
        val trans = startNext(first, TransActivity::class.java)
        // The translation screen is told it was opened right after consent.
        assertTrue(trans.intent.getBooleanExtra("permissionLaunch", false))
        assertTrue(first.isFinishing)

        // A second launch skips consent, so consent once given is remembered across launches.
        val again = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val reopened = shadowOf(again).nextStartedActivity
        assertEquals(TransActivity::class.java.name, reopened.component!!.className)

        // a rotation rebuilds the screen; the old home pane's 500 ms record-mark task must not go on
        val screen = Robolectric.buildActivity(TransActivity::class.java, reopened).setup()
        // Counts queued callbacks whose class name contains HomeView, which includes lambdas and
        // inner classes declared in it.
        fun homeTasks() = mainLoopTasks().count { it.javaClass.name.contains("HomeView") }
        val running = homeTasks()
        screen.recreate()
        idle(1000)
        // Equal counts after recreate and a 1000 ms idle show that the old pane's task did not
        // keep re-posting alongside the new one.
        assertEquals(running, homeTasks())
    }

    /** The callbacks waiting in the main looper's queue. */
    private fun mainLoopTasks(): List<Runnable> {
        // MessageQueue keeps pending messages as a linked list that starts at mMessages and is
        // chained through Message.next; both fields are private, hence the reflection.
        val head = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        // Walks from the head until next is null, skipping messages that carry no callback
        // Runnable.
        return generateSequence(head.get(Looper.getMainLooper().queue) as Message?) { next.get(it) as Message? }
            .mapNotNull { it.callback }.toList()
    }

    @Test
    fun leavingConsentClosesTheApp() {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val asked = shadowOf(first).nextStartedActivityForResult
        val consent = Robolectric.buildActivity(Permission::class.java, asked.intent).setup().get()
        // Backing out of consent returns RESULT_CANCELED, and with that result FirstActivity
        // finishes without starting TransActivity.
        consent.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).resultCode)
        shadowOf(first).receiveResult(asked.intent, shadowOf(consent).resultCode, shadowOf(consent).resultIntent)
        assertTrue(first.isFinishing)
        assertTrue(generateSequence { shadowOf(first).nextStartedActivity }
            .none { it.component?.className == TransActivity::class.java.name })
    }

    @Test
    fun storeNoticeListsItsSevenApps() {
        val store = Robolectric.buildActivity(StoreInfoActivity::class.java).setup().get()
        val list = store.findViewById<RecyclerView>(R.id.rv_a_store_notice_content)
        // RecyclerView creates child views only during layout, and the 2000 px height must fit all
        // seven rows for childCount to cover them.
        list.measure(0, 0)
        list.layout(0, 0, 320, 2000)
        val names = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_i_store_info).text.toString()
        }
        assertEquals(
            listOf("Google Meet", "Skype", "Skype For Business", "Teams", "WeChat", "WhatsApp Business", "Zoom"),
            names
        )
        // The title includes the app name.
        assertTrue(store.findViewById<TextView>(R.id.tv_a_store_notice_title).text.contains(store.getString(R.string.app_name)))
    }

    @Test
    fun licencesScreenShowsTheAssetText() {
        val licences = Robolectric.buildActivity(OpenSrcInfoActivity::class.java).setup().get()
        val asset = app.assets.open("AppOpenSource.txt").bufferedReader().readText()
        val text = licences.findViewById<TextView>(R.id.tv_open_src)
        // The text may arrive after setup, so the test waits before comparing it with the asset
        // read directly.
        waitUntil("the licences text") { text.text.isNotEmpty() }
        assertEquals(asset, text.text.toString())
    }
}
