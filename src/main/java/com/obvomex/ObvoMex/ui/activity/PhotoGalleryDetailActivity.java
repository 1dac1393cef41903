/*
 * Shows one photo gallery as either a list or a three-column grid, fed page by page from the
 * server, and lets the user like, comment on and share each photo. The gallery theme arrives in
 * the launching intent and supplies colours, the title and the gallery id. requestForDetail loads
 * a page on a worker thread, enriches each photo with discussion, comment and like data, then
 * appends it to one backing list that both adapters share. Pull-to-refresh clears that list and
 * starts again from page one, while scrolling near the end asks for the next page. Discussion
 * counts edited elsewhere come back through LikeAndCommentTracker, which onResume reads.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.GalleryDetailGridAdapter;
import com.obvomex.ObvoMex.ui.adapter.GalleryDetailListAdapter;
import com.obvomex.ObvoMex.ui.custom.GridSpacingItemDecoration;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the click listener for the header icons, the grid cells and the list rows, so each
 * adapter calls back here for image, like, comment and share taps.
 */
public class PhotoGalleryDetailActivity extends BaseActivity implements View.OnClickListener, GalleryDetailGridAdapter.OnItemClickListener, GalleryDetailListAdapter.OnClickListener {
    /**
     * Used both by the grid layout manager and by the spacing decoration, so the spacing stays
     * matched to the column count.
     */
    private static final int NO_OF_COLUMNS_IN_GRID = 3;

    /**
     * Set as the action of the image-viewer intent so that activity can tell it was opened from a
     * gallery.
     */
    public static final String INTENT_ACTION_FROM_PHOTO_GALLERY = "action_photo_gallery";

    private ImageView icList, icGrid, backButton;
    private LinearLayout icListLayout, icGridLayout, backButtonLayout;
    /**
     * Gallery id taken from the theme; it stays 0 when no theme was passed, and it is turned into
     * a string for every detail request.
     */
    private long id;

    private ListView photoGalleryListView;
    private RecyclerView photoGalleryRecyclerGrid;
    private SwipeRefreshLayout mSwipeLayout, mSwipeLayout_grid;
    private TextView tvNoContent;
    private GalleryDetailTheme galleryDetailTheme;
    private GalleryDetailGridAdapter gridAdapter;
    private GalleryDetailListAdapter listAdapter;
    private RecyclerView.LayoutManager layoutManagerGrid;
    private View loaderView;
    private GalleryDetailObject galleryDetailObject;
    /**
     * Single backing list handed to both adapters, so one addAll or clear shows up in the list and
     * the grid alike.
     */
    private List<CoverPhotoBean> listCoverBean;
    /**
     * True while a discussion is being opened, so further comment taps are ignored until every
     * exit path of openDiscussion resets it.
     */
    private boolean commentClicked=false;
    private PermissionHelper permissionHelper;
    /**
     * The first array, storage read and write, is what the email share checks and requests before
     * saving the image.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissions1 = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Reset at the start of every share so a caption from an earlier photo cannot carry over.
     */
    private String body="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery_detail);
        // The theme travels as a bundle under "GALLERY_THEME"; without it every themed value below
        // falls back to defaults.
        if (getIntent() != null && getIntent().getBundleExtra("GALLERY_THEME") != null)
            galleryDetailTheme = (GalleryDetailTheme) ConversionHelper.objectFromBundle(getIntent().getBundleExtra("GALLERY_THEME"));
        final View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_gallery_detail, null);
        final TextView  titletext = customActionBar.findViewById(R.id.gallery_detail_title);
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px wide screen, leaving
        // room for the icons.
        titletext.setMaxWidth((int)(getResources().getDisplayMetrics().widthPixels* .5));
        icList = customActionBar.findViewById(R.id.gallery_detail_list);
        icGrid = customActionBar.findViewById(R.id.gallery_detail_grid);
        backButton = customActionBar.findViewById(R.id.gallery_detail_back_button);
        icListLayout = customActionBar.findViewById(R.id.gallery_detail_list_layout);
        icGridLayout = customActionBar.findViewById(R.id.gallery_detail_grid_layout);
        backButtonLayout = customActionBar.findViewById(R.id.gallery_detail_back_button_layout);
        ActionBarUtils.setCustomView(this, customActionBar);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        photoGalleryListView = findViewById(android.R.id.list);
        backButtonLayout.setOnClickListener(this);
        icListLayout.setOnClickListener(this);
        icGridLayout.setOnClickListener(this);
        final RelativeLayout rootLayout = findViewById(R.id.gallery_deatail_root_layout);
        if (galleryDetailTheme != null) {
            // Each themed colour is parsed in its own try block, so one malformed or missing value
            // falls back for that property alone while the rest still apply.
            try {
                ActionBarUtils.setColor(this, galleryDetailTheme.getHeader_background_color());
            } catch (Exception e) {
                ActionBarUtils.makeActionBarThemeColored(this);
            }
            try {
                titletext.setTextColor(Color.parseColor(galleryDetailTheme.getHeader_text_color()));
            } catch (Exception e) {
                titletext.setTextColor(Color.parseColor("#ffffff"));
            }
            try {
                rootLayout.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
            } catch (Exception e) {
                rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            try {
                photoGalleryListView.setDivider(new ColorDrawable(Color.parseColor(galleryDetailTheme.getList_seperator_color())));
                // One density-independent pixel, truncated to an int: density 2.0 gives 2 px,
                // density 1.5 gives 1 px.
                photoGalleryListView.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));
            } catch (Exception e) {
                photoGalleryListView.setDivider(new ColorDrawable(Color.parseColor("#c9c9c9")));
                photoGalleryListView.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));
            }
            // This id drives every later detail request, including refresh and paging.
            id = galleryDetailTheme.get_id();
            if(!StringUtils.isBlank(galleryDetailTheme.getGallery_header_title()))
                titletext.setText(galleryDetailTheme.getGallery_header_title());
            else
                titletext.setText(getString(R.string.gallery_detail_page_title));

        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
            titletext.setTextColor(Color.parseColor("#ffffff"));
            rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            photoGalleryListView.setDivider(new ColorDrawable(Color.parseColor("#c9c9c9")));
        }
        // The list view is the initial mode, so the list icon starts highlighted and the grid icon
        // white.
        icList.setColorFilter(getResources().getColor(R.color.obvomex_primary_color));
        icGrid.setColorFilter(Color.parseColor("#ffffff"));

        photoGalleryRecyclerGrid = findViewById(R.id.photo_gallery_recycler_grid);
        loaderView = findViewById(R.id.loaderView);
        tvNoContent = findViewById(R.id.tvNoContent_photogallery);
        tvNoContent.setText(getString(R.string.no_photo_to_view));
        // 16 dp of padding in pixels, e.g. 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tvNoContent.setPadding(padding, padding, padding, padding);

        mSwipeLayout_grid = findViewById(R.id.swipe_container_grid);
        mSwipeLayout_grid.setBackgroundColor(Color.TRANSPARENT);
        // Header clicks are switched off for the length of the refresh and switched back on in
        // finishRefreshing. Nulling the pagination makes getPageNumber return "1", so the reload
        // starts at the first page. Passing true keeps the full-screen loader hidden, since the
        // swipe spinner already shows progress.
        mSwipeLayout_grid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                backButtonLayout.setOnClickListener(null);
                icListLayout.setOnClickListener(null);
                icGridLayout.setOnClickListener(null);
                listAdapter.clear();
                listAdapter.setPagination(null);
                gridAdapter.clear();
                gridAdapter.setPagination(null);
                requestForDetail(id + "",true);
            }
        });
        mSwipeLayout_grid.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout_grid.setEnabled(true);
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        // Same refresh steps as the grid's swipe container, so either view reloads the whole
        // gallery.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                backButtonLayout.setOnClickListener(null);
                icListLayout.setOnClickListener(null);
                icGridLayout.setOnClickListener(null);
                listAdapter.clear();
                listAdapter.setPagination(null);
                gridAdapter.clear();
                gridAdapter.setPagination(null);
                requestForDetail(id + "", true);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setEnabled(true);
        photoGalleryListView.setOnScrollListener(new EndlessScrollListener() {
                    private int mLastFirstVisibleItem;

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        mLastFirstVisibleItem = firstVisibleItem;
                    }
                    @Override
                    public void onLoadMore(int page, int totalItemCount) {
                        // Asks for another page only when the server reported a next link, so
                        // scrolling past the last page sends no request.
                        if(listAdapter.getPagination()!=null && !StringUtils.isBlank(listAdapter.getPagination().getNext()))
                            requestForDetail(id + "", true);
                    }
                }
        );
        customActionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("in page","in tree observer");
                // Icon heights are fractions of the measured action bar. A 168 px bar gives a 84
                // px back button and 58 px list and grid icons, because 58.8 truncates. They are
                // set in a layout listener because the bar's height is 0 until it has been laid
                // out.
                backButton.getLayoutParams().height = (int) (customActionBar.getHeight() * .5f);
                icList.getLayoutParams().height = (int) (customActionBar.getHeight() * .35f);
                icGrid.getLayoutParams().height = (int) (customActionBar.getHeight() * .35f);
            }
        });
        layoutManagerGrid = new GridLayoutManager(this, NO_OF_COLUMNS_IN_GRID);
        photoGalleryRecyclerGrid.setHasFixedSize(true);
        photoGalleryRecyclerGrid.setLayoutManager(layoutManagerGrid);
        photoGalleryRecyclerGrid.addItemDecoration(new GridSpacingItemDecoration(NO_OF_COLUMNS_IN_GRID, (int) getResources().getDimension(R.dimen.photo_gallery_detail_item_spacing), false));
        // The grid checks gridAdapter's pagination, while the page number comes from listAdapter.
        // Both get the same pagination object after each load, so the two stay in step.
        photoGalleryRecyclerGrid.setOnScrollListener(new RecyclerViewEndlessScrollListener((GridLayoutManager) layoutManagerGrid) {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore(int page, int totalItemCount) {
                if(gridAdapter.getPagination()!=null && !StringUtils.isBlank(gridAdapter.getPagination().getNext()))
                    requestForDetail(id + "", true);
            }
        });
        listCoverBean = new ArrayList<>();
        gridAdapter = new GalleryDetailGridAdapter(listCoverBean, this);
        photoGalleryRecyclerGrid.setAdapter(gridAdapter);
        listAdapter = new GalleryDetailListAdapter(this, listCoverBean, this, galleryDetailTheme);
        photoGalleryListView.setAdapter(listAdapter);

        // The first load passes false, so the loader shows and header clicks stay off until
        // hideLoader runs.
        requestForDetail(id + "", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openDiscussion leaves exactly one tracker entry for the photo it opened, so only index 0
        // is read on return.
        LikeAndCommentTracker likeAndCommentTracker=LikeAndCommentTracker.getInstance();
        ArrayList<LikeAndCommentTracker.LikeAndComments> likeAndCommentsList=likeAndCommentTracker.getTrackerArrayList();
        if (likeAndCommentsList!=null && likeAndCommentsList.size()>0) {
            LikeAndCommentTracker.LikeAndComments likeAndComments=likeAndCommentsList.get(0);
            if(galleryDetailObject!=null) {
                CoverPhotoBean coverPhotoBean1=galleryDetailObject.getCoverPhotoBeanObjectById(likeAndComments.galleryItemId);
                if(coverPhotoBean1!=null) {
                    // Tracker values replace the photo's only when they are larger. For example, 2
                    // likes locally against 3 in the tracker takes the tracker's list, while a
                    // smaller tracker count is ignored.
                    if(coverPhotoBean1.getLikes().size() < likeAndComments.likesList.size()){
                        coverPhotoBean1.setLikes(likeAndComments.likesList);
                        coverPhotoBean1.setAftyDiscussionId(likeAndComments.aftyDiscussionId);
                    }
                    if(coverPhotoBean1.getTotalComments() < likeAndComments.comments){
                        coverPhotoBean1.setTotalComments(likeAndComments.comments);
                        coverPhotoBean1.setAftyDiscussionId(likeAndComments.aftyDiscussionId);
                    }
                }
                // The list adapter is refreshed here; the grid adapter is not notified.
                if(listAdapter!=null)
                    listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionHelper is only assigned in the email share branch, which is the path that
        // requests permissions.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




    @Override
    public void onItemClick(int postion, CoverPhotoBean coverPhotoBean) {
        openLargeImageActivity(postion, coverPhotoBean);
    }

    private void openLargeImageActivity(int postion, CoverPhotoBean coverPhotoBean) {
        // The current theme is attached to the photo before it is bundled, so the viewer can reuse
        // the gallery colours.
        coverPhotoBean.setTheme(galleryDetailTheme);
        Intent intent=new Intent(this, ImageViewActivity.class);
        intent.setAction(INTENT_ACTION_FROM_PHOTO_GALLERY);
        // The large image URL travels as the intent data and the whole photo as a bundle extra.
        intent.setData(Uri.parse(coverPhotoBean.getLarge_url()));
        intent.putExtra("Bundle", coverPhotoBean.toBundle());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
            // This local id is the clicked view's resource id; it shadows the gallery id field
            // inside this method.
            int id = v.getId();
            switch (id) {
                case R.id.gallery_detail_back_button_layout:
                    finish();
                    break;
                case R.id.gallery_detail_list_layout:
                    showListLayout();
                    break;
                case R.id.gallery_detail_grid_layout:
                    showGridLayout();
                    break;
            }

    }

    private void showListLayout() {
        // Highlights the list icon, then shows the list together with its swipe container and
        // hides the grid pair; showGridLayout does the mirror image.
        icList.setColorFilter(getResources().getColor(R.color.obvomex_primary_color));
        icGrid.setColorFilter(Color.parseColor("#ffffff"));
        mSwipeLayout.setVisibility(View.VISIBLE);
        mSwipeLayout_grid.setVisibility(View.GONE);
        photoGalleryListView.setVisibility(View.VISIBLE);
        photoGalleryRecyclerGrid.setVisibility(View.GONE);
    }

    private void showGridLayout() {
        icGrid.setColorFilter(getResources().getColor(R.color.obvomex_primary_color));
        icList.setColorFilter(Color.parseColor("#ffffff"));
        mSwipeLayout.setVisibility(View.GONE);
        mSwipeLayout_grid.setVisibility(View.VISIBLE);
        photoGalleryListView.setVisibility(View.GONE);
        photoGalleryRecyclerGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Two server calls run in sequence on a worker thread. The first fetches the current page of
     * images. The second fetches discussion groups for those image ids, and their data is merged
     * into the matching photos. Only after both succeed are the photos appended on the UI thread.
     * The finally block always stops the swipe spinner and updates the empty-state text, even
     * after an error return.
     */
    private void requestForDetail(final String id,final boolean isRefreshing) {
        if(!isRefreshing)
            showLoader();
        tvNoContent.setVisibility(View.GONE);
        // The empty view is detached during loading so the no-photos text is not shown while a
        // request is still running.
        photoGalleryListView.setEmptyView(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = RestContext.getGalleryDetail(id, getPageNumber());
                    if (!response.isSuccess()) {
                        // showResponseError is called from the worker thread; the return still
                        // falls through to the finally block, so loader and spinner are cleared.
                        showResponseError(response);
                        return;
                    }
                    // Stored in the field so onResume can later look up photos by id in the latest
                    // page.
                    galleryDetailObject = (GalleryDetailObject) response;
                    final List<CoverPhotoBean> listCoverPhotoBean = galleryDetailObject.getGallery_images();
                    // Keys are ids turned into strings, so an AltGroup's alt id, e.g. "42", finds
                    // the photo whose numeric id is 42.
                    final Dictionary<String,CoverPhotoBean> idCoverPhotoBeanMap = new Hashtable<String, CoverPhotoBean>();
                    final List<String> ids = new ArrayList<String>();

                    for (CoverPhotoBean item:listCoverPhotoBean){
                        idCoverPhotoBeanMap.put(Long.toString(item.get_id()),item);
                        ids.add(Long.toString(item.get_id()));
                    }

                    Response response1 = RestContext.getAltGroups(ids);
                    if (!response1.isSuccess()) {
                        showResponseError(response1);
                        return;

                    }
                    List<AltGroup> aftyGroups = (List<AltGroup>)response1;

                    for(AltGroup group: aftyGroups){
                        // Each group's message count becomes the photo's comment total, and its
                        // likes and id become the photo's likes and discussion id.
                        CoverPhotoBean item=idCoverPhotoBeanMap.get(group.getAltId());
                        item.setAftyDiscussionId(group.getId());
                        item.setTotalComments(group.getMessagesCount());
                        item.setLikes(group.getLikes());
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pages are appended, not replaced, so scrolling builds up the list;
                            // refresh clears it beforehand.
                            listCoverBean.addAll(listCoverPhotoBean);
                            // Both adapters get the same pagination, which the scroll listeners
                            // check for a next link and getPageNumber reads.
                            listAdapter.setPagination(galleryDetailObject.getPagination());
                            gridAdapter.setPagination(galleryDetailObject.getPagination());
                            gridAdapter.notifyDataSetChanged();
                            listAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    finishRefreshing();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isRefreshing)
                                hideLoader();
                            // The no-content text shows only when the list adapter is still empty
                            // after the request, whether it failed or returned no images.
                            if (listAdapter != null && listAdapter.getCount() == 0) {
                                tvNoContent.setVisibility(View.VISIBLE);
                                photoGalleryListView.setEmptyView(tvNoContent);
                            } else
                                tvNoContent.setVisibility(View.GONE);
                        }
                    });

                }
            }
        }).start();
    }

    private void showLoader() {
        // Header clicks are removed while the loader covers the screen, so the user cannot switch
        // views or leave mid-load; hideLoader puts them back.
        loaderView.setVisibility(View.VISIBLE);
        backButtonLayout.setOnClickListener(null);
        icListLayout.setOnClickListener(null);
        icGridLayout.setOnClickListener(null);
    }

    private void hideLoader() {
        loaderView.setVisibility(View.GONE);
        backButtonLayout.setOnClickListener(this);
        icListLayout.setOnClickListener(this);
        icGridLayout.setOnClickListener(this);
    }

    @Override
    public void onImageClicked(View view, int position, CoverPhotoBean coverPhotoBean) {
        openLargeImageActivity(position, coverPhotoBean);
    }

    @Override
    public void onLikeClicked(View view, int position, CoverPhotoBean coverPhotoBean) {
        // The like goes ahead only when checkGuestUserWithWarning returns true; the analytics
        // event is recorded before the request is sent.
        if(checkGuestUserWithWarning()){
            HashMap<String,Object> props=getEventProps(coverPhotoBean);
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Liked", props);
            requestLike(coverPhotoBean);
        }
    }

    @Override
    public void onCommentClicked(View view, int position, CoverPhotoBean coverPhotoBean) {
        // Ignored while an earlier comment tap is still opening its discussion.
        if(!commentClicked)
        openDiscussion(coverPhotoBean,false);
    }

    @Override
    public void onShareClicked(View view, int position, CoverPhotoBean coverPhotoBean) {
        // Forwards to the private overload that shows the share menu.
        onShareClicked(view,coverPhotoBean);
    }

    private void requestLike(final CoverPhotoBean coverPhotoBean) {
        // A user who has already liked the photo sends nothing. Otherwise a Like is added locally
        // and the list redrawn at once, before the server replies.
        if(!coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId())){
            Like like = new Like();
            like.setCreatedBy(AppSession.getInstance().getMainUser().getId());
            coverPhotoBean.getLikes().add(like);
            if(listAdapter!=null)
                listAdapter.notifyDataSetChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response=RestContext.likePhotoGalleryItem(coverPhotoBean);
                        if(!response.isSuccess()){
                            // On a failed response the optimistic like, which is the last element,
                            // is removed again and the list redrawn.
                            coverPhotoBean.getLikes().remove(coverPhotoBean.getLikes().size()-1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(listAdapter!=null)
                                        listAdapter.notifyDataSetChanged();
                                }
                            });
                        }else{
                            if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null){
                                // Coins are awarded only after the server accepts the like, and
                                // only when the client has a coin configuration.
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(),5,true);
                            }
                        }
                    }catch (Exception ex){
                    }
                }
            }).start();
        }
    }

    public HashMap<String,Object> getEventProps(CoverPhotoBean coverPhotoBean){
        // The community name is always included. Content type and caption are added only for a
        // non-null photo, and a blank caption is sent as an empty string.
        HashMap<String, Object> props = new HashMap<>();
        props.put("Community", AppSession.getInstance().getCommunity().getName());
        if (coverPhotoBean != null) {
            props.put("Content Type", "photogallery");
            String caption="";
            if(!StringUtils.isBlank(coverPhotoBean.getImage_caption()))
                caption=coverPhotoBean.getImage_caption();
            props.put("Post Name", caption);
        }
        return props;
    }

    private void rewardCoins(int coinAmmount, int afty,boolean isSubstract) {
        // Runs asynchronously through CoinManager; a failed result only shows an error message,
        // with no retry.
        CoinManager.incrementUserBalanceAsync(coinAmmount, afty,isSubstract, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!result.isSuccess()) {
                    showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }


    /**
     * If the photo has no discussion id yet, a discussion group is created and its id saved on the
     * photo. Otherwise the existing group is fetched behind a progress dialog. The group is saved
     * as JSON under "group_key" in SharedPref instead of being placed in the bundle, which carries
     * a null "group" entry. The chat screen is then opened with the photo bundle and the status
     * flag.
     */
    private void openDiscussion(final CoverPhotoBean coverPhotoBean,final boolean status) {
        commentClicked=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Group group;
                    String discussionId=coverPhotoBean.getAftyDiscussionId();

                    if(StringUtils.isBlank(discussionId)){
                        Response response = RestContext.createAltGroup(coverPhotoBean);
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            commentClicked = false;
                            return;
                        }
                        commentClicked = false;
                        group = (Group) response;
                        coverPhotoBean.setAftyDiscussionId(group.getId());
                    }else{
                        // The progress dialog is shown only on the fetch branch and is dismissed
                        // on both its success and failure paths.
                        showProgressDialog(R.string.dialog_msg_wait);
                        Response response = RestContext.getGroup(discussionId);
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            commentClicked = false;
                            dismissProgressDialog();
                            return;
                        }
                        dismissProgressDialog();
                        commentClicked=false;
                        group = (Group) response;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LikeAndCommentTracker likeAndCommentTracker=LikeAndCommentTracker.getInstance();
                            // The tracker is cleared before this photo's entry is added, leaving a
                            // single entry for onResume to read back.
                            likeAndCommentTracker.clearTrackerArrayList();
                            likeAndCommentTracker.addItem(coverPhotoBean.get_id(),coverPhotoBean.getLikes(),coverPhotoBean.getTotalComments(),coverPhotoBean.getAftyDiscussionId());
                            Gson gson = new Gson();
                            String groupJson = gson.toJson(group);
                            SharedPref.getInstance(PhotoGalleryDetailActivity.this).setValueByKey("group_key", groupJson);
                            Bundle bundle = new Bundle();
                            bundle.putBundle("group", null);
                            bundle.putBundle("newsfeeditem", coverPhotoBean.toBundle());
                            bundle.putBoolean("status", status);
                            ApplicationPager.openDiscussionChat(PhotoGalleryDetailActivity.this, bundle);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    commentClicked=false;
                    dismissProgressDialog();
                }
            }
        }).start();
    }

    private void onShareClicked(View v,final CoverPhotoBean coverPhotoBean) {
        // Guest users get a warning and no menu; others get a popup with icons whose item clicks
        // go to onCardActionMenuItemClick.
        if(checkGuestUserWithWarning()){
            PopupMenu popupMenu = AppUtils.getPopupMenuWithIconsEnabled(this, v);
            popupMenu.inflate(R.menu.newsfeed_action_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onCardActionMenuItemClick(menuItem,coverPhotoBean);
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    private void onCardActionMenuItemClick(final MenuItem item,final CoverPhotoBean coverPhotoBean) {
        String communityName= AppSession.getInstance().getCommunity().getName();
        // Spaces in the community name become plus signs for the share URL, e.g. "Green Valley"
        // becomes "Green+Valley".
        if(communityName.contains(" ")){
            communityName = communityName.replaceAll(" ", "+");
        }
        // The share link comes from a string resource formatted with the encoded community name
        // and the photo id.
        final String link=getString(R.string.feed_card_share_url,communityName, coverPhotoBean.get_id());
        body = "";
        if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
            body += System.getProperty("line.separator") + coverPhotoBean.getImage_caption();
        }
        switch (item.getItemId()) {
            case R.id.menu_facebook:
                // Each share branch rewards coins only when the client has a coin configuration,
                // then shares and records a "Shared" event naming the channel.
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null){
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
                }
                SharingUtils.shareViaFBMessage(this,link, coverPhotoBean.getThumbnail_url());
                HashMap<String,Object> props=getEventProps(coverPhotoBean);
                props.put("Shared Via","Facebook");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                break;
            case R.id.menu_mail:
                // The thumbnail must first be saved to a file off the UI thread before the email
                // intent can attach it. The progress dialog covers that save, and the intent is
                // built in onPostExecute once the saved path is known.
                final AsyncTask<Void, String, String> imageShareTask = new AsyncTask<Void, String, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return SharingUtils.saveImageForSharing(coverPhotoBean.getThumbnail_url());
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(R.string.dialog_msg_wait);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        dismissProgressDialog();
                        if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null){
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
                        }
                        String subject = AppSession.getInstance().getCommunity().getName();
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        final String body_text;
                        if(!StringUtils.isBlank(coverPhotoBean.getImage_caption()))
                            body_text = "<a href=" + link + ">" + coverPhotoBean.getImage_caption() + "</a>";
                        else
                            body_text = "<a href=" + link + ">" + link + "</a>";
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body_text));
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        // A null path means the image was not saved, so the email goes out with
                        // text and no attachment.
                        if(s != null)
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+s));
                        intent.setType("vnd.android.cursor.dir/email");
                        startActivity(intent);
                        HashMap<String,Object> props=getEventProps(coverPhotoBean);
                        props.put("Shared Via","Email");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
                    }
                };

                // A new helper and callback are built on each email share, so hasAskedFor resets
                // with every share attempt.
                permissionHelper = PermissionHelper.getInstance(this,new OnPermissionCallback() {

                    private boolean hasAskedFor;

                    @Override
                    public void onPermissionGranted(String[] permissionName) {
                        // Runs the save-and-send task once the storage permissions are granted.
                        imageShareTask.execute();
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissionName) {
                        showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                    }

                    @Override
                    public void onPermissionNeedExplanation(String[] permissionName) {
                        // The explanation dialog is shown at most once per helper.
                        if (hasAskedFor)
                            return;
                        showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
                        hasAskedFor = true;
                    }

                    @Override
                    public void onPermissionPermanentlyDeclined(String permissionName) {
                        PermissionHelper.showAlertDialog(PhotoGalleryDetailActivity.this, "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                    }
                });

                // Already-granted permissions skip the request and start the task directly.
                if (!permissionHelper.isPermissionGranted(permissions)) {
                    // Permissions not granted
                    permissionHelper.request(permissions);
                } else {
                    imageShareTask.execute();
                }
                break;
            case R.id.menu_sms:
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null){
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
                }
                // The SMS text is the resource greeting, a space and the share link; no image is
                // attached.
                SharingUtils.shareViaSMS(getString(R.string.share_feed_card_sms) + " " + link, null, this);
                HashMap<String,Object> props2=getEventProps(coverPhotoBean);
                props2.put("Shared Via","SMS");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props2);
                break;
            case R.id.menu_twitter:
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null){
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),0,false);
                }
                SharingUtils.shareViaTwitterMessage(link, coverPhotoBean.getThumbnail_url(),this);
                HashMap<String,Object> props1=getEventProps(coverPhotoBean);
                props1.put("Shared Via","Twitter");
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props1);
                break;
        }
    }


    private void showAlertDialog(String title, String message, final String[] permission) {
        // The dialog's only button, "Request", asks the helper to request the given permissions
        // again after the explanation.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        }).create();
        dialog.show();
    }

    /**
     * Called from the worker thread, so it switches to the UI thread. The list container is
     * checked first and then the grid; only the one that is refreshing is stopped, and header
     * clicks turned off by the refresh listener are turned back on.
     */
    protected void finishRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    backButtonLayout.setOnClickListener(PhotoGalleryDetailActivity.this);
                    icListLayout.setOnClickListener(PhotoGalleryDetailActivity.this);
                    icGridLayout.setOnClickListener(PhotoGalleryDetailActivity.this);
                    mSwipeLayout.setRefreshing(false);
                }else if (mSwipeLayout_grid != null && mSwipeLayout_grid.isRefreshing()) {
                    backButtonLayout.setOnClickListener(PhotoGalleryDetailActivity.this);
                    icListLayout.setOnClickListener(PhotoGalleryDetailActivity.this);
                    icGridLayout.setOnClickListener(PhotoGalleryDetailActivity.this);
                    mSwipeLayout_grid.setRefreshing(false);
                }
            }
        });
    }

    // Takes the "page" query parameter of the next-page link, or "1" when there is none.
    private String getPageNumber() {
        // A next link ending in "?page=3" yields "3"; without pagination or a next link the
        // default "1" is used, and a next link with no page parameter yields null.
        String pageNumber = "1";
        if (listAdapter != null && listAdapter.getPagination() != null
                && listAdapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(listAdapter.getPagination().getNext());
            pageNumber = uri.getQueryParameter("page");
        }
        return pageNumber;
    }
}
