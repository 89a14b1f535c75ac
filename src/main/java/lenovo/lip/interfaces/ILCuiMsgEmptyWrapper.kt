/*
 * Implements every ILCuiMsg callback as a no-op.
 */
package lenovo.lip.interfaces

/**
 * Open, so a subclass overrides only the events it handles, or an instance can serve as a listener
 * that ignores everything.
 */
open class ILCuiMsgEmptyWrapper : ILCuiMsg {
    override fun onASR(str: String?, finish: Boolean) {}
    override fun onResult(str: String?) {}
    override fun onError(err: String?) {}
    override fun onFinished() {}
    override fun onVADStop() {}
    override fun onTranslateServiceStop(json: String?) {}
    override fun onBalanceChanged(json: String?) {}
    override fun onDisConnected() {}
    override fun onConnected() {}
    override fun onMonitorIntent(json: String?, isHappened: Boolean) {}
    override fun onRuntime(json: String?) {}
}
