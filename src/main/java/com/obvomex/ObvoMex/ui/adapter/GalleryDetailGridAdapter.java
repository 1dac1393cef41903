/*
 * A RecyclerView adapter for a grid of CoverPhotoBean thumbnails. It keeps the list passed to its
 * constructor by reference: clear empties that same list, and getItemCount reads its current size.
 * Each bind wires a click callback and starts a thumbnail load through ImageHelper. The load
 * listener hides the progress view when loading ends and puts a placeholder drawable in place on
 * failure or cancellation. Pagination is only stored for callers through its getter and setter;
 * nothing in the adapter reads it.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.List;

public class GalleryDetailGridAdapter extends RecyclerView.Adapter<GalleryDetailGridAdapter.ViewHolder> {

    private List<CoverPhotoBean> listCoverBean;
    private GalleryDetailGridAdapter.OnItemClickListener onItemClickListener;
    private NewsFeedPagination pagination;

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Does nothing while no list is held. Otherwise it empties the shared list and redraws the
     * grid, so the caller's list is emptied too.
     */
    public void clear() {
        if(listCoverBean != null)
        {
            listCoverBean.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the bound position and the bean stored at that index.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, CoverPhotoBean coverPhotoBean);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.item_gallery_grid_image);
            this.progressBar = itemView.findViewById(R.id.loaderView);
        }

        /**
         * The position is captured when the row is bound, and the bean is read from the shared
         * list only when the tap happens.
         */
        public void initClickListener(final OnItemClickListener listener, final int position){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, listCoverBean.get(position));
                }
            });
        }
    }


    public GalleryDetailGridAdapter(List<CoverPhotoBean> listCoverBean, OnItemClickListener onItemClickListener){
        this.listCoverBean = listCoverBean;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the item's own layout_* attributes are not turned into layout params,
        // and RecyclerView supplies its default params instead.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery_detail_grid, null);
        GalleryDetailGridAdapter.ViewHolder viewHolder = new GalleryDetailGridAdapter.ViewHolder(layoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // The listener is replaced on every bind, so a recycled holder reports its new position.
        viewHolder.initClickListener(onItemClickListener, i);
        ImageHelper.displayDefaultImageWithListener(listCoverBean.get(i).getThumbnail_url(),
                viewHolder.imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.imageView.setImageResource(R.drawable.thumb);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // On success only the spinner needs hiding, since the loader has already
                        // put the bitmap into the view.
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // Cancellation is handled the same way as failure: spinner hidden,
                        // placeholder shown.
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.imageView.setImageResource(R.drawable.thumb);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the constructor needs a non-null list.
        return listCoverBean.size();
    }



}
