/*
 * Callback through which a card reports its adapter position when its ad is shown or hidden.
 */
package com.calldorado.ui.aftercall.ad_card

interface AdCardViewListener {
    fun onAdHidden(pos: Int)
    fun onAdShown(pos: Int)
}
