/*
 * Sets the @LayoutId layout, then by reflection fills @ViewId fields from the root and binds
 * annotated methods as click, checkbox and radio-group listeners. Only the target class's own
 * declared members are scanned, and an event id missing from the layout throws
 * NullPointerException.
 */
package com.miri.android.comm.view;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.miri.android.comm.view.annotation.LayoutId;
import com.miri.android.comm.view.annotation.ViewId;
import com.miri.android.comm.view.annotation.event.OnCheckBoxCheckedChange;
import com.miri.android.comm.view.annotation.event.OnClick;
import com.miri.android.comm.view.annotation.event.OnRadioCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the outside helper library com.miri.android.comm (not served by any registry):
 * sets an activity's @LayoutId layout, fills @ViewId fields and binds the event annotations.
 */
public class ViewInject {

    public static void inject(Activity activity) {
        LayoutId layoutId = activity.getClass().getAnnotation(LayoutId.class);
        if (layoutId != null) {
            activity.setContentView(layoutId.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object target, View root) {
        try {
            for (Field field : target.getClass().getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId != null) {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(viewId.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : target.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                for (int id : onClick.value()) {
                    root.findViewById(id).setOnClickListener(v -> call(method, target, v));
                }
            }
            OnCheckBoxCheckedChange onChecked = method.getAnnotation(OnCheckBoxCheckedChange.class);
            if (onChecked != null) {
                for (int id : onChecked.value()) {
                    ((CompoundButton) root.findViewById(id)).setOnCheckedChangeListener(
                            (button, isChecked) -> call(method, target, button, isChecked));
                }
            }
            OnRadioCheckedChange onRadio = method.getAnnotation(OnRadioCheckedChange.class);
            if (onRadio != null) {
                for (int id : onRadio.value()) {
                    ((RadioGroup) root.findViewById(id)).setOnCheckedChangeListener(
                            (group, checkedId) -> call(method, target, group, checkedId));
                }
            }
        }
    }

    private static void call(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
