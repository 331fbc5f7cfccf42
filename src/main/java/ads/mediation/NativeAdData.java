package ads.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Holds the assets and tracking state of a mediated native ad.
 */
public abstract class NativeAdData {

    /**
     * Sets the headline.
     *
     * @param headline The headline.
     */
    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * Sets the call to action text.
     *
     * @param callToAction The call to action text.
     */
    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * Sets the ad's icon.
     *
     * @param icon The icon.
     */
    public final void setIcon(nativead.NativeAdImage icon) {
        this.icon = icon;
    }

    /**
     * Sets the body text.
     *
     * @param body The body of the ad.
     */
    public final void setBody(String body) {
        this.body = body;
    }

    /**
     * Sets the store name.
     *
     * @param store The store name.
     */
    public final void setStore(String store) {
        this.store = store;
    }

    /**
     * Sets the price text.
     *
     * @param price The price text.
     */
    public final void setPrice(String price) {
        this.price = price;
    }

    /**
     * Sets the list of {@link nativead.NativeAdImage} for the ad.
     *
     * @param images The list of {@link nativead.NativeAdImage}.
     */
    public final void setImages(List<nativead.NativeAdImage> images) {
        // The list reference is kept, so later changes by the caller show through getImages.
        this.images = images;
    }

    /**
     * Sets the ad's star rating.
     *
     * @param starRating The star rating in double format.
     */
    public final void setStarRating(Double starRating) {
        // Boxed Double, so null means no rating was set.
        this.starRating = starRating;
    }

    /**
     * Sets the advertiser name.
     *
     * @param advertiser The name of the advertiser.
     */
    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    /**
     * Returns whether impression recording is overridden.
     *
     * @return If overriding impressions, then true, otherwise false. The default is false.
     */
    public final boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }

    /**
     * Sets whether impression recording is overridden.
     *
     * @param overrideImpressionRecording should be true if overriding impressions, otherwise false.
     *                                    The default is false.
     */
    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        // Defaults to false because the field is a primitive boolean with no initializer.
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    /**
     * Returns whether click handling is overridden.
     *
     * @return If overriding clicks, then true, otherwise false. The default is false.
     */
    public final boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    /**
     * Sets the media content of the ad.
     *
     * @param mediaContent the media content
     */
    public final void setMediaContent(ads.VideoMediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }

    /**
     * Sets whether click handling is overridden.
     *
     * @param overrideClickHandling should be true if clicks are overridden, otherwise false.
     *                              The default is false.
     */
    public final void setOverrideClickHandling(boolean overrideClickHandling) {
        // Defaults to false, like the impression flag.
        this.overrideClickHandling = overrideClickHandling;
    }


    /**
     * Accepts any object with no type check. getNativeAdObject returns it unchanged.
     */
    public final void setNativeAdObject(Object ad) {
        nativeAdObject = ad;
    }

    public final Object getNativeAdObject() {
        return nativeAdObject;
    }

    /**
     * Returns whether the ad has video content.
     *
     * @return true if there is video content.
     */
    public boolean hasVideoContent() {
        // This class has no setter for the field, so this returns false unless a subclass
        // overrides it.
        return hasVideoContent;
    }

    /**
     * Returns the media view.
     *
     * @return the media view.
     */
    public final View getMediaView() {
        return mediaView;
    }

    /**
     * Returns the AdChoices content view.
     */
    public View getAdChoicesContent() {
        return adChoicesContent;
    }
    public final ads.VideoMediaContent getMediaContent() {
        return mediaContent;
    }
    public final String getHeadline() {
        return headline;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final nativead.NativeAdImage getIcon() {
        return icon;
    }

    /**
     * Returns the body of the ad.
     *
     * @return The body of the ad.
     */
    public final String getBody() {
        return body;
    }

    /**
     * Returns the list of {@link nativead.NativeAdImage}.
     *
     * @return The list of images.
     */
    public final List<nativead.NativeAdImage> getImages() {
        return images;
    }

    /**
     * Returns the star rating.
     *
     * @return The star rating, or null if it was not set.
     */
    public final Double getStarRating() {
        return starRating;
    }

    /**
     * Returns the store name.
     *
     * @return The store name.
     */
    public final String getStore() {
        return store;
    }

    /**
     * Returns the price text.
     *
     * @return The price text, or null if it was not set.
     */
    public final String getPrice() {
        return price;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    /**
     * Returns the extras bundle.
     *
     * @return Key-Value pairs of additional information.
     */
    public final Bundle getExtras() {
        return extras;
    }


    /**
     * Returns 0 unless a subclass overrides it.
     */
    public float getVideoCurrentTime() {
        return 0f;
    }

    /**
     * This class has no setter for the field, so this returns 0 unless a subclass overrides it.
     */
    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public float getVideoDuration() {
        return 0f;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void cleanUpResources(){}

    /**
     * Tracks the given container view with its clickable and non-clickable asset views.
     *
     * @param containerView The container view.
     * @param clickableAssetViews Map of asset names to clickable views.
     * @param nonClickableAssetViews Map of asset names to non-clickable views.
     */
    public abstract void trackViews(View containerView, Map<String, View> clickableAssetViews,
                                    Map<String, View> nonClickableAssetViews);

    /**
     * Stops tracking the given container view; does nothing by default.
     *
     * @param containerView The container view.
     */
    public void untrackView(View containerView) {}

    /**
     * Handles a click on the given container view; does nothing by default.
     *
     * @param containerView The container view.
     */
    public void handleClick(View containerView) {}

    /**
     * Holds whatever setNativeAdObject received; null until then.
     */
    private Object nativeAdObject;
    private ads.VideoMediaContent mediaContent;
    private View mediaView;
    private String headline;
    private String callToAction;
    private nativead.NativeAdImage icon;
    private View adChoicesContent;

    private String body;
    /**
     * Raw List; getImages hands it back as List<NativeAdImage> without a check.
     */
    private List images;

    private String advertiser;

    private String store;
    private String price;
    /**
     * Null until setStarRating is called.
     */
    private Double starRating;
    private boolean overrideImpressionRecording;
    private boolean overrideClickHandling;
    /**
     * Created here and never replaced in this class, so getExtras never returns null. Callers can
     * add keys to the returned bundle directly.
     */
    private Bundle extras = new Bundle();


    private float videoAspectRatio;
    private boolean hasVideoContent;
}
