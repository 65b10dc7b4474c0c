package com.wellevel.mpost.bugfix;

public class SecureUrls
{
    public static String upgradeToHttps(String url)
    {
        String retUrl = url;

        try
        {
            retUrl = url.replace("http://", "https://");
        } catch (Exception e)
        {
        }
        return retUrl;
    }
}
