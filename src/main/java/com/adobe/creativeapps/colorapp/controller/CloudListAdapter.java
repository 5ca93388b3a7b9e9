/*
 * Binds a list of clouds to RecyclerView rows. Each row shows the cloud's name and shows a check
 * mark on the default cloud when the hosting CloudPickerActivity's mIndicateDefaultCloud is set.
 * Public clouds get a bundled icon. Private clouds take their logo from AppController's shared
 * cache, or download it with DownloadImageTask, which stores it back into that cache. Every icon
 * view is tagged with its cloud's GUID, so a download that finishes late is applied only if the
 * row still shows that cloud. A tap passes the cloud at the holder's bound position to the
 * registered listener.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.activity.CloudPickerActivity;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CloudListAdapter extends RecyclerView.Adapter<CloudListAdapter.ViewHolder> {
    private Activity mContext;
    private ArrayList<AdobeCloud> mCloudsList;
    private CloudListAdapter.CloudClickListener mClickListener;
    private LayoutInflater inflater;

    /**
     * Downloads one private-cloud logo off the main thread, then on the main thread shows it in
     * the row and caches it by GUID.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImageView;
        ProgressBar bmCloudImageLoadingView;
        String mCloudId;

        public DownloadImageTask(String guid, ImageView bmImage, ProgressBar bmCloudImageLoadingView) {
            this.bmImageView = bmImage;
            this.mCloudId = guid;
            this.bmCloudImageLoadingView = bmCloudImageLoadingView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is read; onBindViewHolder always passes exactly one.
            String urldisplay = urls[0];
            Bitmap logo = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                // Any exception, such as a bad URL or a network or read error, is logged and
                // leaves logo null, which onPostExecute treats as nothing to show.
                logo = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.d("LogoFetchError", e.toString());
                e.printStackTrace();
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the spinner and icon views unchanged and caches nothing, as does
            // a row rebound to another cloud meanwhile.
            if (result != null && mCloudId.equals(bmImageView.getTag())) {
                bmCloudImageLoadingView.setVisibility(View.GONE);
                bmImageView.setVisibility(View.VISIBLE);
                bmImageView.setImageBitmap(result);
                //Add Logo to CloudLogos hashTable
                AppController.mCloudLogoBitmaps.put(mCloudId, result);
            }
        }
    }

    /**
     * The context is later cast to CloudPickerActivity, so it must be one. The list is kept by
     * reference and used for both the count and the clicks.
     */
    public CloudListAdapter(Activity context, ArrayList<AdobeCloud> list) {
        this.mContext = context;
        this.mCloudsList = list;
        inflater = LayoutInflater.from(context);
    }
    public void setCloudClickListener(CloudListAdapter.CloudClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Listener interface for CloudListAdapter
     */
    public interface CloudClickListener {
        void onCloudClicked(AdobeCloud c);
    }

    @Override
    public CloudListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.cloud_list_item, parent, false);
        CloudListAdapter.ViewHolder viewHolder = new CloudListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mCloudsList.size();
    }

    @Override
    public void onBindViewHolder(final  CloudListAdapter.ViewHolder holder, int position) {
        final AdobeCloud cloud = mCloudsList.get(position);

        //Reset View states for the current cloud
        ImageView cloudIconView = holder.getCloudIconView();
        TextView cloudNameView = holder.getCloudNameView();
        ProgressBar cloudIconLoadingView = holder.getCloudIconLoadingView();
        ImageView defaultCloudCheckMarkView = holder.getDefaultCloudCheckMarkView();
        // Holders are recycled, so every visibility is reset here; otherwise a row could keep a
        // check mark, spinner or icon from the cloud it showed before.
        defaultCloudCheckMarkView.setVisibility(View.INVISIBLE);
        cloudNameView.setText(cloud.getName());
        //If the cloud is "default" cloud then display the default cloud icon by making it visible
        if(cloud.equals(AdobeCloudManager.getSharedCloudManager().getDefaultCloud()) && ((CloudPickerActivity)mContext).mIndicateDefaultCloud)
                defaultCloudCheckMarkView.setVisibility(View.VISIBLE);
        cloudIconView.setVisibility(View.GONE);
        cloudIconLoadingView.setVisibility(View.GONE);
        // The tag is set before any download starts, so DownloadImageTask can tell whether this
        // row still belongs to the same cloud when it finishes.
        cloudIconView.setTag(cloud.getGUID());

        if(!cloud.isPrivateCloud()) {
            cloudIconView.setVisibility(View.VISIBLE);
            cloudIconView.setImageResource(R.drawable.ic_cc_24);
        } else {
            // Cache miss: start a download if the cloud has a logo URL, otherwise show an empty
            // icon.
            if(AppController.mCloudLogoBitmaps.get(cloud.getGUID()) == null) {
                DownloadImageTask imgTask = new DownloadImageTask(cloud.getGUID(), cloudIconView, cloudIconLoadingView);
                if(cloud.getLogoURL() != null) {
                    //URL is actually found.
                    cloudIconLoadingView.setVisibility(View.VISIBLE);
                    // The spinner stays visible until the task delivers a non-null bitmap for this
                    // GUID.
                    imgTask.execute(cloud.getLogoURL().toString());
                } else {
                    //URL is not found so no point in checking the cache at this point. Display the icon instead of progressbar.
                    cloudIconView.setVisibility(View.VISIBLE);
                    // Clears a bitmap a recycled row may still hold from a previous cloud.
                    cloudIconView.setImageDrawable(null);
                }
            } else {
                //Logo image is obtained so show the ImageView
                cloudIconView.setVisibility(View.VISIBLE);
                // And set the retrieved image to it.
                cloudIconView.setImageBitmap(AppController.mCloudLogoBitmaps.get(cloud.getGUID()));
            }
        }
        // onClick uses this bind-time position to find the clicked cloud.
        holder.setViewPosition(position);
    }

    public class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {
        private Bitmap logo;
        private int viewPosition;
        private ImageView cloudIconView;
        private ProgressBar cloudIconLoadingView;
        private TextView cloudNameView ;
        private ImageView defaultCloudCheckMarkView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row reacts to taps, not just the icon or the name.
            itemView.setOnClickListener(this);
            cloudIconView = (ImageView) itemView.findViewById(R.id.cloud_icon_image);
            cloudIconLoadingView = (ProgressBar) itemView.findViewById(R.id.cloud_loading_image);
            cloudNameView = (TextView) itemView.findViewById(R.id.cloud_name);
            defaultCloudCheckMarkView=(ImageView)itemView.findViewById(R.id.Default_Cloud_selector);
        }

        public ImageView getCloudIconView() {
            return cloudIconView;
        }

        public ProgressBar getCloudIconLoadingView() {
            return cloudIconLoadingView;
        }

        public TextView getCloudNameView() {
            return cloudNameView;
        }

        public int getViewPosition() {
            return viewPosition;
        }

        public Bitmap getLogo() {
            return this.logo;
        }

        public void setLogo(Bitmap logo) {
            this.logo = logo;
        }

        public void setViewPosition(int position) {
            this.viewPosition = position;
        }

        public ImageView getDefaultCloudCheckMarkView() { return defaultCloudCheckMarkView; }

        @Override
        public void onClick(View v) {
            int clickedCloudPosition = getViewPosition();
            // A position past the end of the list, for example after the list shrank, or a missing
            // listener means the tap is ignored.
            if(clickedCloudPosition < mCloudsList.size() && mClickListener != null) {
                mClickListener.onCloudClicked(mCloudsList.get(clickedCloudPosition));
            }
        }
    }


}
