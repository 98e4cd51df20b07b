package com.huawei.hms.framework.network.grs;

/**
 * Stand-in for com.huawei.hms.framework.network.grs.GrsApp from Huawei Mobile Services (not served by
 * Maven Central): with no Huawei brand configured, the brand prefix is empty.
 */
public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    public String getBrand(String separator) {
        return "";
    }
}
