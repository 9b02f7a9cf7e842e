/*
 * Jackson root wrapper holding the single appnews object; unknown top-level keys are ignored.
 */
package co.fentavan.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsSchema {
    public AppNews appnews;

    public NewsSchema() {}
}
