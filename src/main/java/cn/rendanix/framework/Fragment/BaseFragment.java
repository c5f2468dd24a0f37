package cn.rendanix.framework.Fragment;

import android.support.v4.app.Fragment;

/**
 * Base of every fragment.
 */
public class BaseFragment extends Fragment {
}
