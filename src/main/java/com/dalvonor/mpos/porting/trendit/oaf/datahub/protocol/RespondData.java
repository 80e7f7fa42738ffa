package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

/** The reader's answer to an instruction: its data and its two-character response code. */
public class RespondData {

    private final byte[] instruction;
    private final byte[] params;
    private final byte[] respcode;

    public RespondData(byte[] instruction, byte[] params, byte[] respcode) {
        this.instruction = instruction;
        this.params = params;
        this.respcode = respcode;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getParams() {
        return params;
    }

    public byte[] getRespcode() {
        return respcode;
    }
}
