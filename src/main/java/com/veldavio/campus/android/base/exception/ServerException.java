/*
 * Checked exception built from a message and optionally a cause, passed straight to Exception.
 */
package com.veldavio.campus.android.base.exception;

/**
 * Server Exception
 */
public class ServerException extends Exception{
    public ServerException(String message){
        super(message);
    }

    public ServerException(String message, Throwable cause){
        super(message, cause);
    }

}
