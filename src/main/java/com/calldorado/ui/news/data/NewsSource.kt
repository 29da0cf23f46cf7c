/*
 * Serializable holder for a news source name and headline URL, writable only within the class.
 */
package com.calldorado.ui.news.data

import java.io.Serializable

class NewsSource(
    sourceName: String,
    sourceHeadlineUrl: String
) : Serializable {
    var sourceName: String? = sourceName
        private set

    var sourceHeadlineUrl: String? = sourceHeadlineUrl
        private set
}
