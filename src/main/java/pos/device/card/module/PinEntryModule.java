/*
 * Module that runs PIN entry bounded by a minimum and maximum length, an amount and a timeout, and
 * returns a CardModuleResult.
 */
package pos.device.card.module;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import pos.device.Module;

public interface PinEntryModule extends Module {
    public CardModuleResult startPinEntry(int minLength, int maxLength, BigDecimal amount,
                                          long time, TimeUnit timeUnit,
                                          boolean flag);
}
