/*
 * A mutable record for one application entry, holding display strings, an update time, optional
 * recommendation and provider text, and ad data.
 */
package jp.co.milarix.backup;

import net.talterel.sdk.model.AdcAdData;

public class ApplicationListMetadata{
    public String applicationName="applicationName";
    public String packageName="packageName";
    public String applicationIcon = "applicationIcon";
    public long lastUpdateDate = 0;
    public String recommendComment = null;
    public String offeredBy = null;//提供元
    public AdcAdData adcAdData = null;
}
