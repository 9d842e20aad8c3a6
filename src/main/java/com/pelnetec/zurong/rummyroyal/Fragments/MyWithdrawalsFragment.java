/*
 * Adds nothing to Fragment, so it has no view of its own.
 */
package com.pelnetec.zurong.rummyroyal.Fragments;

import androidx.fragment.app.Fragment;

public class MyWithdrawalsFragment extends Fragment {
}
