/*
 * Inflates one of four placeholder layouts, chosen by a layoutType kept in the fragment arguments.
 */
package id.elritro.plus.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.elritro.plus.R;

@SuppressLint("ValidFragment")
public class SkeletonFragment extends Fragment {

    int layoutType;
    Boolean showShimmer = true;

    public SkeletonFragment() {
    }

    /**
     * Only layoutType goes into the arguments, so it survives recreation through the empty
     * constructor; showShimmer is a plain field and goes back to true then.
     */
    public SkeletonFragment(int layoutType, Boolean showShimmer) {
        this.layoutType = layoutType;
        this.showShimmer = showShimmer;
        Bundle args = new Bundle();
        args.putInt("layoutType", layoutType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutType = getArguments().getInt("layoutType");
        int viewId;
        // Maps 1, 2 and 3 to wl_1, wl_2 and wl_3; any other value, including 0, gets wl_0.
        viewId = layoutType == 1 ? R.layout.wl_1 : R.layout.wl_0;
        viewId = layoutType == 2 ? R.layout.wl_2 : viewId;
        viewId = layoutType == 3 ? R.layout.wl_3 : viewId;

        return inflater.inflate(viewId, container, false);
    }
}
