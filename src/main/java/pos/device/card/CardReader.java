package pos.device.card;

import pos.device.Module;
import pos.device.result.ResultCallback;

import java.util.concurrent.TimeUnit;

/**
 * 读卡器
 */
public interface CardReader extends Module {
    /**
     * 开始刷卡
     */
    public void startCardRead(CardType2[] cardTypes,
                             long timeout, TimeUnit timeUnit,
                             String cardInfo, CaseMode mode,
                             ResultCallback<CardReadResult> callback);

    /**
     * 取消刷卡
     */
    public void cancel();
}
