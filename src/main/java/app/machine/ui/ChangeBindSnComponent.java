package app.machine.ui;

import com.galbevo.machine.ui.ChangeBindSnActivity;

/**
 * The screen (app.ui.injection.InjectActivity) casts its component to this type, then calls injectChangeBindSnMembers.
 */
public interface ChangeBindSnComponent {

    void injectChangeBindSnMembers(ChangeBindSnActivity activity);
}
