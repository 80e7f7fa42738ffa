/*
 * Callbacks through which startTransfer reports one card-read round: reader errors, cancels,
 * several cards at once, a swipe with its track data, and a contactless QPBOC result. Because it
 * extends CardParams and is passed to the EMV session, it also receives the chip-card steps such
 * as online request, PIN entry, application selection and confirmation.
 */
package com.dalvonor.mpos.porting.newland.impl;

import pos.device.card.module.AmountListener;
import pos.device.card.module.CardModuleResult;
import pos.device.card.module.CardParams;
import mpos.sdk.device.module.common.swiper.TrackData;

public interface TransferListener extends CardParams{

	public abstract void onError(AmountListener amountConfirmListener,Exception e);

	public abstract void onFallback(CardModuleResult terminalResult) throws Exception;

	public abstract void onQpbocFinished(CardModuleResult terminalResult);

	/**
	 * In readCard's implementation, IC card data is taken here after its status is checked against
	 * IC_DF75.
	 */
	public abstract void onRequestOnline(AmountListener amountConfirmListener, final CardModuleResult terminalResult)throws Exception;

	public abstract void onRequestPinEntry(AmountListener amountConfirmListener,CardModuleResult terminalResult) throws Exception ;

	public abstract void onRequestSelectApplication(AmountListener amountConfirmListener, final CardModuleResult terminalResult)throws Exception;

	public abstract void onRequestTransferConfirm(AmountListener amountConfirmListener, final CardModuleResult terminalResult)throws Exception;

	public abstract void onDetectMultiCard();

	public abstract void onOpenCardreaderCanceled();

	public abstract void onOpenCardreaderError();

	public abstract void onEmvFinished(boolean success,CardModuleResult terminalResult) throws Exception;

	public abstract void onSwipMagneticCard(TrackData trackData);

	public abstract void onSwipMagneticCardError();

}
