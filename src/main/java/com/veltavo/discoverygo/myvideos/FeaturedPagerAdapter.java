package com.veltavo.discoverygo.myvideos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veltavo.discoverygo.listeners.fragment.FeaturedCallbacks;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the featured carousel, one per featured item. A page shows its item's image and
 * name; a click on it goes to the FeaturedCallbacks of the fragment holding the carousel.
 */
public final class FeaturedPagerAdapter extends FragmentStatePagerAdapter {
    public List<FeaturedItem> mFeaturedItems = new ArrayList<FeaturedItem>();

    /**
     * @param fm the child fragment manager of the fragment holding the carousel, which receives
     *           the clicks
     */
    public FeaturedPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Adds a page for each item not shown yet: the carousel is filled again from its first page
     * when it comes back, and the pages it already has stay as they are.
     */
    public void addPages(List<FeaturedItem> featuredItems) {
        boolean added = false;
        for (FeaturedItem featuredItem : featuredItems) {
            if (!isShown(featuredItem)) {
                mFeaturedItems.add(featuredItem);
                added = true;
            }
        }
        if (added) {
            notifyDataSetChanged();
        }
    }

    /**
     * Whether a page shows this item already: the same content (model and id).
     */
    private boolean isShown(FeaturedItem featuredItem) {
        ContentModel content = featuredItem.getItem();
        for (FeaturedItem shown : mFeaturedItems) {
            ContentModel shownContent = shown.getItem();
            if (shown == featuredItem || content != null && shownContent != null && content.getClass() == shownContent.getClass()
                    && content.getId() != null && content.getId().equals(shownContent.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Fragment getItem(int position) {
        return FeaturedPageFragment.newInstance(mFeaturedItems.get(position));
    }

    @Override
    public int getCount() {
        return mFeaturedItems.size();
    }

    /**
     * One page of the carousel: the featured item's image and name.
     */
    public static final class FeaturedPageFragment extends Fragment {
        private static final String BUNDLE_FEATURED_ITEM = "featured_item";

        static FeaturedPageFragment newInstance(FeaturedItem featuredItem) {
            FeaturedPageFragment fragment = new FeaturedPageFragment();
            Bundle args = new Bundle();
            args.putParcelable(BUNDLE_FEATURED_ITEM, featuredItem);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_featured, container, false);
            final FeaturedItem featuredItem = requireArguments().getParcelable(BUNDLE_FEATURED_ITEM);
            ContentModel content = featuredItem != null ? featuredItem.getItem() : null;
            if (content != null) {
                ((TextView) view.findViewById(R.id.txt_featured_name)).setText(content.getName());
                ImageLoader.loadImage(getActivity(), content.getLinksHref(RelEnum.IMAGE_16x9),
                        (ImageView) view.findViewById(R.id.img_featured), R.drawable.loading_16_x_9);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredItem != null && getParentFragment() instanceof FeaturedCallbacks) {
                        ((FeaturedCallbacks) getParentFragment()).onFeaturedItemClicked(featuredItem);
                    }
                }
            });
            return view;
        }
    }
}
