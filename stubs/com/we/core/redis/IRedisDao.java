package com.we.core.redis;

/**
 * Stand-in for com.we.core (not served): the Redis calls that RedisUniUtil makes.
 */
public interface IRedisDao
{
    String get(String key);

    void expire(String key, int seconds);

    void setWithExpire(String key, String value, int seconds);
}
