/*
 * Maps each of two themes, light and dark, to the Android resource IDs for the verification
 * dialog's background, title, tips, phone text, code input and buttons. The dialog asks the chosen
 * constant for one ID per view part. It resolves color IDs to colors, selector IDs to color state
 * lists, and drawable IDs to backgrounds.
 */
package com.obronix.common.verificationlib.api

import com.obronix.common.verificationlib.R

enum class UiTheme {
    LIGHT {
        override fun bgColorRes(): Int = R.color.verify_color_white
        override fun btnBgRes(): Int = R.drawable.verify_selector_bg_button_light
        // This is a selector color resource, so it is loaded as a color state list rather than a
        // single color. The dialog does this for both of its buttons.
        override fun btnTextColorRes(): Int = R.color.verify_selector_btn_text_light
        override fun phoneTextColorRes():Int = R.color.verify_color_363c62
        override fun codeInputBgRes(): Int = R.drawable.verify_bg_phone_code_input_light
        override fun codeInputTextRes(): Int = R.color.verify_color_8E91AE
        override fun tipTextColorRes(): Int = R.color.verify_color_363c62
        override fun titleColorRes(): Int = R.color.verify_color_black
    },
    DARK {
        override fun bgColorRes(): Int = R.color.verify_color_FF22262C
        override fun btnBgRes(): Int = R.drawable.verify_selector_bg_button_dark
        override fun btnTextColorRes(): Int = R.color.verify_selector_btn_text_dark
        override fun phoneTextColorRes():Int = R.color.verify_color_D9FFFFFF
        override fun codeInputBgRes(): Int = R.drawable.verify_bg_phone_code_input_dark
        override fun codeInputTextRes(): Int = R.color.verify_color_8E91AE
        override fun tipTextColorRes(): Int = R.color.verify_color_D9FFFFFF
        override fun titleColorRes(): Int = R.color.verify_color_white
    };

    /**
     * These are abstract so that each constant must supply every ID. A new constant that lacks any
     * of the eight overrides will not compile.
     */
    abstract fun bgColorRes(): Int
    abstract fun phoneTextColorRes(): Int
    abstract fun btnBgRes(): Int
    abstract fun btnTextColorRes(): Int
    abstract fun codeInputBgRes(): Int
    abstract fun codeInputTextRes(): Int
    abstract fun tipTextColorRes(): Int
    abstract fun titleColorRes(): Int
}
