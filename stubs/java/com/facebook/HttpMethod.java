/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod: the method of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
