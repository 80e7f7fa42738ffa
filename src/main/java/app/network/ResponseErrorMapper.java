/*
 * Passes each stream item through unchanged, letting ResponseHandler react to ResponseInfo items
 * first; items of other types are returned with no side effects.
 */
package app.network;

import com.galbevo.commonbusiness.entity.ResponseInfo;

import io.reactivex.functions.Function;

public class ResponseErrorMapper<T> implements Function<T, T> {
    @Override
    public T apply(T t) throws Exception {
        if (t instanceof ResponseInfo) {
            ResponseHandler.handleResponse((ResponseInfo) t);
        }
        return t;
    }
}
