/*
 * Deprecated ad holder that reports whether impressions and clicks are overridden, and gives media
 * content, extras and an icon.
 */
package ads.mediation;

import java.util.Map;

@Deprecated
public interface NativeAdMapper extends MediationAdHolder {

  boolean isOverridingImpressionRecording();

  boolean isOverridingClickHandling();

  parse.options.ParseOptions getMediaContent();

  Map getExtras();

  @Deprecated
  nativead.AdChoicesInfo getIcon();
}
