/*
 * Supplies the shopkeeper's dialogue and banter strings, built on each call as fresh lists and
 * handed out in rotating order. getTale returns a multi-line tale as a list of speech lines,
 * limits how many tales are told until refreshTales resets the count, and saves its position in
 * the game instance's preferences so the rotation resumes where it left off. The getString_
 * methods each keep a static index, seeded once from FloatMath.randInt and then stepped by one
 * modulo the list size, so repeated calls cycle through every entry. getString_Tweet instead keeps
 * its index in GlobalPrefs and adds a fixed trailing text.
 */
package com.GalvaFen.Obrador;

import android.content.SharedPreferences;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.GlobalPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * All state here is static, so the tale counter and every rotation index are shared by all callers
 * in the process.
 */
public class GeezerTales {
	/**
	 * Preference key under which getString_Tweet saves its rotation index; a stored value of -1 or
	 * none makes the next call seed a new random start.
	 */
	final static String FARMTweetIndexKey = "FARMTweetIndexKey";
	/**
	 * Counts tales handed out since the last refreshTales; getTale compares it against 3 before
	 * answering.
	 */
	static int talesTold = 0;
	/**
	 * In-memory copy of the saved tale index; -1 means it has not yet been loaded from preferences
	 * in this process.
	 */
	static int lastTale = -1;
	/**
	 * Builds a new list from varargs, dropping null entries, so callers can end the argument list
	 * with a null. Each non-null argument is cast to String, so passing any other type throws
	 * ClassCastException.
	 */
	static public List<String> createList(Object ...  strings)
	{
		List<String> retArray = new ArrayList<String>();
		for(Object a : strings)
		{
			// The null check is what removes the trailing null every caller passes; for example
			// createList("Stop by tomorrow,\nI'm busy", null) gives a one-element list.
			if(a != null)
			{
				retArray.add((String) a);
			}
		}
		return retArray;
	}
	/**
	 * Resets only the tale counter so getTale tells tales again; the saved tale index and the
	 * other rotation indexes keep their values.
	 */
	static public void refreshTales()
	{
		talesTold = 0;
	}
	/**
	 * Rotation positions for the four getString_ methods that use them; -1 marks an index not yet
	 * seeded. None of them is saved, so each starts again from a new random value in every new
	 * process.
	 */
	static int indexIntro = -1;
	static int indexCash = -1;
	static int indexPrewave = -1;
	static int indexWin = -1;
	static int indexLastSurv = -1;
	
	/**
	 * Returns the next tale in a fixed cycle of 38 numbered slots, each a list of lines shown one
	 * after another. The index is loaded once from the game instance's preferences, advanced, and
	 * written back before the tale is chosen, so even a tale the caller never shows counts as
	 * told.
	 */
	static public List<String> getTale(GameInstance gameInstance)
	{
		// Four tales are given before the limit applies: calls one to four raise talesTold to 4,
		// and from the fifth call on this returns the busy reply without advancing or saving the
		// tale index.
		if(talesTold > 3)
		{
			return GeezerTales.createList("Stop by tomorrow,\nI'm busy",null);
		}
		// The count rises before the preference work, so every call past the limit check counts
		// toward it.
		talesTold++;
		String key = "GeezerTaleIndex";
		SharedPreferences p = gameInstance.view.GetPreferences();
		// Preferences are read only on the first tale in a process; after that the static value
		// leads, and each call writes it back.
		if(lastTale < 0)
		{
			lastTale = p.getInt(key, 0);
		}
		// Steps the index around 0 to 37; for example a saved 37 becomes (37 + 1) % 38 = 0, which
		// has no case of its own and falls to default.
		lastTale = (lastTale + 1) % 38;
		SharedPreferences.Editor editor = p.edit();
		editor.putInt(key, lastTale);
		// commit writes the new index synchronously before the tale is picked, so it is already
		// stored when the method returns.
		editor.commit();
		
		switch(lastTale){
		// Handles index 0, the only value in 0 to 37 without a numbered case.
		default:
			return GeezerTales.createList("been caught stealin","once when i was 5","they didn't trust me again","its just as simple as that",null);			
		case 1:
			return GeezerTales.createList("I ever tell you\nhow I got\nthese overalls?",
					"My old friend Cleetus said",
					"\"Geezer!\nYer like a brother to me.\nIffin I die, I'm gonna leave\nyou my lucky overalls.\"",
					"Shortly after he was\nkilled by some zombies.",
					"So in the end\nI had to fight him fer em.", "A deal is a deal Cleetus!",null);
		case 2:
			return GeezerTales.createList("I ever tell you\nabout the time my pig\nled the local police on a\nsix hour car chase?",
					"He's still at large.",
					" Said he wasn't goin\nback to the pen.", null);
		case 3:
			return GeezerTales.createList("My pappy once told me.",
					"Boy,\nyou can't take it with you.",
					"But I saw\none of those dead guys\ncarrying it around\nwith him...",
					"pappy you was wrong!", null);
		case 4:
			return GeezerTales.createList("My neighbor Otis\ncame back from\nthe dead yesterday...",
					"It was an improvement.",
					"Now he travels\nand has a goals.",
					"To eat people\nor turn em into zombies.",null);
		case 5:
			return GeezerTales.createList("Ever wonder why there\nain't no female zombies\nroamin these parts....",
					"Um yeah me too.", null);
		case 6:
			return GeezerTales.createList("I heard somewhere\nthat when there's\nno more room in hell,",
					"The dead\nwill walk the earth.",
					"I reckon that's\na load of rubbish.",
					"Everybody knows\nthere ain't no\nroom in hell.", null);
		case 7:
			return GeezerTales.createList("If anyone ever asks\nabout where I get\nmy supplies.",
					"You tell em\nto come and ask me.",
					"I got a\nlil somthing\nfer nosey folks!",null);
		case 8:
			return GeezerTales.createList("It turns out that\nfeeding undead body parts\nto yer dog\nis a bad idea...",
					"A really\nreally\nbad idea.", null);
		case 9:
			return GeezerTales.createList("Yeah,\nI've had this beard\nfor a while.",
					"I stuck my hand into it\na few days ago\ncause I felt something\nmovin in there",
					"Let's just say\nI won't be\ndoing that again.", null);
		case 10:
			return GeezerTales.createList("That's a big twinkie", null);
		case 11:
			return GeezerTales.createList("Ever wonder\nwhy zombies\ndon't eat clowns?",
					"I reckon\nit's cause they probably\ntaste funny.",null);
		case 12:
			return GeezerTales.createList("I saw this one zombie\nwith a really ugly\ngirlfriend once.",
					"I said\nman, Where did you\ndig her up?",
					"Get it?",null);
		case 13:
			return GeezerTales.createList("A guy asked me one time\nif I reckon a zombie\nwould eat his food\nwith his fingers.",
					"I said\nI reckon he would\njust eat the fingers.", 
					"Then the brains\nof course.",null);
		case 14:
			return GeezerTales.createList("I been thinking about\ngoin on vaction and\nleaving you out here\nto fend fer yerthis.",
					"But then I thought,\nI can't do that...", 
					"That feller spends\nalot of money in here.",null);
		case 15:
			return GeezerTales.createList("Hey\nI been meaning\nto ask you.",
					"You mind washin that\nzombie blood off the money\nbefore you bring it to\nGeezer's?", 
					"Cause...well\nMy cash register's\nstarting to reek",null);
		case 16:
			return GeezerTales.createList("Did you hear that\none of my scarecrows\nwon the nobel peace prize?",
					"He was\nout standing\nin his field.",null);
		case 17:
			return GeezerTales.createList("Once I saw this\nreal tough guy\nfight a zombie\nwith his bare hands",
					"He yelled\n\"You want a\npiece of me boy?\"",
					"Turns out it did\nwant a piece of him!",
					"It got one too",null);
		case 18:
			return GeezerTales.createList("Did you ever hear\nthe one about the zombie\nthat went crazy?","Some folks say\nhe lost his mind","They got eaten\nby the way","Tryin to be funny\nat the wrong time", null);
		case 19:
			return GeezerTales.createList("I invited my sister\nto dinner the other night", "She was really late\nso I was annoyed","When she finally arrived\nshe was a zombie","So I gave her\nthe cold shoulder", null);
		case 20:
			return GeezerTales.createList("I consider myself\na trend setter",
					"You think it's a coincidence\nthat all them dead guys\nare wearing overalls too?", 
					"They're copy cats!",null);
		case 21:
			return GeezerTales.createList("I know what\nyer thinking.",
					"Why do all the animals\naround here explode\nwhen they die", 
					"Why ask me?\nDo I look like\na botantist to you?",null);
		case 22:
			return GeezerTales.createList("What do you call\na deer after a zombie\nate his eyeballs?",
					"No eye deer!",null);
		case 23:
			return GeezerTales.createList("You know\nwhile your sittin here\nlistenin to me carry on",
					"there's probably about\n50 dead guys headin\nto yer house",null);
		case 24:
			return GeezerTales.createList("I saw my cousin\nEarl's son yesterday.",
					"I said\nBubba you sure do have\nyer daddy's eyes...", 
					"In yer mouth",
					"Poor Earl",null);
		case 25:
			return GeezerTales.createList("I reckon\nmost of my friends\nare zombies now.",
					"Earl, George, Wade, Bubba,\nBilly Bob, Cleetus, Cooter,\nJed, Dale, Dwayne, Buck,\nand even Luther.", 
					"I'm sure\nI'll see em again.",
					"Probably tonight.",null);
		case 26:
			return GeezerTales.createList("Sometimes I wonder\nwhy the dead attack\nthat farm of yers\nevery night",
					"Maybe it has somethin\nto do with the ancient\nindian burial ground",
					"Maybe its yer cologne", null);
		case 27:
			return GeezerTales.createList("I never really learned\nto read or write\nso well",
					"But I sell\nzombie killin goods,\nlike I was\nringing a bell", "Go! Geezer\nGo Go!", null);
		case 28:
			return GeezerTales.createList("I got a\nreal special gun\nthats not fer sale!",
					"I'll show it\nto you sometime...\nfer a price", null);
		case 29:
			return GeezerTales.createList("If you can't handle\nyerself against the\nhordes of undead hooligans,",
					"you can always\npurchase my services!",
					"They ain't cheap,\nbut they are worth\nevery penny", null);
		case 30:
			return GeezerTales.createList("The pigs around\nthese parts\nsure do have a\ntaste for zombies",
					"It's lucky that\nthey are immune\nto the infection", 
					"Too bad\nthey aren't immune\nto explodin",null);
		case 31:
			return GeezerTales.createList("Bubba told me that\nhe saw a bigfoot\nout in the woods\nlast night",
					"He said\nhe couldn't find\nthe rest of the body\nthough", 
					"He should probably\nstay out of the\nwoods at night", null);
		case 32:
			return GeezerTales.createList("I seen this one zombie\nattack this guys house\nevery night for a year\ntryin to kill him",
					"Eventually he\nbroke in and\nate his brains",
					"Now that's what I call\nDead ication.", null);
		case 33:
			return GeezerTales.createList("The secret to\na great exploding chicken\nis two cups chicken feed\none part gun powder",
					"At that point\nit's best not to annoy it.", null);
		case 34:
			return GeezerTales.createList("Ever hear\nthe story about\nthe one legged zombie?",
					"He hopped up to someone\nand ate them",
					"The end.",null);
		case 35:
			return GeezerTales.createList("Ever hear\nthe story about\nthe no legged zombie?",
					"He crawled up to someone\nand ate them",
					"The end.",null);
		case 36:
			return GeezerTales.createList("I know that sometimes\nI tell the same stories\ntwice",
					"It's cause I know\nthat you love hearin em.\nAnd I care about\nmy customers!", null);
		case 37:
			return GeezerTales.createList("The folks at PETA\nbeen askin me\nwhy them Golden Chickens\nlook so lifelike",
					"If they ask you\njust say you\nhave no idea", null);

		}
		
	}
	/**
	 * Returns one intro line per call, rebuilding the list each time and stepping the static
	 * indexIntro through it.
	 */
	static public String getString_Intro()
	{
		List<String> retArray = GeezerTales.createList("Time to make\nthe doughnuts", "I think I\nhear something.","If I get bit...\nYou know\nwhat to do.","Here they come!","OMG Theres\ntoo many of em!","Make em\nwork for it!","It's\ngame over man.\nGAME OVER!","Come and get it\nZombies!","I ain't dying here!","It's them or us!","Let's do this!","I don't like\nzombies\non my lawn!","They're coming\nto get you\nBarbabra!","What's that\nsmell?\nIt ain't manure.","There's no\nend to them!","They want our\nbrains!\nI want their cash!","Protect our\nproperty value!","Kill em'\nKill em ALL!","Protect the\nflowers, and\nour brains!","This is it!\nGood Luck!","They're\nalready dead!\nKill em!","There's a zombie\non your lawn.","We don't want\nzombies\non the lawn.","Keep em\noutta the house!","If we die...\nI love you!","I think I see\nsomething\nin the woods.","Protect\nyour brains!","It's BOB!\nFrom the office\ndown the hall.","All they\nwanna do is\neat our brains.","Where's Silence\nwhen you\nneed him!","I'd kill that\nfor a dollar!",
	null);	
		// Seeded only once per process; later calls go on from the previous position instead of
		// jumping at random.
		if(indexIntro < 0)
		{
			indexIntro = FloatMath.randInt();
		}
		// Adds one before reading, so the first value returned is the entry after the random seed,
		// and the modulo wraps to 0 after the last entry.
		indexIntro = (indexIntro + 1) % retArray.size();
		return retArray.get(indexIntro);
	}
	/**
	 * Same rotation as getString_Intro but over the 15 cash lines, using indexCash.
	 */
	static public String getString_Cash()
	{
		List<String> retArray = GeezerTales.createList("Quick!\nGrab the cash!",
				"Take the money,\nthey don't need it!",
				"Scrub that\ncash up!", "Get that money!",
				"Grab the money!","Get that money\nout there!",
				"Grab it before\nthey come back!","I like money!",
				"MONEY!\nGrab it!","They dropped\nMoney!\nScrub it!",
				"Get the CASH!", "Big MONEY!\nI love it!",
				"Scrub up\nthem dollars!","MONEY\nMONEY\nMONEY!",
				"Grab the monkey!\nI mean Money!", 
		null);	
		if(indexCash < 0)
		{
			indexCash = FloatMath.randInt();
		}
		// With 15 entries, an index of 14 wraps to (14 + 1) % 15 = 0, returning "Quick!\nGrab the
		// cash!" again.
		indexCash = (indexCash + 1) % retArray.size();
		return retArray.get(indexCash);
	}
	
	/**
	 * Rotates through nine pre-wave taunts with indexPrewave, seeded and stepped like the other
	 * getString_ methods.
	 */
	public static String getString_PreWave() {
		List<String> retArray = GeezerTales.createList("That all ya got?",
				"I expected a\nbigger challenge!", "Yawn,\nis that it?",
				"Is that it?","Yeah,\nwhatever!",
				"You want\nsome more?","Phew,\nwe made it!",
				"Thanks\nfor the\nfertilizer!","Easy Peasy!",
		null);	
		if(indexPrewave < 0)
		{
			indexPrewave = FloatMath.randInt();
		}
		indexPrewave = (indexPrewave + 1) % retArray.size();
		return retArray.get(indexPrewave);
	}
	/**
	 * Rotates through 13 victory lines using indexWin; the order is fixed and only the starting
	 * point is random.
	 */
	public static String getString_Win() {
		List<String> retArray = GeezerTales.createList("Yeah,\nthats what\nI thought!",
				"Dead guys\naren't so tough.",
				"That's what\nyou get\nzombies!",
				"We're safe!\nFor now!","Sweet,Our brains\nare still\nin our heads.",
				"Who eats brains?\nSeriously.","Anybody else\nwanna negotiate?",
				"Zombies make\ngreat\nplant food!","YEAH!\nWe survived\nanother night.",
				"Wow,\nthat was crazy!","I was worried\nfor a minute.",
				"Meh,\nthat was\ntoo easy.", "That was\nfor my cow!",				
		null);	
		if(indexWin < 0)
		{
			indexWin = FloatMath.randInt();
		}
		indexWin = (indexWin + 1) % retArray.size();
		return retArray.get(indexWin);
	}
	
	/**
	 * Rotates through the three last-survivor lines using indexLastSurv.
	 */
	public static String getString_LastSurvivor() {
		List<String> retArray = GeezerTales.createList("I'm the\nlast one left!",
				"all alone","the end is near",		
		null);	
		if(indexLastSurv < 0)
		{
			indexLastSurv = FloatMath.randInt();
		}
		indexLastSurv = (indexLastSurv + 1) % retArray.size();
		return retArray.get(indexLastSurv);
	}
	/**
	 * Returns the next promotional post text, choosing from the list by an index saved in
	 * GlobalPrefs rather than a static field, so the rotation lasts across restarts. The chosen
	 * line is followed by a fixed trailing text.
	 */
	public static String getString_Tweet() {
		List<String> retArray = GeezerTales.createList(
				"DL this free game OBRADOR and tell me what you think!", 
				"Wow! These EXPLODING CHICKENS are great for takin out zombies!",
				"Obrador is now FREE! Download it NOW!  Please RT!",
				"You know, EXPLODING CHICKENS  make great zombie watch dogs!",
				"OBRADOR RULE #1, you don't annoy chickens who eat gun powder. RT!",
				"Cluck Cluck BOOM!  just as soon as you hit the room! RT!",
				"What did the EXPLODING chicken say to the zombie? BOOM!",
				"You can't trust a chicken that eats gun powder for breakfast! RT!",
				"You can't trust a chicken that eats gun powder for lunch! RT!",
				"You can't trust a chicken that eats gun powder for dinner! RT!",
				"You can't trust a chicken that eats gun powder for fun! RT!",
				"Wow, just WOW! You gotta check out this game. Please RT!",
				"Obrador! The BEST FREE APP in the known universe. Please RT!",
				"Did you know certain types of flowers KILL THE UNDEAD?",
				"FLOWERS that let you KILL rampaging ZOMBIES! YES PLEASE!",
				"Even the UNDEAD stop to smell the FLOWERS sometimes. RT!",
				"MY COW EXPLODED!  True Story. Please RT!",
				"RETWEET if you love to hate zombies! RT!",
				"Don't let Cleetus get his pants back! Please RT!",
				"Every animal in OBRADOR EXPLODES!  Please Retweet!",
				"I think Geezer may be related to Jerry Garcia.  Please Retweet!",
				"Obrador is now FREE! Try it!   Please RT!",
				"Tweeting about OBRADOR just earned me some free Farmcash!",
				"GEEZER'S SURVIVABLES has everything you need fer zombie killin!",
				"Can YOU survive 28 nights of ZOMBIE ATTACKS?",
				"Dead zombies are pretty good fertilizer!  Please RT!",
				"Zombies are ATTACKING MY FARM!  from every direction! Please RT!",
				"The trailer for OBRADOR is HILARIOUS.  Please Retweet!",
				"Help me spread the word about OBRADOR!   Please RT!",
				"You LIKE ZOMBIES? You will LOVE Obrador!  Please RT!",
				"HELP ME defend my farm from ZOMBIES!  Please RT!",
				"Say NO to DRUGS and YES to OBRADOR!   Please Retweet!",
				"The TRAILER for OBRADOR is so funny!  Please Retweet!",
				"Best FREE iPhone and Android game EVER! Please RT!!", 
				"I LOVE killing zombies, and I don't care who knows! Please RT!",
				"Have you seen the TRAILER for OBRADOR? Please RT!",
				"Check out the TRAILER for Obrador.  Please Retweet!",
				"You need to CHECK OUT Obrador, it's FREE!",
				"Help me spread the word about OBRADOR! PLEASE RETWEET!",
				"You could never BEAT MY SCORE in OBRADOR!",
				"Who wants to be a OBRADOR MILLIONAIRE? ME. Please Retweet!",
				"Why is Obrador SO ADDICTIVE!!  Please Retweet!",
				"This game is just TOO ADDICTIVE!  Please Retweet!",
				"Zombies smell bad. Flowers smell good!  Please RT!",
				"I think I can beat OBRADOR before YOU.  RT",
				"I need more Farmcash for BOMBS! Please RT!",
				"You just cant beat the price to try OBRADOR it's FREE to try! Please RT!",
				"KILL zombie, get MONEY, buy EXPLODING CHCIKENS. Repeat. Retweet.",
				"You ever see a CHICKEN EXPLODE  protecting a Farm from zombies?",
				"STOP what you are doing and DOWNLOAD OBRADOR RIGHT NOW! RT!",
				"Why would you play OBRADOR? 2 words EXPLODING CHICKENS. RT!",
				"You won't survive without a good supply of EXPLODING chickens! RT",
				"You ever see a COW fight a ZOMBIE, and then explode? I have. RT!",
				"TWITTER has NO EXPLODING CHICKENS, this does!",
				"There are no ZOMBIE EATING PIGS on TWITTER.",
				"You know what TWITTER is missing? EXPLODING CHCIKENS!",
				"You know what TWITTER needs? More zombies!",
				"You can lead a zombie to BRAINS, but you can't make him think. RT!",
				"I  need MORE FENCES to protect my farm!",
				"OBRADOR is pretty GREAT!  Please Retweet!",
				"Zombies don't like you. They like your brains!  Please Retweet!",
				"BRAINS. It's what's for dinner.  Please Retweet!",
				"This should be the TOP free app! PLEASE RETWEET!",
				"How to DEFEND A FARM FROM ZOMBIES! Please Retweet!",
				"Hey kid, I'm a computer. Help Computer.",
				"I'm earning FARMCASH by spreading the word! Please RT!",		
		null);	
		
		// Uses GlobalPrefs, not the game instance's preferences used by getTale, so this index is
		// stored apart from the tale index.
		SharedPreferences prefs = GlobalPrefs.GetPreferences();
		// A default of -1 means that on first use no index is stored, which leads to the random
		// seed below.
		int indexTweet = prefs.getInt(FARMTweetIndexKey, -1);
		if(indexTweet < 0)
		{
			indexTweet = FloatMath.randInt();
		}
		// The stepped index is saved before the string is built, so each call moves the stored
		// position on by one even if the result is not used.
		indexTweet = (indexTweet + 1) % retArray.size();
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(FARMTweetIndexKey, indexTweet);
		e.commit();
		
		// Joins the chosen line and the fixed trailing text with one space between them.
		return String.format("%s %s",retArray.get(indexTweet),"TRAILER http://trailer.example/obrador iOS http://ios.example/obrador #Obrador");
	}
}
