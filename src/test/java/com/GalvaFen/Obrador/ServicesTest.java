/*
 * Checks the game's billing, sharing, email, review, ad, promo-code and offer-wall paths end to
 * end under Robolectric, judged by the player's money, the Robolectric log, started intents, alert
 * titles and the saved file. Each test starts a fresh activity at the title with the player bob
 * named; calendar() and readHelp() move through screens, and until() pumps frames while network
 * answers arrive.
 */
package com.GalvaFen.Obrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.GalvaFen.Utilities.Billing.Amazon.AmazonPurchasingObserver;
import com.GalvaFen.Utilities.Billing.BillingStorage;
import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.Obrador.main.GameHost;
import com.Obrador.main.ObradorActivity;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import servers.PromoServer;

/**
 * The outside services as the game reaches them, through their stand-ins. A new player
 * starts with $100; each share pays FarmkilleDaySelect.SCOPAYOFF ($25).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	GameHost host;
	/**
	 * Read in start, after GameHost has released the previous run's singleton.
	 */
	FarmkilleData data;
	
	@Before
	public void start() {
		host = new GameHost(ObradorActivity.class);
		host.run(4);
		host.type("bob");
		host.tap(-162, 55); // OK takes the name,
		host.tap(-162, 55); // then goes to the title
		data = FarmkilleData.Singleton();
	}
	
	@After
	public void finish() {
		host.finish();
	}
	
	/** Continue, to the calendar, and read Geezer's help. */
	void calendar() {
		host.tap(0, 32);
		readHelp();
	}
	
	void readHelp() {
		host.run(3);
		for(int i = 0; i < 20 && ObradorHelp.Singleton().visible(); i++) {
			host.tap(0, 0);
			host.run(1);
		}
	}
	
	void until(BooleanSupplier done) {
		// Waits on the wall clock, up to 10 s, one frame at a time; it does not fail on timeout,
		// so the assertion that follows reports it.
		for(long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			host.frame();
		}
		host.run(0.5f);
	}
	
	Intent started() {
		return shadowOf(host.activity).getNextStartedActivity();
	}
	
	static long logged(String text) {
		// Counts the log lines whose message contains text.
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
	}
	
	static String alert() {
		// Concatenation turns a null title into the text "null" instead of throwing.
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}
	
	@Test
	public void farmCashPackAddsNothingOffline() {
		calendar();
		host.tap(-322, 185); // day 1
		host.tap(0, -329); // Go
		readHelp();
		host.tap(0, -330); // Farm Cash
		readHelp();
		host.tap(-306, 104); // the $1000 pack
		host.tap(-90, -188); // buy
		assertEquals(1, logged("purchase request"));
		BillingStorage stored = new BillingStorage(host.activity);
		// The request is logged, yet nothing is stored and the money stays at 100.
		assertTrue(stored.transactionIDs.isEmpty() && stored.completedPurchases.isEmpty());
		assertEquals(100, data.player.money);
	}
	
	/** The test answers as a paid store would; an answer to no request of the game's is dropped. */
	@Test
	public void paidPurchaseIsCreditedOnceAndSaved() throws Exception {
		calendar();
		Constructor<Receipt> receipt = Receipt.class.getDeclaredConstructor(String.class, String.class, String.class);
		Constructor<PurchaseResponse> response = PurchaseResponse.class.getDeclaredConstructor(String.class,
				PurchaseResponse.PurchaseRequestStatus.class, Receipt.class);
		// The receipt and response constructors are made accessible, so the test can build answers
		// the way the store hands them over.
		receipt.setAccessible(true);
		response.setAccessible(true);
		// Only "paid" is registered as the game's request, for petty cash; "forged" is not.
		BillingWrapper.addRequestID(host.activity, "paid", MoneyPurchaseMenu.PURCHASEID_PETTYCASH);
		AmazonPurchasingObserver store = new AmazonPurchasingObserver(host.activity);
		store.onPurchaseResponse(response.newInstance("paid", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				receipt.newInstance(MoneyPurchaseMenu.PURCHASEID_PETTYCASH, "CONSUMABLE", null)));
		store.onPurchaseResponse(response.newInstance("forged", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				receipt.newInstance(MoneyPurchaseMenu.PURCHASEID_UNLIMITED, "CONSUMABLE", null)));
		host.run(2);
		// 100 + 1000 = 1100, credited once.
		assertEquals(1100, data.player.money);
		assertEquals("Purchase Success", alert());
		assertEquals(1, logged("Money purchased : obrador.pettycash"));
		data.player.money = 0;
		// Zeroing the money and reading the file back shows the credit was saved.
		data.readPlayerFromFile();
		assertEquals(1100, data.player.money);
	}
	
	@Test
	public void facebookButtonPostsAndPays() {
		calendar();
		host.tap(-280, -337);
		// 100 + 25 = 125.
		until(() -> data.player.money == 125);
		assertEquals(1, logged("POST /me/feed message="));
		assertEquals(125, data.player.money);
	}
	
	@Test
	public void twitterButtonTweetsOnceApprovedAndPays() throws Exception {
		calendar();
		host.tap(-370, -337);
		host.approve();
		until(() -> data.player.money == 125);
		List<String> statuses = GameHost.twitter.statuses;
		assertTrue(statuses.get(statuses.size() - 1).endsWith("#Obrador"));
		assertEquals(125, data.player.money);
	}
	
	@Test
	public void emailAndReviewStartTheirIntents() {
		calendar();
		host.mainLoop().doEmail(); // what the screens' emailPress calls; no button is wired to it
		Intent email = started();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("#Obrador"));
		host.tap(387, -327); // Like
		assertEquals("market://details?id=com.Obrador.main", started().getDataString());
		// Money rises by exactly one $25 share across the email and the Like.
		assertEquals(125, data.player.money);
	}
	
	/** Each share pays once until a new day is won; the title's Like pays nothing (no save read yet). */
	@Test
	public void sharesPayOncePerDayAndNotOnTheTitle() {
		host.tap(387, -320); // the title's Like
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		calendar();
		assertEquals(100, data.player.money);
		host.tap(387, -327);
		// Two Likes pay once, 125; Facebook then pays 150, and its second post pays nothing.
		host.tap(387, -327);
		host.tap(-280, -337);
		until(() -> data.player.money == 150);
		host.tap(-280, -337);
		until(() -> logged("POST /me/feed") == 2);
		assertEquals(150, data.player.money);
		data.player.onLevelCompleted(1);
		readHelp(); // a perfect day
		host.tap(-280, -337);
		host.tap(387, -327);
		// After a new day is won, Facebook and the Like each pay again: 150 + 25 + 25 = 200.
		until(() -> data.player.money == 200);
		assertEquals(200, data.player.money);
	}
	
	@Test
	public void tapjoyShowsNothingAndTheGameGoesOn() {
		host.tap(0, -320); // Daily Deal
		assertEquals(2, logged("Tapjoy is not available")); // the banner at start, then the featured app
		calendar();
		host.tap(-460, -337); // Tapjoy
		assertEquals(1, logged("showOffers"));
		long checks = logged("tpionts 0"); // Continue checked the points
		// Pausing and resuming checks the points once more, adding one log line.
		host.controller.pause().resume();
		host.run(1);
		assertEquals(checks + 1, logged("tpionts 0"));
		host.tap(-322, 185);
		host.tap(0, -329);
		host.run(3);
		assertEquals("DayLevel", host.mainLoop().current().getClass().getSimpleName());
		assertEquals(100, data.player.money);
	}
	
	@Test
	public void promoCodeFromTheCalendarOptions() throws Exception {
		// 100 + 300 = 400 once the code is redeemed; a bad code leaves the money unchanged, and
		// the file read back still holds 400.
		new PromoServer("ak2010good=300");
		calendar();
		host.tap(452, 324); // pause
		host.tap(0, -165); // options
		host.tap(-477, 349); // promo code
		host.type("ak2010good");
		host.tap(300, 200);
		assertEquals(400, data.player.money);
		assertEquals("Promo Redeemed", alert());
		host.dialog(true);
		host.tap(-477, 349);
		host.type("ak2010bad");
		host.tap(300, 200);
		assertEquals(1, logged("Bad Promo Code"));
		data.player.money = 0;
		data.readPlayerFromFile();
		assertEquals(400, data.player.money);
	}
	
	@Test
	public void adPressIsLogged() {
		host.tap(0, -232); // More Games
		host.tap(0, 100);
		assertEquals(1, logged("Edible Ad Pressed"));
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}
}
