/*
 * Card-processing module, configured through setConfig and init; openSession starts a session and
 * returns the AmountListener for its amounts.
 */
package pos.device.card.module;

import android.content.Context;

import pos.device.Module;

public interface CardModule extends Module {

    public void setConfig(CardModuleConfig moduleConfig);

    public void init(Context context);

    /**
     * 打开刷卡会话
     */
    public AmountListener openSession(CardParams cardParams);
}
