/*
 * Jackson-bound holder pairing an app id with its list of news items; unknown JSON keys are
 * skipped.
 */
package co.fentavan.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppNews {
    public int appid;
    public ArrayList<NewsItem> newsitems = new ArrayList<NewsItem>();

    public AppNews() {}
}
