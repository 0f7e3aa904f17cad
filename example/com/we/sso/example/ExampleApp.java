/*
 * Runs a Spring Boot web app that defines a Redis DAO bean for localhost:6379 and an
 * SsoInterceptor that excludes "/public", and registers that interceptor for every MVC path. Its
 * two endpoints show the effect: one returns the user the interceptor left in SessionLocal for the
 * current request thread, and the other is marked NotSSo.
 */
package com.we.sso.example;

import com.we.core.redis.IRedisDao;
import com.we.core.redis.JedisRedisDao;
import com.we.sso.client.annotation.NotSSo;
import com.we.sso.client.dto.CurrentUserDto;
import com.we.sso.client.interceptor.SsoInterceptor;
import com.we.sso.client.util.SessionLocal;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 示例: 注册SsoInterceptor的Spring MVC应用
 */
@RestController
@SpringBootApplication
public class ExampleApp implements WebMvcConfigurer
{
    public static void main(String[] args)
    {
        SpringApplication.run(ExampleApp.class, args);
    }

    @Bean
    public IRedisDao redisDao()
    {
        return new JedisRedisDao("localhost", 6379);
    }

    @Bean
    public SsoInterceptor ssoInterceptor()
    {
        SsoInterceptor interceptor = new SsoInterceptor();
        interceptor.setExcludes(List.of("/public"));
        return interceptor;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry)
    {
        // Because the application class is a proxied configuration, calling the bean method
        // returns the container's single interceptor, the one carrying the excludes set above.
        registry.addInterceptor(ssoInterceptor());
    }

    // 当前登录用户
    @GetMapping({"/user", "/public/user"})
    public CurrentUserDto user()
    {
        return SessionLocal.getUser();
    }

    @NotSSo
    @GetMapping("/hello")
    public String hello()
    {
        return "hello";
    }
}
