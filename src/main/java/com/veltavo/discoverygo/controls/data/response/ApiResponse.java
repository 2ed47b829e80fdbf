package com.veltavo.discoverygo.controls.data.response;

/**
 * A response payload together with the URL of the next page (null on the last page).
 */
public class ApiResponse<T> {
    public T mResponseData;
    public String mNextUrl;

    public ApiResponse(T responseData, String nextUrl) {
        mResponseData = responseData;
        mNextUrl = nextUrl;
    }
}
