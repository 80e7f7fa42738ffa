package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.oaf.card.CardTypeInfo;
import com.dalvonor.mpos.porting.trendit.oaf.card.magcardinfonew;

/**
 * Attached to CardAPI by APIProxy.getCard. The no-argument getCard passes null.
 */
public interface CallBackCardInterface {
	/**
	 * card callback
	 */
	void onReceiveCheckCard(CardTypeInfo aCardTypeInfo);


	/*
         * cancel check card
*/
	void onReceiveCloseCheckCard(int aStatus);


	/**
	 * RequestMagCardData Mag card data
	 * @param mag magcardinfonew struct
	 */
	void onReceiveEncryptedMagData(magcardinfonew mag);


	/**
	 * RequestIDCard callback
	 * @param status
	 * @param byTLVData TLV data
	 */
	void onReceiverIDCard(int status,byte[] byTLVData);

	/**
	 * PbocStart
	 */
	void onReceivePbocStart(byte[] status);

	/**
	 * PbocSecondAuthorize
	 */
	void onReceivePbocSecondAuthorize(byte[] byTLVData);

}
