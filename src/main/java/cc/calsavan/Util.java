package cc.calsavan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class Util {

	// Touch a filespec.  If it exists, update the mod time.  If not, create empty file.
	public static void Touch(String FileName) throws IOException {
		// Append mode keeps an existing file's contents instead of truncating them.
		FileWriter FW = new FileWriter(FileName, true);
		FW.flush();
		FW.close();
		new File(FileName).setLastModified(System.currentTimeMillis());
	}

	// Check a BufferedReader for EOS. Returns true if at least one more character can be read.
	public static boolean BufferedReaderOk(BufferedReader IN) throws Exception {
		// Reads one char and then resets, so nothing is consumed. The 100-char mark limit only has
		// to cover that single read.
		IN.mark(100);
		int I = IN.read();
		IN.reset();
		if (I >= 0) return true;
		return false;
	}
	
	// Check for a file's existance. 
	public static boolean FileExists(String FileName) {
		File F = new File(FileName);
		return F.exists();
	}
	
	// Compute the SHA of a byte array
	public static String SHA1(byte[] P) {
		try {
			MessageDigest SIG = MessageDigest.getInstance("SHA");
			SIG.update(P, 0, P.length);
			byte[] D = SIG.digest();

			StringBuffer S = new StringBuffer(40);
			BigInteger BI = new BigInteger(1, D);
			S.append(BI.toString(16));
			// BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints
			// only 39 digits. Pad back to the 40 hex digits of a 20-byte SHA-1.
			while (S.length() < 40)
				S.insert(0, '0');
			return S.toString();
		} catch (NoSuchAlgorithmException e) {
			System.err.println("Unable to find SHA");
			System.out.println(e.toString());
			e.printStackTrace();
			return null;
		}
	}

	// Compute the SHA of a String
	public static String SHA1(String Plain) {
		try {
		byte[] P = Plain.getBytes("UTF-8");
		return SHA1(P);
		} catch (UnsupportedEncodingException uee) { uee.printStackTrace(); return null; }
	}
	
	// Fetches the current UnixTime (seconds since 1/1/1970)
	public static int getUnixTime() {
		Calendar C = Calendar.getInstance();
		long T = C.getTimeInMillis();
		// Dividing milliseconds by 1000 truncates, so 1500 ms gives 1.
		int I = new Long(T / 1000).intValue();
		return I;
	}
	
	// Cuts a string within a field set, delienated by D, and return the F-th field (1-based).
	
	public static String Cut(String S, char D, int F) {
		int Idx = 0;
		int f = 0;

		while (Idx < S.length() && f < (F - 1)) {
			if (S.charAt(Idx) == D) f++;
			Idx++;
		}

		StringBuffer Out = new StringBuffer(100);
		while (Idx < S.length() && S.charAt(Idx) != D) Out.append(S.charAt(Idx++));
		return new String(Out);
	}

	// Copies a file from Src to Dst.  Returns true if successful
	public static boolean FileCopy(String Src, String Dst) throws IOException,FileNotFoundException {
		FileInputStream InStream = new FileInputStream(Src);
		FileChannel IN = InStream.getChannel();
		// false truncates an existing Dst rather than appending to it.
		FileOutputStream OutStream = new FileOutputStream(Dst,false);
		FileChannel OUT = OutStream.getChannel();

		long SrcSize = new File(Src).length();
		long Copied = 0;

		while (Copied < SrcSize) {
			long CopySize = 1024*1024;
			long Left = SrcSize - Copied;
			if (Left < CopySize) CopySize = Left;
			// transferFrom may move fewer bytes than asked, so this loops until the size measured
			// at the start is reached. Each chunk is at most 1 MiB and is written at offset Copied
			// in Dst.
			long C = OUT.transferFrom(IN, Copied, CopySize);
			Copied += C;
		}

		IN.close();
		InStream.close();
		OUT.close();
		OutStream.close();
		
		if (Copied == SrcSize) return true;
		return false;
	}

	// MD5 a file (string version)
	public static String MD5File(String Src) throws IOException {
		return MD5File(new File(Src));
	}
	
	// MD5 a file (File version).  Reads the file's length in bytes in 1MB chunks.
	public static String MD5File(File F) throws IOException {
		try {
			MessageDigest SIG = MessageDigest.getInstance("MD5");
			long sz = F.length();

			FileInputStream FIS = new FileInputStream(F);
			byte[] B1 = new byte[1024 * 1024];
			long read = 0;
			while (read < sz) {
				int z = FIS.read(B1, 0, 1024 * 1024);
				SIG.update(B1, 0, z);
				read += z;
			}
			FIS.close();
			byte[] D = SIG.digest();
			
			StringBuffer S = new StringBuffer(32);
			BigInteger BI = new BigInteger(1, D);
			S.append(BI.toString(16));
			// Same padding for the 16-byte MD5, which always gives 32 lowercase hex digits.
			while (S.length() < 32)
				S.insert(0, '0');
			return S.toString();
		} catch (NoSuchAlgorithmException e) {
			System.err.println("Unable to find MD5");
			System.out.println(e.toString());
			e.printStackTrace();
			return null;
		}
	}

	// Recursively delete Path.  If LeaveDir is true, the top-level directory will remain.
	public static void recursiveDelete(String Path, boolean LeaveDir) {
		recursiveDelete(new File(Path), LeaveDir);
	}
	
	public static void recursiveDelete(File F, boolean LeaveDir) {
		if (!F.exists())
			return;
		if (F.isFile()) {
			F.delete();
			return;
		}
		if (F.isDirectory()) {
			File[] FL = F.listFiles();
			for (int i = 0; i < FL.length; i++)
				recursiveDelete(FL[i], false);
			if (LeaveDir)
				return;
			F.delete();
		}
	}
	
	// Reads an InputStream to its end and returns a String, mapping each byte directly to a char.
	public static String readInputStream(InputStream IS) throws IOException {
		StringBuffer SB = new StringBuffer();
		byte[] Buff = new byte[10240];

		for (;;) {
			int sz = IS.read(Buff, 0, Buff.length);
			if (sz == -1)
				return SB.toString();
			if (sz > 0) {
				char[] C = new char[sz];
				for (int i = 0; i < sz; i++)
					C[i] = (char) (Buff[i] & 0xFF);
				SB.append(C, 0, sz);
			}
		}
	}
	
	/**
	 * Replaces every char that is neither a letter or digit nor in AllowedChars with '_', so the
	 * length is kept. isLetterOrDigit is Unicode-aware. Example: cleanString("a b/c.txt", ".")
	 * gives "a_b_c.txt".
	 */
	public static String cleanString(String In, String AllowedChars) {
		StringBuilder SB = new StringBuilder();
		for (int i = 0; i < In.length(); i++) {
			char c = In.charAt(i);
			if (Character.isLetterOrDigit(c) || (AllowedChars.indexOf(c) >= 0)) 
				SB.append(c);
			else
				SB.append('_');
		}
		return SB.toString();
	}

}
