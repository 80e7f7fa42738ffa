/*
 * Receives QbSdk pre-init callbacks from AppSdkInitializer.init and ignores both results.
 */
package app.main;

import com.tencent.smtt.sdk.QbSdk;

public final class X5PreInitCallback implements QbSdk.PreInitCallback {

    @Override
    public void onCoreInitFinished() {

    }

    @Override
    public void onViewInitFinished(boolean b) {
    }
}
