/*
 * One stack of SDK dialogs per activity: a push hides the dialog on top and shows the new one, a
 * pop dismisses the top and shows the one beneath again.
 */
package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DialogStack {

    private static final DialogStack INSTANCE = new DialogStack();

    private final Map<Activity, LinkedList<Dialog>> mStacks = new HashMap<>();

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    private DialogStack() {
    }

    /**
     * A dialog already in a stack (a cached one shown again) moves to the top.
     */
    public void push(Dialog dialog, Activity activity) {
        for (LinkedList<Dialog> stack : mStacks.values()) {
            stack.remove(dialog);
        }
        LinkedList<Dialog> stack = mStacks.get(activity);
        if (stack == null) {
            stack = new LinkedList<>();
            mStacks.put(activity, stack);
        } else if (!stack.isEmpty()) {
            stack.getLast().hide();
        }
        stack.add(dialog);
        dialog.show();
    }

    public void pop(Activity activity) {
        LinkedList<Dialog> stack = mStacks.get(activity);
        if (stack == null || stack.isEmpty()) {
            return;
        }
        stack.removeLast().dismiss();
        if (stack.isEmpty()) {
            mStacks.remove(activity);
        } else {
            stack.getLast().show();
        }
    }

    /**
     * Pops the dialogs stacked above the given one, which stays on top.
     */
    public void popAbove(Dialog dialog, Activity activity) {
        LinkedList<Dialog> stack = mStacks.get(activity);
        while (stack != null && stack.contains(dialog) && stack.getLast() != dialog) {
            pop(activity);
        }
    }

    public void clear() {
        for (LinkedList<Dialog> stack : mStacks.values()) {
            for (Dialog dialog : stack) {
                dialog.dismiss();
            }
        }
        mStacks.clear();
    }

    public boolean contains(Class<?> clazz) {
        for (LinkedList<Dialog> stack : mStacks.values()) {
            for (Dialog dialog : stack) {
                if (clazz.isInstance(dialog)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the dialog is the one on top of the activity's stack.
     */
    public boolean isShow(Dialog dialog, Activity activity) {
        LinkedList<Dialog> stack = mStacks.get(activity);
        return stack != null && !stack.isEmpty() && stack.getLast() == dialog;
    }
}
