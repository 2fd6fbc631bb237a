/*
 * Checks how the reference lists are loaded into the static fields of EmploiFragmentActivity, how
 * the kept reply stands in when the server is down, and how the lookup helpers answer. setUp
 * starts the backend, and forgetLists nulls the static lists so each load is seen fresh.
 * Functions.isEmpty() is read as the sign of whether a load filled the lists.
 */
package com.dalvimex.tunisieemploi.object;

import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.arraysMetiers_name;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.arraysMetiers_name_indiff;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listMetiers;
import static com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity.listRegions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvimex.tunisieemploi.Backend;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.utils.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reference lists: loaded from the server, kept for when it is down, and looked up by the
 * pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class AllProportiesManagerTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Nulling the lists makes any later non-empty list the work of the next load.
	 */
	private static void forgetLists() {
		EmploiFragmentActivity.listMetiers = null;
		EmploiFragmentActivity.listRegions = null;
	}

	@Test
	public void theKeptReplyFillsTheListsWhenTheServerIsDown() throws Exception {
		forgetLists();
		// With the flag false and the lists forgotten, nothing fills them.
		AllProportiesManager.getAllProporties(context, false);
		assertTrue(Functions.isEmpty());

		AllProportiesManager.getAllProporties(context, true);
		assertFalse(Functions.isEmpty());
		assertEquals(24, listRegions.size());
		int metiers = listMetiers.size();
		// The plain array mirrors the list, while the Indifférent array puts Indifférent at row 0
		// and shifts every entry by one, so list row 2 is array row 3.
		assertEquals(listMetiers.get(2).getName(), arraysMetiers_name[2]);
		assertEquals(context.getString(R.string.indifferent), arraysMetiers_name_indiff[0]);
		assertEquals(listMetiers.get(2).getName(), arraysMetiers_name_indiff[3]);

		// With the server stopped, a load with the flag true fills nothing, while a load with
		// false restores the earlier counts from the kept reply. The finally block restarts the
		// server for later tests.
		Backend.stop();
		try {
			forgetLists();
			AllProportiesManager.getAllProporties(context, true);
			assertTrue(Functions.isEmpty());
			AllProportiesManager.getAllProporties(context, false);
			assertEquals(metiers, listMetiers.size());
			assertEquals(24, listRegions.size());
		} finally {
			Backend.ensureStarted();
		}
	}

	@Test
	public void lookupsGiveMinusOneOrRowZeroForIndifferentAndUnknownNames() {
		AllProportiesManager.getAllProporties(context, true);
		Metier metier = listMetiers.get(2);
		String indiff = context.getString(R.string.indifferent);
		assertEquals(metier.getGuid(), MetierManager.getMetierGuidByName(context, metier.getName()));
		assertEquals(metier.getId(), MetierManager.getMetierIdByName(context, metier.getName()));
		// Indifférent and unknown names both give -1 as an id or guid.
		assertEquals(-1, MetierManager.getMetierGuidByName(context, indiff));
		assertEquals(-1, RegionManager.getRegionIdByName(context, "Atlantide"));
		// With the flag true the wheel position counts the Indifférent row, so it is 3 for list
		// row 2; with false it is 2. An empty or unknown name gives row 0.
		assertEquals(3, MetierManager.getWheelPosition(metier.getName(), true));
		assertEquals(2, MetierManager.getWheelPosition(metier.getName(), false));
		assertEquals(0, MetierManager.getWheelPosition("", true));
		assertEquals(0, ContratManager.getWheelPosition("Inconnu", false));
		assertEquals(metier.getName(), MetierManager.getMetierByID(metier.getId()).getName());
		// An id of -1 finds no entry and gives null.
		assertNull(NiveauManager.getNiveauByID(-1));
	}
}
