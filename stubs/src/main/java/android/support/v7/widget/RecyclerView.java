/*
 * Stand-in for the v7 support RecyclerView, written from the app's calls: the app only extends
 * its Adapter and ViewHolder (the photo gallery adapter) and never creates a RecyclerView, so an
 * adapter's change notice reaches no view.
 */
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

public class RecyclerView {

    public static abstract class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
        }
    }

    public static abstract class ViewHolder {

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
        }
    }
}
