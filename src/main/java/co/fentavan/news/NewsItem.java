/*
 * Jackson-bound news entry whose unknown JSON keys are skipped; the isExtended and extendedHeight
 * pair default to false and 0 when the JSON lacks them.
 */
package co.fentavan.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsItem {
    public String title;
    public String url;
    public boolean is_external_url;
    public String author;
    public String contents;
    public String feedlabel;
    public long date;
    public String feedname;

    // Added by Fentavan
    public boolean isExtended;
    public int extendedHeight;
    public NewsItem() {}
}
