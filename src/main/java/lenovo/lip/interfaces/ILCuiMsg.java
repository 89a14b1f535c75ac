package lenovo.lip.interfaces;

/**
 * Registered through LCuiSDK.setLCuiMsgImpl, which hands it to LCuiCore.setMsgCallback.
 */
public interface ILCuiMsg {



    /**
     * CUI的核心Service已经连接好，可以接受录音数据
     */
    void    onConnected();

    /**
     * CUI的核心Service失去服务连接 请调用LCuiSDK.reconnect()重新连接
     */
    void    onDisConnected();

    /**
     * 一次语音识别全量结束
     */
    void    onFinished();

    /**
     * 语义识别的结果结果
     * @param jsonData json格式的信息
     */
    void    onResult(String jsonData);

    /**
     * CUI 服务异常
     * @param errno 错误号
     */
    void    onError(String errno);

    /**
     * 展示拼音、英文翻译结果的通道，Bot结果仍然走onResult
     * @param result 识别结果，可能为NULL，取决于CUI的状态
     * @param isFinal 是否是语音结束后所得到的最终结果。
     */
    void    onASR(String result, boolean isFinal);

    /**
     * VAD超时断开
     */
    void    onVADStop();


    /**
     * 下发balance 信息, 值不停变更
     * @param balance balance 信息
     */
    void onBalanceChanged(String balance);


    /**
     * 下发特殊信息
     * @param infoMsg 特殊信息
     */
    void onRuntime(String infoMsg);


    void onTranslateServiceStop(String result);

    void onMonitorIntent(String json, boolean isFinished);

}
