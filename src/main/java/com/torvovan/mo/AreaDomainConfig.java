package com.torvovan.mo;

/**
 * One area domain of an account: its name and base url.
 */
public class AreaDomainConfig {
    private String name;
    private String url;

    public AreaDomainConfig() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
