/*
 * Four method names; their declaration order fixes each constant's ordinal.
 */
package com.dalvonor.mob.core.network.http;

/**
 * 请求方式。
 */
public enum ContentType {
    GET,
    POST,
    PUT,
    TRACE
}
