/*
 * Exposes a string-to-string dictionary to Rhino scripts: methods prefixed jsFunction_ become
 * script functions, and all of them read or change one HashMap owned by the instance.
 */
package com.elranix.interlock.js;

import java.util.HashMap;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class KeyMapping extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys are unique and HashMap order is unspecified, so keys() and print() list entries in no
	 * fixed order.
	 */
	private final HashMap<String, String> dictionary = new HashMap<String, String>();

	// * JS Functions * //
	// The "jsFunction_" prefix indicates that the object
	// is a JS function.

	public void jsFunction_clear() {
		System.out.println("Clearing...");
		dictionary.clear();
	}

	/**
	 * Needs a current Rhino Context on this thread; the keys become the elements of a new Array
	 * built in this object's top-level scope.
	 */
	public Object jsFunction_keys() {
		Set<String> dictKeys = dictionary.keySet();
		String[] jsKeys = dictKeys.toArray(new String[dictKeys.size()]);
		Scriptable scope = ScriptableObject.getTopLevelScope(this);
		Context ctx = Context.getCurrentContext();
		System.out.println("Size: "+jsKeys.length);
		return ctx.newObject(scope, "Array", jsKeys);
	}

	/**
	 * Insert-only: add("a","1") then add("a","2") returns false and keeps "1".
	 */
	public boolean jsFunction_add(String key, String value) {
		if (dictionary.containsKey(key))
			return false;
		dictionary.put(key, value);
		return true;
	}

	/**
	 * Overwrites any existing value; unlike add, it never refuses a key.
	 */
	public void jsFunction_set(String key, String value) {
		if (!dictionary.containsKey(key)) {
			dictionary.put(key, value);
		} else {
			dictionary.put(key, value); 
		}
	}

	public boolean jsFunction_keyExists(String key) {
		return dictionary.containsKey(key);
	}

	public int jsFunction_size() {
		return dictionary.size();
	}

	public void print() {
		for (String key : dictionary.keySet()) {
			System.out.println("[" + key + "]: " + dictionary.get(key));
		}
	}

	// The getClassName method is required.
	public String getClassName() {
		return "KeyMapping";
	}
}
