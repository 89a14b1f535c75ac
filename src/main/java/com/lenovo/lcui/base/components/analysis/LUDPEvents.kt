/*
 * Records analytics events for the categories and actions named by the enums below. Every public
 * method starts from baseParams, which tags the map with usertype, then adds its own keys and
 * hands the map to baseEvent. baseEvent passes the category and action names to Analysis.event and
 * prints any exception rather than throwing it. For example, tipsTapEvent with login_later sends
 * Tips and Click with the params usertype and location=login_later.
 */
package com.lenovo.lcui.base.components.analysis

import android.content.Context

import com.lenovo.lcui.base.components.LenovoLoginManager

object LUDPEvents {
    enum class Category {
        Commom, Tips, FullPage, SmallPage, HistoryPage, Setting
    }

    enum class Action {
        Launch, Display, Click, StartClick, PauseClick, ContinueClick, EndClick, ItemClick, PurchaseClick
    }
    /**
     * Only the constant's name is used as the map key, as the public actionPair does with
     * key.name.
     */
    enum class ParamKey{
        time, item
    }

    enum class TipsDispEvent {
        reocrdtip1, reocrdtip2, login, usedup, purchase
    }

    enum class TipsTapEvent {
        reocrdtip1_countinue, reocrdtip1_cancle, reocrdtip2_countinue, reocrdtip2_cancle,
        login_login, login_later, usedup_okey, usedup_purchase, purchase_select, purchase_cancle
    }

    fun actionEvent(context: Context, category: Category, action: Action) {
        baseEvent(context, category, action, baseParams(context))
    }

    fun actionPair(context: Context, category: Category, action: Action, key: ParamKey, value: String) {
        val map = baseParams(context).apply {
            put(key.name, value)
        }
        baseEvent(context, category, action, map)
    }

    fun actionLang(context: Context,
                   category: Category, action: Action,
                   source: String, target: String, mode: String? = null) {
        val map = baseParams(context).apply {
            put("source_language", source)
            put("target_language", target)
            // A null mode leaves the key out of the map rather than sending an empty value.
            mode?.let { put("mode", it) }
        }
        baseEvent(context, category, action, map)
    }

    fun tipsDispEvent(context: Context, event: TipsDispEvent) {
        // Passing a String key selects the private actionPair overload, not the ParamKey one.
        actionPair(context, Category.Tips, Action.Display, "model", event.name)
    }

    fun tipsTapEvent(context: Context, event: TipsTapEvent) {
        actionPair(context, Category.Tips, Action.Click, "location", event.name)
    }

    private fun actionPair(context: Context, category: Category, action: Action,
                   key: String, value: String) {
        val map = baseParams(context).apply {
            put(key, value)
        }
        baseEvent(context, category, action, map)
    }

    /**
     * Catches Exception so a failure inside Analysis.event does not reach the caller; the stack
     * trace is only printed.
     */
    private fun baseEvent(context: Context, category: Category, action: Action,
                          params: MutableMap<String, String>){
        try {
            Analysis.event(context, category.name, action.name, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun baseParams(ctx: Context): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            // This is evaluated on each event, so the value follows the current login state: true
            // gives login and false gives logout.
            put("usertype", when(LenovoLoginManager.isLogin(ctx)) {
                true -> "login"
                else -> "logout"
            })
        }
    }

}
