/*
 * Keeps one CurrentUserDto per thread. Servlet threads are reused, so remove must run when each
 * request ends, or the next request on that thread sees the old user.
 */
package com.we.sso.client.util;

import com.we.sso.client.dto.CurrentUserDto;

/**
 * 当前请求的登录用户
 */
public final class SessionLocal
{
    private static final ThreadLocal<CurrentUserDto> USER = new ThreadLocal<>();

    public static CurrentUserDto getUser()
    {
        return USER.get();
    }

    public static void setUser(CurrentUserDto user)
    {
        USER.set(user);
    }

    public static void remove()
    {
        USER.remove();
    }
}
