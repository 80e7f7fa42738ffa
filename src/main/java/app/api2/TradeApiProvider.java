/*
 * Lazily creates a TradeApi from the RetrofitClient instance, caches it in a static field and
 * returns it on later calls.
 */
package app.api2;

import app.api.trade.TradeApi;
import base.net.RetrofitClient;

public class TradeApiProvider {

    public static TradeApi tradeApi;

    public static TradeApi getTradeApi() {
        if(tradeApi == null) tradeApi = RetrofitClient.getInstance().create(TradeApi.class);

        return tradeApi;
    }
}
