/*
 * Shows a list of suggestion rows, each in one of three states: a progress spinner, a coloured
 * text message, or a coloured image. setDataList swaps the whole list and redraws every row. A tap
 * on any row passes its data item to an optional click listener.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.media.SuggestionLoadingData;

import java.util.ArrayList;
import java.util.List;

public class SuggestionLoadingAdapter extends RecyclerView.Adapter<SuggestionLoadingAdapter.LoadingViewHolder> {

    private ItemClickListener itemClickListener;
    /**
     * Starts empty so the count is 0 before any data arrives; setDataList can later put null here,
     * which getItemCount reports as 0.
     */
    private List<SuggestionLoadingData> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public SuggestionLoadingAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public LoadingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = layoutInflater.inflate(R.layout.item_loader, viewGroup, false);
        return new LoadingViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(LoadingViewHolder loadingViewHolder, int i) {
        final SuggestionLoadingData data = dataList.get(i);
        // The checks run in order, so a loader item shows the spinner even if it also has a
        // message, and an item with a message shows text even if it has an image id.
        if (data.isLoader) {
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE hides the image but keeps its space in the row, while the other two
            // branches remove the spinner with GONE.
            loadingViewHolder.imageView.setVisibility(View.INVISIBLE);
            loadingViewHolder.messageView.setText(null);
        } else if (!TextUtils.isEmpty(data.message)) {
            loadingViewHolder.messageView.setText(data.message);
            loadingViewHolder.progressBar.setVisibility(View.GONE);
            loadingViewHolder.imageView.setVisibility(View.INVISIBLE);
            loadingViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.search_color3));
        } else {
            loadingViewHolder.progressBar.setVisibility(View.GONE);
            loadingViewHolder.imageView.setVisibility(View.VISIBLE);
            loadingViewHolder.imageView.setImageResource(data.imageResId);
            loadingViewHolder.messageView.setText(null);
            loadingViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.search_color6));
        }

        loadingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after binding still receives taps
                // on rows already on screen.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setDataList(List<SuggestionLoadingData> dataList) {
        // The given list is kept as is, not copied, so later changes to it show up on the next
        // bind.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<SuggestionLoadingData> getDataList() {
        return dataList;
    }

    public interface ItemClickListener {
        void onItemClick(SuggestionLoadingData data);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.suggest_progress)
        ProgressBar progressBar;
        @Bind(R.id.suggest_image)
        ImageView imageView;
        @Bind(R.id.suggest_message)
        TextView messageView;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
