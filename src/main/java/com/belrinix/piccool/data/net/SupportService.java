/*
 * Retrofit interface that fetches the support text file as a single String.
 */
package com.belrinix.piccool.data.net;

import retrofit2.http.GET;

import io.reactivex.Observable;

public interface SupportService {

    @GET("sample-dev/PicCoolData/master/support.txt")
    Observable<String> fetchSupport();
}
