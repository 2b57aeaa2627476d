package com.peltafen.sdriver.general;

import android.renderscript.Element;

import unnamed.EnumLength;

/**
 * Declares a signed 8-bit length. Reordering constants changes their ordinals.
 */
@EnumLength(length = Element.DataType.SIGNED_8)
public enum InfoType {

    NOTICE,
    NEWS,
    HELP,
    SURVEY,
    OPERATOR_FEE

}
