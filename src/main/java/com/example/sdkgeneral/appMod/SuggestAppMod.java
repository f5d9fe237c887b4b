/*
 * Holds one suggested app that Jackson reads from JSON: an id, a display name and a string naming
 * its image asset. Unknown JSON properties are ignored, and absent ones stay null.
 */
package com.example.sdkgeneral.appMod;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuggestAppMod {

    public String id;
    public String bitmapAsset;
    public String name;

    public String getBitmapAsset() {
        return bitmapAsset;
    }

    public void setBitmapAsset(String bitmapAsset) {
        this.bitmapAsset = bitmapAsset;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
