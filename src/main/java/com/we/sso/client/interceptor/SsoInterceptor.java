/*
 * Spring MVC interceptor that decides whether a request may reach its handler and, when it may,
 * records the caller in SessionLocal for the rest of that request. preHandle first lets through
 * static paths, the root path, HttpRequestHandler targets, URIs matching an excludes prefix and
 * handlers marked NotSSo. Every other request must carry a token, and its user and app ids come
 * from two headers or, when either header is missing, from Redis entries keyed by that token.
 * afterCompletion clears SessionLocal so the user stored during preHandle does not stay on the
 * thread for a later request.
 */
package com.we.sso.client.interceptor;

import com.we.core.common.exception.impl.TimeoutException;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;
import com.we.core.redis.IRedisDao;
import com.we.core.redis.util.RedisUniUtil;
import com.we.sso.client.annotation.NotSSo;
import com.we.sso.client.dto.CurrentUserDto;
import com.we.sso.client.util.SessionLocal;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Data
public class SsoInterceptor implements HandlerInterceptor
{

    private static final Logger log = LoggerFactory.getLogger(SsoInterceptor.class);


    /**
     * 异常消息
     */
    public static final String ERROR_MSG = "您尚未登录,请先登录!";
    private static final long NOT_FIND_ID=0L;
    private static final String PREFIX ="http://";

    /**
     * URI prefixes that skip the login check, filled from outside through the Lombok-generated
     * setter.
     */
    private List<String> excludes;
    @Autowired
    private IRedisDao redisDao;

    // ======================================================================================

    /**
     * 在业务处理器处理请求之前被调用   
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception
    {
        if( request.getServletPath().startsWith("/static/"))
        {
            return true;
        }

        if ("/".equals(request.getServletPath()))
        {
            return true;
        }
        // HttpRequestHandler处理的请求不需要登录验证
        if (handler instanceof HttpRequestHandler)
        {
            return true;
        }

        // 不需要登录拦截的URL
        if (isExclude(request.getRequestURI()))
        {
            return true;
        }

        // 处理添加了@NotSSO的注解url
        if (handler instanceof HandlerMethod)
        {

            HandlerMethod handlerMethod = (HandlerMethod) handler;

            if (handlerMethod.getBeanType().isAnnotationPresent(NotSSo.class))
            {
                return true;
            }

            if (handlerMethod.getMethod().isAnnotationPresent(NotSSo.class))
            {
                return true;
            }
        }

        /* ========================= 判断权限 ========================= */
        //先取Head里的
        String currentUserId=request.getHeader("zhl-user-id");
        String currentAppId =request.getHeader("zhl-app-id");
        //token从参数获取
        String accessToken =request.getParameter("accessToken");
        // The accessToken parameter is preferred; the token parameter is read only when
        // accessToken is empty.
        if(Util.isEmpty(accessToken))
        {
            accessToken =request.getParameter("token");
        }

        if (Util.isEmpty(accessToken))
        {
            throw ExceptionUtil.pEx("缺少TOKEN");
        }

        // Redis is read only when either header is missing; when both headers are present the ids
        // are taken from them directly and the token is only required to be non-empty.
        if(Util.isEmpty(currentUserId) || Util.isEmpty(currentAppId))
        {
            final String userDtoJson    = RedisUniUtil.get(redisDao, SSO_KEY_USER, accessToken);

            //取应用
            String oauthAppJson= RedisUniUtil.get(redisDao,SSO_KEY_APP,accessToken);

            // A missing user entry means the token is unknown or expired and is reported as not
            // logged in; the app entry is not checked at this point.
            if(Util.isEmpty(userDtoJson))
            {
                throw new TimeoutException(SsoInterceptor.ERROR_MSG);
            }

            //设置过期时间
            RedisUniUtil.expire(redisDao,SSO_KEY_USER,accessToken,60*60*24*30);
            // Together with the line above, each of the three token keys gets a fresh lifetime of
            // 60*60*24*30 = 2,592,000 seconds (30 days) on every request that falls back to Redis.
            RedisUniUtil.expire(redisDao,SSO_KEY_TOKEN,accessToken,60*60*24*30);
            RedisUniUtil.expire(redisDao,SSO_KEY_APP  ,accessToken,60*60*24*30);

            final Map<String, String> user      =JsonUtil.fromJsonAsMap(String.class,userDtoJson);
            final Map<String, String> oauthApp  =JsonUtil.fromJsonAsMap(String.class,oauthAppJson);

            // The user JSON's "id" field and the app JSON's "appId" field become the ids that
            // isValid checks.
            currentUserId=user.get("id");
            currentAppId =oauthApp.get("appId");
        }

        //未获取到有效用户则抛出未登录异常
        if (!isValid(currentUserId, currentAppId, accessToken))
        {
            throw new TimeoutException(SsoInterceptor.ERROR_MSG);

        }

        /* ========================= 放行 ========================= */
        return true;
    }

    //检查TOKEN
    private void checkToken(String accessToken)
    {
        //1.检查token正确性
        if(Util.isEmpty(accessToken))
        {
            throw ExceptionUtil.pEx("请传入正确的token");
        }

        // checkToken requires a non-empty token and an existing user entry, reporting a missing
        // entry as a login from another device, then extends all three keys through setExpire.
        final String userDtoJson    = RedisUniUtil.get(redisDao, SSO_KEY_USER, accessToken);

        if(Util.isEmpty(userDtoJson))
        {
            throw new TimeoutException("你的账号已在另一台设备登录，请重新登录。");
        }

        //设置过期时间
        setExpire(accessToken, userDtoJson);
    }

    /**
     * Returns true only when both ids parse as longs above NOT_FIND_ID. Example: "42" and "7"
     * store CurrentUserDto(42, 7, token) in SessionLocal and return true; null, "abc", "0" or "-3"
     * return false and leave SessionLocal untouched.
     */
    private boolean isValid(String currentUserId,String currentAppId,String accessToken)
    {
        log.debug("currentUserId :"+currentUserId+" currentAppId:"+currentAppId);
        boolean valid=false;
        if(currentUserId==null || currentAppId==null)
        {
            return valid;
        }

        long userId=NOT_FIND_ID;
        long appId=NOT_FIND_ID;

        try
        {
            userId=Long.parseLong(currentUserId);
            appId=Long.parseLong(currentAppId);
        }
        catch (Exception e){
            return valid;
        }

        if(userId >NOT_FIND_ID && appId >NOT_FIND_ID)
        {
            SessionLocal.setUser(new CurrentUserDto(userId,appId,accessToken));
            valid=true;
        }

        return valid;
    }

    /**
     * 1296000 seconds is 15 days, half the lifetime preHandle sets.
     */
    private static final int EXPIRE_SECONDS=1296000;
    /**
     * Each key is rewritten with its current value and the new lifetime; the token and app values
     * are read back first so only their expiry changes.
     */
    private void setExpire(String accessToken, String userDtoJson)
    {
        RedisUniUtil.setWithExpire(redisDao, SSO_KEY_USER, accessToken, userDtoJson,EXPIRE_SECONDS);
        RedisUniUtil.setWithExpire(redisDao, SSO_KEY_TOKEN, accessToken,
                RedisUniUtil.get(redisDao,SSO_KEY_TOKEN,accessToken),EXPIRE_SECONDS);
        RedisUniUtil.setWithExpire(redisDao, SSO_KEY_APP, accessToken,
                RedisUniUtil.get(redisDao,SSO_KEY_APP,accessToken),EXPIRE_SECONDS);
    }

    private boolean isValid(String currentUserId,String currentAppId)
    {
        // Passes an empty token, so a stored CurrentUserDto carries "" as its token.
        return isValid(currentUserId,currentAppId,"");
    }

    private boolean isExclude(String requestURI)
    {
        // Plain prefix match: an entry "/api/login" also matches "/api/login/x" and
        // "/api/loginOld".
        for (String exclude : excludes)
        {
            if (requestURI.startsWith(exclude))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isValid(Long userId)
    {
        // True for any id above zero; the Long is unboxed for the comparison.
        return userId > NOT_FIND_ID;
    }

    // ======================================================================================

    /**
     * 在业务处理器处理请求执行完成后,生成视图之前执行的动作   
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception
    {

    }

    // ======================================================================================

    /**
     * 在DispatcherServlet完全处理完请求后被调用 
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception
    {
        // Spring calls this only for interceptors whose preHandle returned true, which is the only
        // path on which isValid can have stored a user.
        SessionLocal.remove();
    }


    /**
     * Redis key namespaces used with the access token for the user JSON, the token entry and the
     * app JSON.
     */
    public static final String SSO_KEY_USER = "sso:user";
    public static final String SSO_KEY_TOKEN = "sso:token";
    public static final String SSO_KEY_APP    = "sso:app";
}
