package pos.device.result;

/**
 * 操作结果
 */
public interface Outcome {
}
