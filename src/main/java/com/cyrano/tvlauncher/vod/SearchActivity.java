/*
 * Runs a keyword search against the vod list request and shows the hits as a poster grid. The grid
 * starts with an empty list, and only the search button sends a request. Its answer replaces the
 * grid's items and decides whether the empty message shows. Choosing a hit opens
 * VideoDetailsActivity with the hit's link, title, poster and state, so that screen can draw a
 * header before its own request returns.
 */
package com.cyrano.tvlauncher.vod;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyrano.tvlauncher.BaseActivity;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.vod.adapter.VodPosterAdapter;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.cyrano.tvlauncher.vod.domain.VodTypeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tvduanhjk.top.R;

import java.util.ArrayList;

/**
 * Searches video titles, within the type of extra TYPE or, for "ALL", every type.
 */
public class SearchActivity extends BaseActivity {
    private VodPosterAdapter adapter;
    private EditText keywordView;
    private TextView emptyView;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Read once here; at each search it decides whether the request is narrowed to one type.
        type = getIntent().getStringExtra("TYPE");
        keywordView = findViewById(R.id.search_input);
        emptyView = findViewById(R.id.search_empty);
        GridView grid = findViewById(R.id.search_grid);
        adapter = new VodPosterAdapter(this, new ArrayList<VodDataInfo>(), ImageLoader.getInstance());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the adapter's items list at the clicked position. No vodtype extra is
                // passed, so the details header shows only the state until its own answer comes.
                VodDataInfo item = adapter.items.get(position);
                Intent intent = new Intent(SearchActivity.this, VideoDetailsActivity.class);
                intent.putExtra("nextlink", item.getNextlink());
                intent.putExtra("vodname", item.getTitle());
                intent.putExtra("albumPic", item.getPic());
                intent.putExtra("vodstate", item.getState());
                startActivity(intent);
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns a keyword of only spaces into an empty one, which search then
                // drops.
                search(keywordView.getText().toString().trim());
            }
        });
    }

    /**
     * An empty keyword sends nothing.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The fields go as key, value pairs. TYPE "ALL" sends only the keyword; any other TYPE
        // adds the t pair, so "MOVIE" gives ac list, wd keyword, t MOVIE.
        String[] fields = "ALL".equals(type)
                ? new String[]{"ac", "list", "wd", keyword}
                : new String[]{"ac", "list", "wd", keyword, "t", type};
        AppImageLoaders.getRequestQueue().add(new ApiRequest<VodTypeInfo>("vod", VodTypeInfo.class,
                new Response.Listener<VodTypeInfo>() {
                    @Override
                    public void onResponse(VodTypeInfo info) {
                        adapter.refresh(info != null && info.getData() != null ? new ArrayList<VodDataInfo>(info.getData()) : null);
                        // Runs after refresh, so the count is that of the new answer. Before the
                        // first answer the empty view keeps its state from the layout.
                        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, null, fields));
    }
}
