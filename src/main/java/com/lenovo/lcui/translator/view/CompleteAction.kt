/*
 * Function object that calls doComplete on the given HomeView each time it is invoked.
 */
package com.lenovo.lcui.translator.view

private class CompleteAction(private val homeView: HomeView) : () -> Unit {

    override fun invoke() {
        homeView.doComplete()
    }
}
