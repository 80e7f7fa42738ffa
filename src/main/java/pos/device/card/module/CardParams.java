package pos.device.card.module;

/**
 * Passed to CardModule.openSession. It declares no members.
 */
public interface CardParams {
}
