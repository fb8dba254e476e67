/*
 * Stand-in for React Native's ReactInstanceManager, which cannot run on the JVM: an empty class,
 * since only ReactNativeFlipper's signature names it.
 */
package com.facebook.react;

/**
 * Has no members, unlike the real React Native runtime manager.
 */
public class ReactInstanceManager {}
