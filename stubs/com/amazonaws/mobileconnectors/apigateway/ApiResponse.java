// Stand-in for the API Gateway response.
package com.amazonaws.mobileconnectors.apigateway;

import java.io.InputStream;

public class ApiResponse {
    private final int statusCode;
    private final InputStream content;

    public ApiResponse(int statusCode, InputStream content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public InputStream getContent() {
        return content;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
