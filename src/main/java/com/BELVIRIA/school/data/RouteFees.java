/*
 * Holds one route fare as Gson reads it: fare_amount and the route's created and deleted dates,
 * kept as the answer's raw text with no parsing or checking here.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

/**
 * A transport route fare, charged each month from its start date.
 */
public class RouteFees {
    @SerializedName("fare_amount")
    private int fareAmount;
    @SerializedName("transport_route_created_at")
    private String routeCreate;
    @SerializedName("transport_route_deleted_at")
    private String routeDelete;

    public int getFareAmount() {
        return fareAmount;
    }

    public String getRouteCreate() {
        return routeCreate;
    }

    public String getRouteDelete() {
        return routeDelete;
    }
}
