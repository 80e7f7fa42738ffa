package app.ui.security;

import com.galbevo.kuaiqianbiz.ui.security.ModifyPhoneActivity;

/**
 * The screen (app.ui.injection.InjectActivity) casts its component to this type, then calls injectModifyPhoneMembers.
 */
public interface ModifyPhoneComponent {

    void injectModifyPhoneMembers(ModifyPhoneActivity activity);
}
