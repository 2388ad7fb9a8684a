package com.lannodor.requestHandler;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiUtils {

    private static APIService apiService;

    /** Every call names its full URL, so the base URL is only a placeholder that Retrofit requires. */
    public static synchronized APIService getAPIService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(APIService.class);
        }
        return apiService;
    }
}
