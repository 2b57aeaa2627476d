package com.peltafen.sdriver.article;

import unnamed.FieldIndex;

/**
 * One page of the driver's articles, asked by user name and vehicle.
 */
public class ArticleRequest {
    @FieldIndex(index = 0)
    public String userName;
    @FieldIndex(index = 1)
    public int page;
    @FieldIndex(index = 2)
    public String vehicleInfo;
    @FieldIndex(index = 3)
    public int userId;

    public ArticleRequest(String userName, int page, String vehicleInfo) {
        this.userName = userName;
        this.page = page;
        this.vehicleInfo = vehicleInfo;
    }
}
