package com.belrinix.piccool.data.net;

import c.c.f;

import io.a.h;

public interface SupportService {

    /**
     * Path is relative to the raw.githubusercontent.com base used by getSupportService.
     */
    @f(a = "sample-dev/PicCoolData/master/support.txt")
    h<String> fetchSupport();
}
