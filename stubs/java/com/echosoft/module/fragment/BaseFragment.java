/*
 * Stand-in for the camera SDK's account-module fragment base (com.echosoft, not served by any
 * registry).
 */
package com.echosoft.module.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
