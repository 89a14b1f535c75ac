package com.lenovo.lcui.base.components

/**
 * A pair whose values can be changed after creation.
 */

data class FixablePair<A, B>(var first: A , var second: B)
