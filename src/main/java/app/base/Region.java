package app.base;

/**
 * The service region that AppUtils2.getRegion picks from a country code or a route address.
 */
public enum Region {
    CHINA,
    GERMANY,
    RUSSIA,
    SINGAPORE,
    UNKNOWN
}
