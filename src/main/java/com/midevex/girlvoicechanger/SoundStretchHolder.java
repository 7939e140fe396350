/*
 * Holds one shared SoundStretch, created when this class is initialized.
 */
package com.midevex.girlvoicechanger;

public class SoundStretchHolder {

        public static final SoundStretch soundStretch = new SoundStretch();

}
