/*
 * A sealed set of failure kinds, so a when over it can cover every case; cases without data are
 * objects, the others carry an HTTP code or a message.
 */
package com.calldorado.util.workmanagers

/**
 * Why a traffic request failed; name is what the network-error event reports as error_type.
 */
sealed class CommunicationFailedData {
    /**
     * The runtime simple class name, for example "UnsuccessfulResponse" for
     * UnsuccessfulResponse(500), so renaming a case changes the reported value.
     */
    val name: String get() = javaClass.simpleName

    object EmptyResponseBody : CommunicationFailedData()
    object NoBodyTagInResponse : CommunicationFailedData()
    object NullDecodedReply : CommunicationFailedData()
    class UnsuccessfulResponse(val networkCode: Int) : CommunicationFailedData()
    class TimeoutException(val errorMessage: String) : CommunicationFailedData()
    class UnknownHostException(val errorMessage: String) : CommunicationFailedData()
    class IOException(val errorMessage: String) : CommunicationFailedData()
    /**
     * Within this class, Exception and IOException name these nested cases, not the JDK types.
     */
    class Exception(val errorMessage: String) : CommunicationFailedData()
    class MalformedJSON(val errorMessage: String) : CommunicationFailedData()
    class ReplyParseException(val errorMessage: String) : CommunicationFailedData()
}
