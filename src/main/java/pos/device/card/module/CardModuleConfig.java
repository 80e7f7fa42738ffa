/*
 * Configuration passed to CardModule.setConfig; it declares no fields.
 */
package pos.device.card.module;

public class CardModuleConfig {
}
