/*
 * Loads one Android resource by id and returns it as an Object, chosen by the ResType constant
 * passed in. Animations come from AnimationUtils; every other handled type comes from the
 * Context's Resources, with primitive results boxed. A null context, an id below 1, or a type no
 * case handles all yield null.
 */
package com.zalvovel.uilib.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {
    public static Object loadRes(ResType resType, Context context, int resId) {
        // Ids below 1 are rejected before any lookup, so 0 returns null without calling into
        // Resources.
        if (context == null || resId < 1) {
            return null;
        }
        // Each case returns directly, so there is no fall-through between cases.
        switch (resType) {
            case Animation: {
                return AnimationUtils.loadAnimation(context, resId);
            }
            case Boolean: {
                return context.getResources().getBoolean(resId);
            }
            case Color: {
                return context.getResources().getColor(resId);
            }
            case ColorStateList: {
                return context.getResources().getColorStateList(resId);
            }
            case Dimension: {
                // getDimension yields a float boxed as Float, while the pixel offset and size
                // cases below yield an int boxed as Integer.
                return context.getResources().getDimension(resId);
            }
            case DimensionPixelOffset: {
                return context.getResources().getDimensionPixelOffset(resId);
            }
            case DimensionPixelSize: {
                return context.getResources().getDimensionPixelSize(resId);
            }
            case Drawable: {
                return context.getResources().getDrawable(resId);
            }
            case Integer: {
                return context.getResources().getInteger(resId);
            }
            case IntArray: {
                return context.getResources().getIntArray(resId);
            }
            case Movie: {
                return context.getResources().getMovie(resId);
            }
            case String: {
                return context.getResources().getString(resId);
            }
            case StringArray: {
                return context.getResources().getStringArray(resId);
            }
            case Text: {
                return context.getResources().getText(resId);
            }
            case TextArray: {
                return context.getResources().getTextArray(resId);
            }
            case Xml: {
                return context.getResources().getXml(resId);
            }
        }
        // Reached only when resType matches none of the cases above.
        return null;
    }

}
