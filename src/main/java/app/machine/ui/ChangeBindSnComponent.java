package app.machine.ui;

import com.galbevo.machine.ui.ChangeBindSnActivity;

/**
 * InjectChangeBindSnActivity casts its component to this type, then calls injectChangeBindSnMembers.
 */
public interface ChangeBindSnComponent {

    void injectChangeBindSnMembers(ChangeBindSnActivity activity);
}
