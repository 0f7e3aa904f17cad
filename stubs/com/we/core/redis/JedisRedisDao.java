package com.we.core.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stand-in for com.we.core (not served): IRedisDao on a real Redis server through Jedis.
 */
public class JedisRedisDao implements IRedisDao
{
    private final JedisPool pool;

    public JedisRedisDao(String host, int port)
    {
        pool = new JedisPool(host, port);
    }

    @Override
    public String get(String key)
    {
        try (Jedis jedis = pool.getResource())
        {
            return jedis.get(key);
        }
    }

    @Override
    public void expire(String key, int seconds)
    {
        try (Jedis jedis = pool.getResource())
        {
            jedis.expire(key, seconds);
        }
    }

    @Override
    public void setWithExpire(String key, String value, int seconds)
    {
        try (Jedis jedis = pool.getResource())
        {
            jedis.setex(key, seconds, value);
        }
    }
}
