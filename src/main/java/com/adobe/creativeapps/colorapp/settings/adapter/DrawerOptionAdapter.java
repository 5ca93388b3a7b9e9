package com.adobe.creativeapps.colorapp.settings.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.behance.sdk.BehanceSDKUserProfile;

/**
 * Navigation drawer rows, one per option label. Row 0 shows the signed-in user's name once the
 * profile is known. Empty labels are unused positions and take no space. The active row gets the
 * same background as the current library in the library lists.
 */
public class DrawerOptionAdapter extends RecyclerView.Adapter<DrawerOptionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private final String[] mOptions;
    private final OnItemClickListener mListener;
    private final LayoutInflater mInflater;
    private final int mActiveBgColor;
    /**
     * Row 1, the theme list, is the page shown when the drawer is first built.
     */
    private int mActiveRow = 1;

    public DrawerOptionAdapter(String[] options, Context context, OnItemClickListener listener) {
        mOptions = options;
        mListener = listener;
        mInflater = LayoutInflater.from(context);
        mActiveBgColor = context.getResources().getColor(R.color.lib_row_active_bg);
    }

    public void setActiveRowIndex(int row) {
        mActiveRow = row;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String label = mOptions[position];
        BehanceSDKUserProfile profile = UserProfileHandler.getSharedInstance().getUserProfile();
        if (position == 0 && profile != null) {
            String name = (profile.getFirstName() + " " + profile.getLastName()).trim();
            if (!name.isEmpty()) {
                label = name;
            }
        }
        holder.textView.setText(label);

        boolean empty = label.isEmpty();
        holder.itemView.setVisibility(empty ? View.GONE : View.VISIBLE);
        holder.itemView.getLayoutParams().height = empty ? 0 : holder.height;
        holder.itemView.setBackgroundColor(position == mActiveRow ? mActiveBgColor : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mOptions.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textView;
        /**
         * The row height the layout gives, restored when a recycled hidden row is shown again.
         */
        final int height;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.drawer_item_text);
            height = itemView.getLayoutParams().height;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getPosition();
            // Every row but the last opens a page, which becomes the active row; the last row is
            // an action (the feedback e-mail) and leaves the page as it is.
            if (position < mOptions.length - 1) {
                mActiveRow = position;
            }
            mListener.onClick(v, position);
        }
    }
}
