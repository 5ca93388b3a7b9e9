package com.adobe.creativeapps.colorapp.controller;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists every library except the current one, in the manager's sorted order.
 */
public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.LibraryViewHolder> {
    private static LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();
    private LayoutInflater inflater;
    private Context context;
    private LibraryClickListener clickListener;
    /**
     * Starts dirty so the first bind builds the sorted cache and finds the current library's
     * position.
     */
    private boolean bDirty = true;
    // iCurLibPosition is the position of the current library in the pop list;
    // The value is initialized as -1, which indicates the current library is not in the pop list;
    private int iCurLibPosition = -1;
    private int bgColor;
    private int bgActiveColor;
    // A local cache of sorted library list;
    private List<Object> cachedSortedLibList = new ArrayList<Object>();
    // A cache of Color Theme Elements count of each library;
    // K: libId(String), value: colorThemeCount(int)
    private HashMap<String, Integer> colorCountMap = new HashMap<String, Integer>();
    // A cache of Other Elements count of each library;
    // K: libId(String), value: otherElementsCount(int)
    private HashMap<String, Integer> otherItemCountMap = new HashMap<String, Integer>();


    public PopupAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        bgColor = resources.getColor(R.color.lib_row_bg);
        bgActiveColor = resources.getColor(R.color.lib_row_active_bg);
    }

    /**
     * Set to true whenever the libraries or the current library change, so the next bind rebuilds
     * the cache.
     */
    public void dirtyPopupAdapterCache(boolean dirty) {
        bDirty = dirty;
    }

    public void setLibraryClickListener(LibraryClickListener libraryClickListener) {
        this.clickListener = libraryClickListener;
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lib_popup_item, parent, false);
        LibraryViewHolder holder = new LibraryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {
        addLibraryExtraView(holder.itemView, holder.libNameView,
                holder.libMetaInfoView, holder.sharedLibMarkView, position);
    }

    @Override
    public int getItemCount() {
        // One row fewer when a library is current, because that library is skipped in the popup.
        int itemCount = 0;

        if (null == libraryManager.getCurrentLibrary()) {
            if (null != libraryManager.getLibraries()) {
                itemCount = libraryManager.getLibraries().size();
            }
        } else {
            if (null != libraryManager.getLibraries()) {
                itemCount = libraryManager.getLibraries().size() - 1;
            }
        }

        return itemCount;
    }

    class LibraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private View libNameView;
        private View sharedLibMarkView;
        private View libMetaInfoView;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.itemView = itemView;

            libNameView = itemView.findViewById(R.id.library_name);
            sharedLibMarkView = itemView.findViewById(R.id.shared_lib_mark);
            libMetaInfoView = itemView.findViewById(R.id.library_meta_info);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The click may change the current library, so the cached position is recomputed
                // on the next bind.
                bDirty = true;
                clickListener.onPopupLibraryClicked(v, getPosition());
            }
        }

    }

    public interface LibraryClickListener {
        public void onPopupLibraryClicked(View v, int position);
    }

    public void addLibraryExtraView(View popupLibRow, View libName, View libMetaInfo,
                                   View sharedLibMark, int position) {

        // The purpose of the block following is to determine the position of the current library
        // in the sorted library list, so it can be skipped in the popup.
        if (bDirty) {
            // Snapshot of the sorted list. Row positions index into this copy until it is marked
            // dirty again.
            cachedSortedLibList.clear();
            List<?> sortedLibraries = libraryManager.getSortedLibraries();
            cachedSortedLibList.addAll(sortedLibraries);
            colorCountMap.clear();
            otherItemCountMap.clear();
            int tmpPos = -1;

            if (libraryManager.getCurrentLibrary() != null) {
                // Matched by library id rather than by reference.
                for(int i=0; i<cachedSortedLibList.size(); ++i) {
                    String lib_A = libraryManager.getLibraryId(cachedSortedLibList.get(i));
                    String lib_B = libraryManager.getCurrentLibrary().getLibraryId();
                    if (lib_A.equals(lib_B)) {
                        tmpPos = i;
                        break;
                    }
                }
            }
            iCurLibPosition = tmpPos;

            bDirty = false;
        }

        Object library;

        // Rows at or after the current library's position skip over it
        if (position >= iCurLibPosition && -1 != iCurLibPosition) {
            // With sorted libraries [A, B, C, D] and B current (position 1), rows 0, 1 and 2 show
            // A, C and D.
            library = cachedSortedLibList.get(position+1);
        } else {
            library = cachedSortedLibList.get(position);
        }

        if (library != null) {
            // Reference comparison. The current library is normally skipped, so this holds only
            // when it was not found by id.
            if (library == libraryManager.getCurrentLibrary()) {
                popupLibRow.setBackgroundColor(bgActiveColor);
            } else {
                popupLibRow.setBackgroundColor(bgColor);
            }

            if (AppController.getSharedInstance().isOnPrivateCloud()) {
                // On a private cloud the Shared Lib Mark is hidden
                sharedLibMark.setVisibility(View.INVISIBLE);
            } else {
                // Shows Shared Lib Mark for collaborated libraries
                if (libraryManager.isCollaborated(library)) {
                    sharedLibMark.setVisibility(View.VISIBLE);
                } else {
                    sharedLibMark.setVisibility(View.INVISIBLE);
                }
            }

            ((TextView) libName).setText(libraryManager.getLibraryName(library));

            int colorThemeCount = 0;
            int otherItemCount = 0;

            String libID = libraryManager.getLibraryId(library);

            // Counts are cached per library id until the cache is marked dirty and rebuilt.
            if (colorCountMap.containsKey(libID) && otherItemCountMap.containsKey(libID)) {
                // Get cached count if it exists
                colorThemeCount = colorCountMap.get(libID);
                otherItemCount = otherItemCountMap.get(libID);
            } else {
                // Not cached yet: count the elements of the library
                colorThemeCount = libraryManager.countThemesInLibrary(library);
                // Everything that is not a color theme. For example, 10 elements with 3 themes
                // gives 7 others.
                otherItemCount = libraryManager.getCountOfAllElements(library) - colorThemeCount;

                // Put the counts into the maps as cache
                colorCountMap.put(libID, colorThemeCount);
                otherItemCountMap.put(libID, otherItemCount);
            }

            String elementCountText;

            // Assemble elementCountText by checking the singular/plural version of "Color Theme" and "Other"
            if (1 == colorThemeCount && 1 == otherItemCount) {
                elementCountText = context.getResources().getString(R.string.lib_row_desc_s_s);
            } else if (1 == colorThemeCount && 1 != otherItemCount) {
                elementCountText = String.format(context.getResources().getString(R.string.lib_row_desc_s_p), otherItemCount);
            } else if (1 != colorThemeCount && 1 == otherItemCount) {
                elementCountText = String.format(context.getResources().getString(R.string.lib_row_desc_p_s), colorThemeCount);
            } else {
                elementCountText = String.format(context.getResources().getString(R.string.lib_row_desc_p_p), colorThemeCount, otherItemCount);
            }

            ((TextView) libMetaInfo).setText(elementCountText);
        }
    }
}
