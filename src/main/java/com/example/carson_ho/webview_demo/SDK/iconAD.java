/*
 * Loads one feed ad using the icon ad id and overlays it on the activity's content rather than in
 * a dialog. iconView is inflated once in the constructor. renderAd places it in a wrapper
 * FrameLayout and attaches that frame to the activity. Call order is construct, then initAD, then
 * requestAd. Constants.isShowIcon blocks reloads while the icon is shown, and a click or the close
 * button clears it.
 */
package com.example.carson_ho.webview_demo.SDK;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.carson_ho.webview_demo.MainApplication;
import com.lxw.dwxq.mi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class iconAD {
    public static final String TAG = "小米";
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    private ViewGroup mAdViewContainer;
    private ViewGroup mAdContent;
    private TextView mCTAView;
    private MMAdFeed mmAdFeed;
    public Activity activity;
    private View iconView;
    private FrameLayout frameLayout = null;

    public iconAD(Activity context) {
        // Inflated with a null parent, so iconView carries no layout params until it is added to
        // frameLayout.
        iconView = context.getLayoutInflater().inflate(R.layout.activity_native_text_icon_512_512, null);
        activity = context;


        // Container and content are the same view, so registerView gets one view both as the
        // container and as the only clickable view.
        mAdViewContainer = iconView.findViewById(R.id.native_ad_container);
        mAdContent = iconView.findViewById(R.id.native_ad_container);

        // One wrapper frame per instance. Closing removes iconView from it, while the frame itself
        // stays in the content view, so renderAd adds the frame only once.
        frameLayout = new FrameLayout(context);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

    }

    /**
     * Must be called before requestAd; otherwise mmAdFeed is null and load throws.
     */
    public void initAD() {
        mmAdFeed = new MMAdFeed(MainApplication.application, Constants.ICON_AD_ID);
        mmAdFeed.onCreate();
    }

    /**
     * Asks for one 240x240 ad, and returns at once while isShowIcon is true.
     */
    public void requestAd() {


        if (Constants.isShowIcon) {
            Log.e(TAG, "原生广告正在展示");
            return;
        }
        MMAdConfig mMAdConfig = new MMAdConfig();
        mMAdConfig.imageWidth = 240;
        mMAdConfig.imageHeight = 240;
        mMAdConfig.adCount = 1;
        mmAdFeed.load(mMAdConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // A null or empty list is recorded as error -100. Nothing is attached and
                // isShowIcon stays false.
                if (list == null || list.size() == 0) {
                    mAdError.setValue(new MMAdError(-100));
                    return;
                } else {
                    mAd.setValue(list.get(0));
                }
                onAdLoaded(list.get(0));
                Log.e(TAG, "原生广告成功");
                // Set only after renderAd has attached the icon.
                Constants.isShowIcon = true;
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                iconAD.this.mAdError.setValue(mmAdError);
                Log.e(TAG, "原生广告报错：     " + mmAdError.toString());
            }
        });

    }

    private void onAdLoaded(MMFeedAd ad) {


        updateContent(ad);
        renderAd(ad);
    }

    /**
     * Builds a multi-line debug log of the ad's fields. The image URLs already end in newlines, so
     * no separator follows them.
     */
    private void updateContent(MMFeedAd ad) {
        String title = ad.getTitle();
        String description = ad.getDescription();
        String imageUrls = getImageUrl(ad);
        String brandName = ad.getBrand();
        String ctaText = ad.getCTAText();
        String iconUrl = ad.getIcon().getUrl();
        String adType = ad.getPatternType() + " ";
        String adStyleName = getAdStyleName(ad.getPatternType());
        String interactType = getInteractType(ad.getInteractionType());
        StringBuilder sb = new StringBuilder();

        sb.append("广告标题:")
                .append(title)
                .append("\n")
                .append("广告描述:")
                .append(description)
                .append("\n")
                .append("广告主图:")
                .append(imageUrls)
                .append("广告标识:")
                .append(brandName)
                .append("\n")
                .append("操作按钮文案:")
                .append(ctaText)
                .append("\n")
                .append("广告图标:")
                .append(iconUrl)
                .append("\n")
                .append("广告类别:")
                .append(adType)
                .append(adStyleName)
                .append("\n")
                .append("广告类型:")
                .append(interactType)
                .append("\n");
        Log.d(TAG, sb.toString());
    }

    /**
     * Returns one URL per line; an empty list gives an empty string.
     */
    private String getImageUrl(MMFeedAd ad) {
        StringBuilder sb = new StringBuilder();
        List<MMAdImage> mmAdImages = ad.getImageList();
        for (MMAdImage mmAdImage : mmAdImages) {
            sb.append(mmAdImage.getUrl())
                    .append("\n");
        }
        return sb.toString();
    }

    /**
     * Patterns 3 and 4 share one label; any value other than 1 to 4 gets 未知.
     */
    private String getAdStyleName(int adStyle) {
        if (adStyle == 1) {
            return "大图";
        } else if (adStyle == 2) {
            return "小图";
        } else if (adStyle == 4
                || adStyle == 3) {
            return "组图";
        } else {
            return "未知";
        }
    }

    /**
     * Values outside 0 to 4 keep "unknown", the same as 0.
     */
    private String getInteractType(int interactType) {
        String ret = "unknown";
        switch (interactType) {
            case 0:
                ret = "unknown";
                break;
            case 1:
                ret = "download";
                break;
            case 2:
                ret = "webpage";
                break;
            case 3:
                ret = "deeplink";
                break;
            case 4:
                ret = "makecall";
                break;
            default:
                break;
        }
        return ret;
    }

    private void showImage(String url, ImageView mImageView) {
        ImageLoader.getInstance().displayImage(url, mImageView);
    }

    /**
     * Binds the ad to iconView's container and wires the close button. It then adds iconView to
     * frameLayout and attaches the frame to the activity on the first render.
     */
    private void renderAd(MMFeedAd ad) {

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mAdContent);
        // 设置曝光尺寸信息
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                0, 0);

        List<MMAdImage> mImagelist = ad.getImageList();
        // The first image of the list fills the icon view. An empty image list throws
        // IndexOutOfBoundsException here.
        MMAdImage image = mImagelist.get(0);
        // The lookup uses iconView rather than the activity, because the icon layout is not
        // attached yet at this point.
        ImageView cover_iv = iconView.findViewById(R.id.icon_iv);

        showImage(image.getUrl(), cover_iv);
        ad.registerView(activity,
                mAdViewContainer,
                mAdContent, clickableViews,
                null, layoutParams,
                new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {

                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        Log.e(TAG, "点击原生广告！！！！！");

                        // Removing iconView from frameLayout hides the icon. The frame itself
                        // stays in the activity.
                        frameLayout.removeAllViews();
                        Constants.isShowIcon = false;
                        if (ad != null)
                            ad.destroy();

                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {

                    }
                },
                null
        );

        View close_btn = iconView.findViewById(R.id.close_iv2);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                Constants.isShowIcon = false;
                if (ad != null)
                    ad.destroy();
            }
        });



        // WRAP_CONTENT wide and MATCH_PARENT tall. These params are used only when the frame is
        // first attached.
        FrameLayout.LayoutParams icon_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // bringToFront does nothing while the frame has no parent. It takes effect on later
        // renders, when the frame is already in the content view.
        frameLayout.bringToFront();
        // addView throws IllegalStateException if iconView still has a parent. isShowIcon keeps a
        // second render out until a click or close has removed it.
        frameLayout.addView(iconView);
        if (frameLayout.getParent() == null)
            activity.addContentView(frameLayout, icon_params);


    }


}
