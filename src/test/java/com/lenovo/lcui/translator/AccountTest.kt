/*
 * Robolectric tests, on the AppHost harness, of the account pane and what it drives. They cover
 * the sign-in prompt and the token and remaining time that follow an account, the alias and
 * sign-out, the user-experience switch that persists across launches, and the links to the legal
 * pages. They also check how analytics and UE events are formatted, and the account utility rules.
 * Reported events are read back from the log lines under the "AnalyticsTracker" tag, each shaped
 * as "Category/Action {params}". The fake server's balances and the alias are reset between tests
 * by the harness.
 */
package com.lenovo.lcui.translator

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lenovo.lcui.base.components.AuthStorage
import com.lenovo.lcui.base.components.LenovoLoginManager
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.components.analysis.UEAnalysisImpl
import com.lenovo.lcui.host.CuiServer
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.Constants
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lsf.lenovoid.LenovoIDApi
import com.lenovo.lsf.lenovoid.utility.LenovoUtility
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class AccountTest : AppHost() {

    /**
     * Each message the analytics tracker logged, in logging order; the tests treat this list as
     * what was reported.
     */
    private fun reported() = ShadowLog.getLogsForTag("AnalyticsTracker").map { it.msg }

    private fun openAccountPane(trans: TransActivity) =
        trans.findViewById<View>(R.id.img_v_centre_to_account).performClick()

    private fun lid(trans: TransActivity) = trans.findViewById<TextView>(R.id.tv_lid).text.toString()

    @Test
    fun theLoginPromptSignsInThenTheTokenAndTimeFollowTheAccount() {
        consentGiven()
        // 7,260,000 ms is 121 minutes, which the pane must show as "2 h 1 min".
        CuiServer.BALANCE_MS[accountId] = 7_260_000L
        val trans = launch()
        assertEquals("Sign in", lid(trans))
        openAccountPane(trans)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.login_lenovoID), prompt.findViewById<TextView>(R.id.tv_d_simple_content).text)
        // Applying the prompt signs in; the pane then shows the account's masked number.
        prompt.findViewById<TextView>(R.id.tv_d_simple_action_apply).performClick()
        waitUntil("the account to show") { lid(trans) == "138****5678" }
        assertTrue(LenovoLoginManager.isLogin(app))
        // The cached token has to change to one the fake server maps to the signed-in account, so
        // signing in replaces the guest token.
        waitUntil("the account's token") { CuiServer.accountOf(Cache.get<String>(Cache.CacheKey.CuiToken)) == accountId }
        waitUntil("the time") { trans.findViewById<TextView>(R.id.tv_timelong_account).text == "2 h 1 min" }
        // The prompt's showing and the tap on it must both be reported.
        assertTrue(reported().any { it.startsWith("Tips/Display") && it.contains("model=login") })
        assertTrue(reported().any { it.startsWith("Tips/Click") && it.contains("location=login_login") })
    }

    @Test
    fun thePaneShowsTheAliasAndSigningOutThroughTheAccountPageResetsIt() {
        // The alias is set before signing in, so the pane shows it instead of the masked number.
        LenovoIDApi.sAccountAlias = "Ann"
        signIn()
        consentGiven()
        val trans = launch()
        waitUntil("the alias") { lid(trans) == "Ann" }

        // While signed in, tapping the account image signs out; the second tap below signs back
        // in.
        trans.findViewById<View>(R.id.image_lid).performClick()
        waitUntil("the signed-out pane") { lid(trans) == "Sign in" }
        assertFalse(LenovoLoginManager.isLogin(app))
        assertEquals("0 h 0 min", trans.findViewById<TextView>(R.id.tv_timelong_account).text)
        // The cached token is cleared at once, while the stored one goes later, so the test waits
        // for that.
        assertEquals("", Cache.get<String>(Cache.CacheKey.CuiToken))
        waitUntil("the stored token to go") { AuthStorage.getCuiToken(app) == "" }

        trans.findViewById<View>(R.id.image_lid).performClick()
        waitUntil("the account again") { lid(trans) == "Ann" }
    }

    @Test
    fun theUeSwitchTurnsReportingOffAndOnAcrossLaunches() {
        consentGiven()
        var trans = launch()
        val switch = trans.findViewById<SwitchCompat>(R.id.switch_user_exp)
        assertTrue(switch.isChecked)
        switch.performClick()
        // Clearing the log after the toggle keeps the toggle's own report out of the check, so the
        // event below must produce no line at all.
        ShadowLog.clear()
        LUDPEvents.actionEvent(app, LUDPEvents.Category.Setting, LUDPEvents.Action.Click)
        assertEquals(emptyList<String>(), reported())

        // The off state must survive a restart; reporting stays off until the switch is turned on
        // again, and the next event then carries usertype=logout because nobody signed in.
        app.onTerminate()
        trans = launch()
        assertFalse(trans.findViewById<SwitchCompat>(R.id.switch_user_exp).isChecked)
        LUDPEvents.actionEvent(app, LUDPEvents.Category.Setting, LUDPEvents.Action.Click)
        assertEquals(emptyList<String>(), reported())
        trans.findViewById<SwitchCompat>(R.id.switch_user_exp).performClick()
        LUDPEvents.actionEvent(app, LUDPEvents.Category.Setting, LUDPEvents.Action.Click)
        assertEquals(listOf("Setting/Click {usertype=logout}"), reported())
    }

    @Test
    fun thePrivacyEulaAndOpenSourceRowsOpenTheirPages() {
        consentGiven()
        val trans = launch()
        // Each row must start an ACTION_VIEW activity; the opened URIs are collected in row order
        // and compared to the three constants.
        val opened = listOf(R.id.tv_soft_statement, R.id.tv_soft_license, R.id.tv_opensource_license).map {
            trans.findViewById<View>(it).performClick()
            shadowOf(trans).nextStartedActivity.also { i -> assertEquals(Intent.ACTION_VIEW, i.action) }.data
        }
        assertEquals(listOf(Constants.privacyURL, Constants.EULA_URL, Constants.componentURL).map { Uri.parse(it) }, opened)
    }

    @Test
    fun eventsCarryTheUserTypeAndLeaveOutAModeThatIsNotGiven() {
        // usertype follows the sign-in state at the moment of the call: logout before signIn,
        // login after it. A mode that is not passed is left out, and the parameters appear in key
        // order.
        LUDPEvents.actionLang(app, LUDPEvents.Category.FullPage, LUDPEvents.Action.StartClick, "chinese", "english")
        signIn()
        LUDPEvents.actionLang(app, LUDPEvents.Category.SmallPage, LUDPEvents.Action.StartClick, "english", "fr-FR", "vertical")
        assertEquals(
            listOf(
                "FullPage/StartClick {source_language=chinese, target_language=english, usertype=logout}",
                "SmallPage/StartClick {mode=vertical, source_language=english, target_language=fr-FR, usertype=login}"
            ),
            reported().filter { it.contains("StartClick") }
        )
    }

    @Test
    fun ueEventsAreWrittenWithOnlyTheirUeParameters() {
        // Only the first event leads to a provider insert; the second leads to none. The insert
        // keeps just Event and duration, so usertype is dropped.
        UEAnalysisImpl.event(app, "Deprecated", "TL103", mapOf("duration" to "12", "usertype" to "login"))
        UEAnalysisImpl.event(app, "Deprecated", "Translation Duration", mapOf("duration1" to "3"))
        val inserts = shadowOf(app.contentResolver).insertStatements
        assertEquals(1, inserts.size)
        assertEquals("content://com.lenovo.ue.device.provider/app", inserts[0].uri.toString())
        val values = inserts[0].contentValues
        assertEquals(setOf("Event", "duration"), values.keySet())
        assertEquals("TL103", values.getAsString("Event"))
        assertEquals("12", values.getAsString("duration"))
    }

    @Test
    fun lenovoUtilityRules() {
        // An address gives type 2 and a phone number type 1. isUssAccount holds for an empty
        // string and a uss- prefix. The third-party lookup is case-sensitive: "google" gives 5,
        // "Google" gives 0.
        assertEquals(2, LenovoUtility.getAccountType("ann@example.com"))
        assertEquals(1, LenovoUtility.getAccountType("13812345678"))
        assertTrue(LenovoUtility.isUssAccount(""))
        assertTrue(LenovoUtility.isUssAccount("uss-1"))
        assertFalse(LenovoUtility.isUssAccount("ann"))
        assertFalse(LenovoUtility.isUssAccount("an"))
        assertEquals(5, LenovoUtility.getThirdPartyType("google"))
        assertEquals(0, LenovoUtility.getThirdPartyType("Google"))
        LenovoUtility.setCountryCodePrefix("+44")
        // Only a number that starts with the configured prefix loses it; an address comes back
        // unchanged. The prefix is then set back to +86 for what follows.
        assertEquals("7700900123", LenovoUtility.stripCountryCode("+447700900123"))
        assertEquals("ann@example.com", LenovoUtility.stripCountryCode("ann@example.com"))
        LenovoUtility.setCountryCodePrefix("+86")
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15 + 0.5 = 15.5, which
        // truncates to 15.
        assertEquals((10 * app.resources.displayMetrics.density + 0.5f).toInt(), LenovoUtility.dpToPx(app, 10f))
        assertEquals("com.lenovo.lsf.user.account", LenovoUtility.getAccountPackageName(app))
        assertFalse(LenovoUtility.hasLenovoAccount(app))

        // Nothing is stored under the name before saveBitmap; afterwards the same name loads a
        // 4-pixel-wide bitmap.
        assertNull(LenovoUtility.loadBitmap(app, "avatar"))
        LenovoUtility.saveBitmap(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "avatar")
        assertEquals(4, LenovoUtility.loadBitmap(app, "avatar")!!.width)

        val cert = Base64.getDecoder().decode("MIIBbzCCARmgAwIBAgIUUOUXmHi/2g9bmx7cujdZmfdByCAwDQYJKoZIhvcNAQELBQAwDDEKMAgGA1UEAwwBYTAeFw0yNjEyMTcxMzIwMjlaFw0zNjEyMTQxMzIwMjlaMAwxCjAIBgNVBAMMAWEwXDANBgkqhkiG9w0BAQEFAANLADBIAkEAwxuFXTP74dOzc0BbnO+ZAzd/PN1kGD7ayQlM3VU1/RwbNWFRFVrBG7kDQOUcBvVYljVmaDB0zA2xLDLdmq3f0wIDAQABo1MwUTAdBgNVHQ4EFgQUY48luRVtnhVl1+Z/U4I6mICx82kwHwYDVR0jBBgwFoAUY48luRVtnhVl1+Z/U4I6mICx82kwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAANBABM1HdNms7lZhP547IvTbXW/yO4Fijpapk9jG1pv2FnptPt1/1IJlx/jHFRovtEk54MMbN6AniHMjf1pu4uNGDE=")
        // A parsed certificate yields 16 lowercase hex characters, the same on every call; bytes
        // that do not parse as a certificate yield null.
        val modulus = LenovoUtility.getPublicKeyModulus(cert)!!
        assertTrue(modulus, modulus.matches(Regex("[0-9a-f]{16}")))
        assertEquals(modulus, LenovoUtility.getPublicKeyModulus(cert))
        assertNull(LenovoUtility.getPublicKeyModulus(byteArrayOf(1, 2, 3)))
    }
}
