import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Writes the game's assets from the description in content.txt. Run by the build:
 * java tools/ContentGenerator.java tools/content.txt target/assets
 *
 * Each kind below writes the exact layout its reader parses (the readers' write() methods mirror
 * it): little-endian, strings as an int length and ASCII bytes, ".png" after a name with no dot.
 * Every texture and sound the data names is made too: a plain image, a silent MP3.
 */
public class ContentGenerator {
	static File out;
	static final Map<String, Map<String, String>> templates = new HashMap<>();
	static final Map<String, Object[]> images = new TreeMap<>();
	static final TreeSet<String> sounds = new TreeSet<>();
	static final Map<String, String> aliases = new HashMap<>();
	/** Spawn points just outside the 1024x768 view, inside the 1200x1200 physics world. */
	static final int[][] EDGES = { { -560, 0 }, { 560, 0 }, { 0, 420 }, { 0, -420 }, { -560, 300 }, { 560, -300 }, { 560, 300 }, { -560, -300 } };
	
	public static void main(String[] args) throws IOException {
		out = new File(args[1], "Content/Zombie");
		if(out.exists()) {
			try(Stream<Path> old = Files.walk(out.toPath())) {
				old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		for(String line : Files.readAllLines(new File(args[0]).toPath())) {
			List<String> t = tokens(line.trim());
			if(t.isEmpty() || t.get(0).startsWith("#")) {
				continue;
			}
			String kind = t.get(0);
			if(kind.equals("img") || kind.equals("grid")) {
				int[] size = pair(t.get(1));
				int at = 3; // an optional #colour, then the names
				String shape = kind.equals("grid") ? "grid" : t.get(2);
				int[] cells = kind.equals("grid") ? pair(t.get(2)) : new int[] { 1, 1 };
				Color c = t.get(at).startsWith("#") ? colour(t.get(at++)) : null;
				for(String name : t.subList(at, t.size())) {
					for(String n : expand(name)) {
						image(n, size[0], size[1], shape, c == null && !shape.equals("grid") ? hue(n) : c, cells);
					}
				}
			} else if(kind.equals("sound")) {
				for(String name : t.subList(1, t.size())) {
					sounds.addAll(expand(name));
				}
			} else if(kind.equals("def")) {
				Map<String, String> p = params(t.subList(3, t.size()), t.get(2));
				templates.put(t.get(1), p);
			} else if(kind.equals("night")) {
				night(Integer.parseInt(t.get(1)), t.get(2), t.subList(3, t.size()));
			} else {
				for(String name : expand(t.get(1))) {
					P p = new P(name, params(t.subList(2, t.size()), kind));
					write(p.s("kind", kind), p);
				}
			}
		}
		for(String s : sounds) {
			String path = s.substring(0, s.length() - 4) + ".mp3";
			save(mp3(), "Sound", path);
		}
		for(Map.Entry<String, Object[]> e : images.entrySet()) {
			drawImage(e.getKey(), e.getValue());
		}
	}
	
	// ---- the description -------------------------------------------------------------------
	
	/** Words split at spaces; "quoted words" keep theirs. */
	static List<String> tokens(String line) {
		List<String> t = new ArrayList<>();
		Matcher m = Pattern.compile("([^\\s\"]*)\"([^\"]*)\"|(\\S+)").matcher(line);
		while(m.find()) {
			t.add(m.group(3) != null ? m.group(3) : m.group(1) + m.group(2));
		}
		return t;
	}
	
	/** "Night_{001-028}" gives Night_001 to Night_028, numbers as wide as the first. */
	static List<String> expand(String name) {
		Matcher m = Pattern.compile("\\{(\\d+)-(\\d+)\\}").matcher(name);
		List<String> names = new ArrayList<>();
		if(!m.find()) {
			names.add(name);
			return names;
		}
		for(int i = Integer.parseInt(m.group(1)); i <= Integer.parseInt(m.group(2)); i++) {
			String n = String.format("%0" + m.group(1).length() + "d", i);
			names.add(name.substring(0, m.start()) + n + name.substring(m.end()));
		}
		return names;
	}
	
	/** key=value words over the template's; "#rrggbb" is c=, "WxH" is size=. */
	static Map<String, String> params(List<String> words, String base) {
		Map<String, String> p = new LinkedHashMap<>();
		if(templates.containsKey(base)) {
			p.putAll(templates.get(base));
		} else {
			p.put("kind", base);
		}
		for(String w : words) {
			if(w.startsWith("#")) {
				p.put("c", w.substring(1));
			} else if(w.matches("\\d+x\\d+")) {
				p.put("size", w);
			} else {
				int eq = w.indexOf('=');
				p.put(w.substring(0, eq), w.substring(eq + 1));
			}
		}
		return p;
	}
	
	/** "WxH", or one number for a square. */
	static int[] pair(String wxh) {
		String[] v = wxh.split("x");
		return new int[] { Integer.parseInt(v[0]), Integer.parseInt(v[v.length - 1]) };
	}
	
	static class P {
		final String name;
		final Map<String, String> m;
		
		P(String name, Map<String, String> m) {
			this.name = name;
			this.m = m;
		}
		
		double f(String k, double d) {
			return m.containsKey(k) ? Double.parseDouble(m.get(k)) : d;
		}
		
		int i(String k, int d) {
			return (int) f(k, d);
		}
		
		String s(String k, String d) {
			return m.getOrDefault(k, d);
		}
		
		Color c() {
			return m.containsKey("c") ? colour(m.get("c")) : hue(name);
		}
		
		int[] size(int w, int h) {
			return m.containsKey("size") ? pair(m.get("size")) : new int[] { w, h };
		}
		
		/** The menus show this text; "_" breaks a line. */
		String desc() {
			return s("desc", name);
		}
	}
	
	// ---- binary blocks ---------------------------------------------------------------------
	
	static class Bin {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();
		
		Bin u8(int... v) {
			for(int x : v) {
				o.write(x);
			}
			return this;
		}
		
		Bin i32(int... v) {
			for(int x : v) {
				for(int s = 0; s < 32; s += 8) {
					o.write(x >> s);
				}
			}
			return this;
		}
		
		Bin f(double... v) {
			for(double x : v) {
				i32(Float.floatToIntBits((float) x));
			}
			return this;
		}
		
		Bin b(boolean... v) {
			for(boolean x : v) {
				o.write(x ? 1 : 0);
			}
			return this;
		}
		
		Bin s(String t) {
			i32(t.length());
			for(char c : t.toCharArray()) {
				if(c > 127) {
					throw new IllegalArgumentException("not ASCII: " + t);
				}
				o.write(c);
			}
			return this;
		}
		
		Bin add(Bin b) {
			o.writeBytes(b.o.toByteArray());
			return this;
		}
	}
	
	static void save(Bin b, String dir, String name) throws IOException {
		save(b.o.toByteArray(), dir, name.contains(".") ? name : name + ".png");
	}
	
	static void save(byte[] bytes, String dir, String name) throws IOException {
		File f = new File(out, dir + "/" + name.replace('\\', '/'));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}
	
	/** TEXINFO: the image's name and the whole image's UVs, corners (L,B) (R,B) (L,T) (R,T). */
	static Bin tex(Bin o, String name) {
		o.b(name != null);
		if(name != null) {
			o.s(name);
		}
		return o.f(0, 1, 1, 1, 0, 0, 1, 0);
	}
	
	/** SOUND: mark, has file, [name, streaming], end. */
	static Bin sound(Bin o, String name) {
		o.u8(1).b(name != null);
		if(name != null) {
			o.s(name).b(false);
			sounds.add(name);
		}
		return o.u8(0);
	}
	
	/** CAMSHAKE: duration, period, amplitude, pad. */
	static Bin shake(Bin o, double seconds) {
		return o.f(seconds, 3, 3.3, 8, 4).u8(0);
	}
	
	/** ANISPRITE: one page of cols x rows cells; frame i shows cell i for `time` seconds. */
	static Bin sheet(Bin o, String page, int cols, int rows, int frames, double time, boolean repeat) {
		o.u8(1).i32(rows, cols).b(repeat, false).i32(frames);
		for(int i = 1; i <= frames; i++) {
			o.f(i * time);
		}
		for(int i = 0; i < frames; i++) {
			o.i32(i);
		}
		return o.i32(1).s(page).i32(0).u8(0);
	}
	
	/** GB: draw level, optional description, end. */
	static Bin gb(Bin o, int level, String desc) {
		o.u8(1).i32(level).u8(2).b(desc != null);
		if(desc != null) {
			o.s(desc);
		}
		return o.u8(0);
	}
	
	/**
	 * GPB: GB, then a CollidableRigidBody of one primitive, w x h. Kinds: solid (a static box that
	 * stops movers), trigger (static, reports contacts), ghost (never collides), mover (dynamic,
	 * pushes and is pushed), shot (dynamic, only reports), blast (static, others report it).
	 */
	static Bin gpb(Bin o, int level, String kind, double w, double h, double mass) {
		boolean dynamic = kind.equals("mover") || kind.equals("shot");
		gb(o, level, null).u8(1);
		o.u8(1).f(dynamic ? 1 / mass : 0, 0, 1, 0, 0, 0, 0, 0).b(false, true).f(0, 0).i32(1);
		o.i32(kind.equals("solid") ? 0 : 1).f(0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, w, h).u8(2).b(false).u8(0);
		o.u8(1).b(kind.equals("solid") || kind.equals("mover"), kind.equals("mover"), kind.equals("ghost"), !kind.equals("blast"), false);
		return o.f(0, 0).i32(0, 0).u8(0).u8(0);
	}
	
	/** GBC: GB, then its children (each a BODYREF with rotation and position), end. */
	static Bin gbc(String desc, Bin... children) {
		Bin o = gb(new Bin(), 0, desc).u8(1).i32(children.length);
		for(Bin c : children) {
			o.add(c);
		}
		return o.u8(0);
	}
	
	/** A child: BODYREF of a file-backed body, its unique name, rotation and position. */
	static Bin ref(int type, String file, String unique, double rot) {
		return new Bin().i32(type).s(file).s(unique).f(rot, 0, 0);
	}
	
	/** A child stored inline: 5 EmptyPhysics, 6 Projectile, 7 ZombieSpawn. */
	static Bin inline(int type, Bin body, String unique) {
		return new Bin().i32(type).add(body).s(unique).f(0, 0, 0);
	}
	
	/** An explosion's EmptyPhysics body: a circle `d` wide that hurts what touches it. */
	static Bin blast(double d) {
		return inline(5, gpb(new Bin(), 3, "blast", d, d, 1).u8(1, 0), "explosion");
	}
	
	/** RigidGameBody: GPB, texture, offset, rotation, scale (the drawn size), spin, colour. */
	static Bin rigidBody(String page, String kind, double w, double h) {
		return tex(gpb(new Bin(), 1, kind, w, h, 1).u8(1), page).f(0, 0, 0, w, h, 0, 1, 1, 1, 1).i32(0).u8(0);
	}
	
	/** AniGameBody: GPB, an inline idle sheet, offset, rotation, scale, spin, colour, BG offset. */
	static Bin aniBody(String page, String kind, double w, double h, double phys, double mass) {
		Bin o = gpb(new Bin(), 3, kind, phys, phys, mass).u8(1);
		return sheet(o, page, 1, 1, 1, 0.5, true).f(0, 0, 0, w, h, 0, 1, 1, 1, 1).i32(0).u8(2).f(0).u8(0);
	}
	
	// ---- the kinds -------------------------------------------------------------------------
	
	static void write(String kind, P p) throws IOException {
		switch(kind) {
			case "rigid" -> rigid(p);
			case "anibody" -> anibody(p);
			case "sprite" -> sprite(p);
			case "font" -> font(p);
			case "pm" -> pm(p);
			case "zombie" -> zombie(p);
			case "animal" -> animal(p);
			case "garden" -> garden(p);
			case "fence" -> fence(p);
			case "mine" -> mine(p);
			case "gun" -> save(gun(p), "Gun", p.name);
			case "turret" -> turret(p);
			case "missile", "grenade" -> thrown(kind, p);
			case "level" -> level(p);
			default -> throw new IllegalArgumentException("unknown kind " + kind);
		}
	}
	
	/** A RigidGameBody file: size, phys (solid, trigger, ghost, shot), colour. */
	static void rigid(P p) throws IOException {
		int[] s = p.size(32, 32);
		String kind = p.s("phys", "ghost");
		String page = "Bodies/" + p.name + ".png";
		image(page, s[0], s[1], kind.equals("solid") ? "box" : "oval", p.c(), null);
		save(rigidBody(page, kind, s[0], s[1]), "RigidGameBody", p.name);
	}
	
	/** An AniGameBody file that shows one still frame. */
	static void anibody(P p) throws IOException {
		int[] s = p.size(32, 32);
		String page = look(p.name, "", p.c(), s);
		save(aniBody(page, "ghost", s[0], s[1], s[0], 1), "AniGameBody", p.name);
	}
	
	/** An AniSprite file: frames cells of a cols x rows page (a glyph sheet when frames > 1). */
	static void sprite(P p) throws IOException {
		int[] g = pair(p.s("grid", "1x1"));
		int frames = p.i("frames", 1);
		String page = "Sprites/" + p.name + ".png";
		image(page, 8 * g[0], 8 * g[1], frames > 1 ? "glyphs" : "oval", p.c(), g);
		save(sheet(new Bin(), page, g[0], g[1], frames, p.f("time", 0.2), true), "AniSprite", p.name);
	}
	
	/**
	 * A Font (SubFont): ASCII 33..126 on a 10x10 column-major page, then each cell's width; the
	 * last cell, used for spaces and any other character, is blank.
	 */
	static void font(P p) throws IOException {
		String page = "Fonts/" + p.name + ".png";
		image(page, 80, 80, "glyphs", p.c(), new int[] { 10, 10 });
		Bin o = tex(new Bin().i32(33, 126).f(0, 0).i32(10, 10), page);
		for(int i = 0; i < 100; i++) {
			o.f(i == 99 ? 0.5 : 0.8);
		}
		save(o.f(1, 1.3), "Font", p.name);
	}
	
	/**
	 * A ParticleMachine with one emitter: n particles (0: no end) every rate seconds, each
	 * width wide, flying out at speed and fading out over age seconds.
	 */
	static void pm(P p) throws IOException {
		Bin o = gpb(new Bin(), 3, "ghost", 10, 10, 1).u8(1).i32(1);
		double age = p.f("age", 0.8), speed = p.f("speed", 60), width = p.f("width", 16);
		Color c = p.c();
		float[] rgb = c.getRGBColorComponents(null);
		o.u8(1).i32(p.i("n", 0), 40).f(1, -1 / age, 0);
		o.f(0, 0, 0, 0, speed, 0, speed, speed, 0, 0, 0, 0, 0, 0, 0);
		o.f(width, width / 4, 1, 0, 0, 0, 0, 0, 0, 0, age, age / 4, p.f("rate", 0.05), 0).b(false);
		o.f(0, age, rgb[0], rgb[1], rgb[2], rgb[0] / 2, rgb[1] / 2, rgb[2] / 2).i32(0).b(true);
		image("Particles/Dot.png", 16, 16, "oval", Color.WHITE, null);
		tex(o, "Particles/Dot.png").u8(2).f(0).u8(3).f(0).u8(0);
		save(o.u8(0), "ParticleMachine", p.name);
	}
	
	/** A creature's page: one still frame for an action, in a shade of its colour. */
	static String look(String body, String action, Color c, int[] s) {
		String page = ("Sprites/" + body + " " + action).trim() + ".png";
		Color shade = switch(action) {
			case "attack", "die" -> mix(c, action.equals("die") ? Color.BLACK : Color.RED, 0.5);
			case "hit", "grow" -> mix(c, Color.WHITE, 0.5);
			default -> c;
		};
		image(page, s[0], s[1], "oval", shade, null);
		return page;
	}
	
	/** Eight direction sheets (N, NE, E, SE, S, SW, W, NW) of one action; time 0: empty sheets. */
	static Bin eight(Bin o, String body, String action, Color c, int[] s, double time, boolean repeat) {
		for(int d = 0; d < 8; d++) {
			if(time > 0) {
				sheet(o, look(body, action, c, s), 1, 1, 1, time, repeat);
			} else {
				o.u8(0);
			}
		}
		return o;
	}
	
	/** The four actions of a zombie or an animal: walk and die, then attack and hit. */
	static Bin actions(Bin o, P p, Bin fields) {
		String body = p.s("body", p.name);
		int[] s = p.size(44, 44);
		Color c = p.c();
		eight(eight(o.add(fields), body, "walk", c, s, 0.5, true), body, "die", c, s, 0.6, false).u8(2);
		return eight(eight(o, body, "attack", c, s, p.f("attacktime", 0.5), false), body, "hit", c, s, 0.2, false);
	}
	
	/** The character (an AniGameBody with the walk sheet), file named by body=, default the name. */
	static Bin character(P p) throws IOException {
		String body = p.s("body", p.name);
		int[] s = p.size(44, 44);
		save(aniBody(look(body, "walk", p.c(), s), "mover", s[0], s[1], 0.8 * s[0], p.f("mass", 1)), "AniGameBody", body);
		return ref(2, body, "character", 0);
	}
	
	/** ZombieMon: the character, speed, attack, life, the 32 sheets, reward, wander time... */
	static void zombie(P p) throws IOException {
		aliases.put(p.s("alias", p.name), p.name);
		Bin o = gbc(null, character(p)).u8(1);
		actions(o, p, new Bin().f(p.f("speed", 40), p.f("attack", 1), p.f("life", 2)));
		o.u8(3).i32(p.i("reward", 5), 0).u8(4).f(p.f("wander", 0)).u8(5).f(1, 1, 1, 1).u8(6).i32(0);
		o.u8(7).f(p.f("jitter", 10)).u8(8).f(0, 0.5);
		for(int i = 0; i < 6; i++) {
			sound(o, null);
		}
		save(o.u8(9).b(false).u8(10).i32(0).u8(0), "ZombieMon", p.name);
	}
	
	/** Animal: the character and its explosion; an animal blows up when its life runs out. */
	static void animal(P p) throws IOException {
		Bin o = gbc(p.desc(), character(p), blast(p.f("blast", 100)), ref(3, "Explosion", "boom", 0)).u8(1);
		actions(o, p, new Bin().f(p.f("speed", 60), p.f("attack", 2), p.f("life", 10), 50, p.f("price", 100)));
		o.u8(3).i32(p.i("unlock", 0)).u8(4).i32(p.i("max", 2)).u8(5).f(p.f("radius", 200), 0.5, 0.1);
		sound(o.b(p.f("burst", 0) != 0).f(0.3).i32(2, 1), "Weapons/Explosion.caf").u8(6);
		sound(sound(sound(o, null).u8(7), null), null).u8(8).i32(0).u8(9).i32(p.i("dps", 0));
		save(o.u8(10).b(false).u8(11).i32(p.i("age", 0)).u8(0), "Animal", p.name);
	}
	
	/** Garden: grows, idles, dies; zombies that touch it are hurt, slowed, stunned or turned. */
	static void garden(P p) throws IOException {
		int[] s = p.size(36, 36);
		Color c = p.c();
		save(aniBody(look(p.name, "", c, s), "trigger", s[0], s[1], s[0], 1), "AniGameBody", p.name);
		Bin o = gbc(p.desc(), ref(2, p.name, "character", 0)).u8(1).b(false);
		sheet(o, look(p.name, "grow", c, s), 1, 1, 1, 1, false).b(false);
		sheet(o, look(p.name, "", c, s), 1, 1, 1, 0.5, true).b(false);
		sheet(o, look(p.name, "die", c, s), 1, 1, 1, 0.6, false);
		o.f(p.f("life", 5), p.f("price", 20)).u8(2).f(p.f("reward", 5)).i32(p.i("age", 3)).u8(3).i32(p.i("unlock", 0));
		o.u8(4).i32(p.i("max", 5)).b(p.f("aggro", 1) != 0).f(p.f("slow", 0), p.f("damage", 0)).i32(0);
		save(o.u8(5).i32(0).u8(6).f(p.f("infect", 0)).u8(7).f(p.f("stun", 0)).u8(0), "Garden", p.name);
	}
	
	/** Fence: one wall a facing (walls turned 0, 45, 90, 135 degrees), price, life... */
	static void fence(P p) throws IOException {
		int[] s = p.size(80, 16);
		image("Bodies/" + p.name + ".png", s[0], s[1], "box", p.c(), null);
		save(rigidBody("Bodies/" + p.name + ".png", "solid", s[0], s[1]), "RigidGameBody", p.name);
		Bin[] walls = new Bin[4];
		for(int k = 0; k < 4; k++) {
			walls[k] = ref(1, p.name, "wall" + k, k * Math.PI / 4);
		}
		Bin o = gbc(p.desc(), walls).u8(1).i32(p.i("price", 30)).f(0, p.f("life", 10)).i32(0, 1, 2, 3, 0, 1, 2, 3);
		sound(sound(o.u8(2).i32(p.i("unlock", 0)).u8(3).i32(p.i("max", 6)).u8(4).i32(0), null), null);
		save(o.u8(5).i32(0).u8(6).b(true).f(p.f("slow", 0), p.f("damage", 0)).u8(0), "Fence", p.name);
	}
	
	/** Mine: a body zombies set off, its explosion (refresh > 0: it hurts again and again). */
	static void mine(P p) throws IOException {
		int[] s = p.size(24, 24);
		image("Bodies/" + p.name + ".png", s[0], s[1], "oval", p.c(), null);
		save(rigidBody("Bodies/" + p.name + ".png", "trigger", s[0], s[1]), "RigidGameBody", p.name);
		Bin o = gbc(p.desc(), ref(1, p.name, "mine", 0), blast(p.f("blast", 120)), ref(3, "Explosion", "boom", 0));
		o.u8(1).i32(1, 2, 0).f(p.f("time", 0.2), p.f("power", 5), p.f("price", 40));
		sound(sound(o, "PlantMine.caf"), "Weapons/Explosion.caf").u8(2).b(false).u8(3).i32(p.i("unlock", 0));
		shake(o.u8(4).b(false).u8(5).i32(p.i("max", 5)).u8(6), 0.5);
		save(o.u8(7).f(p.f("refresh", 0)).u8(0), "Mine", p.name);
	}
	
	/** Gun: child 0 is the projectile (its shot= body), then the seven tagged sections. */
	static Bin gun(P p, Bin... more) {
		Bin proj = gbc(null, ref(1, p.s("shot", "Bullet"), "shot", 0)).u8(1).i32(0).f(p.f("speed", 700)).b(true);
		proj.f(1.5, p.f("power", 1)).u8(2).i32(p.i("pen", 1)).u8(0);
		Bin[] children = new Bin[more.length + 1];
		children[0] = inline(6, proj, "projectile");
		System.arraycopy(more, 0, children, 1, more.length);
		Bin o = gbc(p.desc(), children).u8(1).i32(p.i("sim", 1)).f(p.f("spread", 0.1)).i32(p.i("burst", 1));
		sound(o.f(p.f("auto", 0.1), p.f("rate", 0.3), 0).i32(p.i("cache", 10)), p.s("fire", "gun.caf")).b(false);
		o.u8(2).i32(p.i("price", 100), p.i("ammo", 12), p.i("ammoprice", 10)).u8(3).i32(p.i("clips", 10));
		sound(o, "Weapons/Reload.caf").u8(4).f(p.f("reload", 1)).u8(5).b(false).i32(0);
		return o.u8(6).i32(p.i("up", 100), p.i("upmax", 2)).u8(7).i32(p.i("unlock", 0)).u8(0);
	}
	
	/** Turret: a gun (child 1 the turret itself, 2 its explosion) that aims at zombies in range. */
	static void turret(P p) throws IOException {
		int[] s = p.size(40, 40);
		image("Bodies/" + p.name + ".png", s[0], s[1], "box", p.c(), null);
		save(rigidBody("Bodies/" + p.name + ".png", "trigger", s[0], s[1]), "RigidGameBody", p.name);
		Bin o = gun(p, ref(1, p.name, "turret", 0), blast(p.f("blast", 100)));
		o.u8(1).i32(0).f(3).b(false).f(p.f("range", 250)).u8(2).i32(0).u8(3).i32(p.i("max", 2)).u8(4).i32(2);
		save(sound(o.u8(5).f(0.3, p.f("boom", 10)).u8(6), "Weapons/Explosion.caf").u8(0), "Turret", p.name);
	}
	
	/** Missile or Grenade: its flying body, explosion and smoke, then the tagged sections. */
	static void thrown(String kind, P p) throws IOException {
		Bin o = gbc(p.desc(), ref(1, p.s("shot", "Rocket"), "shot", 0), blast(p.f("blast", 120)), ref(3, "Explosion", "boom", 0));
		o.u8(1).i32(0, 1, 2, 0).f(p.f("time", 0.2));
		if(kind.equals("missile")) {
			o.f(p.f("speed", 400)).b(true).f(2, p.f("power", 5));
		} else {
			o.f(p.f("air", 0.8)).b(true).f(0.5, p.f("power", 5));
		}
		sound(sound(sound(o, "gun.caf"), null), "Weapons/Explosion.caf");
		o.u8(2).i32(1, p.i("ammoprice", 20), p.i("price", 100)).u8(3).i32(p.i("clips", 10)).f(1);
		shake(sound(o, null).u8(4).i32(p.i("up", 100), p.i("upmax", 2)).u8(5).i32(p.i("unlock", 0)).u8(6), 0.5);
		if(kind.equals("grenade")) {
			o.u8(7).f(p.f("freeze", 0));
		}
		save(o.u8(0), kind.equals("missile") ? "Missile" : "Grenade", p.name);
	}
	
	/** A ZombieDefenseLevel: the House at the origin and the given bodies, BG, FG, title. */
	static void level(String name, String bg, String fg, String title, List<Bin> bodies) throws IOException {
		Bin o = new Bin().u8(1).f(600, 600, -600, -600).i32(bodies.size() + 1);
		o.add(ref(1, "House", "House", 0).b(false));
		for(Bin b : bodies) {
			o.add(b);
		}
		tex(tex(o.u8(0).u8(1), bg), fg).u8(2).s(title).u8(3).s(title).u8(0);
		save(o, "ZombieDefenseLevel", name);
	}
	
	/** level NAME bg= fg= title= and bodies unique=rigid|ani|pm:file@x,y. */
	static void level(P p) throws IOException {
		List<Bin> bodies = new ArrayList<>();
		for(Map.Entry<String, String> e : p.m.entrySet()) {
			Matcher m = Pattern.compile("(rigid|ani|pm):(.+)@(-?\\d+),(-?\\d+)").matcher(e.getValue());
			if(m.matches()) {
				int type = "rigid ani pm".indexOf(m.group(1)) / 5 + 1;
				Bin b = new Bin().i32(type).s(m.group(2)).s(e.getKey());
				bodies.add(b.f(0, Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))).b(true));
			}
		}
		level(p.name, p.s("bg", null), p.s("fg", null), p.s("title", p.name), bodies);
	}
	
	/**
	 * Night_00N: a ZombieSpawn a token type:total[:wave], round the edges. Later nights let more
	 * zombies walk at once and send them faster.
	 */
	static void night(int n, String title, List<String> spawns) throws IOException {
		List<Bin> bodies = new ArrayList<>();
		for(int k = 0; k < spawns.size(); k++) {
			String[] t = spawns.get(k).split(":");
			int total = Integer.parseInt(t[1]), wave = t.length > 2 ? Integer.parseInt(t[2]) : 0;
			Bin spawn = gbc(null, ref(8, aliases.get(t[0]), "zombie", 0)).u8(1).i32(Math.min(total, 3 + n / 5));
			spawn.f(Math.max(0.7, 2.5 - n * 0.06)).i32(total).u8(2).f(k % 3).u8(3).i32(wave).u8(0);
			int[] at = EDGES[k % EDGES.length];
			bodies.add(new Bin().i32(7).add(spawn).s("spawn" + k).f(0, at[0], at[1]).b(true));
		}
		level(String.format("Night_%03d", n), "Levels/Forrest_Night_Back.png", "Levels/Forrest_Night_Front.png", title, bodies);
	}
	
	// ---- images and sounds -----------------------------------------------------------------
	
	static Color colour(String rrggbb) {
		return new Color(Integer.parseInt(rrggbb.replace("#", ""), 16));
	}
	
	static Color hue(String name) {
		return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
	}
	
	static Color mix(Color a, Color b, double t) {
		return new Color((int) (a.getRed() * (1 - t) + b.getRed() * t), (int) (a.getGreen() * (1 - t) + b.getGreen() * t), (int) (a.getBlue() * (1 - t) + b.getBlue() * t));
	}
	
	/** Records an image; the first description of a name wins. Sizes are kept within 16 to 128. */
	static void image(String name, int w, int h, String shape, Color c, int[] cells) {
		double k = Math.max(16.0 / Math.max(w, h), Math.min(1, 128.0 / Math.max(w, h)));
		images.putIfAbsent(name, new Object[] { Math.max(2, (int) Math.round(w * k)), Math.max(2, (int) Math.round(h * k)), shape, c, cells });
	}
	
	/**
	 * One solid shape on a transparent ground (a .jpg fills its frame): fill, oval, box, band (the
	 * bottom quarter), frame (a border); grid (an atlas: a colour a cell) and glyphs (a block a
	 * cell, the last cell blank).
	 */
	static void drawImage(String name, Object[] spec) throws IOException {
		int w = (Integer) spec[0], h = (Integer) spec[1];
		String shape = (String) spec[2];
		Color c = (Color) spec[3];
		int[] cells = (int[]) spec[4];
		boolean jpg = name.endsWith(".jpg");
		BufferedImage img = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if(c != null) {
			g.setColor(c);
		}
		switch(shape) {
			case "oval" -> g.fillOval(0, 0, w, h);
			case "box" -> g.fillRoundRect(0, 0, w, h, w / 4, h / 4);
			case "band" -> g.fillRect(0, h * 3 / 4, w, h - h * 3 / 4);
			case "frame" -> {
				g.fillRect(0, 0, w, h);
				g.setComposite(java.awt.AlphaComposite.Clear);
				g.fillRect(w / 8, h / 8, w - w / 4, h - h / 4);
			}
			case "grid", "glyphs" -> {
				int cw = w / cells[0], ch = h / cells[1], n = cells[0] * cells[1];
				for(int i = 0; i < n; i++) {
					int x = i % cells[0] * cw, y = i / cells[0] * ch;
					if(shape.equals("glyphs")) {
						if(i < n - 1) {
							g.fillRect(x + 1, y + 1, cw - 2, ch - 2);
						}
					} else {
						g.setColor(c != null ? mix(c, Color.BLACK, i % 3 * 0.25) : Color.getHSBColor((float) (i * 0.618 % 1), 0.6f, 0.6f + 0.3f * (i % 2)));
						g.fillRect(x, y, cw, ch);
					}
				}
			}
			default -> g.fillRect(0, 0, w, h);
		}
		g.dispose();
		File f = new File(out, "Image/" + name.replace('\\', '/'));
		f.getParentFile().mkdirs();
		ImageIO.write(img, jpg ? "jpg" : "png", f);
	}
	
	/** Four silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz: 417 bytes each). */
	static byte[] mp3() {
		byte[] b = new byte[4 * 417];
		for(int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
			b[i + 3] = 0x64;
		}
		return b;
	}
}
