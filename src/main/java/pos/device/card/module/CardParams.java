package pos.device.card.module;

/**
 * Passed to CardModule.openSession; the EMV flow reports to it.
 */
public interface CardParams {
    void onRequestOnline(AmountListener amountConfirmListener, CardModuleResult terminalResult) throws Exception;

    void onError(AmountListener amountConfirmListener, Exception e);
}
