package pl.beltavia.babymonitor;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's media codecs where Robolectric's ShadowMediaCodec falls short: that
 * shadow gives every codec 512-byte buffers, a device sizes them by the configured
 * MediaFormat.KEY_MAX_INPUT_SIZE. The coding itself stays Robolectric's (a pass-through, so output
 * buffers take the input size too). Bound in src/test/resources/robolectric.properties.
 */
@Implements(MediaCodec.class)
public class MediaCodecStandIn extends ShadowMediaCodec {
    @Override
    @Implementation(minSdk = 27)
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        int key = keys == null ? -1 : Arrays.asList(keys).indexOf(MediaFormat.KEY_MAX_INPUT_SIZE);
        if (key >= 0) {
            for (String field : new String[] {"inputBuffers", "outputBuffers"}) {
                ByteBuffer[] buffers = ReflectionHelpers.getField(this, field);
                for (int i = 0; i < buffers.length; i++) {
                    buffers[i] = ByteBuffer.allocateDirect((Integer) values[key]).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }
}
