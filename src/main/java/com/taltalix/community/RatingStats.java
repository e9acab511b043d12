package com.taltalix.community;

/**
 * Contains rating statistics for a given list of users for a given asset.
 */

public class RatingStats {
    /**
     * <code>Asset</code> that was rated.
     */
    private Asset asset;

    /**
     * Total of all user ratings.
     */
    private int total;

    /**
     * Count of all user ratings.
     */
    private int count;

    /**
     * Create a new <code>RatingStats</code> instance.
     * 
     * @param asset Asset that was rated.
     * @param total Total of all user ratings.
     * @param count Count of all user ratings.
     */
    public RatingStats(final Asset asset,
                       final int total,
                       final int count) {
        this.asset = asset;
        this.total = total;
        this.count = count;
    }

    /**
     * Returns the asset associated with this average rating.
     * 
     * @return Asset object.
     */
    public Asset getAsset() {
        return asset;
    }

    /**
     * Gets the total of all rating values.
     * 
     * @return Total.
     */
    public int getTotal() {
        return total;
    }

    /**
     * Gets the count of all ratings.
     * 
     * @return Count.
     */
    public int getCount() {
        return count;
    }

    /**
     * Gets the average of all ratings, rounded; 0 if there are none.
     * 
     * @return Average value.
     */
    public int getAverage() {
        int ret = 0;
        // Without this guard, a total of 5 over count 0 divides to Infinity and Math.round returns
        // Integer.MAX_VALUE. Otherwise, total 7 over count 2 is 3.5, rounded to 4, and 7 over 3
        // rounds to 2.
        if (count == 0) ret = 0;
        else ret = Math.round((float) total / count);
        return ret;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj instanceof RatingStats) {
            final RatingStats stat = (RatingStats) obj;
            // Equality and hash use only the asset. A HashSet therefore keeps one stats object per
            // asset and ignores later ones with other totals.
            return stat.getAsset().equals(this.getAsset());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getAsset().hashCode();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        buf.append("[");
        buf.append("asset=");
        buf.append(this.getAsset());
        buf.append("]");
        return buf.toString();
    }
}
