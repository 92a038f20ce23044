/*
 * Retrofit interface that fetches the version text file as a single String.
 */
package com.belrinix.piccool.data.net;

import retrofit2.http.GET;

import io.reactivex.Observable;

public interface VersionService {

    @GET("sample-dev/PicCoolData/master/version.txt")
    Observable<String> fetchVersion();
}
