/*
 * Empty common base for card-module value types such as CardModuleResult.
 */
package pos.device.card.module;

public abstract class CardModuleBase {
}
