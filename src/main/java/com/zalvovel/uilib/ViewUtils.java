/*
 * Fills annotated fields by reflection. It walks the handler's class and its superclasses until it
 * reaches a class whose name starts with android. or java. For each declared field, @ViewInject
 * looks up a view in root, optionally inside the view named by parentId, and @ResInject loads a
 * resource through ResLoader. The value is then set even on private fields, and a lookup that
 * yields null leaves the field as it was. The Activity overload searches the window's decor view.
 */
package com.zalvovel.uilib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalvovel.uilib.view.ResLoader;
import com.zalvovel.uilib.view.ViewInjectInfo;
import com.zalvovel.uilib.view.annotation.ResInject;
import com.zalvovel.uilib.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 注解注入：把 @ViewInject 的控件和 @ResInject 的资源赋给字段（含私有字段）
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView(), activity);
    }

    /**
     * 用于 Fragment 等：在 root 中查找控件
     */
    public static void inject(Object handler, View root) {
        inject(handler, root, root.getContext());
    }

    private static void inject(Object handler, View root, Context context) {
        Class<?> clazz = handler.getClass();
        // 逐级向上注入，直到系统类
        while (clazz != null && !clazz.getName().startsWith("android.")
                && !clazz.getName().startsWith("java.")) {
            // Only fields declared by each class are seen, which is why the loop climbs the
            // superclass chain. A Fragment subclass stops at android.support.v4.app.Fragment.
            for (Field field : clazz.getDeclaredFields()) {
                Object value = null;
                // When a field carries both annotations, @ViewInject wins and @ResInject is not
                // read.
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    ViewInjectInfo info = new ViewInjectInfo();
                    info.value = viewInject.value();
                    info.parentId = viewInject.parentId();
                    value = findView(root, info);
                } else {
                    ResInject resInject = field.getAnnotation(ResInject.class);
                    if (resInject != null) {
                        value = ResLoader.loadRes(resInject.type(), context, resInject.id());
                    }
                }
                if (value != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, value);
                    } catch (IllegalAccessException e) {
                        // An access failure becomes an unchecked exception that names the field.
                        throw new IllegalStateException(field.toString(), e);
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static View findView(View root, ViewInjectInfo info) {
        View parent = root;
        // A positive parentId limits the search to that parent's subtree. If the parent is not
        // found, the result is null and the field stays as it was.
        if (info.parentId > 0) {
            parent = root.findViewById(info.parentId);
            if (parent == null) {
                return null;
            }
        }
        // value must hold an Integer view id, which is unboxed for findViewById.
        return parent.findViewById((Integer) info.value);
    }
}
