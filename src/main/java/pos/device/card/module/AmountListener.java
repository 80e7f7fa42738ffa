/*
 * Callback that receives the transaction amount, the deduction and a card-amount start flag.
 */
package pos.device.card.module;

import java.math.BigDecimal;

public interface AmountListener {

    public void onAmount(BigDecimal amount, BigDecimal deduction, boolean cardAmountStart);
}
