package com.renvirel.cityconnect.baseclasses;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The app's JSON mapper: fields that the model classes do not have are ignored.
 */
public class PEObjectMapper extends ObjectMapper
{
    public PEObjectMapper()
    {
        configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
