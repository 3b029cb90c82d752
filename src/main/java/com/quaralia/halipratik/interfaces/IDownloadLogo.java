package com.quaralia.halipratik.interfaces;

public interface IDownloadLogo {
    /**
     * Path and file name are both Strings, so swapping the arguments still compiles.
     */
    void setLogo(String path,String name);
}
