/*
 * Hilt component contract whose injectInto fills the injected members of a
 * MerchantCardAuthActivity.
 */
package app.auth.di;

import com.galbevo.auth.ui.MerchantCardAuthActivity;

public interface MerchantCardAuthComponent {

    void injectInto(MerchantCardAuthActivity activity);
}
