package com.raldavio.runtime.probes;

import java.util.regex.Pattern;

/**
 * Rule for the keys of event parameters: a letter, then up to 39 letters, digits or underscores.
 * Stored events are checked again when they are replayed, so the rule must not change.
 */
public class NameCheck {

    /**
     * One letter plus at most 39 more characters, 40 in all. "a_1" matches; "1a" and "_a" do not.
     */
    private static final Pattern PARAMETER_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");

    public static boolean checkParameterName(String name) {
        // null is rejected, and matches() requires the whole name to fit.
        return name != null && PARAMETER_NAME.matcher(name).matches();
    }
}
