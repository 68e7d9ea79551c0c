/*
 * Caches the host activity on attach and offers a toast helper that does nothing while no activity
 * is cached.
 */
package com.ixmevo.managecenter.global.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * 应用 Fragment 的基类
 */
public class BaseFragment extends Fragment {

    /**
     * 所在的 Activity，onAttach 时赋值
     */
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read after super.onAttach, when getActivity returns the host; this class never resets
        // the field.
        activity = getActivity();
    }

    public void showToast(String message) {
        // Skips the toast instead of failing when the fragment has never been attached.
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
