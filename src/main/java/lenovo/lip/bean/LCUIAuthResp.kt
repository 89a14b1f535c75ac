package lenovo.lip.bean

/**
 * The auth server's answer to a token request: code 0 with data, or another code with msg.
 */
data class LCUIAuthResp(
    val code: Int,
    val msg: String?,
    val data: Token?
) {
    /** expire_in is in seconds. */
    data class Token(val access_token: String, val expire_in: Int)
}
