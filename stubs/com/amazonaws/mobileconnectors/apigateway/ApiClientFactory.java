// Stand-in for the API Gateway client factory: the client's execute() is answered by the local backend.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import localcloud.LocalCloud;

public class ApiClientFactory {

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        return this;
    }

    public ApiClientFactory region(String region) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // Only execute is answered, locally, with 200 or 404; the AWS client sends each
                // call as a signed HTTP request and returns the real status.
                if (!method.getName().equals("execute")) {
                    throw new UnsupportedOperationException(method.getName());
                }
                ApiRequest request = (ApiRequest) args[0];
                String answer = LocalCloud.handle(request.getPath(), new String(request.getBody(), StandardCharsets.UTF_8));
                int status = answer == null ? 404 : 200;
                return new ApiResponse(status, answer == null ? null
                        : new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
            }
        });
    }
}
