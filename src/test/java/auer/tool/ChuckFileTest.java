package auer.tool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ChuckFileTest {
	@Test
	public void deletesRefusedNamesInEveryFolder() throws Exception {
		File root = Files.createTempDirectory("chuck").toFile();
		File sub = new File(root, "sub_1");
		sub.mkdir();
		// Only the names with characters outside ASCII are deleted, both at the top and in sub_1;
		// the space in "a b.c" does not get a name deleted.
		for (String name : new String[] { "keep-1.txt", "星.png", "a b.c" })
			new File(root, name).createNewFile();
		for (String name : new String[] { "x.mid", "音樂.mid" })
			new File(sub, name).createNewFile();

		ChuckFile.main(new String[] { root.getPath() });

		String[] top = root.list();
		// File.list returns names in no set order, so they are sorted before being compared with a
		// fixed string.
		Arrays.sort(top);
		assertEquals("[a b.c, keep-1.txt, sub_1]", Arrays.toString(top));
		assertEquals("[x.mid]", Arrays.toString(sub.list()));
	}
}
