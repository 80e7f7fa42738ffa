/*
 * Names four kinds of key: a master key and keys for PIN, MAC and track data.
 */
package com.dalvonor.mpos.porting.smit;

/**
 * 密钥类型
 * 
 */
public enum KeyType {
    MASTER_KEY,                         // 主密钥
    PIN_KEY,                            // PIN密钥
    MAC_KEY,                            // MAC密钥
    TDK_KEY                             // 磁道密钥
}
