package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;

public class RxShutdownSendOrRecUtil {

    public static byte[] sendDevOrder(char seq) {
        return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
                '\u001d', '\t', seq, null, '\u0003');
    }

}
