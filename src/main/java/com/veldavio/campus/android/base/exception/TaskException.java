/*
 * Checked exception that TaskManager tasks may throw; TaskManager prints its stack trace.
 */
package com.veldavio.campus.android.base.exception;

/**
 * Task Exception
 */
public class TaskException extends Exception{
    public TaskException(String message){
        super(message);
    }

    public TaskException(String message, Throwable cause){
        super(message, cause);
    }

}
