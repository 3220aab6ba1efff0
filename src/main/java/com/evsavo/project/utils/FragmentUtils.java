/*
 * Wraps single Fragment transactions (add, replace, remove, hide, detach, attach) so that each
 * call builds, optionally animates and commits one transaction. Every method takes an optional
 * array of four animation resource ids, used only when exactly four are given. addFragment
 * declares that array as a plain int[], so its callers must pass null or an array, while the
 * others accept varargs. Each transaction is committed immediately, so its effect follows the
 * FragmentManager's asynchronous commit rules.
 */
package com.evsavo.project.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * FragmentUtils
 *
 */
public class FragmentUtils {

    /**
     * 删除fragment
     *
     * @param fragmentManager
     * @param fragment
     * @param animationId
     */
    public static void removeFragment(FragmentManager fragmentManager,
                                      Fragment fragment, int... animationId) {
        // Omitting the varargs yields an empty array, which fails the length check below, so no
        // animation is set.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 添加动画
        if (null != animationId && animationId.length == 4) {
            // The four ids are enter, exit, popEnter and popExit; a call with two ids gets no
            // animation at all rather than a partial one.
            fragmentTransaction.setCustomAnimations(animationId[0], animationId[1],
                    animationId[2], animationId[3]);
        }
        fragmentTransaction.remove(fragment);
        // commit() schedules the change instead of applying it at once, and throws
        // IllegalStateException if the host has already saved its state.
        fragmentTransaction.commit();
    }

    /**
     * 添加fragment
     *
     * @param fragmentManager
     * @param fragment
     * @param containerId
     * @param isAddToBackStack
     * @param animationId
     */
    public static void addFragment(FragmentManager fragmentManager,
                                   Fragment fragment,
                                   int containerId, boolean isAddToBackStack, int[] animationId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 添加动画
        if (null != animationId && animationId.length == 4) {
            // A null array is accepted here because the null check comes first.
            fragmentTransaction.setCustomAnimations(animationId[0], animationId[1],
                    animationId[2], animationId[3]);
        }
        // Adds alongside anything already in the container; use replaceFragment to clear it first.
        fragmentTransaction.add(containerId, fragment);
        // 判断是否添加到BackStack
        if (isAddToBackStack) {
            // An unnamed back-stack entry, so a back press reverses this add.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * 替换fragment
     *
     * @param fragmentManager
     * @param fragment
     * @param containerId
     * @param isAddToBackStack
     */
    public static void replaceFragment(FragmentManager fragmentManager,
                                       Fragment fragment,
                                       int containerId, boolean isAddToBackStack, int... animationId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 添加动画
        if (null != animationId && animationId.length == 4) {
            fragmentTransaction.setCustomAnimations(animationId[0], animationId[1],
                    animationId[2], animationId[3]);
        }
        // Removes every fragment currently in containerId before adding this one.
        fragmentTransaction.replace(containerId, fragment);
        // 判断是否添加到BackStack
        if (isAddToBackStack) {
            // With the back stack, a back press restores the fragments that were replaced.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * 将之前Fragment视图detach
     *
     * @param fragmentManager
     * @param fragment
     * @param animationId
     */
    public static void detachFragment(FragmentManager fragmentManager,
                                      Fragment fragment, int... animationId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 添加动画
        if (null != animationId && animationId.length == 4) {
            fragmentTransaction.setCustomAnimations(animationId[0], animationId[1],
                    animationId[2], animationId[3]);
        }
        // Detach tears down the view hierarchy but keeps the fragment in the manager, so
        // attachFragment can rebuild it later.
        fragmentTransaction.detach(fragment);
        fragmentTransaction.commit();
    }

    /**
     * 恢复之前Fragment视图attach
     *
     * @param fragmentManager
     * @param fragment
     * @param animationId
     */
    public static void attachFragment(FragmentManager fragmentManager,
                                      Fragment fragment, int... animationId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 添加动画
        if (null != animationId && animationId.length == 4) {
            fragmentTransaction.setCustomAnimations(animationId[0], animationId[1],
                    animationId[2], animationId[3]);
        }
        // Recreates the view of a fragment that was detached earlier; the fragment must still be
        // held by this manager.
        fragmentTransaction.attach(fragment);
        fragmentTransaction.commit();
    }

    /**
     * 隐藏Fragment
     *
     * @param fragmentManager
     * @param fragment
     * @param animationId
     */
    public static void hideFragment(FragmentManager fragmentManager,
                                    Fragment fragment, int... animationId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 添加动画
        if (null != animationId && animationId.length == 4) {
            fragmentTransaction.setCustomAnimations(animationId[0], animationId[1],
                    animationId[2], animationId[3]);
        }
        // Hide only makes the view invisible; the fragment keeps its view and state, unlike after
        // detach.
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commit();
    }
}
