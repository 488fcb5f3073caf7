/*
 * Registers MobileTransactionDeserializer for eScheduleOperation on a Jackson ObjectMapper and
 * reads JSON strings through it. An exact constant name maps to that constant, empty text or
 * "null" in any letter case maps to null, and any other text raises IllegalArgumentException.
 */
package com.elranix.interlock.mobile.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.elranix.interlock.api.ISharedEnums.eScheduleOperation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

public class MobileTransactionDeserializerTest {
	private final ObjectMapper m_mapper = new ObjectMapper()
			.registerModule(new SimpleModule().addDeserializer(eScheduleOperation.class, new MobileTransactionDeserializer()));

	private eScheduleOperation read(String text) throws Exception {
		// Wraps the text in quotes so the mapper sees a JSON string token, not a bare literal.
		return m_mapper.readValue("\"" + text + "\"", eScheduleOperation.class);
	}

	@Test
	public void constantNameGivesTheOperation() throws Exception {
		assertEquals(eScheduleOperation.ACCESS_COMMISSION, read("ACCESS_COMMISSION"));
	}

	@Test
	public void emptyTextOrNullInAnyCaseGivesNull() throws Exception {
		assertNull(read(""));
		assertNull(read("null"));
		assertNull(read("NuLL"));
	}

	@Test
	public void otherTextIsRejected() throws Exception {
		// Lowercase "access" is refused along with an unknown name, so only the null check ignores
		// letter case.
		for (String text : new String[] { "access", "UNKNOWN" }) {
			try {
				read(text);
				fail(text);
			} catch (IllegalArgumentException e) {
				// The message ends in "." plus the text, the tail that Enum.valueOf gives for a
				// name that is not a constant.
				assertTrue(e.getMessage(), e.getMessage().endsWith("." + text));
			}
		}
	}
}
