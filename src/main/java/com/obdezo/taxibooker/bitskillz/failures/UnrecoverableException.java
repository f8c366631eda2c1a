/*
 * Unchecked exception type for failures the app does not try to recover from; its four
 * constructors pass message and cause straight to RuntimeException.
 */
package com.obdezo.taxibooker.bitskillz.failures;

public class UnrecoverableException extends RuntimeException{

    public  UnrecoverableException(){
        super();
    }

    public  UnrecoverableException(String detailMessage){
        super(detailMessage);
    }

    public  UnrecoverableException(String detailMessage, Throwable throwable){
        super(detailMessage, throwable);
    }

    public  UnrecoverableException(Throwable throwable){
        super(throwable);
    }
}
