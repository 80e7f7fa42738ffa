package app.network;

import app.api.ApiService;
import app.api.KssApi;
import base.net.RetrofitClient;

public class ApiClient {

    public static ApiService service;

    /**
     * Built from RetrofitClient on first use and reused after that.
     */
    public static ApiService getService() {
        if (ApiClient.service == null) {
            ApiClient.service = RetrofitClient.getRetrofit().create(ApiService.class);
        }
        return service;
    }

    public static KssApi kssApi;

    public static KssApi getKssApi() {
        if (ApiClient.kssApi == null) {
            ApiClient.kssApi = RetrofitClient.getRetrofit().create(KssApi.class);
        }
        return kssApi;
    }

}
