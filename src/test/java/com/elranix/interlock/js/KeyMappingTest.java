/*
 * Tests KeyMapping as a Rhino host object. Each test defines the class in a fresh standard scope,
 * runs a script that first creates a KeyMapping in variable m, and checks either the script's
 * result as a string or the text print() writes to System.out. The Context entered in setUp must
 * be exited in tearDown on the same thread.
 */
package com.elranix.interlock.js;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class KeyMappingTest {
	private Context m_ctx;
	private Scriptable m_scope;

	@Before
	public void setUp() throws Exception {
		// The way Main hands the class to scripts.
		m_ctx = Context.enter();
		m_scope = m_ctx.initStandardObjects();
		ScriptableObject.defineClass(m_scope, KeyMapping.class);
	}

	@After
	public void tearDown() {
		Context.exit();
	}

	private String eval(String script) {
		// Puts "var m = new KeyMapping();" before every script, so printed() can fetch that same
		// object from the scope afterwards.
		return Context.toString(m_ctx.evaluateString(m_scope, "var m = new KeyMapping();" + script, "test", 1, null));
	}

	private String printed() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is replaced only while print() runs and is restored in finally even if print
		// throws.
		System.setOut(new PrintStream(buf, true));
		try {
			((KeyMapping) m_scope.get("m", m_scope)).print();
		} finally {
			System.setOut(old);
		}
		return buf.toString().trim();
	}

	@Test
	public void addRefusesADuplicateKeyAndKeepsItsValue() {
		// The second add of 'L-7' returns false and keeps K1, so the size stays 1 and print shows
		// the first value.
		assertEquals("true,false,true,false,1", eval("[m.add('L-7', 'K1'), m.add('L-7', 'K2'), m.keyExists('L-7'), m.keyExists('L-8'), m.size()].join()"));
		assertEquals("[L-7]: K1", printed());
	}

	@Test
	public void setStoresOrReplacesAValue() {
		assertEquals("1", eval("m.set('L-7', 'K1'); m.set('L-7', 'K2'); m.size()"));
		assertEquals("[L-7]: K2", printed());
	}

	@Test
	public void keysGivesAScriptArrayAndClearEmptiesTheMapping() {
		// k is taken before clear() yet still holds both keys, so keys() returns a separate script
		// array; sort() makes the check independent of key order.
		assertEquals("L-7,L-8 true 0 0", eval("m.add('L-8', 'K2'); m.add('L-7', 'K1'); var k = m.keys();"
				+ " m.clear(); [k.sort().join(), Array.isArray(k), m.size(), m.keys().length].join(' ')"));
	}
}
