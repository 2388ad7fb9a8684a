/*
 * Declares two form-encoded POST calls to the account server for Retrofit: login sends the
 * credentials with the device and app ids, and setPush registers a push id for a user. Each call
 * returns an RxJava Observable of the response body as a string.
 */
package com.lannodor.requestHandler;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The account server's calls; each goes to the full URL taken from the remote config. */
public interface APIService {

    @FormUrlEncoded
    @POST
    Observable<String> login(@Url String url, @Field("username") String username, @Field("password") String password,
                             @Field("device_id") String deviceId, @Field("app_id") String appId,
                             @Field("platform") String platform);

    @FormUrlEncoded
    @POST
    Observable<String> setPush(@Url String url, @Field("username") String username, @Field("push_id") String pushId,
                               @Field("device_type") String deviceType, @Field("custom_app_id") String customAppId);
}
