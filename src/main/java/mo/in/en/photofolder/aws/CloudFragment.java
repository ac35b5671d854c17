package mo.in.en.photofolder.aws;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the cloud screen's fragments: each shows one view mode of PhotoAwsActivity (its "mode"
 * argument), sets it when it comes to the front, and hears the screen's events while started.
 */
public class CloudFragment extends Fragment {
    protected int mode;

    protected static <T extends CloudFragment> T withMode(T fragment, int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /** Fragments without event handlers return false. */
    protected boolean hearsEvents() {
        return true;
    }

    protected RecyclerView showGrid(View view, int gridId, CloudPhotoAdapter adapter) {
        RecyclerView grid = view.findViewById(gridId);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getInt("mode");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hearsEvents()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PhotoAwsActivity) getActivity()).setViewMode(mode);
    }

    @Override
    public void onStop() {
        if (hearsEvents()) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
