package com.google.android.gms.internal;

/**
 * Stand-in for the Play Services internal type that ImageManager names as a field type. Nothing
 * calls into it.
 */
public class oq {
}
