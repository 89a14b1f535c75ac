/*
 * Holds fixed URLs for the component translation page, the privacy statements and the end-user
 * license agreement.
 */
package com.lenovo.lcui.translator.components

object Constants {
    val componentURL = "https://lva.vendor.example/html/component_translation.html"
    val privacyURL = "https://privacy.vendor.example/products/82e01aeb8ca88b41.html"
    val EULA_URL = "https://download.vendor.example/lla/l505-0009-06-zh-cn.pdf"
    val MSPrivacyURL = "https://privacy.microsoft.com/zh-cn/privacystatement"
}
