/*
 * Stand-in for ZGallery's grid screen (com.github.mzelzoghbi:zgallery, served only by JitPack):
 * shows the given images (paths or URLs, video files give a frame) in a grid under a toolbar with
 * the given title, column count, toolbar colour, title colour and placeholder.
 */
package com.mzelzoghbi.zgallery.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

public class ZGridActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        final int placeholder = getIntent().getIntExtra("placeholder", 0);
        ZColor titleColor = (ZColor) getIntent().getSerializableExtra("toolbarTitleColor");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setTitleTextColor((titleColor == null ? ZColor.WHITE : titleColor).color);
        int toolbarColor = getIntent().getIntExtra("toolbarColorId", 0);
        if (toolbarColor != 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, toolbarColor));
        }
        root.addView(toolbar);
        grid = new GridView(this);
        int columns = Math.max(1, getIntent().getIntExtra("count", 2));
        grid.setNumColumns(columns);
        // a small gap between cells, so that placeholders of the toolbar's colour read as tiles
        final int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        grid.setPadding(0, gap, 0, 0);
        final int side = (getResources().getDisplayMetrics().widthPixels - gap * (columns - 1)) / columns;
        // No item click listener is set, so tapping a cell does nothing; ZGallery's grid opens the
        // tapped image in its full-screen gallery.
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public String getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(ZGridActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(side, side));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(ZGridActivity.this).load(getItem(position)).centerCrop().placeholder(placeholder).into(image);
                return image;
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
