package video;

/**
 * Controls the video of an ad.
 */
public class VideoControllerImpl {
}
