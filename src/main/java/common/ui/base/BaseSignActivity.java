package common.ui.base;

import android.app.Activity;

/**
 * Base of the signature screens: a plain Activity.
 */
public class BaseSignActivity extends Activity {
}
