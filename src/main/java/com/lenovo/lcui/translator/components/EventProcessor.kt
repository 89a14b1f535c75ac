/*
 * Holds the translator's session state in one process-wide object: the current source and target
 * languages, how many times they were swapped, and how long translation ran in each direction.
 * handleStartOpt opens a session, handleExchangeSrcTar adds each finished span and restarts the
 * SDK with the new pair, and handlePauseTranslateAnalysis adds the last span and reports the
 * totals. dispatchEvent loads the language list off the main thread, caches it and posts a refresh
 * event on the main thread.
 */
package com.lenovo.lcui.translator.components

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.TranslatorAnalysis
import com.lenovo.lcui.base.components.toJson
import com.lenovo.lcui.base.net.exception.FishNetException
import com.lenovo.lcui.base.net.toData
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.lehome.bg
import com.lenovo.lcui.lehome.io
import com.lenovo.lcui.lehome.main
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.translator.model.TranslateLang
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import lenovo.lip.LCuiTranslate

object EventProcessor : CoroutineScope {
    private var mSrc = ""
    private var mTar = ""
    /**
     * Swap count for the current session; odd values mean mSrc and mTar are reported in reverse.
     */
    private var mExchgCount = 0
    //最近一次翻译开始的时间戳（用于计算每段翻译时长）
    internal var mStartTranslateTs = 0L
    /**
     * Makes repeated handleStartOpt calls no-ops until handlePauseTranslateAnalysis clears it.
     */
    private var mStarting = false
    /**
     * True while time goes to mNorDirectionDurMS; handleStartOpt does not reset it, so it carries
     * over into the next session.
     */
    private var mDirection = true
    //正向与反向翻译时长（毫秒）
    private var mNorDirectionDurMS = 0L
    private var mInvDirectionDurMS = 0L

    enum class Event {
        LangList,
    }

    fun dispatchEvent(ctx: Context, event: Event, exData: Any? = null) {
        when (event) {
            Event.LangList -> {
                io {
                    var tempRe :String? = null
                    val re = SyncRequestManager.requestTransLanguageList(ctx)
                    val exception = re.exception
                    // A 403 only posts ChangeToken; the errMsg check below still decides the rest.
                    if (exception is FishNetException){
                        if (exception.mResponseCode == 403){
                            EventManager.postEvent(EventManager.Event.ChangeToken)
                        }
                    }

                    // On any error, the stored list (or the default if none is stored) is cached,
                    // and nothing is written back to storage.
                    if (re.errMsg.isNotEmpty()){
                        tempRe = Cache.getLocalLangList(ctx) ?: defaultLangList
                        val data = Gson().fromJson<List<TranslateLang>>(
                            tempRe,
                            object : TypeToken<List<TranslateLang>>() {}.type
                        )
                        try {
                            Cache.put(Cache.CacheKey.CuiLanguages,data)
                            main {
                                EventManager.postEvent(EventManager.Event.LangListRefreshed)
                            }
                        }catch (e: Exception){}
                        return@io
                    }
                    // The parsed data is read back and serialized, so the stored string matches
                    // the cache; an empty string is stored if the cache holds nothing.
                    Cache.put(Cache.CacheKey.CuiLanguages,
                        re.toData<List<TranslateLang>>(object : TypeToken<List<TranslateLang>>() {}.type).data
                    )
                    Cache.get<List<TranslateLang>>(Cache.CacheKey.CuiLanguages)?.let {
                        tempRe = it.toJson()
                    }
                    Cache.storeLangList(ctx,tempRe ?: "")
                    main {
                        EventManager.postEvent(EventManager.Event.LangListRefreshed)
                    }
                }
            }
        }
    }

    /**
     * Fallback list with Chinese and English, used only when no list was stored locally.
     */
    private const val defaultLangList = "[{\"id\":\"chinese\",\"name\":\"zh\"," +
            "\"nativeName\":\"中文\"},{\"id\":\"english\",\"name\":\"en\"," +
            "\"nativeName\":\"English\"}]"

    fun handleStartOpt(ctx: Context,src:String,tar:String){
        ZInfoRecorder.e("handle event","startOpt")
        if (mStarting) return
        mStarting = true
        // Example: the last session had source "en" and this one starts with "zh", giving 1; a
        // blank mSrc on the first call gives 0.
        mExchgCount = if (mSrc.isNotBlank() && mSrc != src) 1 else 0
        mSrc = src
        mTar = tar
        mNorDirectionDurMS = 0
        mInvDirectionDurMS = 0
        mStartTranslateTs = System.currentTimeMillis()
    }
    fun handlePauseTranslateAnalysis(ctx: Context){
        ZInfoRecorder.e("handle event","pause")
        // Each direction adds the span since the latest mStartTranslateTs to its running total.
        if (mDirection){
            mNorDirectionDurMS += System.currentTimeMillis() - mStartTranslateTs
        }else{
            mInvDirectionDurMS += System.currentTimeMillis() - mStartTranslateTs
        }
        // After one swap the stored target is reported as source; after two the original order
        // returns.
        val s = if(mExchgCount %2 == 1) mTar else mSrc
        val r = if(mExchgCount %2 == 1) mSrc else mTar
        TranslatorAnalysis.translating(
            ctx,
            s,
            r,
            (mNorDirectionDurMS/1000).toInt(),
            (mInvDirectionDurMS/1000).toInt(),
            mExchgCount
        )
        mStarting = false
    }


    fun handleExchangeSrcTar(ctx: Context,src:String,tar:String,endCB:()->Unit){
        ZInfoRecorder.e("handle event","exChange")
        if (mDirection){
            mNorDirectionDurMS += System.currentTimeMillis() - mStartTranslateTs
        }else{
            mInvDirectionDurMS += System.currentTimeMillis() - mStartTranslateTs
        }
        if (src != mSrc){
            mExchgCount ++
        }
        // A new source flips the direction (true == false gives false); an unchanged source keeps
        // it.
        mDirection = mDirection == (src == mSrc)
        mSrc = src
        mTar = tar
        // The timestamp is reset only after the delayed restart, just before endCB runs.
        LCuiTranslate.invoke {
            stop()
            setTranslateLanguage(src,tar)
            bg {
                delay(300)
                ui {
                    start(ctx)
                    mStartTranslateTs = System.currentTimeMillis()
                    endCB()
                }
            }
        }
    }

    /**
     * The JvmName renames the accessors to srcLang so they do not clash with the JVM signature of
     * getSrcLang() below.
     */
    @get:JvmName("srcLang") @set:JvmName("srcLang") var srcLang by this::mSrc
    @get:JvmName("tarLang") @set:JvmName("tarLang") var tarLang by this::mTar
    fun getSrcLang()= mSrc
    fun getTarLang()= mTar
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    private val mainScope: CoroutineScope = MainScope()
}
