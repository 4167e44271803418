package com.bramerel.map.mapxusmap.services.model;

/**
 * Envelope of every map server answer: code 0 is success, the payload is in result.
 */
public class MapServerResult<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "MapServerResult{code=" + code + ", message='" + message + '\'' + ", result=" + result + '}';
    }
}
