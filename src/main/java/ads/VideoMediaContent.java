package ads;

/**
 * The media (image or video) of a native ad.
 */
public class VideoMediaContent {
}
