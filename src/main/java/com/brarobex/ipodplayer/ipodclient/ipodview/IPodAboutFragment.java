/*
 * Declares an empty support-library fragment with no behaviour of its own.
 */
package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.support.v4.app.Fragment;

public class IPodAboutFragment extends Fragment {
}
