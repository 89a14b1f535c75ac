package com.lenovo.lcui.base.components

import com.lenovo.lcui.base.interfaces.IPlayerManager

/**
 * 播放器引擎管理类
 * 若要实现更换播放引擎，更换 [PlayerManagerImpl.setEngine] 的对象即可.
 */
object PlayerManager : IPlayerManager by PlayerManagerImpl.player
