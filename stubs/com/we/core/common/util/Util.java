package com.we.core.common.util;

/**
 * Stand-in for com.we.core (not served).
 */
public final class Util
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.isEmpty();
    }
}
