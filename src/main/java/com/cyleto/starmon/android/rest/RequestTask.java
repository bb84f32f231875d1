/*
 * Runs one REST call on whichever thread executes it and reports each stage to a ResponseHandler
 * as Android messages: START and PROCESS first, then a message for the outcome. run() copies url,
 * method and request data into the handler and builds the JSON request entity. It then creates a
 * fresh RestTemplate and dispatches on the HTTP method. Finally it turns the response, or the
 * thrown exception, into COMPLETE, ERROR or UNKNOWN_ERROR for the handler to act on.
 */
package com.cyleto.starmon.android.rest;

import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.garleza.android.lib.util.Logger;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * T is the request body type; E is the response body type, which receiveClass names so the
 * converter can build it.
 */
public class RequestTask<T, E> implements Runnable {
    private static final String TAG = "RequestTask";

    private Class<E> receiveClass;
    private HttpEntity<T> requestEntity;
    private HttpMethod httpMethod;
    private T requestData;
    private ResponseHandler handler;
    private RestTemplate restTemplate;
    private String url;

    /**
     * Defaults to POST. The handler is given the request data at once so it can report it later; a
     * null handler fails here.
     */
    public RequestTask(ResponseHandler handler, String url, T requestData, Class<E> receiveClass) {
        this.handler = handler;
        this.handler.setRequestData(requestData);
        this.httpMethod = HttpMethod.POST;
        this.url = url;
        this.requestData = requestData;
        this.receiveClass = receiveClass;
    }

    public RequestTask(ResponseHandler handler, HttpMethod httpMethod, String url, T requestData, Class<E> receiveClass) {
        this.handler = handler;
        this.handler.setRequestData(requestData);
        this.httpMethod = httpMethod;
        this.url = url;
        this.requestData = requestData;
        this.receiveClass = receiveClass;
    }

    /**
     * GET sends no body, so requestEntity is neither built nor used on this path.
     */
    private void get() {
        ResponseEntity<E> responseEntity = restTemplate.getForEntity(url, receiveClass);
        onPostProcess(responseEntity);
    }

    /**
     * Every 2xx status, such as 201 or 204, counts as success. Any other status reaching here is
     * sent as ERROR with the HttpStatus as payload.
     */
    private void onPostProcess(ResponseEntity<E> responseEntity) {
        HttpStatus statusCode = responseEntity.getStatusCode();
        if (statusCode.series() == HttpStatus.Series.SUCCESSFUL) {
            E responseData = responseEntity.getBody();
            handler.sendMessage(Message.obtain(handler, ResponseHandler.COMPLETE, responseData));
        } else {
            handler.sendMessage(Message.obtain(handler, ResponseHandler.ERROR, statusCode));
        }
    }

    protected void onPostProcess(E responseData) {

    }

    /**
     * Must run before get() or post(): it fills the handler fields that the handler's log lines
     * read, and post() sends requestEntity, which only this method builds.
     */
    private void onPreProcess() {
        handler.setUrl(this.url);
        handler.setHttpMethod(this.httpMethod);
        handler.sendMessage(Message.obtain(handler, ResponseHandler.START));

        if (this.httpMethod != HttpMethod.GET) {
            final HttpHeaders headers = new HttpHeaders();
            // The JSON content type lets the Jackson converter serialise requestData as the body.
            headers.setContentType(new MediaType("application", "json"));
            this.requestEntity = new HttpEntity<T>(requestData, headers);
        }
    }

    private void post() {
        // Serves every method other than GET: exchange sends whatever method is set, so PUT or
        // DELETE from the default branch also arrive here.
        ResponseEntity<E> responseEntity = this.restTemplate.exchange(this.url, this.httpMethod, this.requestEntity, receiveClass);
        onPostProcess(responseEntity);
    }

    @Override
    public void run() {
        onPreProcess();

        handler.sendMessage(Message.obtain(handler, ResponseHandler.PROCESS));

        // A new template is built on each run. The Jackson converter is added after the existing
        // ones, with unknown properties ignored so extra server fields do not fail
        // deserialisation.
        restTemplate = new GzipRestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter() {
            {
                setObjectMapper(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));
            }
        });

        if (requestData != null) Logger.it(TAG, requestData.toString());

        try {
            switch (this.httpMethod) {
                case GET:
                    get();
                    break;
                case POST:
                    post();
                    break;
                default:
                    post();
                    break;

            }
        } catch (HttpStatusCodeException e) {
            // Error statuses that the template raises as HttpStatusCodeException are sent as ERROR
            // with the exception itself, which the handler reads for status and body.
            HttpStatus statusCode = e.getStatusCode();
            Logger.et(TAG, "HttpStatusCodeException status code is " + statusCode.name() + "(" + statusCode.value() + ") " + e.getStatusText() + ", " + e.getMessage());

            handler.sendMessage(Message.obtain(handler, ResponseHandler.ERROR, e));
        } catch (Exception e) {
            // Any other failure, such as a connection problem, becomes UNKNOWN_ERROR with the
            // exception.
            Logger.et(TAG, e.getMessage());
            handler.sendMessage(Message.obtain(handler, ResponseHandler.UNKNOWN_ERROR, e));
        }
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setReceiveClass(Class<E> receiveClass) {
        this.receiveClass = receiveClass;
    }

    /**
     * Changes only this task; the handler keeps the request data passed to the constructor, so its
     * error reports still show that value.
     */
    public void setRequestData(T requestData) {
        this.requestData = requestData;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
