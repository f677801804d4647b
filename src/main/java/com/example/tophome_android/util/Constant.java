/*
 * Maps a device's picture number to its drawable; the table has thirteen entries, so only the
 * numbers 0 to 12 are valid indexes and any other throws ArrayIndexOutOfBoundsException.
 */
package com.example.tophome_android.util;

import com.example.tophome_android.R;

public class Constant {
    /**
     * Device icons, indexed by a device's picture number.
     */
    public static final int[] icons = {R.drawable.icon_device0, R.drawable.icon_device1, R.drawable.icon_device2,
            R.drawable.icon_device3, R.drawable.icon_device4, R.drawable.icon_device5, R.drawable.icon_device6,
            R.drawable.icon_device7, R.drawable.icon_device8, R.drawable.icon_device9, R.drawable.icon_device10,
            R.drawable.icon_device11, R.drawable.icon_device12};
}
