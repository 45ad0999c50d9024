/*
 * Picks one house banner at random, puts its image into the given view and makes a tap open the
 * matching link.
 */
package com.garlemex.ads;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garlemex.newslibrary.R;

import java.util.Random;

/**
 * Draws one of the house banners, shown when no ad could be loaded
 */
public class BannerSelector {

    /**
     * One generator is shared by every call, so each draw is uniform over the links.
     */
    private static final Random random = new Random();

    /**
     * Picks one banner of R.array.banner_images, shows it in the given banner view and opens the
     * link at the same index of R.array.banner_links on tap
     * 
     * @param view The inflated R.layout.banner
     * @return false when there is no banner to show
     */
    public static boolean drawBanner(View view){
        Resources res = view.getResources();
        final String[] links = res.getStringArray(R.array.banner_links);
        // An empty link array ends here, before the image array is read.
        if (links.length == 0){
            return false;
        }
        // With 3 links, nextInt(3) yields 0, 1 or 2. The image array must therefore have at least
        // as many entries as the link array.
        final int index = random.nextInt(links.length);

        TypedArray images = res.obtainTypedArray(R.array.banner_images);
        ((ImageView) view.findViewById(R.id.banner_image)).setImageDrawable(images.getDrawable(index));
        // The TypedArray is recycled as soon as the drawable has been taken.
        images.recycle();

        // The whole banner view is clickable. The listener keeps its own copy of the chosen index
        // and the links.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[index]));
                v.getContext().startActivity(intent);
            }
        });
        return true;
    }
}
