/*
 * Creates a bare Window, used by VideoControls for its overlay panel, by loading platform-internal
 * classes by name. On API 23 and up it constructs PhoneWindow through its Context constructor via
 * reflection. On earlier versions it calls the static PolicyManager.makeNewWindow. Any reflection
 * failure is rethrown as a RuntimeException naming the class, with the cause attached.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class WindowFactory {
    private static final String PHONE_WINDOW_CLASS = "com.android.internal.policy.PhoneWindow";
    private static final String POLICY_MANAGER_CLASS = "com.android.internal.policy.PolicyManager";

    private static Window createPhoneWindow(Context context) {
        Window window;
        try {
            Class<?> phoneWindowClass = Class.forName(PHONE_WINDOW_CLASS);
            Constructor<?> constructor = phoneWindowClass.getConstructor(Context.class);
            window = (Window) constructor.newInstance(context);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(
                    PHONE_WINDOW_CLASS + " could not be loaded", e);
        } catch (Exception e) {
            throw new RuntimeException(
                    PHONE_WINDOW_CLASS + " class could not be instantiated", e);
        }

        return window;
    }


    private static Window createPolicyWindow(Context context) {
        Window window;
        try {
            Class<?> policyManagerClass = Class.forName(POLICY_MANAGER_CLASS);
            Method makeNewWindow = policyManagerClass.getMethod("makeNewWindow", Context.class);
            // The receiver is null because makeNewWindow is invoked as a static method.
            window = (Window) makeNewWindow.invoke(null, context);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(
                    POLICY_MANAGER_CLASS + " could not be loaded", e);
        } catch (Exception e) {
            throw new RuntimeException(
                    POLICY_MANAGER_CLASS + ".makeNewWindow could not be invoked", e);
        }

        return window;
    }

    public static Window createWindow(Context context) {
        // Neither helper returns null on failure; both throw, so callers receive a window or an
        // exception.
        if (Build.VERSION.SDK_INT >= 23)
            return createPhoneWindow(context);
        else
            return createPolicyWindow(context);
    }
}
