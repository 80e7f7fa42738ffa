/*
 * Hilt component contract whose injectInto fills the injected members of a SettlementCardActivity.
 */
package app.auth.di.settlement;

import com.galbevo.auth.ui.settlement.SettlementCardActivity;

public interface SettlementCardComponent {

    void injectInto(SettlementCardActivity activity);
}
