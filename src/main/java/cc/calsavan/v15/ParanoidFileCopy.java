/*
 * Copies one file through a three-thread pipeline that recycles a fixed pool of blocks. The input
 * thread fills free blocks from the source, the digest thread hashes each block in order and
 * passes it on, and the output thread writes it to a temp file and returns it to the pool. The
 * constructor runs the whole copy and polls until all three threads end. It then checks the read
 * digest against a stored .md5 file (writing one if absent) and against a fresh digest of the temp
 * file, and renames the temp file only if both agree. Mismatches and I/O errors end the process
 * with status -1.
 */
package cc.calsavan.v15;

import cc.calsavan.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.Scanner;

/* This classes allows multi-threaded file copying that (theoretically) ensures data integrity.  The MD5 of the
 * data read is checked against a stored .md5 file (created if missing) and against the MD5 of the written file.
 */

public class ParanoidFileCopy {
	/**
	 * At 128 KiB per block, 160 blocks cap the data in flight at 20 MiB.
	 */
	public final static int BlockSize = 128 * 1024;
	public final static int BlockCount = 160; 

	/**
	 * Filled counts the valid bytes in Data, and LastBlock tells the digest and output threads to
	 * stop after this block.
	 */
	class Block {
		int Filled;
		byte[] Data;
		boolean LastBlock;
		public Block() { Filled = 0; Data = new byte[BlockSize]; LastBlock = false; }
		public void clear() { Filled = 0; LastBlock = false; }
	}
	
	/**
	 * The three queues form a ring. Out2In is the free pool, In2MD feeds hashing and MD2Out feeds
	 * writing. Each stage has one thread and each queue is FIFO, so blocks stay in file order.
	 */
	private PCMonitor<Block> In2MD;
	private PCMonitor<Block> MD2Out;
	private PCMonitor<Block> Out2In;

	
	public static void main(String[] args) {
		// Minimal arg checking.
		if (args.length != 4) {
			System.out.println("Syntax: ParanoidFileCopy <srcdir> <dstdir> < file> <md5path>");
			System.exit(-1);
		}
		
		String SrcDir = args[0];
		String DstDir = args[1];
		String FileBase = args[2];
		String MD5Path = args[3];

		new ParanoidFileCopy(SrcDir, DstDir, FileBase, MD5Path);
	}
		
	public ParanoidFileCopy(String SrcDir, String DstDir, String FileBase, String MD5Path) {
		
		In2MD = new PCMonitor<Block>();
		MD2Out = new PCMonitor<Block>();
		Out2In = new PCMonitor<Block>();
		
		// Filling the free pool first is what lets the input thread start; with an empty pool its
		// first consume() would wait forever.
		for (int i = 0; i < BlockCount; i++)
			Out2In.produce(new Block());
		
		Random PRNG = new Random();
		
		File Input = new File(SrcDir + "/" + FileBase);
		File Output = new File(DstDir + "/" + FileBase);
		// Write to a randomly named temp file first; it is renamed once verified.
		File OutputTmp = new File(DstDir + "/" + Long.toHexString(PRNG.nextLong()) + ".tmp");
		// The temp file is removed at exit if an error path stops the process before the rename.
		OutputTmp.deleteOnExit();
		
		InputThread ipt = new InputThread(Input);
		ipt.start();

		MDThread mdt = new MDThread();
		mdt.start();
		
		OutputThread opt = new OutputThread(OutputTmp);
		opt.start();
		
		System.out.println(FileBase + ": Copy started...");

		// The stored digest is read while the threads copy. Only its first whitespace-separated
		// token is kept.
		File OrigMD5File = new File(MD5Path + "/" + FileBase + ".md5");
		String OrigMD5 = null;
		if (OrigMD5File.exists()) {
		try {
			FileInputStream FIS = new FileInputStream(OrigMD5File);
			String S = Util.readInputStream(FIS);
			FIS.close();
			Scanner Scan = new Scanner(S);
			OrigMD5 = Scan.next();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		}
		
		// MD5Sum and the temp file are used only after all three threads have finished.
		while (ipt.isAlive() || mdt.isAlive() || opt.isAlive()) {
			try {
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// With no stored digest, the digest of the bytes read is saved unverified.
		if (OrigMD5 == null) {
		try {
			PrintStream ps = new PrintStream(new FileOutputStream(OrigMD5File));
			ps.println(mdt.MD5Sum);
			ps.flush();
			ps.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		System.out.println(FileBase + ": No original md5 file.  Created: " + mdt.MD5Sum);
		} else if (! OrigMD5.equals(mdt.MD5Sum)) {
			System.out.println("Error: MD5 Mismatch.");
			System.out.println("MD5 File:  " + OrigMD5);
			System.out.println("Read File: " + mdt.MD5Sum);
			System.exit(-1);
		} else
			System.out.println(FileBase + ": MD5 Read Match: " + mdt.MD5Sum);
		
		try {
			// Re-reading the written file from disk makes any write-side corruption show up as a
			// mismatch.
			String WroteFileMD5 = Util.MD5File(OutputTmp);
			
			if (! mdt.MD5Sum.equals(WroteFileMD5)) {
				System.out.println("Error: MD5 Mismatch.");
				System.out.println("Read File:  " + mdt.MD5Sum);
				System.out.println("Wrote File: " + WroteFileMD5);
				System.exit(-1);
			} else
				System.out.println(FileBase + ": MD5 Write Match: " + WroteFileMD5);
			
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		
		// The rename runs only after both checks pass, so Output never holds unverified data.
		if (OutputTmp.renameTo(Output)) {
			System.out.println(FileBase + ": Copy complete");
		} else {
			System.out.println("Error: Temp file rename failed");
			System.exit(-1);
		}
	}
	
	class InputThread extends Thread {
		File InFile;
		
		public InputThread(File InFile) {
			this.InFile = InFile;
		}
		
		public void run() {
			if (! InFile.exists()) {
				System.out.println("Input file: " + InFile + " does not exist.");
				System.exit(-1);
			}
			
			try {
				FileInputStream FIS = new FileInputStream(InFile);
				long TotalSz = InFile.length();
				long Sz = 0;
				
				// Always send at least one block so an empty file still yields a last block.
				do {
					Block B = Out2In.consume();
					B.clear();
					// MaxRead is capped by both the bytes left and the room in the block. A 300
					// KiB file fills blocks of 128, 128 and 44 KiB, and only the third is marked
					// last.
					while (Sz < TotalSz && B.Filled < BlockSize) {
						int MaxRead = new Long(Math.min(TotalSz - Sz, BlockSize - B.Filled)).intValue();
						int r = FIS.read(B.Data, B.Filled, MaxRead);
						// A read that returns no bytes before TotalSz arrives ends the process
						// rather than sending a short copy.
						if (r > 0) {
							Sz += r;
							B.Filled += r;
						} else {
							System.out.println("End of input file reached before all bytes read!");
							System.exit(-1);
						}
					}
					if (Sz == TotalSz) B.LastBlock = true;
					In2MD.produce(B);
				} while (Sz < TotalSz);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.exit(-1);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
	}

	class MDThread extends Thread {
		
		public String MD5Sum;
		
		public MDThread() {
		}
		
		public void run() {
			try {
				MessageDigest SIG = MessageDigest.getInstance("MD5");
				
				boolean LastBlockSeen = false;
				while (! LastBlockSeen) {
					Block B = In2MD.consume();
					// Only the Filled bytes are hashed, so the single empty block of a zero-length
					// file adds nothing.
					SIG.update(B.Data, 0, B.Filled);
					if (B.LastBlock == true) LastBlockSeen = true;
					MD2Out.produce(B);
				}
				
				byte[] D = SIG.digest();
				
				StringBuilder S = new StringBuilder(32);
				BigInteger BI = new BigInteger(1, D);
				S.append(BI.toString(16));
				// BigInteger drops leading zeros, so the hex is left-padded to the full 32 digits.
				while (S.length() < 32)
					S.insert(0, '0');
				MD5Sum = S.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
	}

	class OutputThread extends Thread {
		File OutFile;
		
		public OutputThread(File OutFile) {
			this.OutFile = OutFile;
		}
		
		public void run() {
			try {
				BufferedOutputStream FOS = new BufferedOutputStream(new FileOutputStream(OutFile), 3 * BlockSize);
				
				boolean LastBlockSeen = false;
				while (! LastBlockSeen) {
					Block B = MD2Out.consume();
					FOS.write(B.Data, 0, B.Filled);
					if (B.LastBlock == true) LastBlockSeen = true;
					// A block is recycled only after its bytes are written, so the input thread
					// cannot overwrite data that is still pending.
					B.clear();
					Out2In.produce(B);
				}
				
				FOS.flush();
				FOS.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.exit(-1);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		}
	}
}
