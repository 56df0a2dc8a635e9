/*
 * An empty support Fragment with no behaviour of its own.
 */
package com.seltevio.dlfootball;

import android.support.v4.app.Fragment;

public class TabFragment3 extends Fragment {
}
