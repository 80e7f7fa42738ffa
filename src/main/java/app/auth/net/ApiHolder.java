/*
 * Creates the BankCardApi from the shared Retrofit instance on the first getService call, then
 * returns that same cached instance.
 */
package app.auth.net;

import app.auth.net.api.BankCardApi;
import base.net.RetrofitClient;

public class ApiHolder {
    public static BankCardApi service;

    public static BankCardApi getService() {
        if (service == null) {
            service = RetrofitClient.getRetrofit().create(BankCardApi.class);
        }
        return service;
    }
}
