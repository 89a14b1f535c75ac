package com.lenovo.lcui.base.net.exception

/**
 * A request the server answered with a code other than 2xx; the message carries the code.
 */
class FishNetException(val mResponseCode: Int, body: String) : Exception("HTTP $mResponseCode $body")
