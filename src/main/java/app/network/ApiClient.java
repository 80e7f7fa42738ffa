package app.network;

import app.api.ApiService;
import app.base.net.RetrofitClient;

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

}
