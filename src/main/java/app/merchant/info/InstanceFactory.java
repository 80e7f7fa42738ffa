/*
 * A Kotlin Function0 used as the lazy initializer for the MerchantInfoManager singleton; each
 * invoke builds a new manager.
 */
package app.merchant.info;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InstanceFactory extends Lambda<MerchantInfoManager> implements Function0<MerchantInfoManager> {

    public static final InstanceFactory instance = new InstanceFactory();

    @Override
    public final MerchantInfoManager invoke() {
        return new MerchantInfoManager(null);
    }

    public InstanceFactory() {
        // The 0 passed to Lambda is the arity, matching Function0.
        super(0);
    }
}
