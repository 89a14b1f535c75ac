package com.lenovo.lcui.translator.view

private class ReadyStatusListener(private val holder: HomeView) : (String?, Boolean?) -> Unit {
    /**
     * Both arguments are ignored, and every callback sets READY.
     */
    override fun invoke(p1: String?, p2: Boolean?) {
        holder.changeStatus(HomeView.Status.READY)
    }

}
