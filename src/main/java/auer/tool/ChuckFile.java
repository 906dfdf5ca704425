/*
 * Deletes every entry under each command-line directory, recursively, whose name holds a character
 * outside digits, ASCII word characters, whitespace, _+-=~ and dot; "a_b.txt" stays, while a name
 * with CJK characters is deleted.
 */
package auer.tool;

import java.io.File;

public class ChuckFile {
	public void Filter(String SrcPath) {
		File ChkDir = new File(SrcPath);
		String[] filename = ChkDir.list();
		if (filename == null)
			return;
		for (String s : filename) {
			boolean matchFind = s
					.matches("[[\\d][\\w][\\s][_+\\-=~][.]]*");
			boolean isDir = new File(SrcPath + "/" + s).isDirectory();
			if (!matchFind | isDir) {
				if (isDir) {
					Filter(SrcPath + "/" + s);
				}
				if (!matchFind) {
					File delFile = new File(SrcPath + "/" + s);
					// Recursion has already run, so a directory is deleted only if it ended up
					// empty.
					if (delFile.delete())
						System.out.println("[delete] " + s);
				}
			}
		}
	}

	public static void main(String args[]) {
		for (String s : args) {
			System.out.println("[PATH] " + s);
			new ChuckFile().Filter(s);
		}
	}
}
