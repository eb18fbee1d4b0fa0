/*
 * Holds one endpoint address for picture data, public, static and reassignable.
 */
package com.nortator.patriarch.network.api;

public class NetURL {
    public static String PIC_URL = "http://gank.io/api/data/福利";

}
