/*
 * Holds image settings as integers. Quality and alpha are stored as percentages and returned
 * divided by 100. isReady needs state 1 and a non-empty path, and isType is true when type is 1.
 */
package com.cyrano.tvlauncher.player;

public class ImageConfig {
    private int alpha;
    private int limit;
    private String path;
    private int quality;
    private int state;
    private int threshold;
    private int type;

    /**
     * With these defaults isReady is false until state is set to 1 and a path is given, while type
     * 1 makes isType true.
     */
    public ImageConfig() {
        this.state = 0;
        this.path = "";
        this.type = 1;
        this.limit = 100;
        this.quality = 80;
        this.threshold = 25;
        this.alpha = 100;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public float getQuality() {
        // For example, the default 80 becomes 0.8f. No range is enforced, so 150 would give 1.5f.
        return ((float) this.quality) / 100.0f;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isType() {
        return this.type == 1;
    }

    public boolean isReady() {
        // The null check comes before isEmpty because setPath accepts any string, including null.
        return this.state == 1 && this.path != null && !this.path.isEmpty();
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public float getAlpha() {
        return ((float) this.alpha) / 100.0f;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
