/*
 * Holds the player engine installed by setEngine; PlayerManager delegates to whatever player
 * returns when PlayerManager is first initialized.
 */
package com.lenovo.lcui.base.components

import com.lenovo.lcui.base.interfaces.IPlayerManager

/**
 * 播放器引擎管理类
 * 若要实现更换播放引擎，更换 [setEngine] 的对象即可.
 */
internal object PlayerManagerImpl {
    /**
     * Being lateinit, reading player before setEngine throws.
     */
    private lateinit var mInstance:IPlayerManager

    val player
        get() = mInstance

    fun setEngine(playerManager: IPlayerManager): IPlayerManager {
        return playerManager.apply {
            mInstance = playerManager
        }
    }

}
