package com.google.android.gms.internal.measurement;

/** The font fetch under an R8 name. */
public final class n3_2 {

    private n3_2() {
    }

    /** Fetches the font family of the request: status in count, the FontFile[] in data. */
    public static app.core.DataHelper w(android.content.Context context, androidx.core.provider.FontRequest request) throws android.content.pm.PackageManager.NameNotFoundException {
        androidx.core.provider.FontsContractCompat.FontFamilyResult result = androidx.core.provider.FontsContractCompat.fetchFonts(context, null, request);
        androidx.core.provider.FontsContractCompat.FontInfo[] infos = result.getFonts();
        app.core.FontFile[] fonts = new app.core.FontFile[infos == null ? 0 : infos.length];
        for (int i = 0; i < fonts.length; i++) {
            androidx.core.provider.FontsContractCompat.FontInfo info = infos[i];
            fonts[i] = new app.core.FontFile(info.getUri(), info.getTtcIndex(), info.getWeight(), info.isItalic(), info.getResultCode());
        }
        return new app.core.DataHelper(result.getStatusCode(), fonts);
    }
}
