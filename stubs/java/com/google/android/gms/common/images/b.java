package com.google.android.gms.common.images;

/**
 * Stand-in for the Play Services internal type that ImageManager names as a field type. Nothing
 * calls into it.
 */
class b {
}
