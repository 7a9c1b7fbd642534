/*
 * Tests DataHelper alone, on the database of the Robolectric application. The expected ids show
 * that each test starts from an empty table, with ids assigned from 1 in insert order.
 */
package com.minonix.baau;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	private DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());

	@Test
	public void insertKeepsStoredRowAndRating() {
		dh.insert(7, "Ann_Lee");
		// The second insert of resid 7 is ignored, so row 1 keeps its like.
		dh.setLike("1");
		dh.insert(7, "Ann_Lee");
		assertEquals(Arrays.asList("1"), dh.selectAllRows("", "", "DESC"));
		assertEquals(Arrays.asList("1"), dh.selectAllRows("1", "", "DESC"));
	}

	@Test
	public void selectAllRowsCombinesLimitsInGivenOrder() {
		dh.insert(7, "Ann_Lee");
		dh.insert(8, "Bob_Ray");
		dh.insert(9, "Ann_Lee");
		dh.setDisLike("3");
		assertEquals(Arrays.asList("3", "2", "1"), dh.selectAllRows("", "", "DESC"));
		// The tag shared by rows 1 and 3 matches both, in ascending order. Adding the -1 limit
		// leaves only row 3, and row 2 is unrated, so -1 with its tag matches nothing.
		assertEquals(Arrays.asList("1", "3"), dh.selectAllRows("", "Ann", "ASC"));
		assertEquals(Arrays.asList("3"), dh.selectAllRows("-1", "Ann", "DESC"));
		assertEquals(Arrays.asList(), dh.selectAllRows("-1", "Bob", "DESC"));
		assertEquals(8, dh.getResIdString("2"));
	}
}
