/*
 * Wraps a ComposeView that renders GameZopCards with four bundled drawables and the style config's
 * text colors. The URL and colors are read once, when the layout is constructed, and a tap on the
 * cards logs a click event and then opens that URL in a Custom Tab.
 */
package com.calldorado.ui.views

import android.content.Context
import android.net.Uri
import android.widget.LinearLayout
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.appvestor.android.stats.dispatchCDOEvent
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import unnamed.GameZopCards

internal class GameZopCardLayout(context: Context) : LinearLayout(context) {

    private val calldoradoApplication = CalldoradoApplication.getInstance(context)
    private val gameZopUrl: String = calldoradoApplication.configs.baseConfig.gameZopUrl
    private val textColor = calldoradoApplication.styleConfig.textColor
    private val textBgColor = calldoradoApplication.styleConfig.textBgColor
    private val imageList = listOf(R.drawable.gamezop_1, R.drawable.gamezop_2, R.drawable.gamezop_3, R.drawable.gamezop_4)

    init {
        ComposeView(context).apply {
            // Disposes the composition when the lifecycle of the view tree holding this layout is
            // destroyed, not merely when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                MaterialTheme {

                    GameZopCards(imageList, textColor, textBgColor, onClick = this@GameZopCardLayout::onGameZopCardClick)
                }
            }
            this@GameZopCardLayout.addView(this)
        }
    }

    private fun onGameZopCardClick() {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        // The event is sent before the launch, so it is recorded even if opening the URL then
        // fails.
        dispatchCDOEvent(context, "aftercall_click_gamezop")
        customTabsIntent.launchUrl(context, Uri.parse(gameZopUrl))
    }
}
