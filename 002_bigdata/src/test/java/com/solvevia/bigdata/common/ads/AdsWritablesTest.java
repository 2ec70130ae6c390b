/*
 * Checks that the ads Writables keep their fields when written with write and read back with
 * readFields. Most checks go through roundTrip, which writes one instance to bytes and reads them
 * into another. unwrap adds a second layer by wrapping the value in AdsGenericObj, which must
 * rebuild the same concrete class. The last two tests cover two other byte paths:
 * SerializationUtils, and the objToByte and byteToObj pair.
 */
package com.solvevia.bigdata.common.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.hadoop.io.Writable;
import org.junit.Test;

import com.solvevia.bigdata.util.SerializationUtils;

public class AdsWritablesTest {

	/**
	 * Writes in to a byte array, then reads those bytes into out and returns out, so a caller can
	 * pass a fresh instance or one already filled; it is public so other test classes can reuse
	 * it.
	 */
	public static <T extends Writable> T roundTrip(Writable in, T out) throws IOException {
		out.readFields(new DataInputStream(new ByteArrayInputStream(bytes(in))));
		return out;
	}

	@Test
	public void bannersComeBackFromWriteAndReadFields() throws IOException {
		AdsBannerSuggest suggest = new AdsBannerSuggest(11, 2, 1L);
		AdsBannerSuggest suggestBack = roundTrip(suggest, new AdsBannerSuggest());
		assertEquals(suggest, suggestBack);
		// The third constructor argument, 1L, must come back as getIsCpm.
		assertEquals(1L, suggestBack.getIsCpm());

		AdsBannerSuggest2 suggest2 = new AdsBannerSuggest2(12, 3, 0L, new ATPAdsReason(false, 77L, 4));
		assertEquals(suggest2.toString(), roundTrip(suggest2, new AdsBannerSuggest2()).toString());

		AdsBannerDetect detect = new AdsBannerDetect(5, 6, 2);
		// Appending one feature gives the detect a non-empty weight set, so the round trip also
		// has to carry the weights.
		detect.appendFeatures(9, 0.5f);
		AdsBannerDetect detectBack = roundTrip(detect, new AdsBannerDetect());
		assertEquals(detect.toString(), detectBack.toString());
		assertEquals(2, detectBack.getGroupType());

		AdsBannerDetect2 detect2 = new AdsBannerDetect2(7, 1);
		detect2.appendFeatures(3, 1.5f);
		AdsBannerDetect2 detect2Back = roundTrip(detect2, new AdsBannerDetect2());
		assertEquals(detect2.getAdsWeights(), detect2Back.getAdsWeights());
		assertEquals(detect2, detect2Back);
	}

	@Test
	public void aReusedDetectKeepsNoWeightsOfTheRecordBefore() throws IOException {
		// The reused target already holds the weights of the first record, so the empty check
		// below shows readFields clears them instead of adding to them.
		AdsBannerDetect detect = new AdsBannerDetect(5, 2);
		detect.appendFeatures(9, 0.5f);
		AdsBannerDetect reused = roundTrip(detect, new AdsBannerDetect());
		assertTrue(roundTrip(new AdsBannerDetect(6, 2), reused).getAdsWeights().isEmpty());

		AdsBannerDetect2 detect2 = new AdsBannerDetect2(7, 1);
		detect2.appendFeatures(3, 1.5f);
		AdsBannerDetect2 reused2 = roundTrip(detect2, new AdsBannerDetect2());
		assertTrue(roundTrip(new AdsBannerDetect2(8, 1), reused2).getAdsWeights().isEmpty());
	}

	@Test
	public void wrappedInGenericObjTheyComeBackAsTheSameClass() throws IOException {
		AdsRecommend recommend = new AdsRecommend();
		// Two banners with different ids, so the list comparison also checks that their order
		// survives.
		recommend.appendBanners(Arrays.asList(new AdsBannerSuggest(1, 1L), new AdsBannerSuggest(2, 0L)));
		AdsRecommend2 recommend2 = new AdsRecommend2();
		recommend2.appendBanner(new AdsBannerSuggest2(3, 4, 1L, new ATPAdsReason(true, 5L, 6)));
		UserBannerHistory history = new UserBannerHistory(AdsProduct.ADX_PERSONALIZATION);
		history.putDaily(1, 2);
		history.putSummary(1, 9);
		AdsProducRecommend products = new AdsProducRecommend();
		// products is filled directly, keyed by product, so the wrapper must carry both the map
		// keys and the nested recommendation.
		products.products.put(AdsProduct.CPC_PERSONALIZATION, recommend);
		AdsProducRecommend2 products2 = new AdsProducRecommend2();
		products2.products.put(AdsProduct.ADX_ECOM_PERSONALIZATION, recommend2);

		AdsBannerSuggest suggest = new AdsBannerSuggest(1, 1L);
		// Each value goes through AdsGenericObj, and unwrap also asserts that the exact class
		// comes back.
		assertEquals(suggest, unwrap(suggest));
		AdsBannerSuggest2 suggest2 = new AdsBannerSuggest2(3, 4, 1L, new ATPAdsReason(true, 5L, 6));
		assertEquals(suggest2.toString(), unwrap(suggest2).toString());
		AdsRecommend recommendBack = (AdsRecommend) unwrap(recommend);
		assertEquals(recommend.getList(), recommendBack.getList());
		assertEquals(recommend2.toString(), unwrap(recommend2).toString());
		UserBannerHistory historyBack = (UserBannerHistory) unwrap(history);
		assertEquals(history.getDailyView(), historyBack.getDailyView());
		assertEquals(history.getSummaryView(), historyBack.getSummaryView());
		assertEquals(AdsProduct.ADX_PERSONALIZATION, historyBack.getProductId());
		AdsProducRecommend productsBack = (AdsProducRecommend) unwrap(products);
		assertEquals(recommend.getList(), productsBack.products.get(AdsProduct.CPC_PERSONALIZATION).getList());
		AdsProducRecommend2 products2Back = (AdsProducRecommend2) unwrap(products2);
		assertEquals(recommend2.toString(), products2Back.products.get(AdsProduct.ADX_ECOM_PERSONALIZATION).toString());
	}

	@Test
	public void reasonsTravelInBothSerializations() throws Exception {
		AdsBannerDetect2 detect2 = new AdsBannerDetect2(7, 2, 1);
		// 9876543210 is larger than the int maximum of 2147483647, so the reason matches after the
		// trip only if the long field keeps all 64 bits.
		detect2.setRetargetingDynamicAdsReason(new ATPAdsReason(false, 9876543210L, 2));
		String reason = detect2.getRetargetingDynamicAdsReason().toString();
		assertEquals(reason, roundTrip(detect2, new AdsBannerDetect2()).getRetargetingDynamicAdsReason().toString());
		// The same object goes through SerializationUtils.serialize and deserialize rather than
		// write and readFields.
		AdsBannerDetect2 detect2Back = (AdsBannerDetect2) SerializationUtils.deserialize(SerializationUtils.serialize(detect2));
		assertEquals(reason, detect2Back.getRetargetingDynamicAdsReason().toString());

		AdsRecommend2 recommend2 = new AdsRecommend2();
		recommend2.appendBanner(new AdsBannerSuggest2(7, 0, 1L, new ATPAdsReason(false, 42L, 3)));
		AdsRecommend2 recommend2Back = (AdsRecommend2) SerializationUtils.deserialize(SerializationUtils.serialize(recommend2));
		// Comparing the Writable bytes of the original and the copy makes any field lost by
		// SerializationUtils show up as a byte difference.
		assertArrayEquals(bytes(recommend2), bytes(recommend2Back));
	}

	/**
	 * Gives the exact bytes that write produces, which both roundTrip and the byte comparison use.
	 */
	private static byte[] bytes(Writable instance) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		instance.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static Writable unwrap(Writable instance) throws IOException {
		Writable back = roundTrip(new AdsGenericObj(instance), new AdsGenericObj()).get();
		// assertSame on the classes fails if AdsGenericObj rebuilds a parent class instead of the
		// concrete one.
		assertSame(instance.getClass(), back.getClass());
		return back;
	}

	@Test
	public void blackListAndHistoryTravelAsBytes() {
		AdsBlackList blackList = new AdsBlackList();
		blackList.addBanner(42);
		blackList.addBanner(43);
		// 43 is added and then removed, so only 42 should remain, which is why the size must be 1.
		blackList.removeBanner(43);
		AdsBlackList blackListBack = AdsBlackList.byteToObj(blackList.objToByte());
		assertTrue(blackListBack.isBlackListBanner(42));
		assertEquals(1, blackListBack.hashBanner.size());
		// Null bytes are expected to give an empty list rather than an exception.
		assertTrue(AdsBlackList.byteToObj(null).hashBanner.isEmpty());

		UserBannerHistory history = new UserBannerHistory(3);
		history.putDaily(8, 1);
		history.putSummary(8, 5);
		UserBannerHistory historyBack = UserBannerHistory.byteToObj(history.objToByte());
		assertEquals(1, historyBack.getViewDaily(8));
		assertEquals(5, historyBack.getSummaryView(8));
		assertEquals(3, historyBack.getProductId());
		// For the history, null bytes are likewise expected to give an empty daily map.
		assertTrue(UserBannerHistory.byteToObj(null).getDailyView().isEmpty());
	}
}
