/*
 * Checks that a UserProfile's interest list keeps its values and order through objToByte and
 * byteToObj, and through the Writable round trip.
 */
package com.solvevia.bigdata.common.per;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

import com.solvevia.bigdata.common.ads.AdsWritablesTest;

public class UserProfileTest {

	@Test
	public void interestsSurviveBytesAndWritable() throws IOException {
		UserProfile profile = new UserProfile();
		profile.addInterest(4);
		profile.addInterest(17);

		UserProfile fromBytes = new UserProfile();
		fromBytes.byteToObj(profile.objToByte());
		assertEquals(Arrays.asList(4, 17), fromBytes.getInterestBase());

		UserProfile fromWritable = new UserProfile();
		// Because the target already holds 99, getting back only [4, 17] shows readFields replaces
		// the list rather than appending to it.
		fromWritable.addInterest(99);
		assertEquals(Arrays.asList(4, 17), AdsWritablesTest.roundTrip(profile, fromWritable).getInterestBase());
	}
}
