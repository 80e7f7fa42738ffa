/*
 * Hilt component contract whose injectInto fills the injected members of a ModifyCardActivity.
 */
package app.auth.di.settlement;

import com.galbevo.auth.ui.settlement.ModifyCardActivity;

public interface ModifyCardComponent {

    void injectInto(ModifyCardActivity activity);
}
