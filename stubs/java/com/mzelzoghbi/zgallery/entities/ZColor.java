/*
 * Stand-in for ZGallery's title colour choice (com.github.mzelzoghbi:zgallery, served only by
 * JitPack).
 */
package com.mzelzoghbi.zgallery.entities;

import android.graphics.Color;

public enum ZColor {
    BLACK(Color.BLACK),
    WHITE(Color.WHITE);

    public final int color;

    ZColor(int color) {
        this.color = color;
    }
}
