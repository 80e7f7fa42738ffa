/*
 * Parses a device reply to a key-management instruction into a status, a key-type code and an
 * optional payload. The constructor reads the status from the first reply byte and sets the key
 * type from the instruction for the three load instructions. For a successful check-value or
 * encrypted-data reply it copies the bytes after the status; if such a reply has the wrong length,
 * the status is forced back to 255. The getters only return what the constructor stored.
 */
package com.dalvonor.mpos.porting.trendit.oaf.key;

import java.io.Serializable;

public class PCIKEYResult implements Serializable {
    /**
     * 255 stays as the status when the reply is empty (datalen 0), and is restored when a
     * successful reply has the wrong shape.
     */
    private int state = 255;
    private int respondDatalength;
    private int keyType;

    public PCIKEYINSTRUCTION getPCIKEYInstruction() {
        return this.pcikeyinstruction;
    }

    private PCIKEYINSTRUCTION pcikeyinstruction;
    private byte[] respondData = new byte[0];

    public PCIKEYResult(byte[] data, int datalen, PCIKEYINSTRUCTION instruction) {
        if (datalen != 0) {
            // data[0] is a signed byte, so status bytes above 127 are stored as negative values.
            this.state = data[0];
        }

        this.pcikeyinstruction = instruction;
        this.keyType = 0;
        if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK) {
            this.keyType = PCIKEYTYPE.PCIKEY_TYPE_TEK;
        } else if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK) {
            this.keyType = PCIKEYTYPE.PCIKEY_TYPE_TMK;
        } else if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY) {
            this.keyType = PCIKEYTYPE.PCIKEY_TYPE_AUTHENKEY;
        }

        if (this.state == 0) {
            if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE) {
                // A check-value reply must be exactly the status byte plus 4 value bytes; for
                // example datalen 5 copies data[1..4].
                if (datalen == 5) {
                    this.respondData = new byte[4];
                    System.arraycopy(data, 1, this.respondData, 0, 4);
                    this.respondDatalength = 4;
                    return;
                }
            } else if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA) {
                if (datalen > 8 && data[0] == 0) { 
                    // The payload is every byte after the status, so datalen 17 gives a 16-byte
                    // payload.
                    this.respondData = new byte[datalen - 1];
                    System.arraycopy(data, 1, this.respondData, 0, datalen - 1);
                    this.respondDatalength = datalen - 1;
                    return;
                }
            } else {
                // Other instructions succeed with no payload, keeping status 0 and an empty array.
                return;
            }

            // Reached only when a check-value or encrypted-data reply failed its length test.
            this.state = 255;
        }
    }

    public int getKeyType() {
        return this.keyType;
    }

    public byte[] getresponsedata() {
        return this.respondData;
    }

    public int getresponsedataLength() {
        return this.respondDatalength;
    }

    public int getresultstate() {
        return this.state;
    }

    public static enum PCIKEYINSTRUCTION {
        INSTRUCTION_PCIKEYMANAGE_LOADTEK,
        INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE,
        INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY,
        INSTRUCTION_PCIKEYMANAGE_LOADTMK,
        INSTRUCTION_PCIKEYMANAGE_LOADWK,
        INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA;
    }
}
