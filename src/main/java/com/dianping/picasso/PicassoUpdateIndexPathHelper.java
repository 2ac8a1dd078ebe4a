package com.dianping.picasso;

import android.support.v7.widget.RecyclerView;

import com.dianping.picasso.model.IndexPathModel;

/**
 * Applies a layout's change of single cells (hint "insert", "delete" or "reload" with their index
 * paths) to a list instead of refreshing it whole.
 */
public abstract class PicassoUpdateIndexPathHelper {
    private final RecyclerView list;
    private final String hint;
    private final IndexPathModel[] indexPaths;

    public PicassoUpdateIndexPathHelper(RecyclerView list, String hint, IndexPathModel[] indexPaths) {
        this.list = list;
        this.hint = hint;
        this.indexPaths = indexPaths;
    }

    public abstract int indexPathToPosition(int sectionIndex, int rowIndex);

    /** The number of items after the change. */
    public abstract int getItemCount();

    /** Tells the list of the changed cells on its thread; onUpdate(false) when it could not. */
    public void postUpdateItems(final onUpdateListener listener) {
        list.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdate(update());
            }
        });
    }

    private boolean update() {
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null || indexPaths == null || indexPaths.length == 0) {
            return false;
        }
        int[] positions = new int[indexPaths.length];
        int bound = "delete".equals(hint) ? getItemCount() + indexPaths.length : getItemCount();
        for (int i = 0; i < indexPaths.length; i++) {
            positions[i] = indexPathToPosition(indexPaths[i].section, indexPaths[i].row);
            if (positions[i] < 0 || positions[i] >= bound) {
                return false;
            }
        }
        if ("reload".equals(hint)) {
            for (int p : positions) {
                adapter.notifyItemChanged(p);
            }
        } else if ("insert".equals(hint)) {
            for (int p : positions) {
                adapter.notifyItemInserted(p);
            }
        } else if ("delete".equals(hint)) {
            java.util.Arrays.sort(positions);
            for (int i = positions.length - 1; i >= 0; i--) {
                adapter.notifyItemRemoved(positions[i]);
            }
        } else {
            return false;
        }
        return true;
    }

    public interface onUpdateListener {
        void onUpdate(boolean successful);
    }
}
