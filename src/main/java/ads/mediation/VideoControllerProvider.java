package ads.mediation;

import video.VideoControllerImpl;

/** Provides access to a video controller. */
public interface VideoControllerProvider {
  /**
   * Callers get the controller from the video package. The interface does not say what is returned
   * when there is no video.
   */
  VideoControllerImpl getVideoController();
}
