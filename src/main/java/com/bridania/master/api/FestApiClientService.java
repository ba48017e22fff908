/*
 * Retrofit endpoint definitions relative to the client's base URL, each returning its body as a
 * String through an RxJava Observable.
 */
package com.bridania.master.api;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FestApiClientService {
    @GET("{model}/{id}")
    io.reactivex.Observable<String> getFestItem(@Path("model") String model, @Path("id") long id);

    @GET("{packages}/{appId}")
    io.reactivex.Observable<Response<String>> downloadPackage(@Path("packages") String packages, @Path("appId") int id, @Query("loc") String locale);
}
