package com.galbevo.commonbase.entity;

import java.io.Serializable;

/**
 * A coded value with its display name, as the backend sends enums.
 */
public class CommonEnum implements Serializable {
    private int id;
    private String name;

    public CommonEnum() {
    }

    public CommonEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
