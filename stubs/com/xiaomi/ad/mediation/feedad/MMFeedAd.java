// Stand-in for the Xiaomi ad SDK (not served by any registry): one ad from the stock file of MMAdFeed.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.ArrayList;
import java.util.List;

public class MMFeedAd {
    private final String[] fields;
    private boolean destroyed;

    MMFeedAd(String[] fields) {
        this.fields = fields;
    }

    public String getTitle() {
        return fields[1];
    }

    public String getDescription() {
        return fields[2];
    }

    public String getBrand() {
        return fields[3];
    }

    public String getCTAText() {
        return fields[4];
    }

    public MMAdImage getIcon() {
        return new MMAdImage(fields[5]);
    }

    public List<MMAdImage> getImageList() {
        List<MMAdImage> images = new ArrayList<>();
        for (String url : fields[6].split(",")) {
            images.add(new MMAdImage(url));
        }
        return images;
    }

    public int getPatternType() {
        return Integer.parseInt(fields[7]);
    }

    public int getInteractionType() {
        return Integer.parseInt(fields[8]);
    }

    /**
     * A click on each of clickViews reports onAdClicked.
     */
    public void registerView(Context context, ViewGroup container, View adContent, List<View> clickViews,
                             List<View> creativeViews, FrameLayout.LayoutParams layoutParams,
                             final FeedAdInteractionListener listener, Object videoListener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(MMFeedAd.this);
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }
}
