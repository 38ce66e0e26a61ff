package app.core;

import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

/** One font of a font family result, with its result code. */
public class FontFile extends FontsContractCompat.FontInfo {
    public final int resultCode;

    public FontFile(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
        super(uri, ttcIndex, weight, italic, resultCode);
        this.resultCode = resultCode;
    }
}
