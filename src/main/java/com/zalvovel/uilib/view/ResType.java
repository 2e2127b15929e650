/*
 * Lists the kinds of Android resource a value can be read as, from animations and colours to text
 * arrays and XML.
 */
package com.zalvovel.uilib.view;

/**
 * 资源类型，ResInject 与 ResLoader 按它选择读取方式
 */
public enum ResType {
    Animation,
    Boolean,
    Color,
    ColorStateList,
    Dimension,
    DimensionPixelOffset,
    DimensionPixelSize,
    Drawable,
    Integer,
    IntArray,
    Movie,
    String,
    StringArray,
    Text,
    TextArray,
    Xml
}
