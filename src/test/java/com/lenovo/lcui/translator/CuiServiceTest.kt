/*
 * Robolectric tests of how the app gets its CUI token, the language list, the remaining time,
 * coupons and the pay page from the fake CuiServer. A signed-out launch uses an uncached guest
 * token, while a signed-in one stores its token and reuses it until it expires. A refused token is
 * replaced and the request sent again. With the server stopped, the stored list and then the
 * built-in list are used. Other tests check that chosen languages persist across launches, and how
 * the account pane shows time, checks coupon codes and opens the shop page.
 */
package com.lenovo.lcui.translator

import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.lenovo.lcui.base.components.AuthStorage
import com.lenovo.lcui.host.CuiServer
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.SyncRequestManager
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.ui.ShopWebview
import com.lenovo.lcui.translator.ui.TransActivity
import kotlinx.coroutines.runBlocking
import lenovo.lip.LCuiSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CuiServiceTest : AppHost() {

    private fun token() = Cache.get<String>(Cache.CacheKey.CuiToken)

    /**
     * The !! fails the test if no list was cached.
     */
    private fun languages(): List<String> =
        Cache.get<List<TranslateLang>>(Cache.CacheKey.CuiLanguages)!!.map { it.id }

    @Test
    fun signedOutGetsAGuestTokenAndTheServersLanguages() {
        consentGiven()
        val trans = launch()
        // A guest session: its token is only cached, never written to AuthStorage, and the fake
        // server maps it to a "guest:" account. The server's list has 11 languages, and the source
        // language defaults to Chinese.
        assertTrue(LCuiSession.mIsAnno)
        assertEquals("a guest token is not stored", "", AuthStorage.getCuiToken(app))
        assertTrue(CuiServer.accountOf(token())!!.startsWith("guest:"))
        assertEquals(11, languages().size)
        assertEquals("Chinese", trans.findViewById<TextView>(R.id.tv_v_centre_src_lang).text)
    }

    @Test
    fun aSignedInTicketTokenIsStoredAndReusedUntilItExpires() {
        consentGiven()
        signIn()
        launch()
        val stored = AuthStorage.getCuiToken(app)
        assertEquals(accountId, CuiServer.accountOf(stored))
        assertEquals(stored, token())
        assertFalse(LCuiSession.mIsAnno)

        app.onTerminate()
        launch()
        assertEquals("the next launch reuses it", stored, token())

        app.onTerminate()
        // An expiry one millisecond in the past forces a new token on launch, and the new token is
        // stored in its place.
        AuthStorage.write(app, stored, System.currentTimeMillis() - 1)
        launch()
        assertNotEquals("an expired one is replaced", stored, token())
        assertEquals(token(), AuthStorage.getCuiToken(app))
    }

    @Test
    fun aRefusedTokenIsRefreshedAndTheListAskedAgain() {
        consentGiven()
        // "revoked" still has 60 seconds before it expires, so only the server's refusal can make
        // the app fetch a new token and ask for the list again.
        AuthStorage.write(app, "revoked", System.currentTimeMillis() + 60_000)
        launch()
        waitUntil("the server's list") { languages().size == 11 }
        assertNotEquals("revoked", token())
    }

    @Test
    fun withTheServerDownTheStoredListOrTheBuiltInOneIsUsed() {
        consentGiven()
        AuthStorage.write(app, "earlier", System.currentTimeMillis() + 60_000)
        SPManager.putJson(app, "application", "lang_list",
            """[{"id":"english","name":"en","nativeName":"English"},{"id":"fr-FR","name":"fr","nativeName":"Français"},{"id":"de-DE","name":"de","nativeName":"Deutsch"}]""")
        // With the server down, the list stored in preferences is used in its stored order; once
        // that and the cache are gone, the built-in two-language list is used. The finally block
        // restarts the server even when an assertion fails.
        CuiServer.stop()
        try {
            launch()
            assertEquals(listOf("english", "fr-FR", "de-DE"), languages())

            app.onTerminate()
            Cache.put(Cache.CacheKey.CuiLanguages, null)
            SPManager.removeKey(app, "application", "lang_list")
            launch()
            assertEquals(listOf("chinese", "english"), languages())
        } finally {
            CuiServer.start()
        }
    }

    /** Picks [name] in the left pane's language selector. */
    private fun pickLeft(trans: TransActivity, name: String) {
        trans.findViewById<android.view.View>(R.id.img_v_centre_lang_src).performClick()
        val selector = ShadowDialog.getLatestDialog()
        val list = selector.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_d_list_sel)
        // RecyclerView creates its rows only during layout, so the list is measured and laid out
        // by hand. single() then fails unless exactly one row carries the name.
        list.measure(0, 0)
        list.layout(0, 0, 320, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_i_d_list_sel_content).text == name }.performClick()
        assertFalse(selector.isShowing)
    }

    @Test
    fun chosenLanguagesArePersisted() {
        consentGiven()
        // A stored source id that the server no longer lists is replaced by "chinese" and saved.
        SPManager.putString(app, "language", "src_id", "xx-XX") // a language the server no longer lists
        var trans = launch()
        assertEquals("chinese", SPManager.getSpString(app, "language", "src_id"))
        assertEquals("Chinese", trans.findViewById<TextView>(R.id.tv_v_centre_src_lang).text)
        pickLeft(trans, "French")
        assertEquals("French", trans.findViewById<TextView>(R.id.tv_v_centre_src_lang).text)
        // The chosen language is kept by its id, fr-FR, not by its display name.
        assertEquals("fr-FR", com.lenovo.lcui.translator.components.EventProcessor.srcLang)

        app.onTerminate()
        trans = launch()
        assertEquals("French", trans.findViewById<TextView>(R.id.tv_v_centre_src_lang).text)
        assertEquals("English", trans.findViewById<TextView>(R.id.tv_v_centre_tar_lang).text)

        // the right pane becomes the spoken side, then the left pane's language changes
        Thread.sleep(510)
        val right = trans.findViewById<android.view.View>(R.id.fl_v_centre_tar_content)
        repeat(2) { right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)) }
        pickLeft(trans, "German")
        app.onTerminate()
        trans = launch()
        assertEquals("German", trans.findViewById<TextView>(R.id.tv_v_centre_src_lang).text)
        assertEquals("English", trans.findViewById<TextView>(R.id.tv_v_centre_tar_lang).text)
        // The pair starts with the right pane's "english", and the left pane's new German is
        // second.
        assertEquals("english" to "de-DE", home(trans).getLangPair())
    }

    @Test
    fun remainingTimeIsAskedAgainWithANewTokenAfterARefusal() {
        Cache.put(Cache.CacheKey.CuiToken, "revoked")
        // The refused "revoked" token must be replaced by a guest token, and the request must end
        // without an exception.
        val res = runBlocking { SyncRequestManager.reqestRemainTime(app) }
        assertNull(res.exception)
        assertTrue(CuiServer.accountOf(token())!!.startsWith("guest:"))
    }

    @Test
    fun theAccountPaneShowsTheTimeTestCodeGave() {
        consentGiven()
        signIn()
        // 5,430,000 ms is 90.5 minutes; the half minute is dropped, giving "1 h 30 min".
        CuiServer.BALANCE_MS[accountId] = 5_430_000L
        val trans = launch()
        trans.findViewById<android.view.View>(R.id.img_v_centre_to_account).performClick()
        val time = trans.findViewById<TextView>(R.id.tv_timelong_account)
        waitUntil("the remaining time") { time.text.isNotEmpty() }
        assertEquals("1 h 30 min", time.text)
    }

    @Test
    fun couponsAreCheckedForFormThenAskedOfTheServer() {
        consentGiven()
        signIn()
        val trans = launch()
        trans.findViewById<TextView>(R.id.tv_r_coupon).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val code = dialog.findViewById<EditText>(R.id.et_input)
        // "ab12" fails the local form check: the form-error toast appears without a server call.
        code.setText("ab12")
        dialog.findViewById<TextView>(R.id.tv_d_input_action_apply).performClick()
        assertEquals("兑换失败，请输入正确的兑换码", ShadowToast.getTextOfLatestToast())

        // A well-formed code of four groups reaches the server, which rejects it. The dialog stays
        // open with its input cleared.
        code.setText("AB12-CD34-EF56-GH78")
        dialog.findViewById<TextView>(R.id.tv_d_input_action_apply).performClick()
        waitUntil("the server's answer") { ShadowToast.getTextOfLatestToast() != "兑换失败，请输入正确的兑换码" }
        assertEquals("This coupon code is not valid.", ShadowToast.getTextOfLatestToast())
        assertTrue("the dialog stays for another try", dialog.isShowing)
        assertEquals("", code.text.toString())
    }

    @Test
    fun buyingOpensThePayPageTheServerNames() {
        consentGiven()
        signIn()
        val trans = launch()
        trans.findViewById<TextView>(R.id.bt_buy_account).performClick()
        val shop = startNext(trans, ShopWebview::class.java)
        // The shop's WebView is the first child of its content view; the URL it loads must end
        // with the pay path the server names.
        val web = shop.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        waitUntil("the pay page") { shadowOf(web).lastLoadedUrl != null }
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.endsWith("/pay/page?account=10001"))
    }
}
