/*
 * Fills a RecyclerView with one row per color theme in the library manager's current library. Both
 * getItemCount and addColorViewAndThemeName make the first library current when none is set, so
 * whichever of them runs first makes that choice. Binding a row writes the theme's label and
 * colors into the row's ColorThemeView. It also restores or resets the fold animation, depending
 * on whether the theme matches the app's last folded view id. Clicks on the four buttons or the
 * palette all go to one listener, along with the row position.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.model.AdobeColor;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;

import java.util.Arrays;
import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {

    /**
     * Static and read once when the class loads, so every instance of this adapter shares the same
     * manager.
     */
    private static LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();
    private ThemeClickListener clickListener;
    private LayoutInflater inflater;
    private Context context;

    public void setThemeClickListener(ThemeClickListener themeClickListener) {
        this.clickListener = themeClickListener;
    }

    public PaletteAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.palette_item, parent, false);
        PaletteViewHolder holder = new PaletteViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        addColorViewAndThemeName(holder.themeNameTextView, holder.colorThemeView, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there are no libraries, or when the current library has no themes. It may
        // also set the current library as a side effect.
        int themeCount = 0;
        List<?> libraries = libraryManager.getLibraries();

        if (libraries != null && libraries.size() > 0) {
            if (libraryManager.getCurrentLibrary() == null) {
                libraryManager.setCurrentLibrary(libraries.get(0));
            }

            List<?> themes = libraryManager.getCurrentLibraryThemes();

            if (themes != null && themes.size() > 0) {
                themeCount = themes.size();
            }
        }
        return themeCount;
    }

    /**
     * Routes clicks from all five child views to one handler. The listener tells them apart by the
     * View it receives.
     */
    class PaletteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View infoBtnView;
        private View editBtnView;
        private View copyToBtnView;
        private View deleteBtnView;
        private TextView themeNameTextView;
        private ColorThemeView colorThemeView;

        public PaletteViewHolder(View itemView) {
            super(itemView);

            infoBtnView = itemView.findViewById(R.id.info_button);
            editBtnView = itemView.findViewById(R.id.edit_button);
            copyToBtnView = itemView.findViewById(R.id.copyTo_button);
            deleteBtnView = itemView.findViewById(R.id.delete_button);
            themeNameTextView = (TextView) itemView.findViewById(R.id.theme_name);
            colorThemeView = (ColorThemeView) itemView.findViewById(R.id.paletteView);

            infoBtnView.setOnClickListener(this);
            editBtnView.setOnClickListener(this);
            copyToBtnView.setOnClickListener(this);
            deleteBtnView.setOnClickListener(this);
            colorThemeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener the click is dropped.
            if (clickListener != null) {
                clickListener.onThemeClicked(v, getPosition());
            }
        }

    }

    public interface ThemeClickListener {
        public void onThemeClicked(View v, int position);
    }

    /**
     * One buffer is reused for every bind, so the ColorThemeView gets the same array instance each
     * time.
     */
    int[] colors = new int[AppController.NUM];

    /**
     * The layout argument is cast to ColorThemeView, so it must be one. The position indexes the
     * current library's themes and must stay below getItemCount.
     */
    public void addColorViewAndThemeName(TextView themeName, LinearLayout linearLayout, int position) {

        List<?> libraries = libraryManager.getLibraries();
        if (libraries != null && libraries.size() > 0) {
            if (libraryManager.getCurrentLibrary() == null) {
                libraryManager.setCurrentLibrary(libraries.get(0));
            }
            List<?> themes = libraryManager.getCurrentLibraryThemes();

            if (themes != null && themes.size() > 0) {

                AdobeColorTheme theme = (AdobeColorTheme) themes.get(position);

                // The matching theme's row is put back in its folded state, and this bound view is
                // registered as the last folded view. Every other row is reset, so a recycled view
                // does not keep another theme's animation.
                if (theme.getThemeElementId().equals(AppController.getSharedInstance().getLastFoldedViewId())) {
                    ((ColorThemeView) linearLayout).restoreFinalAnimatedState();
                    AppController.getSharedInstance().setLastFoldedView((ColorThemeView) linearLayout);
                } else {
                    ((ColorThemeView) linearLayout).resetViewAnimation();
                }

                themeName.setText(theme._label);

                Object[] colorsArray = theme._colors.toArray();
                // Slots past a shorter theme's colors are cleared, not left from the row bound before.
                Arrays.fill(colors, 0);

                for (int i = 0; i < colorsArray.length; i++) {

                    // For example, a theme with 3 colors fills colors[0..2], and the remaining
                    // slots stay 0 from the fill.
                    colors[i] = ((AdobeColor) colorsArray[i]).getColor();

                }

                ((ColorThemeView) linearLayout).addColorViewsWithColors(colors, false);
            }
        }

    }
}
