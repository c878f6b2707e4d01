// Stand-in for the fuzz UI/util toolkit (not served by any registry): inflates a layout into a
// view and binds its @PIView fields and @PIMethod methods.
package com.fuzz.android.powerinflater.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PowerInflater {

    public static void inflate(ViewGroup root, Context context, int layout) {
        LayoutInflater.from(context).inflate(layout, root, true);
        try {
            for (Class<?> c = root.getClass(); !c.getName().startsWith("android"); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    PIView piView = field.getAnnotation(PIView.class);
                    View view = piView == null ? null : find(root, context, piView.id(), field.getName());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(root, view);
                    }
                }
                for (final Method method : c.getDeclaredMethods()) {
                    PIMethod piMethod = method.getAnnotation(PIMethod.class);
                    if (piMethod == null) {
                        continue;
                    }
                    boolean onClick = method.getName().startsWith("onClick");
                    String name = method.getName().substring(onClick ? 7 : 5);
                    View view = find(root, context, piMethod.id(), Character.toLowerCase(name.charAt(0)) + name.substring(1));
                    if (view == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    if (onClick) {
                        final ViewGroup target = root;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(method, target, v);
                            }
                        });
                    } else {
                        invoke(method, root, view);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static View find(ViewGroup root, Context context, int id, String name) {
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        }
        return id == 0 ? null : root.findViewById(id);
    }

    private static void invoke(Method method, Object target, View view) {
        try {
            method.invoke(target, view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
