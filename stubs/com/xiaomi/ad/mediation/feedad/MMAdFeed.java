// Stand-in for the Xiaomi ad SDK (not served by any registry). It plays the ad server: its stock is a
// text file, read at each load from the path in system property mimo.ads (default stubs/ads.txt), one
// ad a line, tab-separated: tag id, title, description, brand, CTA text, icon URL, image URLs
// (comma-separated), pattern type, interaction type.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MMAdFeed {
    private final String tagId;

    public MMAdFeed(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    /**
     * Answers on the main thread with the first adCount ads of this tag id, or with the error
     * that kept the stock from being read.
     */
    public void load(final MMAdConfig config, final FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<String> lines;
                try {
                    lines = Files.readAllLines(Paths.get(System.getProperty("mimo.ads", "stubs/ads.txt")),
                            StandardCharsets.UTF_8);
                } catch (IOException e) {
                    listener.onFeedAdLoadError(new MMAdError(-1, e.toString()));
                    return;
                }
                List<MMFeedAd> ads = new ArrayList<>();
                for (String line : lines) {
                    String[] fields = line.split("\t");
                    if (fields.length == 9 && fields[0].equals(tagId) && ads.size() < config.adCount) {
                        ads.add(new MMFeedAd(fields));
                    }
                }
                listener.onFeedAdLoaded(ads);
            }
        });
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }
}
