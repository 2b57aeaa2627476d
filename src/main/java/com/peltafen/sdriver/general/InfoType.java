/*
 * Five info categories, with the enum tagged by FieldLength using the SIGNED_8 data type.
 */
package com.peltafen.sdriver.general;

import android.renderscript.Element;

import unnamed.FieldLength;

@FieldLength(length = Element.DataType.SIGNED_8)
public enum InfoType {

    NOTICE,
    NEWS,
    HELP,
    SURVEY,
    OPERATOR_FEE

}
