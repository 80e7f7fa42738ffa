/*
 * Carries a firmware-update request: a request-type integer and the content bytes, both fixed at
 * construction and exposed only through getters.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class UpdateAppFirmwareBean implements Serializable {
    private int requestState;// 请求类型

    private byte[] content;
    
	public UpdateAppFirmwareBean(int requestState, byte[] content) {
		this.requestState = requestState;
		// The array is stored by reference, so later writes by the caller show through getContent.
		this.content = content;
	}

    /**
     * @return The <code>content</code>.
     *
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * @return The <code>requestState</code>.
     *
     */
    public int getRequestState() {
        return requestState;
    }


}
