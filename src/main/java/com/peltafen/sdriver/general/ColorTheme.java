/*
 * Extends AppPreferences with two string constants, and only the toolbar constant is visible to
 * subclasses.
 */
package com.peltafen.sdriver.general;

import unnamed.AppPreferences;

public class ColorTheme extends AppPreferences {

    protected static final String TOOLBAR_COLOR = "ToolbarColor";
    private static final String NEGATIVE_COLOR = "NegativeColor";

}
