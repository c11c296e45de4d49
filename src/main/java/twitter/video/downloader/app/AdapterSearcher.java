/*
 * Shows each string of the given list as one plain text row and, on a tap, passes that row's
 * string to MainActivity.mDialogDownloader. The holder reads the outer adapter's activity and
 * list, so rows are drawn from and clicked against the list passed to the constructor. The
 * activity must be a MainActivity or the cast in onClick throws.
 */
package twitter.video.downloader.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** One row per link found; a tap opens the download dialog for that link. */
public class AdapterSearcher extends RecyclerView.Adapter<AdapterSearcher.ViewHolder> {
    private Activity activity;
    private ArrayList<String> mData;

    public AdapterSearcher(Activity activity, ArrayList<String> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.link.setText(mData.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView link;

        ViewHolder(View view) {
            super(view);
            // text1 is the single TextView of the platform's simple_list_item_1 row inflated in
            // onCreateViewHolder.
            link = (TextView) view.findViewById(android.R.id.text1);
            view.setOnClickListener(this);
        }

        /**
         * getAdapterPosition gives the holder's current place in mData, so a recycled holder opens
         * the link it now shows.
         */
        @Override
        public void onClick(View view) {
            ((MainActivity) activity).mDialogDownloader(mData.get(getAdapterPosition()), "", 1L, "", "");
        }
    }
}
