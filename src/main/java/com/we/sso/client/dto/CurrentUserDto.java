/*
 * Lombok adds accessors and a constructor taking userId, appId and accessToken in that order.
 */
package com.we.sso.client.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 当前登录用户
 */
@Data
@AllArgsConstructor
public class CurrentUserDto
{
    private Long userId;
    private Long appId;
    private String accessToken;
}
