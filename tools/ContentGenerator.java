import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's assets from the description in content.txt. Run by the build:
 * java tools/ContentGenerator.java tools/content.txt target/assets
 */
public class ContentGenerator {
	public static void main(String[] args) throws IOException {
		File out = new File(args[1], "Content/Zombie");
		List<String> lines = Files.readAllLines(new File(args[0]).toPath());
		for(String line : lines) {
			line = line.trim();
			if(line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// image <w> <h> <rrggbb> <name>
			String[] f = line.split("\\s+", 5);
			if(f[0].equals("image")) {
				image(new File(out, "Image/" + f[4]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Color.decode("#" + f[3]));
			}
		}
	}
	
	/** A solid shape on a transparent ground, or a full ground for a .jpg. */
	static void image(File file, int w, int h, Color color) throws IOException {
		boolean jpg = file.getName().endsWith(".jpg");
		BufferedImage img = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		if(jpg) {
			g.fillRect(0, 0, w, h);
		} else {
			g.fillRoundRect(0, 0, w, h, w / 4, h / 4);
		}
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(img, jpg ? "jpg" : "png", file);
	}
}
