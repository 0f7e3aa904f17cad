package com.we.core.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.we.core (not served): JSON through Jackson.
 */
public final class JsonUtil
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** 空JSON为空Map */
    public static <V> Map<String, V> fromJsonAsMap(Class<V> valueType, String json)
    {
        if (Util.isEmpty(json))
        {
            return new HashMap<>();
        }
        try
        {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructMapType(Map.class, String.class, valueType));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
