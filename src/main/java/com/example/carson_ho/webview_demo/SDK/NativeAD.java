/*
 * Loads one feed ad through the Xiaomi mediation SDK and shows it in a dialog built from the
 * nativead layout. Callers construct it with an Activity, call initAD once to create the MMAdFeed,
 * then call requestAd. The load callback passes the first ad to onAdLoaded, which logs the ad's
 * fields and renders it. The static Constants.isShowNative flag blocks new loads while an ad is
 * showing. The back key also opens the platform exit prompt.
 */
package com.example.carson_ho.webview_demo.SDK;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.content.DialogInterface;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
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
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;

import java.util.ArrayList;
import java.util.List;

public class NativeAD extends Dialog {
    public static final String TAG = "小米";
    /**
     * Both are written with setValue, which LiveData allows only on the main thread, so the load
     * callbacks must arrive there.
     */
    private MutableLiveData<MMFeedAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    private ViewGroup mAdViewContainer;private ViewGroup mAdContent; private TextView mCTAView;
    private MMAdFeed mmAdFeed;
    /**
     * Passed to registerView and to miAppExit.
     */
    public Activity activity;

    /**
     * The layout is set here, so the finds below and those in renderAd resolve against it.
     * showImage uses the ImageLoader singleton, which must be initialised before displayImage.
     */
    public NativeAD(Activity context) {
        super(context, R.style.app_dialog);
        activity = context;
        setContentView(R.layout.nativead);
        mAdViewContainer = findViewById(R.id.native_ad_container);
        mAdContent = findViewById(R.id.top_rl);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

    }
    /**
     * Must be called before requestAd; otherwise mmAdFeed is null and load throws a
     * NullPointerException.
     */
    public void initAD(){
        mmAdFeed = new MMAdFeed(MainApplication.application, Constants.NATIVE_AD_ID);
        mmAdFeed.onCreate();
    }
    /**
     * Asks for one 240x240 ad. It returns at once while isShowNative is true; otherwise the result
     * arrives later in the listener.
     */
    public void requestAd(){


            if(Constants.isShowNative){
                Log.e(TAG, "原生广告正在展示" );
                return;
            }
            MMAdConfig mMAdConfig = new MMAdConfig();
            mMAdConfig.imageWidth = 240;
            mMAdConfig.imageHeight = 240;
            mMAdConfig.adCount = 1;
            mmAdFeed.load(mMAdConfig, new MMAdFeed.FeedAdListener() {
                @Override
                public void onFeedAdLoaded(List<MMFeedAd> list) {
                    // A null or empty list is recorded as error -100. Nothing is shown and the
                    // flag stays false, so a later requestAd can try again.
                    if (list == null || list.size() == 0) {
                        mAdError.setValue(new MMAdError(-100));
                        return;
                    } else {
                        mAd.setValue(list.get(0));
                    }
                    onAdLoaded(list.get(0));
                    Log.e(TAG, "原生广告成功" );
                    // The flag is set after onAdLoaded has already shown the dialog. Only the
                    // close button, the mask, an ad click or the back key clears it.
                    Constants.isShowNative = true;
                }
                @Override
                public void onFeedAdLoadError(MMAdError mmAdError) {
                    // A load error is only recorded and logged. isShowNative is untouched, so a
                    // retry is allowed.
                    NativeAD.this.mAdError.setValue(mmAdError);
                    Log.e(TAG, "原生广告报错：     "+mmAdError.toString() );
                }
            });

    }
    /**
     * Logging runs first; renderAd then binds the views and calls show.
     */
    private void onAdLoaded(MMFeedAd ad){


        updateContent(ad);
        renderAd(ad);
    }
    private void updateContent(MMFeedAd ad) {
        String title = ad.getTitle();
        String description = ad.getDescription();
        String imageUrls = getImageUrl(ad);
        String brandName = ad.getBrand();
        String ctaText = ad.getCTAText();
        String iconUrl = ad.getIcon().getUrl();
        // The pattern number is logged with a trailing space, followed by its name. For example, 2
        // gives "2 " and then 小图.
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
     * Returns one URL per line, each with a trailing newline. An empty list gives an empty string.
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
     * Patterns 3 and 4 share one label; any value other than 1 to 4 falls to 未知.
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
     * Values 0 to 4 map to names. Any other value keeps the initial "unknown", the same as 0.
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
    private void showImage(String url,ImageView mImageView) {
        ImageLoader.getInstance().displayImage(url,mImageView);
    }

    /**
     * mAdContent is the single view passed to registerView as clickable. The close icon and the
     * mask get their own listeners further down.
     */
    private void renderAd(MMFeedAd ad){
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mAdContent);
        // 设置曝光尺寸信息
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                0, 0);
        TextView desc_tv = findViewById(R.id.desc_tv);
        desc_tv.setText(ad.getDescription());
        List<MMAdImage> mImagelist = ad.getImageList();
        // Only the first image is used. An ad with an empty image list throws
        // IndexOutOfBoundsException here, after updateContent has already logged it.
        MMAdImage image = mImagelist.get(0);
        ImageView cover_iv = findViewById(R.id.img_iv);
        showImage(image.getUrl(),cover_iv);
        // Binds the ad to the container and content views for this activity. Of the listener's
        // callbacks, only onAdClicked acts: it closes the dialog.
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
                        Log.e(TAG, "点击原生广告！！！！！" );
                        // The ad click, close and mask exits all do the same three steps: dismiss,
                        // clear isShowNative, destroy the ad. Back cancels the dialog, and its cancel
                        // listener does the last two.
                        dismiss();

                        Constants.isShowNative = false;
                        if(ad != null)
                        ad.destroy();

                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {

                    }
                },
                null
        );

        View close_btn = findViewById(R.id.close_iv);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Constants.isShowNative = false;
                if(ad != null)
                ad.destroy();
            }
        });
        View mask = findViewById(R.id.background);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                Constants.isShowNative = false;
                if(ad != null)
                ad.destroy();

            }
        });
        // The cancel listener fires when the dialog is cancelled, as by the back key, but not on
        // the dismiss() calls above. That is why the other exits repeat the reset themselves.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Constants.isShowNative = false;
                if(ad != null)
                ad.destroy();
            }
        });



        // show() runs inside the load callback, so the dialog appears as soon as the ad is bound.
        show();
    }
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG,"用户点击返回按钮");
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    // 10001: the user confirmed leaving the game
                    if (code == 10001) {
                        // Killing the process ends the app at once; no further lifecycle callbacks
                        // run.
                        Process.killProcess(Process.myPid());
                    }
                }
            });
        }
        return super.onKeyDown(keyCode, event);

    }

}
