/*
 * Turns a map into a JSON string. ObjectMapper writes it through a Jackson generator into an
 * in-memory StringWriter, and the map and the result are logged when logging is on. Serialization
 * errors surface as IOException.
 */
package com.eldalin.deus.myusedcar.utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public class MapToJSONGenerator {

    public static String createJsonString(HashMap params) throws IOException {
        Logger.log("Map:" + params);
        StringWriter stringWriter = new StringWriter();
        JsonGenerator jsonGenerator = new JsonFactory().createJsonGenerator(stringWriter);
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.writeValue(jsonGenerator, params);
        // Closing the generator flushes anything it still buffers into the writer before the
        // string is read.
        jsonGenerator.close();
        Logger.log(stringWriter.toString());
        return stringWriter.toString();
    }

}
