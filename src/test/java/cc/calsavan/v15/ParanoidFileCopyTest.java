/*
 * Runs ParanoidFileCopy as a separate java process with source folder, destination folder, file
 * name and MD5 folder, then checks its output, exit code and files. The first test copies a large
 * file twice: the first run creates the MD5 file, the second verifies against it. The second test
 * checks that a wrong stored digest or a missing source ends in failure.
 */
package cc.calsavan.v15;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cc.calsavan.Util;

public class ParanoidFileCopyTest {

	@Rule
	public TemporaryFolder Tmp = new TemporaryFolder();

	/**
	 * Set by run from the child's exit status and read by the assertions after each run.
	 */
	private int ExitCode;

	// Runs main in a child java, as users run it, since it ends with System.exit on errors.
	private String run(File Src, File Dst, String Name, File MD5) throws Exception {
		String Java = System.getProperty("java.home") + "/bin/java";
		Process P = new ProcessBuilder(Java, "-cp", System.getProperty("java.class.path"),
				"cc.calsavan.v15.ParanoidFileCopy", Src.getPath(), Dst.getPath(), Name, MD5.getPath())
				.redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot stall on a full output
		// pipe.
		String Out = Util.readInputStream(P.getInputStream());
		ExitCode = P.waitFor();
		return Out;
	}

	@Test
	public void copiesWritesTheMD5AndChecksItOnTheNextCopy() throws Exception {
		File Src = Tmp.newFolder("src"), Dst = Tmp.newFolder("dst"), MD5 = Tmp.newFolder("md5");
		// Over the 20 MiB of blocks in flight, so blocks are reused, and not a whole number of blocks.
		byte[] Data = new byte[21 * 1024 * 1024 + 777];
		new Random(2).nextBytes(Data);
		Files.write(new File(Src, "big.bin").toPath(), Data);

		String Out = run(Src, Dst, "big.bin", MD5);
		// Passing Out as the message shows the child's whole output when the assertion fails.
		assertEquals(Out, 0, ExitCode);
		assertTrue(Out, Out.contains("No original md5 file.  Created: "));
		String Sum = Util.MD5File(new File(Src, "big.bin"));
		// The MD5 file's text, trimmed, must be exactly the source file's digest.
		assertEquals(Sum, new String(Files.readAllBytes(new File(MD5, "big.bin.md5").toPath()), "UTF-8").trim());
		assertArrayEquals(Data, Files.readAllBytes(new File(Dst, "big.bin").toPath()));
		// Only the copied file may remain in the destination, with no temporary files.
		assertEquals(1, Dst.list().length);

		// Same arguments again, now with the MD5 file in place, so the stored digest is read and
		// compared.
		Out = run(Src, Dst, "big.bin", MD5);
		assertEquals(Out, 0, ExitCode);
		assertTrue(Out, Out.contains("MD5 Read Match: " + Sum));
		assertTrue(Out, Out.contains("Copy complete"));
	}

	@Test
	public void wrongMD5LeavesNoDestinationAndMissingSourceFails() throws Exception {
		File Src = Tmp.newFolder("src"), Dst = Tmp.newFolder("dst"), MD5 = Tmp.newFolder("md5");
		Files.write(new File(Src, "f.txt").toPath(), "hello".getBytes("UTF-8"));
		// A stored digest that differs from the file's real digest, so the copy must be refused.
		Files.write(new File(MD5, "f.txt.md5").toPath(), "00000000000000000000000000000000  f.txt\n".getBytes("UTF-8"));

		String Out = run(Src, Dst, "f.txt", MD5);
		assertTrue(Out, ExitCode != 0);
		assertTrue(Out, Out.contains("MD5 Mismatch"));
		// A failed check must leave nothing behind in the destination.
		assertEquals(0, Dst.list().length);

		Out = run(Src, Dst, "missing.txt", MD5);
		assertTrue(Out, ExitCode != 0);
		assertTrue(Out, Out.contains("does not exist"));
	}
}
