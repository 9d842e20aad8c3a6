/*
 * Adds nothing to Fragment, so it has no view of its own.
 */
package com.pelnetec.zurong.rummyroyal.CashGame.Fragments;

import androidx.fragment.app.Fragment;

public class CashPointRummyGameSelectFragment extends Fragment {
}
