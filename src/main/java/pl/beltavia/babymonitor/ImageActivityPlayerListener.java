package pl.beltavia.babymonitor;

import java.util.List;

/**
 * Player listener whose only handled event is Q; every other callback is deliberately empty.
 */
public final class ImageActivityPlayerListener implements e2.h2_2 {

    public final ImageActivity activity;

    public ImageActivityPlayerListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void l(e2.m1_2 metadata) {}

    @Override
    public void A(boolean loading) {}

    @Override
    public void B() {}

    @Override
    public void C() {}

    @Override
    public void D(e2.s_2 state) {}

    @Override
    public void E(boolean isPlaying) {}

    @Override
    public void J(int state, boolean playWhenReady) {}

    @Override
    public void f(int playbackSuppressionReason) {}

    /**
     * Copies the flag into the device's audio output. Only applies when the activity has a device
     * and deviceFlagSet is true; otherwise the event is ignored.
     */
    @Override
    public void Q(boolean audioPlaying) {
        ParentsModeController device = this.activity.device;
        if (device != null && this.activity.deviceFlagSet) {
            AudioPlayback audioOutput = device.audioOutput;
            if (audioOutput != null) {
                audioOutput.ready = audioPlaying;
            }
        }
    }

    @Override
    public void t(e2.z2_2 timeline) {}

    @Override
    public void a(int state) {}

    @Override
    public void b(r3.y_2 trackGroups) {}

    @Override
    public void c(int mediaItemIndex) {}

    @Override
    public void g(e2.r_2 audioAttributes) {}

    @Override
    public void k(e2.g2_2 playbackParameters) {}

    @Override
    public void n(e2.d2_2 metadata) {}

    @Override
    public void h(v3.z_2 cues) {}

    @Override
    public void o(e2.s_2 error) {}

    @Override
    public void s(boolean loading) {}

    @Override
    public void O(int repeatMode, boolean shuffleModeEnabled) {}

    @Override
    public void y() {}

    @Override
    public void u(int oldPosition, int newPosition) {}

    @Override
    public void M(int reason, e2.i2_2 oldPosition, e2.i2_2 newPosition) {}

    @Override
    public void L(e2.f2_2 value) {}

    @Override
    public void F(List cuesGroup) {}

    @Override
    public void e(h3.c_2 metadata) {}

    @Override
    public void I(int value, boolean muted) {}

    @Override
    public void w(int volume) {}

    @Override
    public void p() {}

    @Override
    public void z(e2.k1_2 mediaItem, int playWhenReady) {}

    @Override
    public void v(w2.b_2 videoSize) {}
}
