/*
 * Checked exception that also keeps its message in a field, returned by getException.
 */
package com.calldorado.c1o.sdk.framework;

public class TUException extends Exception{
    private String errorMessage;

    public TUException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    /**
     * Passes no message to Exception, so getMessage() is null while getException returns
     * "Exception".
     */
    public TUException(){
        errorMessage = "Exception";
    }

    public String getException(){
        return errorMessage;
    }

}
