/*
 * A Jackson deserializer that turns a JSON token's text into an eScheduleOperation. Empty text or
 * the literal "null" in any letter case maps to null; anything else must be the exact constant
 * name.
 */
package com.elranix.interlock.mobile.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.elranix.interlock.api.ISharedEnums;

import java.io.IOException;

public class MobileTransactionDeserializer extends JsonDeserializer<ISharedEnums.eScheduleOperation> {
    
    @Override
    public ISharedEnums.eScheduleOperation deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        String v = jp.getText();
        if (v == null || v.isEmpty() || "null".equals(v.toLowerCase()))
            return null;
        // Text such as "access" passes the null check above but throws IllegalArgumentException
        // from valueOf.
        return ISharedEnums.eScheduleOperation.fromValue(v);
    }
    
}
