/*
 * Ignores both arguments and switches the given HomeView to READY status.
 */
package com.lenovo.lcui.translator.view

private class ReadyStatusListener(private val homeView: HomeView) : (String?, Boolean?) -> Unit {
    override fun invoke(p1: String?, p2: Boolean?) {
        homeView.changeStatus(HomeView.Status.READY)
    }

}
