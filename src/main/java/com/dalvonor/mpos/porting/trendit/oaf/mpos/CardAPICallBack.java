/*
 * Receives card events from the default EventBus and passes them to the CallBackCardInterface
 * given to setCallback; while no listener is set, each handler does nothing. ResultVar and
 * PbocResult both arrive at onReceivePbocStart, and CardTypeInfo and CheckCardError both arrive at
 * onReceiveCheckCard, with the error code carried as the card type. The PowerOnICCardBean and
 * QPbocResult handlers are empty. Every handler runs on the main thread except the magnetic-card
 * one, which runs on an EventBus background thread.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.libpboc.callback.PbocResult;
import com.dalvonor.mpos.porting.trendit.libpboc.callback.QPbocResult;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackCardInterface;
import com.dalvonor.mpos.porting.trendit.oaf.card.CardTypeInfo;
import com.dalvonor.mpos.porting.trendit.oaf.card.CheckCardError;
import com.dalvonor.mpos.porting.trendit.oaf.card.CloseCard;
import com.dalvonor.mpos.porting.trendit.oaf.card.IDCardApduResult;
import com.dalvonor.mpos.porting.trendit.oaf.card.PowerOnICCardBean;
import com.dalvonor.mpos.porting.trendit.oaf.card.Result0LLVar;
import com.dalvonor.mpos.porting.trendit.oaf.card.ResultVar;
import com.dalvonor.mpos.porting.trendit.oaf.card.magcardinfonew;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardAPICallBack {

    private CallBackCardInterface callback = null;

    public void setCallback(CallBackCardInterface callback) {
        this.callback = callback;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultVar resultVar) {
        if (this.callback != null) {
            this.callback.onReceivePbocStart(resultVar.getVar());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Result0LLVar resultvar) {
        if (this.callback != null) {
            this.callback.onReceivePbocSecondAuthorize(resultvar.getVar());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PowerOnICCardBean icCardBean) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IDCardApduResult idCardApduResult) {
        // An IDCardApduResult is forwarded only when the event itself is non-null, as its state
        // and response bytes are read.
        if (this.callback != null && idCardApduResult != null) {
            this.callback.onReceiverIDCard(idCardApduResult.getState(), idCardApduResult.getRespondData());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseCard closeCard) {
        if (this.callback != null) {
            if (closeCard != null) {
                this.callback.onReceiveCloseCheckCard(closeCard.getResult());
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QPbocResult result) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PbocResult result) {
        if (this.callback != null) {
            if (result != null) {
                this.callback.onReceivePbocStart(result.getResponse());
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CardTypeInfo cardTypeInfo) {
        if (this.callback != null) {
            // The listener receives a new CardTypeInfo built from the posted one rather than the
            // posted object.
            CardTypeInfo mCardTypeInfo = new CardTypeInfo(cardTypeInfo);
            this.callback.onReceiveCheckCard(mCardTypeInfo);
        }
    }

    /**
     * BACKGROUND mode, despite the method name, so onReceiveEncryptedMagData runs off the main
     * thread and any UI work in it must be moved there.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(magcardinfonew magcardinfonews) {
        if (this.callback != null) {
            magcardinfonew mMagcardinfonews = new magcardinfonew(magcardinfonews);
            this.callback.onReceiveEncryptedMagData(mMagcardinfonews);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckCardError cardTypeInfo) {
        if (this.callback != null) {
            CardTypeInfo mCardTypeInfo = new CardTypeInfo();
            // The error code is stored as the card type, so listeners tell errors from card types
            // by value alone.
            mCardTypeInfo.setCardType(cardTypeInfo.getCode());
            this.callback.onReceiveCheckCard(mCardTypeInfo);
        }

    }
}
