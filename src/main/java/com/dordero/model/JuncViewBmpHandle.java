/*
 * Reads bitmaps packed inside a single archive file. OpenFile opens the archive and parses its
 * entry table (name, data offset, stored and uncompressed sizes) into a list. GetBitmap looks up
 * an entry by name and decodes its bytes. Lookup is a binary search over the list in file order
 * using the upper-cased key, so the archive's names must be upper-case and sorted. GetFileSize
 * selects the current entry and ReadFile reads it, so the two must be called in that order. Close
 * clears the table and closes the file.
 */
package com.dordero.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class JuncViewBmpHandle {

	public class FileReaderHeader {
		String strFileName;
		int nUncompLenth;
		int nPos;
		int nSize;
	}

	MyRandomAccessFile mFileReader = null;

	/**
	 * Returns false for a null or missing path. Otherwise the header is parsed right away, and the
	 * result tells whether the file opened.
	 */
	public boolean OpenFile(String FileName) {
		if (FileName == null)
			return false;

		File mFile = new File(FileName);
		if (mFile != null && mFile.exists()) {
			try {
				mFileReader = new MyRandomAccessFile(mFile, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			ReadHeaderData();
		} else {
			return false;
		}

		return mFileReader != null;
	}

	private ArrayList<FileReaderHeader> m_objHeaderList = new ArrayList<FileReaderHeader>();
	private FileReaderHeader m_curHeader = null;

	/**
	 * Returns null when the name is absent or the size is zero. The bytes are passed to
	 * BitmapFactory as they are read.
	 */
	public Bitmap GetBitmap(String FileName) {
		int nLen = GetFileSize(FileName);
		if (nLen <= 0)
			return null;

		byte[] btBuf = new byte[nLen];
		if (!ReadFile(btBuf)) {
			return null;
		}

		return BitmapFactory.decodeByteArray(btBuf, 0, nLen);
	}

	public int GetFileSize(String FileName) {
		int nIndex = FindFile(FileName);
		if (nIndex < 0)
			return 0;

		m_curHeader = m_objHeaderList.get(nIndex);

		// A non-positive uncompressed length falls back to the stored size.
		int nLen = m_curHeader.nUncompLenth;
		if (nLen <= 0) {
			nLen = m_curHeader.nSize;
		}

		return nLen;
	}

	/**
	 * Seeks to the data offset of the entry chosen by the last GetFileSize call and reads into
	 * btBuf from there.
	 */
	public boolean ReadFile(byte[] btBuf) {
		if (m_curHeader == null || mFileReader == null)
			return false;

		try {
			mFileReader.seek(m_curHeader.nPos);
			mFileReader.read(btBuf);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void Close() {
		if (m_objHeaderList != null) {
			m_objHeaderList.clear();
		}

		try {
			if (mFileReader != null) {
				mFileReader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int FindFile(String FileName) {
		int nCount = m_objHeaderList.size();
		if (nCount <= 0)
			return -1;

		return QuichSearch(0, nCount, FileName.toUpperCase());
	}

	// 在按文件名排序的头列表中二分查找
	private int QuichSearch(int left, int right, String key) {
		if (left > right) {
			return -1;
		}

		int mid;
		do {
			mid = (left + right) >> 1;
			FileReaderHeader currec = m_objHeaderList.get(mid);

			int blo = key.compareTo(currec.strFileName);
			if (blo == 0) {
				return mid;
			}

			if (mid == left) {
				return -1;
			}

			if (mid == right) {
				return -1;
			}

			if (blo > 0)
				left = mid;
			else
				right = mid;

		} while (left != right);

		return -1;
	}

	private void ReadHeaderData() {
		try {
			// The first 16 bytes and the next two integers go unused. Then come the entry count
			// and headerSize, the file offset where the header region ends.
			byte[] unknown0 = new byte[8];
			byte[] unknown1 = new byte[8];

			mFileReader.read(unknown0);
			mFileReader.read(unknown1);

			int unknown2 = mFileReader.readMyInt();
			int unknown3 = mFileReader.readMyInt();
			int cnt = mFileReader.readMyInt();
			int headerSize = mFileReader.readMyInt();

			// The header region is read in one go. Name offsets in the entries are absolute file
			// positions, so lPos is subtracted to index headBuf. After the 32 bytes read so far, a
			// headerSize of 1000 gives a 968-byte buffer, and a name at offset 500 starts at
			// headBuf[468].
			int lPos = (int) mFileReader.getFilePointer();
			byte[] headBuf = new byte[headerSize - lPos];
			mFileReader.read(headBuf);

			// 每个文件头占20字节，整数为小端序
			for (int i = 0; i < cnt; i++) {
				// Entry layout: bytes 0–3 name offset, byte 4 name length, byte 5 compressed flag
				// (read but unused), bytes 8–11 uncompressed length, bytes 12–15 data offset,
				// bytes 16–19 stored size.
				int nHeaderStartPos = i * 20;
				int nTmpValue = (headBuf[nHeaderStartPos + 0 + 3]) & 0xFF;
				int nFileNamePos = (nTmpValue << 24)
						+ ((headBuf[nHeaderStartPos + 0 + 2] & 0xFF) << 16)
						+ ((headBuf[nHeaderStartPos + 0 + 1] & 0xFF) << 8)
						+ (headBuf[nHeaderStartPos + 0 + 0] & 0xFF);
				byte nFileLen = headBuf[nHeaderStartPos + 4 + 0];
				byte isCompressed = headBuf[nHeaderStartPos + 4 + 1];

				nTmpValue = (headBuf[nHeaderStartPos + 8 + 3]) & 0xFF;
				int nUnCompressedLength = (nTmpValue << 24)
						+ ((headBuf[nHeaderStartPos + 8 + 2] & 0xFF) << 16)
						+ ((headBuf[nHeaderStartPos + 8 + 1] & 0xFF) << 8)
						+ (headBuf[nHeaderStartPos + 8 + 0] & 0xFF);

				nTmpValue = (headBuf[nHeaderStartPos + 12 + 3]) & 0xFF;
				int nPos = (nTmpValue << 24)
						+ ((headBuf[nHeaderStartPos + 12 + 2] & 0xFF) << 16)
						+ ((headBuf[nHeaderStartPos + 12 + 1] & 0xFF) << 8)
						+ (headBuf[nHeaderStartPos + 12 + 0] & 0xFF);

				nTmpValue = (headBuf[nHeaderStartPos + 16 + 3]) & 0xFF;
				int nSrcLen = (nTmpValue << 24)
						+ ((headBuf[nHeaderStartPos + 16 + 2] & 0xFF) << 16)
						+ ((headBuf[nHeaderStartPos + 16 + 1] & 0xFF) << 8)
						+ (headBuf[nHeaderStartPos + 16 + 0] & 0xFF);

				FileReaderHeader pHeader = new FileReaderHeader();
				byte[] strBuf = new byte[nFileLen];
				System.arraycopy(headBuf, nFileNamePos - lPos, strBuf, 0,
						nFileLen);

				pHeader.strFileName = new String(strBuf, "UTF-8");
				pHeader.nUncompLenth = nUnCompressedLength;
				pHeader.nPos = nPos;
				pHeader.nSize = nSrcLen;

				m_objHeaderList.add(pHeader);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class MyRandomAccessFile extends RandomAccessFile {
		public MyRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		// 读取小端序的4字节整数
		public int readMyInt() {
			int result = 0;
			byte[] buf = new byte[4];

			try {
				int readcnt = read(buf, 0, buf.length);
				if (readcnt != buf.length) {
					throw new EOFException();
				}
			} catch (EOFException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = (((buf[3] & 0xFF) << 24) + ((buf[2] & 0xFF) << 16)
					+ ((buf[1] & 0xFF) << 8) + (buf[0] & 0xFF));
			return result;
		}
	}
}
