package com.lenovo.lcui.translator.view

/**
 * Top-level constant shared across this package.
 */
const val fadeTime = 1000
