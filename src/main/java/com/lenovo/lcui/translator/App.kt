/*
 * Application that wires up the translator's shared services and keeps the CUI translation SDK
 * supplied with a token. onCreate installs the crash handler, starts the basic helpers and
 * subscribes to token-change events. initSDKs is a separate step that starts analytics, XUI and
 * the CUI SDK. Token flow: initCUISDK uses a stored token or authenticates, and each successful
 * token goes through initCUIDependences, which caches it, hands it to the SDK and requests the
 * language list. onTerminate releases the SDK and temporary files.
 */
package com.lenovo.lcui.translator

import android.app.Application
import com.lenovo.lcui.base.components.AuthStorage
import com.lenovo.lcui.base.components.DecryptFile
import com.lenovo.lcui.base.components.LenovoLoginManager
import com.lenovo.lcui.base.components.NetworkStateHelper
import com.lenovo.lcui.base.components.PlayAudioManager
import com.lenovo.lcui.base.components.PlayerManagerImpl
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.Analysis
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.bg
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.EventProcessor
import com.lenovo.lcui.translator.components.ExceptionProcessor
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.components.XUIManager
import com.lenovo.lcui.translator.model.StaticDatas
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import lenovo.lip.LCuiTranslate

class App : Application(), CoroutineScope by MainScope() {
    val _TAG = "_APP"


    override fun onCreate() {
        super.onCreate()
        // Installed first so that failures in the initialisation below also reach
        // ExceptionProcessor.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionProcessor(this))

        NetworkStateHelper.init(this)
        ZInfoRecorder.init(ZInfoRecorder.LogLevel.Verbose)
        RecordManager.init(applicationContext)
        PlayerManagerImpl.setEngine(PlayAudioManager())
        StaticDatas.load(applicationContext)
        // Each token change re-authenticates through dealTokenOOT.
        EventManager.setOnTokenChanged {
            dealTokenOOT()
        }
    }

    fun initSDKs() {
        Analysis.init(applicationContext)
        XUIManager.init()
        LCuiTranslate.storeWavFile(true)
        initCUISDK()
        LUDPEvents.actionEvent(this, LUDPEvents.Category.Commom, LUDPEvents.Action.Launch)
    }

    // Uses the stored CUI token if present, otherwise authenticates with the Lenovo ST (or as guest)
    fun initCUISDK(delayMs: Long = 0L) {
        // Without a network this returns early, so it skips both authentication and the
        // CONNECT_CHANGED registration below.
        if (!NetworkStateHelper.isNetworkAvailable()) {
            return
        }
        bg {
            // Lets callers postpone the token lookup; the default 0 runs it at once.
            delay(delayMs)
            val localTk = AuthStorage.getCuiToken(this@App)
            // A non-empty stored token skips authentication entirely.
            if (localTk.isNotEmpty()) {
                initCUIDependences(localTk)
            } else {
                var tk: String
                if (LenovoLoginManager.isLogin(this@App)
                ) {
                    tk = LenovoLoginManager.getSt(this@App)
                } else {
                    tk = ""
                }
                ui {
                    LCuiTranslate.auth(this@App, tk,
                        { cuitk, isG ->
                            initCUIDependences(cuitk)
                        }, {
                            // On failure the SDK is still initialised, with the literal "NULL"
                            // token, and the error message is shown as a toast.
                            LCuiTranslate.initCui(this@App, "NULL")
                            this@App.toast(it)
                        })
                }
            }
        }

        // Registered under the same _TAG on every call that gets this far. When the connection
        // drops (e == false) during a translation, a TranslatePause event is posted.
        XUIManager.regEvent(_TAG, XUIManager.XUIEvent.CONNECT_CHANGED) { t, e ->
            if (e == false && XUIManager.isTranslating()) {
                EventManager.postEvent(EventManager.Event.TranslatePause)
            }
        }
    }

    /**
     * The token is cached before the SDK sees it. An already initialised SDK only swaps its token
     * instead of being initialised again, and after either case the language list is requested.
     */
    fun initCUIDependences(cuiToken: String) {
        Cache.put(Cache.CacheKey.CuiToken, cuiToken)
        if (LCuiTranslate.isInited()) {
            LCuiTranslate.changeToken(cuiToken)
        } else {
            LCuiTranslate.initCui(this, cuiToken)
        }
        EventProcessor.dispatchEvent(this,
            EventProcessor.Event.LangList)
    }

    /**
     * Unlike initCUISDK, this does not check the stored token or network state. On failure it only
     * shows a toast and does not fall back to initCui.
     */
    private fun dealTokenOOT() {
        // 检查登录
        val tk = if (LenovoLoginManager.isLogin(this))
            LenovoLoginManager.getSt(this) else ""
        ui {
            LCuiTranslate.auth(this@App, tk,
                { cuitk, isG ->
                    initCUIDependences(cuitk)
                }, {
                    this@App.toast(it)
                })
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        NetworkStateHelper.reset()
        LCuiTranslate.releaseSDK()
        DecryptFile.deleteTMPFile(this)
    }

}
