/*
 * Checks the static helpers in Util against known answers: the hash functions, file copy and MD5
 * of a file, field cutting and name cleaning, stream reading, reader readiness, touching a file
 * and deleting a directory tree. Each test builds its own input, and file tests work inside a
 * temporary folder that JUnit makes and removes around every test.
 */
package cc.calsavan;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so file tests never
	 * see each other's files.
	 */
	@Rule
	public TemporaryFolder Tmp = new TemporaryFolder();

	@Test
	public void sha1GivesFortyDigitsEvenWithALeadingZero() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Util.SHA1("abc"));
		// The expected digest begins with a zero, so this fails if the hex conversion drops
		// leading zeros and returns fewer than forty digits.
		assertEquals("0ade7c2cf97f75d009975f4d720d1fa6c19f4897", Util.SHA1("9"));
	}

	@Test
	public void fileCopyAndMD5FileOnAFileOverOneMiB() throws Exception {
		// One MiB plus a remainder, so the copy and hash must handle a final partial chunk.
		byte[] Data = new byte[1024 * 1024 + 12345];
		new Random(1).nextBytes(Data);
		File Src = Tmp.newFile("src.bin");
		File Dst = new File(Tmp.getRoot(), "dst.bin");
		Files.write(Src.toPath(), Data);
		// The destination starts three times larger than the source, so the equality check below
		// only passes if FileCopy replaces the old contents instead of writing over their start.
		Files.write(Dst.toPath(), new byte[3 * 1024 * 1024]);

		assertTrue(Util.FileCopy(Src.getPath(), Dst.getPath()));
		assertArrayEquals(Data, Files.readAllBytes(Dst.toPath()));

		byte[] D = MessageDigest.getInstance("MD5").digest(Data);
		// BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits,
		// giving the same form MD5File must return.
		assertEquals(String.format("%032x", new BigInteger(1, D)), Util.MD5File(Dst.getPath()));
	}

	@Test
	public void stringHelpers() {
		// Cut counts fields from 1, so index 1 is the text before the first comma.
		assertEquals("a", Util.Cut("a,b,,d", ',', 1));
		assertEquals("b", Util.Cut("a,b,,d", ',', 2));
		// Two adjacent commas make an empty third field, and an index past the last field also
		// gives an empty string.
		assertEquals("", Util.Cut("a,b,,d", ',', 3));
		assertEquals("d", Util.Cut("a,b,,d", ',', 4));
		assertEquals("", Util.Cut("a,b,,d", ',', 5));
		// The second argument lists extra characters to keep: the space and slash become
		// underscores while the dot survives.
		assertEquals("a_b_c.txt", Util.cleanString("a b/c.txt", "."));
	}

	@Test
	public void readInputStreamReadsPastOneBufferAndMapsHighBytes() throws Exception {
		// 25000 chars is more than a single read buffer, so the loop that appends further reads is
		// exercised.
		char[] C = new char[25000];
		Arrays.fill(C, 'x');
		C[24999] = '\u00e9';
		String S = new String(C);
		// The last char is stored as one high byte, so equality shows each byte becomes the char
		// of the same value.
		assertEquals(S, Util.readInputStream(new ByteArrayInputStream(S.getBytes("ISO-8859-1"))));
	}

	@Test
	public void bufferedReaderOkConsumesNothing() throws Exception {
		BufferedReader IN = new BufferedReader(new StringReader("ab"));
		// True while data waits, and the following readLine still sees all of it.
		assertTrue(Util.BufferedReaderOk(IN));
		assertEquals("ab", IN.readLine());
		assertFalse(Util.BufferedReaderOk(IN));
	}

	@Test
	public void touchKeepsContentsAndMovesTheModTime() throws Exception {
		File F = Tmp.newFile("old.txt");
		Files.write(F.toPath(), "kept".getBytes("UTF-8"));
		long Then = 1577836800000L; // 2020-01-01
		assertTrue(F.setLastModified(Then));

		Util.Touch(F.getPath());
		assertEquals("kept", new String(Files.readAllBytes(F.toPath()), "UTF-8"));
		// The mod time must move at least a year past the value set above, showing Touch sets it
		// to the present.
		assertTrue(F.lastModified() > Then + 1000L * 60 * 60 * 24 * 365);

		File New = new File(Tmp.getRoot(), "new.txt");
		Util.Touch(New.getPath());
		assertTrue(New.isFile());
		assertEquals(0, New.length());
	}

	@Test
	public void recursiveDeleteEmptiesEveryLevelAndKeepsOnlyTheTop() throws Exception {
		File Top = Tmp.newFolder("top");
		File Deeper = new File(Top, "sub/deeper");
		assertTrue(Deeper.mkdirs());
		new File(Top, "f").createNewFile();
		new File(Top, "sub/g").createNewFile();
		new File(Deeper, "h").createNewFile();

		// With true the top directory stays but every file and subdirectory below it, at each
		// depth, goes.
		Util.recursiveDelete(Top.getPath(), true);
		assertTrue(Top.isDirectory());
		assertEquals(0, Top.list().length);

		new File(Top, "sub").mkdir();
		// With false the top directory is removed as well.
		Util.recursiveDelete(Top.getPath(), false);
		assertFalse(Top.exists());
	}
}
