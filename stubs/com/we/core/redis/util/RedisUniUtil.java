package com.we.core.redis.util;

import com.we.core.redis.IRedisDao;

/**
 * Stand-in for com.we.core (not served): Redis calls on the key prefix + ":" + id.
 */
public final class RedisUniUtil
{
    public static String get(IRedisDao dao, String prefix, String id)
    {
        return dao.get(prefix + ":" + id);
    }

    public static void expire(IRedisDao dao, String prefix, String id, int seconds)
    {
        dao.expire(prefix + ":" + id, seconds);
    }

    public static void setWithExpire(IRedisDao dao, String prefix, String id, String value, int seconds)
    {
        dao.setWithExpire(prefix + ":" + id, value, seconds);
    }
}
