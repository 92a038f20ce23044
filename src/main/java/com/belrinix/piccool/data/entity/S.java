/*
 * Plain key-value row with an id, a key k and a value v; ParserFilterActivity keeps each image
 * source here, with its name in k and its rule JSON in v.
 */
package com.belrinix.piccool.data.entity;

/**
 * 键值对实体，由 SDao 存取
 */
public class S {
    private Long id;
    private String k;
    private String v;

    public S() {
    }

    public S(Long id, String k, String v) {
        this.id = id;
        this.k = k;
        this.v = v;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
