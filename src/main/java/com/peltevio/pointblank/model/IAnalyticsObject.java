/*
 * Serializable objects that build a JSONObject through createAnalyticObject.
 */
package com.peltevio.pointblank.model;

import java.io.Serializable;

import org.json.JSONObject;

public interface IAnalyticsObject extends Serializable {

    public JSONObject createAnalyticObject();
}
