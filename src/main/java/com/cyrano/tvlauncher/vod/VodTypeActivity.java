/*
 * Lists the videos of one type from a single list request sent at creation, and opens
 * VideoDetailsActivity for the chosen one. The grid starts empty and the answer replaces its
 * items. Nothing reloads afterwards, and unlike search there is no empty message.
 */
package com.cyrano.tvlauncher.vod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyrano.tvlauncher.BaseActivity;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.vod.adapter.VodItemAdapter;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.cyrano.tvlauncher.vod.domain.VodTypeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tvduanhjk.top.R;

import java.util.ArrayList;

/**
 * Grid of the videos of one type (extra TYPE), titled with TYPENAME.
 */
public class VodTypeActivity extends BaseActivity {
    private VodItemAdapter adapter;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        // TYPE goes into the request below; TYPENAME is only the heading.
        type = getIntent().getStringExtra("TYPE");
        ((TextView) findViewById(R.id.grid_title)).setText(getIntent().getStringExtra("TYPENAME"));
        GridView grid = findViewById(R.id.grid);
        adapter = new VodItemAdapter(this, new ArrayList<VodDataInfo>(), ImageLoader.getInstance());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The details screen gets this screen's TYPE as vodtype and the item's state, but
                // no title or poster, so those wait for the details answer.
                VodDataInfo item = adapter.items.get(position);
                Intent intent = new Intent(VodTypeActivity.this, VideoDetailsActivity.class);
                intent.putExtra("nextlink", item.getNextlink());
                intent.putExtra("vodtype", type);
                intent.putExtra("vodstate", item.getState());
                startActivity(intent);
            }
        });
        AppImageLoaders.getRequestQueue().add(new ApiRequest<VodTypeInfo>("vod", VodTypeInfo.class,
                new Response.Listener<VodTypeInfo>() {
                    @Override
                    public void onResponse(VodTypeInfo info) {
                        // A missing answer or list is passed as null; otherwise the adapter gets a
                        // copy of the list.
                        adapter.refresh(info != null && info.getData() != null ? new ArrayList<VodDataInfo>(info.getData()) : null);
                    }
                }, null, "ac", "list", "t", type));
    }
}
