package com.we.core.redis.util;

import com.we.core.redis.IRedisDao;

/**
 * Stand-in for com.we.core (not served): Redis calls on the key prefix + ":" + id.
 */
public final class RedisUniUtil
{
    public static String get(IRedisDao dao, String prefix, String id)
    {
        return dao.get(key(prefix, id));
    }

    public static void expire(IRedisDao dao, String prefix, String id, int seconds)
    {
        dao.expire(key(prefix, id), seconds);
    }

    public static void setWithExpire(IRedisDao dao, String prefix, String id, String value, int seconds)
    {
        dao.setWithExpire(key(prefix, id), value, seconds);
    }

    private static String key(String prefix, String id)
    {
        return prefix + ":" + id;
    }
}
