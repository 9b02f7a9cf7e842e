/*
 * Adapts Retrofit's Jackson converter so request and response bodies go through whatever
 * ObjectMapper the caller passes in.
 */
package co.fentavan;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Retrofit converter that reads and writes bodies with the app's shared Jackson mapper.
 */
public class JacksonConverter extends retrofit.converter.JacksonConverter {
    public JacksonConverter(ObjectMapper mapper) {
        super(mapper);
    }
}
