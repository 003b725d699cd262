/*
 * Binds each VideoInfoModel to a full-screen slide page inflated for a RecyclerView. On bind, the
 * item, the stored action listener and the module context go to the page's FullSlideView, then the
 * cover and title are set. When caching is on, binding queues a preload of the item's URL with its
 * position, and detaching a view drops the task for the URL that page holds. The list, cache flag,
 * listener and context are shared by all holders and can be swapped after construction.
 */
package com.dorrobex.module.support.fresh.adapter;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONException;

/**
 * A simple class that renders a list of videoResources to the screen.
 */
public class SlideFullAdapter extends RecyclerView.Adapter<SlideFullAdapter.ViewHolder> {
    private static final String TAG = "SlideFullAdapter";
    /**
     * Backing list; getItemCount reads its size directly, so it must not be null.
     */
    private List<VideoInfoModel> mVideoBeans;
    private boolean openCache;
    /**
     * The listener and module context are handed unchanged to every page on bind; both stay null
     * until setStyleListener is called.
     */
    private FullBaseView.OnActionListener mListener;
    private UZModuleContext mContext;

    public SlideFullAdapter(List<VideoInfoModel> videoBeans, boolean openCache) {
        mVideoBeans = videoBeans;
        this.openCache = openCache;
    }

    /**
     * Replaces the list and cache flag by reference only; pages already bound keep their data
     * until the RecyclerView rebinds them.
     */
    public void updateAdapter(List<VideoInfoModel> videoBeans, boolean openCache) {
        this.mVideoBeans = videoBeans;
        this.openCache = openCache;
    }

    public void setStyleListener(FullBaseView.OnActionListener listener, UZModuleContext uzModuleContext) {
        mContext = uzModuleContext;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, since the RecyclerView attaches item views itself.
        View itemView = inflater.inflate(R.layout.layout_slide_full_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: " + position);
        // The size check skips all binding when the list is empty.
        if (mVideoBeans.size() > 0) {
            VideoInfoModel videoBean = mVideoBeans.get(position);
            // The URL queued here is the key that onViewDetachedFromWindow removes again.
            if (openCache) {
                // Go Preload
                PreloadManager.getInstance(holder.itemView.getContext())
                        .addPreloadTask(videoBean.getUrl(), position);
            }
            // Malformed style data is swallowed; title, thumbnail and mPosition are set all the same.
            try {
                holder.mTikTokView.setHolderData(videoBean, mListener, mContext);
            } catch (JSONException | IllegalArgumentException e) {
            }
            holder.mThumb.setImageUrl(videoBean.getThumb());
            holder.mTitle.setText(videoBean.getTitle());
            // mPosition is kept so that the pager can find the page of an item.
            holder.mPosition = position;
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (openCache) {
            // Go Preload
            VideoInfoModel videoBean = holder.mTikTokView.getBean();
            PreloadManager.getInstance(holder.itemView.getContext())
                    .removePreloadTask(videoBean.getUrl());
        }
    }

    @Override
    public int getItemCount() {
        return mVideoBeans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public FullSlideView mTikTokView;
        public TextView mTitle;
        public CoverImageView mThumb;
        public FrameLayout mPlayerContainer;
        public int mPosition;

        ViewHolder(View itemView) {
            super(itemView);
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            // Title and cover are looked up inside the FullSlideView rather than in the whole item
            // view.
            mTitle = mTikTokView.findViewById(R.id.tv_title);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mPlayerContainer = itemView.findViewById(R.id.container);
            // Storing the holder as the item's tag lets code that has only the item view get back
            // to its holder.
            itemView.setTag(this);
        }
    }
}
