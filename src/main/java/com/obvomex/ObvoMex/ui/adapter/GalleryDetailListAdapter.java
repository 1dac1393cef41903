/*
 * A ListView adapter for a vertical feed of CoverPhotoBean photos. Each row has an optional
 * caption, the thumbnail, a likes/comments summary and like and comment icons. getView resets a
 * recycled row, starts the thumbnail load in displayImage, writes the summary through
 * setLikesAndComments, and forwards image, like and comment taps to the OnClickListener. An
 * optional GalleryDetailTheme recolors text and icons; the like icon's color depends on whether
 * the session's main user has liked the photo. Pagination is kept only for callers.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class GalleryDetailListAdapter extends BaseListAdapter<CoverPhotoBean> {
    /**
     * Set only by the four-argument constructor; the other constructors leave it null.
     */
    private OnClickListener onClickListener;
    /**
     * Optional; when it is null the colors from the layout are left as they are.
     */
    private GalleryDetailTheme galleryDetailTheme;
    private NewsFeedPagination pagination;

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Each callback gets the tapped view, the row position and the bean at that position.
     */
    public interface OnClickListener {
        void onImageClicked(View v, int position, CoverPhotoBean coverPhotoBean);
        void onCommentClicked(View v, int position, CoverPhotoBean coverPhotoBean);
        void onLikeClicked(View v, int position, CoverPhotoBean coverPhotoBean);
        void onShareClicked(View v, int position, CoverPhotoBean coverPhotoBean);
    }

    public GalleryDetailListAdapter(Context mContext) {
        super(mContext);
    }

    public GalleryDetailListAdapter(Context context, List<CoverPhotoBean> objects) {
        super(context, objects);
    }

    public GalleryDetailListAdapter(Context context, List<CoverPhotoBean> objects, OnClickListener onClickListener, GalleryDetailTheme galleryDetailTheme) {
        super(context, objects);
        this.onClickListener = onClickListener;
        this.galleryDetailTheme = galleryDetailTheme;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if(convertView == null)
        {
            convertView = View.inflate(getContext(), R.layout.item_gallery_list_image, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) convertView.getTag();

        // A blank caption hides the caption view and also hides the top spacer, but only on the
        // first row. For example, position 0 without a caption sits flush at the top, while
        // position 3 without one keeps its spacer. With a caption, both views are always shown.
        if(StringUtils.isBlank(getItem(position).getImage_caption()))
        {
            viewHolder.txtCaption.setVisibility(View.GONE);
            if(position == 0)
                viewHolder.top_margin.setVisibility(View.GONE);
            else
                viewHolder.top_margin.setVisibility(View.VISIBLE);

        }
        else
        {
            viewHolder.top_margin.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setText(getItem(position).getImage_caption());
        }
        // The bitmap is cleared and the spinner shown before loading, so a recycled row does not
        // show the previous photo while the new one loads.
        viewHolder.img.setImageBitmap(null);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        displayImage(position, viewHolder);

        // The like count is the size of the bean's likes list; a null list counts as 0.
        setLikesAndComments(getItem(position).getTotalComments(),
                getItem(position).getLikes() == null ? 0 : getItem(position).getLikes().size(), viewHolder);

        // The listeners are rebuilt on each bind, and the bean is looked up only when tapped, so a
        // reused row reports its current position.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onImageClicked(v, position, getItem(position));
            }
        });
        viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onLikeClicked(v, position, getItem(position));
            }
        });
        viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCommentClicked(v, position, getItem(position));
            }
        });
        // The share icon is hidden on every row.
        viewHolder.ivShare.setVisibility(View.GONE);
        // Tapping the summary text counts as a comment tap, just like the comment icon.
        viewHolder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCommentClicked(v, position, getItem(position));
            }
        });

        // Every theme color is a string read by Color.parseColor. If an exception is thrown,
        // recoloring stops at that point and the remaining views keep their earlier colors. The
        // like icon takes the pressed color when isLikedBy reports that the session's main user id
        // has liked the photo.
        if(galleryDetailTheme != null)
        {
            try{
                viewHolder.txtCaption.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                viewHolder.tvComment.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                viewHolder.ivComment.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                viewHolder.ivShare.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                if(getItem(position).isLikedBy(AppSession.getInstance().getMainUser().getId()))
                    viewHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
                else
                    viewHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
            }catch (Exception e)
            {

            }
        }

        return  convertView;
    }

    /**
     * Caches the eight view lookups for a row; it is stored in the row's tag when the row is first
     * inflated.
     */
    public class ViewHolder{
        TextView txtCaption;
        TextView tvComment;
        ImageView img;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivShare;
        View progressBar;
        View top_margin;

        public ViewHolder(View convertView)
        {
            txtCaption = (TextView) convertView.findViewById(R.id.txt_caption);
            tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            img = (ImageView) convertView.findViewById(R.id.list_image);
            ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
            ivShare = (ImageView) convertView.findViewById(R.id.ivCardActionMenu);
            progressBar = convertView.findViewById(R.id.loaderView);
            top_margin = convertView.findViewById(R.id.gallery_list_top_margin);
        }
    }

    /**
     * Zero comments hides the text; otherwise the comments-only string is used, and the "s" suffix
     * is added when the count is above one. Any likes make the text visible again and overwrite
     * it: with comments it uses the likes-and-comments string, otherwise the likes-only string.
     * For example, 2 likes and 1 comment pass "2","s","1","". With no likes and no comments the
     * text stays hidden. The result goes through Html.fromHtml, so these string resources may hold
     * markup.
     */
    private void setLikesAndComments(int numOfComments, int numOfLikes, ViewHolder viewHolder){
        if(numOfComments == 0)
            viewHolder.tvComment.setVisibility(View.GONE);
        else{
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            viewHolder.tvComment.setText(Html.fromHtml(String.format(getContext().getString(R.string.card_with_only_comments),
                    String.valueOf(numOfComments), (numOfComments>1? "s":""))));
        }

        if(numOfLikes > 0){

            viewHolder.tvComment.setVisibility(View.VISIBLE);
            if(numOfComments > 0){
                viewHolder.tvComment.setText(Html.fromHtml(String.format(getContext().getString(R.string.card_with_like_and_comments),
                        String.valueOf(numOfLikes), (numOfLikes > 1 ? "s" : ""), String.valueOf(numOfComments), (numOfComments > 1 ? "s" : ""))));
            }else
                viewHolder.tvComment.setText(Html.fromHtml(String.format(getContext().getString(R.string.card_with_only_likes),
                        String.valueOf(numOfLikes), (numOfLikes > 1 ? "s" : ""))));
        }
    }

    /**
     * The spinner is shown when loading starts and hidden when it ends in any way. On failure or
     * cancellation the large placeholder thumb_big replaces the image.
     */
    private void displayImage(final int position, final ViewHolder viewHolder)
    {
        ImageHelper.displayDefaultImageWithListener(getItem(position).getThumbnail_url(), viewHolder.img, new ImageLoadingListener()  {
            @Override
            public void onLoadingStarted(String s, View view) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }
}
