/*
 * Owns an optional BannerAd, built only when kind equals 1 with adType passed through, and
 * releases it in destroy; onResume and onAttach do nothing.
 */
package ads;

import android.content.Context;

public class AdController
{
    private BannerAd bannerAd;

    public AdController(Context context, int kind, int adType)
    {
        bannerAd = null;
        //only kind 1 shows a banner
        if (kind == 1)
        {
            bannerAd = new BannerAd(context, adType);
        }
    }

    public void onResume()
    {
    }

    public void onAttach(Context context)
    {
    }

    public void destroy()
    {
        if(bannerAd != null)
        {
            bannerAd.destroyAd();
        }
    }
}
