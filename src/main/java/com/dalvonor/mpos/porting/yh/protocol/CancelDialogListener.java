/*
 * Cancel-button listener for ProtocolUtil's no-Bluetooth dialog; onClick is empty, so pressing the
 * button only dismisses the dialog.
 */
package com.dalvonor.mpos.porting.yh.protocol;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    private ProtocolUtil manager;

    public CancelDialogListener(ProtocolUtil manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
