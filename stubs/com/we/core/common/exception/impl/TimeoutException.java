package com.we.core.common.exception.impl;

/**
 * Stand-in for com.we.core (not served): the not-logged-in exception.
 */
public class TimeoutException extends RuntimeException
{
    public TimeoutException(String message)
    {
        super(message);
    }
}
