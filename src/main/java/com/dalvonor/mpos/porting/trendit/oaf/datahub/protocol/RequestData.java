package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

/** A command for the reader: its instruction, its parameters and how long the exchange may take. */
public class RequestData {

    private static final int DEFAULT_OVERTIME_MS = 10000;

    private final byte[] instruction;
    private final byte[] params;
    private final int insovertime;

    public RequestData(byte[] instruction, byte[] params) {
        this(instruction, params, DEFAULT_OVERTIME_MS);
    }

    public RequestData(byte[] instruction, byte[] params, int insovertime) {
        this.instruction = instruction;
        this.params = params;
        this.insovertime = insovertime;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getParams() {
        return params;
    }

    public int getInsovertime() {
        return insovertime;
    }
}
