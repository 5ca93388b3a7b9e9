/*
 * Shows one page of the app tour: a header, a body text and an image chosen by the page number.
 * The page number is set through setPageNumber before display and saved in the instance state. On
 * view creation, initializeContents maps pages 0 to 2 to their string and drawable resources, and
 * the getters then supply those IDs to the views. Subclasses may swap the layout and the main
 * image view ID by overriding getLayout and getTourMainImageId.
 */
package com.adobe.creativeapps.colorapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;

public class TourPageFragment extends Fragment {

    /**
     * Bundle key under which the page number survives recreation of the fragment.
     */
    private static final String TOUR_CURRENT_PAGE_NUMBER = "TOUR_CURRENT_PAGE_NUMBER";

    /**
     * -1 marks an unset resource ID; only pages 0 to 2 replace these, and the header image ID is
     * never assigned by initializeContents.
     */
    private int appTourPageContent = -1;
    private int appTourPageHeader = -1;
    private int appTourPageImage = -1;
    private int appTourPageHeaderImage = -1;
    private int pageNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A recreated fragment loses the value set through setPageNumber, so it is restored from
        // the saved state before the contents are chosen.
        if (savedInstanceState != null) {
            pageNumber = savedInstanceState.getInt(TOUR_CURRENT_PAGE_NUMBER);
        }
        // Must run before the views are filled, because the getters below return the IDs that this
        // call assigns.
        initializeContents();
        View rootView = inflater.inflate(getLayout(), container, false);
        ImageView tourImageView = (ImageView) rootView.findViewById(getTourMainImageId());
        tourImageView.setImageResource(getAppTourPageImage());

        TextView  headerTextView = (TextView) rootView.findViewById(R.id.tourHeader);
        headerTextView.setText(getAppTourPageHeader());
        // The header is forced visible whatever visibility the layout declares for it.
        headerTextView.setVisibility(View.VISIBLE);

        TextView contentTextView = (TextView) rootView.findViewById(R.id.tourContent);
        contentTextView.setText(getAppTourPageContent());
        return rootView;
    }

    /**
     * Override point for subclasses whose layout uses a different view for the main image.
     */
    protected int getTourMainImageId() {
        return R.id.tourPageImage;
    }

    /**
     * Override point for subclasses that supply another layout, which must still contain
     * tourHeader and tourContent.
     */
    protected int getLayout() {
        return R.layout.fragment_tour_page;
    }

    /**
     * @return the current content resources Id.
     */
    public int getAppTourPageContent() {
        return appTourPageContent;
    }

    public void setAppTourPageContent(int appTourPageContent) {
        this.appTourPageContent = appTourPageContent;
    }

    public int getAppTourPageHeader() {
        return appTourPageHeader;
    }

    public void setAppTourPageHeader(int appTourPageHeader) {
        this.appTourPageHeader = appTourPageHeader;
    }

    public int getAppTourPageHeaderImage() {
        return appTourPageHeaderImage;
    }

    public void setAppTourPageHeaderImage(int appTourPageHeaderImage) {
        this.appTourPageHeaderImage = appTourPageHeaderImage;
    }

    public int getAppTourPageImage() {
        return appTourPageImage;
    }

    public void setAppTourPageImage(int appTourPageImage) {
        this.appTourPageImage = appTourPageImage;
    }

    /**
     * Used for setting the page order of the current instance, to be used to fetch the
     * content page and its related contents.
     */
    public void setPageNumber(int number) {
        pageNumber = number;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    private void initializeContents() {
        // Each known page sets matching content, header and image resources.
        switch (pageNumber) {
            case 0:
                setAppTourPageContent(R.string.app_tour_page_one_content);
                setAppTourPageHeader(R.string.app_tour_page_one_header);
                setAppTourPageImage(R.drawable.p1);
                break;
            case 1:
                setAppTourPageContent(R.string.app_tour_page_two_content);
                setAppTourPageHeader(R.string.app_tour_page_two_header);
                setAppTourPageImage(R.drawable.p2);
                break;
            case 2:
                setAppTourPageContent(R.string.app_tour_page_three_content);
                setAppTourPageHeader(R.string.app_tour_page_three_header);
                setAppTourPageImage(R.drawable.p3);
                break;
            // Any other page number leaves the fields at their previous values, initially -1.
            default:
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreateView so that the page keeps its content after
        // recreation.
        outState.putInt(TOUR_CURRENT_PAGE_NUMBER, pageNumber);
    }
}
