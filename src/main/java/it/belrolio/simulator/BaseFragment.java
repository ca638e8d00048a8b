package it.belrolio.simulator;

import android.support.v4.app.Fragment;

/**
 * Base of the wizard pages.
 */
public abstract class BaseFragment extends Fragment {
}
