package base.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input: digits and one point, at most two decimals.
 */
public class AmountInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Checks the text as it would read after the edit. "12.3" plus "4" gives "12.34", which
        // passes; "12.345" or ".5" is refused by returning "", which drops the edit.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || result.matches("\\d+(\\.\\d{0,2})?")) {
            return null;
        }
        return "";
    }
}
