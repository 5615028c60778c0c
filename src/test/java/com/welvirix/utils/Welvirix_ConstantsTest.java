/*
 * Checks static helpers of Welvirix_Constants: the client version string, the call-stack counter's
 * floor of zero, and the lookup of an API call by its description. Each test resets the statics it
 * changes.
 */
package com.welvirix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Welvirix_ConstantsTest {

	@Test
	public void clientVersionNamesNonNativeClient() {
		Welvirix_Constants.setNonNativeClientVersion("");
		// An empty non-native part still leaves both slashes: "GPC/" + "" + "/Android_1.01.03".
		assertEquals("GPC//Android_1.01.03", Welvirix_Constants.getClientVersion());
		Welvirix_Constants.setNonNativeClientVersion("Unity_4.2");
		assertEquals("GPC/Unity_4.2/Android_1.01.03", Welvirix_Constants.getClientVersion());
		Welvirix_Constants.setNonNativeClientVersion("");
	}

	@Test
	public void callStackNeverGoesBelowZero() {
		Welvirix_Constants.setDEBUG(true);
		// Trace: clean gives 0, add 1, add 2, erase 1; the next two erases stop at 0 instead of
		// reaching -1; then add 1 and clean 0.
		Welvirix_Constants.cleanStackCall();
		Welvirix_Constants.addStackCall();
		Welvirix_Constants.addStackCall();
		Welvirix_Constants.eraseStackCall();
		assertEquals(1, Welvirix_Constants.getCALLSTACKCOUNTER());
		Welvirix_Constants.eraseStackCall();
		Welvirix_Constants.eraseStackCall();
		assertTrue(Welvirix_Constants.isCallStackEmpty());
		Welvirix_Constants.addStackCall();
		Welvirix_Constants.cleanStackCall();
		assertEquals(0, Welvirix_Constants.getCALLSTACKCOUNTER());
		Welvirix_Constants.setDEBUG(false);
	}

	@Test
	public void apiCallFromItsDescription() {
		assertEquals(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE,
				Welvirix_Constants.getAPICallFromString(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE.getIdDescription()));
		// Any string that is not a description, here the constant's name plus a space, gives null.
		assertNull(Welvirix_Constants.getAPICallFromString("GPCPOSTSCORE "));
	}
}
