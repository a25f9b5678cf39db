package com.torvovan.mo;

/**
 * A resolved address: the domain's base url (ends with "/") and the full url of one request.
 */
public class AreaDomainUrl {
    private String url;
    private String completeUrl;

    public AreaDomainUrl() {
    }

    public AreaDomainUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public void setCompleteUrl(String completeUrl) {
        this.completeUrl = completeUrl;
    }
}
