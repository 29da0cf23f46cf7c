/*
 * Connects an after-call fragment to its owner. User actions are forwarded to callbacks that the
 * owner assigns, and one-time events are queued for the fragment to collect. A callback left null
 * makes the matching action do nothing. Events are sent from coroutines in viewModelScope, so an
 * event emitted after the view model is cleared is not sent.
 */
package com.calldorado.ui.aftercall.fragments

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calldorado.search.Search
import com.calldorado.ui.news.data.NewsItemKotlin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class AftercallViewModel : ViewModel() {
    companion object {
        /**
         * Because it lives in the companion, one value is shared by every instance for the life of
         * the process and is not reset with each view model.
         */
        var sharedState: Int = 0
    }

    /**
     * Events wait here until the fragment collects them and each is delivered once, so an event
     * sent while the fragment is paused still arrives, and a new collector gets no past events.
     */
    private val eventFlow = Channel<AftercallEvent>(Channel.UNLIMITED)

    /**
     * receiveAsFlow shares the channel, so with two collectors each event reaches only one of
     * them.
     */
    val events: Flow<AftercallEvent> = eventFlow.receiveAsFlow()

    fun emitEvent(event: AftercallEvent) {
        // On an unlimited channel send never suspends; launch is needed only because send is a
        // suspend function.
        viewModelScope.launch {
            eventFlow.send(event)
        }
    }

    // Callbacks
    var onDismiss: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null
    var onTopicClick: ((topic: String) -> Unit)? = null
    var onNewsItemClick: ((newsItem: NewsItemKotlin, newsItemPosition: Int) -> Unit)? = null

    // Topic tracking
    var currentTopic: String = ""

    // Methods
    fun dismiss() {
        onDismiss?.invoke()
    }

    fun close() {
        onClose?.invoke()
    }

    /**
     * The id is passed through unchanged as the topic argument; currentTopic is not updated here.
     */
    fun selectTopic(topicId: String) {
        onTopicClick?.invoke(topicId)
    }

    fun clickNewsItem(newsItem: NewsItemKotlin, position: Int) {
        onNewsItemClick?.invoke(newsItem, position)
    }

    /**
     * A sealed class lets a collector's when over events be exhaustive without an else branch.
     */
    sealed class AftercallEvent {
        data class NotifyAdReady(val adView: View) : AftercallEvent()
        data class NotifyDarkModeChanged(val isDarkMode: Boolean) : AftercallEvent()
        data class OnSearchResult(val search: Search) : AftercallEvent()
        /**
         * The collector gets the listener to register, the height bounds and a callback to report
         * scroll offsets.
         */
        data class OnGlobalLayout(
            val layoutListener: ViewTreeObserver.OnGlobalLayoutListener,
            val maxLayoutHeight: Int,
            val minLayoutHeight: Int,
            val onScroll: (Int) -> Unit
        ) : AftercallEvent()
        object Dismissed : AftercallEvent()
        object LayoutAdjust : AftercallEvent()
        data class OnPermissionResult(
            val requestCode: Int,
            val permissions: Array<String>,
            val grantResults: IntArray
        ) : AftercallEvent() {
            /**
             * A data class would compare arrays by reference, so equality is redefined to compare
             * array contents.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as OnPermissionResult

                if (requestCode != other.requestCode) return false
                if (!permissions.contentEquals(other.permissions)) return false
                if (!grantResults.contentEquals(other.grantResults)) return false

                return true
            }

            /**
             * Kept consistent with equals: for requestCode 1 the result is 31 × (31 × 1 + hash of
             * permissions) + hash of grantResults.
             */
            override fun hashCode(): Int {
                var result = requestCode
                result = 31 * result + permissions.contentHashCode()
                result = 31 * result + grantResults.contentHashCode()
                return result
            }
        }
    }

}
