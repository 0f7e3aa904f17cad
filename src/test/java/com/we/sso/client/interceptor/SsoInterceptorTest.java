/*
 * Boots ExampleApp with MockMvc against a real Redis on localhost:6379, seeds login keys directly
 * through Jedis, and checks how SsoInterceptor resolves the user. It covers tokens passed as
 * accessToken or token, gateway headers, paths that skip login, refusals, the 30-day expiry and an
 * empty SessionLocal after every request.
 */
package com.we.sso.client.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.we.core.common.exception.impl.TimeoutException;
import com.we.sso.client.util.SessionLocal;
import com.we.sso.example.ExampleApp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import redis.clients.jedis.Jedis;

@SpringBootTest(classes = ExampleApp.class)
@AutoConfigureMockMvc
class SsoInterceptorTest
{
    /**
     * Expected body for token t1: Redis holds id "7" and appId "3" as strings, and they must come
     * back as the numbers 7 and 3.
     */
    private static final String USER_7 = "{\"userId\":7,\"appId\":3,\"accessToken\":\"t1\"}";

    @Autowired
    private MockMvc mvc;

    private final Jedis jedis = new Jedis("localhost", 6379);

    /**
     * Sets the three keys a login needs without any expiry, so the TTL checked later must have
     * been set while the request was handled.
     */
    private void login(String token, String user, String app)
    {
        jedis.set("sso:user:" + token, user);
        jedis.set("sso:token:" + token, "1");
        jedis.set("sso:app:" + token, app);
    }

    @Test
    void loginByTokenSetsUserAndExpiry() throws Exception
    {
        login("t1", "{\"id\":\"7\"}", "{\"appId\":\"3\"}");
        // Strict mode also fails on extra or missing fields, not only on differing values.
        mvc.perform(get("/user").param("accessToken", "t1")).andExpect(content().json(USER_7, true));
        mvc.perform(get("/user").param("token", "t1")).andExpect(content().json(USER_7, true));
        for (String key : new String[] {"sso:user:t1", "sso:token:t1", "sso:app:t1"})
        {
            // 60*60*24*30 is 2,592,000 seconds, or 30 days. The delta of 5 allows for the time
            // between the request and this read.
            assertEquals(60 * 60 * 24 * 30, jedis.ttl(key), 5);
        }
        // 请求结束后清除
        assertNull(SessionLocal.getUser());
    }

    @Test
    void loginByGatewayHeaders() throws Exception
    {
        // Token t9 is never stored in Redis, so a success here shows that the zhl-user-id and
        // zhl-app-id headers supply the user.
        mvc.perform(get("/user").param("token", "t9").header("zhl-user-id", "5").header("zhl-app-id", "6"))
                .andExpect(content().json("{\"userId\":5,\"appId\":6,\"accessToken\":\"t9\"}"));
    }

    @Test
    void excludedAndNotSsoPassWithoutToken() throws Exception
    {
        mvc.perform(get("/public/user")).andExpect(status().isOk());
        mvc.perform(get("/hello")).andExpect(content().string("hello"));
    }

    @Test
    void refusals()
    {
        assertRefused(get("/user"), IllegalArgumentException.class, "缺少TOKEN");
        // 主机名含static的受保护URL仍需登录
        assertRefused(get("http://static.example.com/user"), IllegalArgumentException.class, "缺少TOKEN");
        // An unknown token, a non-numeric id, an id of 0 and app JSON without appId must each fail
        // as not logged in.
        assertRefused(get("/user").param("token", "unknown"), TimeoutException.class, SsoInterceptor.ERROR_MSG);
        login("t2", "{\"id\":\"abc\"}", "{\"appId\":\"3\"}");
        assertRefused(get("/user").param("token", "t2"), TimeoutException.class, SsoInterceptor.ERROR_MSG);
        login("t3", "{\"id\":\"0\"}", "{\"appId\":\"3\"}");
        assertRefused(get("/user").param("token", "t3"), TimeoutException.class, SsoInterceptor.ERROR_MSG);
        login("t4", "{\"id\":\"7\"}", "{}");
        assertRefused(get("/user").param("token", "t4"), TimeoutException.class, SsoInterceptor.ERROR_MSG);
    }

    private void assertRefused(RequestBuilder request, Class<?> type, String message)
    {
        // MockMvc rethrows an unhandled exception wrapped in a ServletException, so the cause is
        // the exception raised while the request was handled.
        Throwable cause = assertThrows(Exception.class, () -> mvc.perform(request)).getCause();
        assertEquals(type, cause.getClass());
        assertEquals(message, cause.getMessage());
        // A refused request must also leave the thread-local empty.
        assertNull(SessionLocal.getUser());
    }
}
