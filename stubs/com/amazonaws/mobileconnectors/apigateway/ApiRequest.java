// Stand-in for the API Gateway request, answered by the local backend (see localcloud.LocalCloud).
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.http.HttpMethodName;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    private String path;
    private HttpMethodName httpMethod;
    /**
     * Headers are kept but go nowhere; only the path and body reach the local backend, unlike a
     * real request.
     */
    private final Map<String, String> headers = new HashMap<>();
    private byte[] body = new byte[0];

    public ApiRequest(String apiName) {
    }

    public ApiRequest withPath(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest withHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public ApiRequest withHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public ApiRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public ApiRequest withBody(byte[] body) {
        this.body = body;
        return this;
    }

    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    public String getPath() {
        return path;
    }

    public byte[] getBody() {
        return body;
    }
}
