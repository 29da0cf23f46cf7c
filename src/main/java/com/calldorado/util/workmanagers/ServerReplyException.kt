package com.calldorado.util.workmanagers

/**
 * A config reply whose ret is not 0 (11, 13-16, 99); errorString is the server's message.
 */
class ServerReplyException(val returnCode: Int, val errorString: String?) :
    Exception("ret $returnCode: $errorString")
