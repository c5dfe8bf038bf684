/*
 * Checks the ParameterCheck input rules and the CjsonHandler reply parsers directly, with no
 * screen opened.
 */
package com.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONException;
import com.cyretro.homeContrl.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules and reply parsers that the account and list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TestSupport {
	@Test
	public void parameterChecks() {
		// Eleven digits starting 138 pass, and so does an eight-digit number; a 154 prefix or a
		// letter fails.
		assertTrue(ParameterCheck.checkPhoneNum("13812345678"));
		assertTrue(ParameterCheck.checkPhoneNum("87654321"));
		assertFalse(ParameterCheck.checkPhoneNum("15412345678"));
		assertFalse(ParameterCheck.checkPhoneNum("1381234567a"));

		// Underscores are allowed inside a username but not at either end, and spaces are refused.
		assertTrue(ParameterCheck.checkUsername("wang_wu1"));
		assertFalse(ParameterCheck.checkUsername("_wangwu"));
		assertFalse(ParameterCheck.checkUsername("wangwu_"));
		assertFalse(ParameterCheck.checkUsername("wang wu"));

		// checkHanzi is true when Han characters are present, which is what screens refuse in
		// passwords.
		assertTrue(ParameterCheck.checkHanzi("abc密码"));
		assertFalse(ParameterCheck.checkHanzi("abc123$"));

		// Dots and hyphens in the local part and a subdomain pass; a domain without a dot or an
		// address without @ fails.
		assertTrue(ParameterCheck.checkEmail("a.b-c@mail.example.com"));
		assertFalse(ParameterCheck.checkEmail("a@b"));
		assertFalse(ParameterCheck.checkEmail("ab.example.com"));
	}

	@Test
	public void replyParsers() throws JSONException {
		CjsonHandler h = new CjsonHandler();
		// status is true only for a JSON boolean true; the string "yes" and empty text give false
		// instead of throwing.
		assertTrue(h.parseJson("{\"status\":true}").status);
		assertFalse(h.parseJson("{\"status\":\"yes\"}").status);
		assertFalse(h.parseJson("").status);

		// With no key, the "result" array is read; strings stay as they are and objects come back
		// as JSON text.
		assertEquals(Arrays.asList("H1,1", "{\"a\":1}"), h.parseJsonMulti("{\"result\":[\"H1,1\",{\"a\":1}]}").List);
		assertEquals(Arrays.asList("x"), h.parseJsonMulti("{\"rows\":[\"x\"]}", "rows").List);
		// With a key and an index, an object under that key comes back as the list's single JSON
		// text.
		assertEquals("{\"k\":\"v\"}", h.parseJsonMulti("{\"o\":{\"k\":\"v\"}}", "o", 0).List.get(0));
		// A top-level array gives null rather than a list.
		assertNull(h.parseJsonMulti("[1]"));
		try {
			// A named key that is missing throws JSONException rather than giving an empty list.
			h.parseJsonMulti("{\"other\":[]}", "rows");
			throw new AssertionError("a missing key must throw");
		} catch (JSONException expected) {
		}
		// GetParam reads field "n" from each item's JSON text and keeps the list's order.
		assertArrayEquals(new String[] { "a", "b" },
				h.GetParam(h.parseJsonMulti("{\"result\":[{\"n\":\"a\"},{\"n\":\"b\"}]}").List, "n"));
	}
}
