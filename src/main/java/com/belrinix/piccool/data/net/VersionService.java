package com.belrinix.piccool.data.net;

import c.c.f;

import io.a.h;

public interface VersionService {

    /**
     * Relative to the same raw.githubusercontent.com base; the body is returned as a plain string.
     */
    @f(a = "sample-dev/PicCoolData/raw/master/version.txt")
    h<String> fetchVersion();
}
