/*
 * Measures the app's cache folder, clears Universal Image Loader's memory and disk caches and the
 * Volley queue's cache, deletes the files still left under the cache folder, then measures again.
 * It shows the difference as the freed size. The recursive files helper does both the measuring
 * and the deleting.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tvduanhjk.top.R;

import java.io.File;

/**
 * Clears the image caches and the app's cache folder, then shows how much was freed.
 */
public class ClearActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear);
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measured before any clearing, so bytes removed by the library clears also count
                // toward the freed total.
                long before = files(getCacheDir(), false);
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                AppImageLoaders.getRequestQueue().getCache().clear();
                files(getCacheDir(), true);
                // Example: 5 MB before and 0.2 MB still present after gives 4.8 MB freed.
                long freed = before - files(getCacheDir(), false);
                ((TextView) findViewById(R.id.clear_result)).setText("已清理 " + Formatter.formatFileSize(ClearActivity.this, freed));
            }
        });
    }

    /**
     * Bytes in the files under dir; deletes those files, keeping the folders, when delete is set.
     */
    private static long files(File dir, boolean delete) {
        long bytes = 0;
        File[] list = dir.listFiles();
        // listFiles returns null for a path that is not a folder or cannot be read, and such a
        // path counts as 0 bytes.
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    bytes += files(file, delete);
                } else {
                    bytes += file.length();
                    if (delete) {
                        // The result of delete is not checked; a file that stays is counted again
                        // by the last measure and lowers the freed total.
                        file.delete();
                    }
                }
            }
        }
        return bytes;
    }
}
