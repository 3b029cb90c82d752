package com.quaralia.halipratik.interfaces;

public interface IDownloadLogo {
    /**
     * Logo and customer id are both Strings, so swapping the arguments still compiles.
     */
    void setLogo(String logo,String cusid);
}
