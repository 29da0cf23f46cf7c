/*
 * Shows a Compose-drawn promotional card inside an ordinary LinearLayout, so screens built from
 * classic views can host it. On construction it reads a URL and two colours from the shared
 * CalldoradoApplication instance. It then builds a ComposeView that renders GameZopCard with four
 * drawables and adds it as this layout's child. Tapping the card calls onGameZopCardClick, which
 * sends a stats broadcast and then opens the URL in a Custom Tab.
 */
package com.calldorado.ui.views

import android.content.Context
import android.net.Uri
import android.widget.LinearLayout
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.views.compose.GameZopCard

class GameZopCardLayout(context: Context) : LinearLayout(context) {

    /**
     * All fields below are read once at construction, so config or colour changes made later do
     * not reach an existing layout.
     */
    private val calldoradoApplication: CalldoradoApplication =
        CalldoradoApplication.getInstance(context)

    private val gameZopUrl: String = calldoradoApplication.configs.aftercallConfig.gameZopUrl
    internal val textColor: Int = calldoradoApplication.colorCustomization.textColor
    internal val textBgColor: Int = calldoradoApplication.colorCustomization.cardBackground
    internal val imageList = listOf(
        R.drawable.gamezop_1,
        R.drawable.gamezop_2,
        R.drawable.gamezop_3,
        R.drawable.gamezop_4,
    )

    init {
        val composeView = ComposeView(context).apply {
            // Keeps the composition alive across detach and reattach, and disposes it only when
            // the view tree's lifecycle owner is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                MaterialTheme {
                    GameZopCard(
                        imageResourceList = imageList,
                        textColor = textColor,
                        textBgColor = textBgColor,
                        onClick = ::onGameZopCardClick
                    )
                }
            }
        }

        addView(composeView)
    }

    internal fun onGameZopCardClick() {
        val customTabsIntent = CustomTabsIntent.Builder().build()

        // Runs before the tab launch, so the click is recorded even if opening the URL throws.
        StatsReceiver.broadCastAfterCallClickEvent(
            context,
            "aftercall_click_gamezop"
        )
        customTabsIntent.launchUrl(context, Uri.parse(gameZopUrl))
    }

}
