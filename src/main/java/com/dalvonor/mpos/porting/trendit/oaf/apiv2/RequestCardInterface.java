package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.oaf.card.StartPbocOptionAttribute;

/**
 * 卡片操作请求类接口
 */
public interface RequestCardInterface {
    /***
     * requestIccState query icc slot state
     */
    void requestIccState();


    /***
     * requestReset
     * recovery Reset
     */
    void requestReset();


/*
     * RequestIDCard
     * Request to read card
     *
     */
    void requestIDCard(int aResult,byte[] idOption);

    /***
     * requestCheckCard
     *   request check a card
     */
    void requestCheckCard(int result,
                          byte[] define8,
                          int define1,
                          int isCaptureCardNo,
                          byte[] delList);


    /*
     * RequestCloseCheckCard
     * stop subscribe card
     *
     */
    void requestCloseCheckCard();


    /**
     * RequestSendApdu
     * request send Apdu data
     */

    void requestSendApdu(int aNslot, byte[] apduBytes, int dataLength);

    /*
	 * Set the confirm card No response
	 * */
    void onSetConfirmCardNoResponse(boolean setResult);


    /**
     * Set feedback selection application information
     *
     * @param aIid Set the ID number returned by the response interface
     */
    void onSetSelAppResponse(int aIid);


    /**
     * 添加aid参数
     */
    void EMV_SetAID(int size,byte[] aids);
    /**
     * 添加capk参数
     */
    void EMV_SetCAPK(int size,byte[] capks);

    /*
     * requestGetMagCardData Mag reader
     */
    void requestGetMagCardData(byte[] mgStartInfo, int timeout);

    /*
    * requestPbocStart start Pboc calling
    * */
    void requestPbocStart(int type, StartPbocOptionAttribute option);

    /*
    * requestPbocSecondGAC second authorization calling
    * */
    void requestPbocSecondGAC(String acdata);


    /*
    *finish transation
    * */
    void requestPbocComplete(int timeout);

    /***
     * requestPowerOnIcc power-up icc
     */
    void requestPowerOnIcc(int timeout,int mode,int voltage);



    /***
     * requestPowerOffIcc power-down icc
     */
    void requestPowerOffIcc(int delay);

    /**
     * 清除密码和加解密密钥
     */
    void requestClearKey();


    /**
     * Like every method in this interface, it returns nothing. Any outcome has to come through the
     * CallBackCardInterface set by APIProxy.getCard.
     */
    void requestClearSN();
}
