package unnamed

/**
 * Both values are set only at construction, since their setters are private.
 */
class NewsSource(
    sourceName: String,
    sourceHeadlineUrl: String
) {
    var sourceName: String? = sourceName
        private set

    var sourceHeadlineUrl: String? = sourceHeadlineUrl
        private set
}
