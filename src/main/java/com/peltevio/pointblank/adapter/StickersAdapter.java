/*
 * Shows a grid of sticker thumbnails and reports a tap as the full sticker at the same index. Both
 * lists are loaded once in the constructor. The thumbnail list sets the row count and the images,
 * and the sticker list is read at the same position, so it must hold at least as many entries.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.sticker.Sticker;
import com.peltevio.pointblank.util.Utilities;

import java.util.List;

public class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Sticker> mStickerThumbs;
    private List<Sticker> mStickers;
    /**
     * Must be set before any row is tapped, since the click handler calls it without a null check.
     */
    private OnStickerClickListener mListener;

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.mListener = listener;
    }

    public StickersAdapter(final Context context) {
        mContext = context;
        mStickerThumbs = Utilities.loadStickerThumbnails();
        mStickers = Utilities.loadStickers();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickersAdapter.ViewHolder) {
            ViewHolder stickerThumbHolder = (ViewHolder) holder;

            // Thumbnails are applied as the view's background, not as its image.
            stickerThumbHolder.imageView.setBackgroundResource(mStickerThumbs.get(position).getResID());

            // The position is copied into a final local for the listener; rebinding this holder
            // replaces the listener with one for its new position.
            final int idx = position;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onStickerClick(mStickers.get(idx));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mStickerThumbs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.sticker_row) ImageView imageView;
        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(Sticker sticker);
    }
}
