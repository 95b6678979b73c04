// Stand-in for the Xiaomi ad SDK (not served by any registry): what an ad request asks for.
package com.xiaomi.ad.mediation;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int adCount;
}
