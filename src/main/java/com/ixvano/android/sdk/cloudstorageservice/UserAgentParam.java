/*
 * Carries three public strings, null after construction, which initialize forwards with the API
 * key to ApIds.setUserAgent.
 */
package com.ixvano.android.sdk.cloudstorageservice;

public class UserAgentParam
{
    public String applicationVersion;
    public String companyName;
    public String uniqueId;
    
    public UserAgentParam() {
        this.companyName = null;
        this.applicationVersion = null;
        this.uniqueId = null;
    }
}
