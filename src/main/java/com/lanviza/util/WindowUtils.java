package com.lanviza.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WindowUtils {

    private static Class windowManagerClass;
    private static String windowManagerFieldName;

    static {
        try {
            // the window manager class and its singleton field differ between API levels
            windowManagerClass = Class.forName(Build.VERSION.SDK_INT >= 17 ?
                "android.view.WindowManagerGlobal" :
                "android.view.WindowManagerImpl");
            if (Build.VERSION.SDK_INT >= 17) {
                windowManagerFieldName = "sDefaultWindowManager";
            } else if (Build.VERSION.SDK_INT >= 13) {
                windowManagerFieldName = "sWindowManager";
            } else {
                windowManagerFieldName = "mWindowManager";
            }

        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static View[] getRootViews() {
        Field rootsField;
        Field instanceField;
        Object instance;
        try {
            rootsField = windowManagerClass.getDeclaredField("mViews");
            instanceField = windowManagerClass.getDeclaredField(windowManagerFieldName);
            rootsField.setAccessible(true);
            instanceField.setAccessible(true);

            instance = instanceField.get(null);
            Object result = rootsField.get(instance);
            if (result instanceof ArrayList) {
                ArrayList<View> arrayList = (ArrayList<View>) result;
                View[] result2 = new View[arrayList.size()];

                for (int i = 0; i < result2.length; i++) {
                    result2[i] = arrayList.get(i);
                }
                return result2;
            } else {
                result = rootsField.get(instance);
                return (View[]) result;
            }
        } catch (Throwable e) {
            return new View[0];
        }
    }

    public static Window getWindow2(View view) {
        Context context = view.getContext();
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return ((Activity) context).getWindow();
        }

        try {
            Class<?> cls = context.getClass();
            Field field = cls.getDeclaredField("mPhoneWindow");

            field.setAccessible(true);

            Window window = (Window) field.get(context);
            return window;
        } catch (Throwable e) {
            return null;
        }
    }

}
