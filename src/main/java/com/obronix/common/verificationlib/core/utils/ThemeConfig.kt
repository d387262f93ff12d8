package com.obronix.common.verificationlib.core.utils

/**
 * The face SDK's page settings, handed to it in the start bundle under the same names. The defaults: the SDK's
 * white pages, no result pages of its own (the library shows its own), a video recorded, IPv4, no closed-eye
 * check, voice prompts on, its log off, and the face compared with the ID card's photo.
 */
class ThemeConfig {
    var colorMode: String = "white"
    var showSuccessPage: Boolean = false
    var showFailPage: Boolean = false
    var videoUpload: Boolean = true
    var isIpv6: Boolean = false
    var enableCloseEyes: Boolean = false
    var playVoice: Boolean = true
    var logEnabled: Boolean = false
    var compareType: String = "idCard"
}
