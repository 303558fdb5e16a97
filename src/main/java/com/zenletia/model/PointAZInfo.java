/*
 * Plain holder of seven public numeric parameters with fixed defaults; the constructor calls
 * reset(), so a new instance and a reset one carry the same values, and nothing here is persisted.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

public class PointAZInfo extends BaseModel{
    private static final long serialVersionUID = 1L;

    public double lat_o = 10d;
    public double lon_c = 117d;
    public double alpha_c = 200d;
    public double utmc = 1d;
    public double TY = 1d;
    public int EW = 500000;
    public int SN = 0;

    public PointAZInfo() {
        reset();
    }

    public void reset() {
        lat_o = 10d;
        lon_c = 117d;
        alpha_c = 200d;
        utmc = 1d;
        TY = 1d;
        EW = 500000;
        SN = 0;
    }

    protected boolean isCorrect() {
        return id > 0;
    }
}
