/*
 * Declares codec enumeration by count and index, plus checks against a codec's capabilities:
 * whether a feature is supported (for a MIME type) and whether it is required.
 */
package codec;

import android.media.MediaCodecInfo;

/** The device's list of media codecs. */
public interface CodecQuery {
    int getCodecCount();

    MediaCodecInfo getCodecInfoAt(int index);

    boolean secureDecodersExplicit();

    boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities);

    boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities capabilities);
}
