package com.we.core.common.util;

/**
 * Stand-in for com.we.core (not served): exceptions for wrong parameters.
 */
public final class ExceptionUtil
{
    public static RuntimeException pEx(String message)
    {
        return new IllegalArgumentException(message);
    }
}
