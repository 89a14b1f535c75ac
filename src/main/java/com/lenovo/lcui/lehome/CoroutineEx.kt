package com.lenovo.lcui.lehome

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Runs the block on the Default dispatcher. */
fun CoroutineScope.bg(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Default, block = block)

/** Runs the block on the IO dispatcher. */
fun CoroutineScope.io(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)

/** Runs the block on the main thread. */
fun CoroutineScope.main(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/** Runs the block on the main thread, like [main]. */
fun CoroutineScope.ui(block: suspend CoroutineScope.() -> Unit): Job = main(block)

@JvmName("uiIn")
fun ui(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.main(block)

/** Calls fn on the main thread after ms milliseconds. */
fun CoroutineScope.delayDo(ms: Long, fn: () -> Unit): Job = main {
    delay(ms)
    fn()
}

@JvmName("delayDoIn")
fun delayDo(scope: CoroutineScope, ms: Long, fn: () -> Unit): Job = scope.delayDo(ms, fn)
