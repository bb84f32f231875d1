/*
 * Builds a RestTemplate through the default constructor, then adds one interceptor that marks
 * every outgoing request as accepting gzip-coded bodies before passing it on with its body
 * unchanged.
 */
package com.cyleto.starmon.android.rest;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A RestTemplate without default message converters (the caller adds its own) that asks for gzip
 * responses. Gzip bodies are inflated by the response itself.
 */
public class GzipRestTemplate extends RestTemplate {

    public GzipRestTemplate() {
        super();

        // setInterceptors replaces the whole list, so this single interceptor is the only one, and
        // a later setInterceptors call from outside would drop it.
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // Overwrites any Accept-Encoding value already on the request, so every request
                // asks for gzip alone.
                request.getHeaders().setAcceptEncoding(ContentCodingType.GZIP);
                return execution.execute(request, body);
            }
        });
        setInterceptors(interceptors);
    }
}
