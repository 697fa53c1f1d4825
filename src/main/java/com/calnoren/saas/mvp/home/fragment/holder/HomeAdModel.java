/*
 * Plain public-field data for one ad entry, read by the ad holders in this package: image address,
 * link and how to open it, tracking name, and close settings with key/text options.
 */
package com.calnoren.saas.mvp.home.fragment.holder;

import java.util.List;

public class HomeAdModel {

    public int adId;
    public String bizId;
    public String adImg;
    public String openUrl;
    public String urlOpenType;
    public String logEventName;
    public boolean closeable;
    public List<CloseOption> closeOptionList;

    public static class CloseOption{
    	public String key;
    	public String text;
    }
}
