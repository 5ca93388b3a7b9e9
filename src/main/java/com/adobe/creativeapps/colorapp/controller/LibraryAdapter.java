/*
 * RecyclerView adapter that shows libraries from the app's LibraryManager as rows with a name,
 * theme and other-item counts, a mark on the current library and a shared mark. The row count
 * comes from getLibraries, while each row binds by position into getSortedLibraries. Taps on a row
 * or on its shared mark go to the registered LibraryClickListener along with the position. Counts
 * are cached per library id on first bind.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;

import java.util.HashMap;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private LibraryClickListener clickListener;
    /**
     * Static and fetched once when the class loads, so every adapter reads the same manager
     * through AppController.
     */
    private static LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();

    // Cached per-library element counts, keyed by library id
    private HashMap<String, Integer> colorCountMap = new HashMap<String, Integer>();
    /**
     * Filled together with colorCountMap; nothing in this class clears either map, so a library's
     * counts stay as first computed for the life of this adapter.
     */
    private HashMap<String, Integer> otherItemCountMap = new HashMap<String, Integer>();

    /**
     * Resolved once in the constructor from color resources, so binding does no resource lookups.
     */
    private int bgColor;
    private int bgActiveColor;
    private int nameColor;
    private int metadataColor;
    private int activeColor;

    public interface LibraryClickListener {
        public void onLibraryClicked(View view, int position);

        public void onLibraryCollaborationClicked(View view, int position);
    }

    public LibraryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        Resources res = context.getResources();
        bgColor = res.getColor(R.color.lib_row_bg);
        bgActiveColor = res.getColor(R.color.lib_row_active_bg);
        nameColor = res.getColor(R.color.lib_row_name);
        metadataColor = res.getColor(R.color.lib_row_metadata);
        activeColor = res.getColor(R.color.lib_row_active);
    }

    /**
     * Until a listener is set, taps on rows and shared marks are ignored.
     */
    public void setLibraryClickListener(LibraryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.library_item, parent, false);
        LibraryViewHolder holder = new LibraryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {
        // Binding delegates to addLibraryExtraView, passing the views the holder found once.
        addLibraryExtraView(holder.itemView, holder.libNameView, holder.libMetaInfoView,
                holder.defLibMarkView, holder.sharedLibMarkView,
                position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return libraryManager.getLibraries() != null ? libraryManager.getLibraries().size() : 0;
    }

    class LibraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View libNameView;
        private View defLibMarkView;
        private View sharedLibMarkView;
        private View libMetaInfoView;
        private View itemView;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
            this.libNameView = itemView.findViewById(R.id.library_name);
            this.defLibMarkView = itemView.findViewById(R.id.def_lib_mark);
            this.sharedLibMarkView = itemView.findViewById(R.id.shared_lib_mark);
            this.libMetaInfoView = itemView.findViewById(R.id.library_meta_info);

            // The shared mark has its own listener, so tapping it reports a collaboration click
            // instead of a row click.
            sharedLibMarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onLibraryCollaborationClicked(view, getPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onLibraryClicked(view, getPosition());
            }
        }
    }

    public void addLibraryExtraView(View itemView, View nameView, View metaInfoView, View defMarkView,
                                    View sharedLibMarkView, int pos) {
        List<? extends Object> libraries = libraryManager.getSortedLibraries();

        // pos must be valid for the sorted list; a null list leaves the row's views as they were
        // from an earlier bind.
        Object lib = libraries != null ? libraries.get(pos) : null;

        if (lib != null) {
            // Reference comparison: the row is highlighted only when the manager returns the very
            // same object as current.
            if (lib == libraryManager.getCurrentLibrary()) {
                defMarkView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(bgActiveColor);
                ((TextView)nameView).setTextColor(activeColor);
                ((TextView)metaInfoView).setTextColor(activeColor);
            } else {
                defMarkView.setVisibility(View.INVISIBLE);
                itemView.setBackgroundColor(bgColor);
                ((TextView) nameView).setTextColor(nameColor);
                ((TextView)metaInfoView).setTextColor(metadataColor);
            }

            // On a private cloud the shared mark is hidden whatever the library's collaboration
            // state.
            if (AppController.getSharedInstance().isOnPrivateCloud()) {
                sharedLibMarkView.setVisibility(View.INVISIBLE);
            } else if (libraryManager.isCollaborated(lib)) {
                sharedLibMarkView.setVisibility(View.VISIBLE);
            } else {
                sharedLibMarkView.setVisibility(View.INVISIBLE);
            }

            ((TextView) nameView) .setText(libraryManager.getLibraryName(lib));

            int cN;
            int oN;
            String libId = libraryManager.getLibraryId(lib);
            if (colorCountMap.containsKey(libId) && otherItemCountMap.containsKey(libId)) {
                cN = colorCountMap.get(libId);
                oN = otherItemCountMap.get(libId);
            } else {
                // Other items are all elements minus themes; for example, 7 elements with 2 themes
                // give 5.
                cN = libraryManager.countThemesInLibrary(lib);
                oN = libraryManager.getCountOfAllElements(lib) - cN;
                colorCountMap.put(libId, cN);
                otherItemCountMap.put(libId, oN);
            }

            // Pick singular/plural wording for themes and other items
            String str;
            if (1 == cN && 1 == oN) {
                str = context.getResources().getString(R.string.lib_row_desc_s_s);
            } else if (1 == cN && 1 != oN) {
                // For example, 1 theme and 3 other items use the singular-plural string formatted
                // with 3; when both are plural, both counts are passed with themes first.
                str = String.format(context.getResources().getString(R.string.lib_row_desc_s_p), oN);
            } else if (1 != cN && 1 == oN) {
                str = String.format(context.getResources().getString(R.string.lib_row_desc_p_s), cN);
            } else {
                str = String.format(context.getResources().getString(R.string.lib_row_desc_p_p), cN, oN);
            }
            ((TextView)metaInfoView).setText(str);
        }
    }
}
