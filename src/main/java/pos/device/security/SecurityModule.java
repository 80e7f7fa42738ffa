package pos.device.security;

import java.util.concurrent.TimeUnit;

import mpos.sdk.device.module.common.pininput.PinInput;
import pos.device.Module;

/**
 * 安全模块接口
 */
public interface SecurityModule extends Module {

    /**
     * 数据加密
     */
    public byte[] encryptData(KeyType2 keyType, int keyIndex, byte[] encryptType,
                              byte[] data, int cbc);

    /**
     * 对给定的数据进行Mac计算并返回
     */
    public byte[] calculateMac(MacAlgorithm macDes, SecurityOptions options,
                        byte[] data);
    
    /**
     * 加密 PIN
     */
    public byte[] encryptPin(SecurityPurpose pinInput, int i,
            int product, byte[] encrypt_data, byte[] format);

    /**
     * 加载密钥
     */
    public PinInput loadKey(SecurityOptions options, KeyScheme scheme,
            KeyUsage usage,
            String name, int keyIndex,
            byte[] keyData, boolean existing,
            String checkValue,
            long timeout, TimeUnit time);
}
