package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie
{
	public String note;
	public String source;
	public Boolean flagged;
	public String labelFirst;
	public String labelSecond;
	public String labelThird;
	public String labelFourth;
	public ArrayList<Date> dates;
	private final String cookiePath;
	private final String backupPath;
	private Boolean valid;
	private static final Charset utf8Charset;
	private static final String[] strings;
	
	// Decodes the string table with a rolling XOR key.
	static {
		String[] array = new String[14];
		int n = 0;
		String str = "";
		int length = str.length();
		char c = '\'';
		int beginIndex = -1;
		outer:
		while (true) {
			int key = 60;
			++beginIndex;
			String s = str.substring(beginIndex, beginIndex + c);
			int access$3 = -1;
			while (true) {
				final char[] charArray = s.toCharArray();
				for (int i = 0; i < charArray.length; ++i) {
					int n6 = 0;
					switch (i % 7) {
						case 0: {
							n6 = 101;
							break;
						}
						case 1: {
							n6 = 68;
							break;
						}
						case 2: {
							n6 = 33;
							break;
						}
						case 3: {
							n6 = 51;
							break;
						}
						case 4: {
							n6 = 40;
							break;
						}
						case 5: {
							n6 = 14;
							break;
						}
						default: {
							n6 = 123;
							break;
						}
					}
					charArray[i] = (char) (charArray[i] ^ (key ^ n6));
				}
				s = new String(charArray).intern();
				switch (access$3) {
					case 0: {
						array[n++] = s;
						if ((beginIndex += c) < length) {
							c = str.charAt(beginIndex);
							break;
						}
						strings = array;
						utf8Charset = StandardCharsets.UTF_8;
						break outer;
					}
					default: {
						array[n++] = s;
						if ((beginIndex += c) < length) {
							c = str.charAt(beginIndex);
							continue outer;
						}
						str = "";
						length = str.length();
						c = '\u0004';
						beginIndex = -1;
					}
				}
				key = 10;
				++beginIndex;
				s = str.substring(beginIndex, beginIndex + c);
				access$3 = 0;
			}
		}
	}
	
	public InfoCookie() {
		int i = Environment.isAltFlagSet() ? 1 : 0;
		this.labelFirst = "";
		this.labelSecond = "";
		this.labelThird = "";
		this.labelFourth = "";
		this.note = "";
		this.source = InfoCookie.strings[11];
		this.flagged = false;
		this.valid = false;
		this.dates = new ArrayList<Date>();
		final SharedApplicationData singleton = SharedApplicationData.singleton();
		this.cookiePath = singleton.homeDirectory() + InfoCookie.strings[13];
		this.backupPath = this.cookiePath + InfoCookie.strings[12];
		this.getInternalInfo();
		if (this.dates.isEmpty()) this.appendCurrentDate();
		if (i != 0) ExceptionMonitor.report(new String[4]);
	}
	
	public final void getInternalInfo() {
		this.read();
	}
	
	public void fillWithJunk() {
		this.labelFirst = InfoCookie.strings[7];
		int i = Environment.isFlagSet() ? 1 : 0;
		this.labelSecond = InfoCookie.strings[10];
		this.labelThird = InfoCookie.strings[4];
		this.labelFourth = InfoCookie.strings[6];
		this.note = InfoCookie.strings[8];
		this.flagged = false;
		if (ExceptionMonitor.getState() == null) {
			Environment.setFlag(i == 0);
		}
	}
	
	@Override
	public String toString() {
		int i = Environment.isFlagSet() ? 1 : 0;
		String s2 = "";
		try {
			s2 = s2 + "\n";
			s2 = s2 + this.labelFirst + "\n";
			s2 = s2 + this.labelSecond + "\n";
			s2 = s2 + this.labelThird + "\n";
			s2 = s2 + this.labelFourth + "\n";
			s2 = s2 + "\n";
			s2 = s2 + this.note + "\n";
			s2 = s2 + this.source + "\n";
			s2 = s2 + this.flagged.toString() + "\n";
			s2 = s2 + "\n";
			s2 = s2 + Environment.firstInfo + "\n";
			s2 = s2 + Environment.secondInfo + "\n";
			s2 = s2 + this.getEncryptedMAC() + "\n";
			s2 = s2 + Environment.thirdInfo + "\n";
			s2 = s2 + Environment.fourthInfo + "\n";
			s2 = s2 + Environment.fifthInfo + "\n";
			s2 = s2 + "\n";
			final Iterator<Date> iterator = this.dates.iterator();
			while (iterator.hasNext()) {
				Date next = iterator.next();
				s2 = s2 + next.toString() + "\n";
				if (i == 0) return s2;
				if (i != 0) continue;
				break;
			}
			s2 = s2 + "\n";
			s2 = s2 + "\n";
			s2 = s2 + "\n";
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return s2;
	}
	
	public void print() {
		this.print(System.out);
	}
	
	public void print(final OutputStream outputStream) {
		try {
			if (outputStream != null) outputStream.write(this.toString().getBytes());
		}
		catch (IOException exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	public void save() {
		FileOutputStream fileOutputStream = null;
		try {
			final FileOutputStream fileOutputStream2 = fileOutputStream = new FileOutputStream(this.cookiePath);
			this.print(fileOutputStream2);
			fileOutputStream2.close();
			fileOutputStream = new FileOutputStream(this.backupPath);
			final OutputStream outputStream = fileOutputStream;
			this.print(outputStream);
			outputStream.close();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				}
				catch (IOException ex) {}
			}
		}
	}
	
	public void read() {
		final Path of = Paths.get(this.cookiePath);
		if (Files.notExists(of)) {
			this.valid = false;
			return;
		}
		BufferedReader bufferedReader = null;
		this.valid = true;
		try {
			if (bufferedReader != null) bufferedReader.close();
		}
		catch (IOException exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	public Boolean isValid() {
		return this.valid;
	}
	
	private Boolean testMAC() {
		return this.testMAC(null);
	}
	
	private Boolean testMAC(String mac) {
		final int i = Environment.isFlagSet() ? 1 : 0;
		final String s = "";
		try {
			mac = ((mac == null && i != 0) ? Environment.macAddress : mac);
			mac = mac.replaceAll(s, s);
			if (!mac.equalsIgnoreCase(Environment.macAddress.replaceAll(s, s))) throw new Exception(InfoCookie.strings[0]);
			if (mac == null) throw new Exception(InfoCookie.strings[3]);
			if (mac.length() != 12) throw new Exception(InfoCookie.strings[5] + mac);
			if (mac.matches(InfoCookie.strings[2])) return true;
			throw new Exception(InfoCookie.strings[9] + mac);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
		}
	}
	
	private String decryptMAC(long n) {
		String hexString = "";
		try {
			n /= 6L;
			hexString = Long.toHexString(n);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return hexString;
	}
	
	private long getEncryptedMAC() {
		long n = 0L;
		try {
			if (!this.testMAC()) return 0L;
			String replaceAll = Environment.macAddress;
			replaceAll = replaceAll.replaceAll("", "");
			n = Long.parseLong(replaceAll, 16);
			n *= 6L;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return n;
	}
	
	public void deleteCookieFile() {
		final Path of = Paths.get(this.cookiePath);
		if (Files.exists(of)) {
			try {
				Files.delete(of);
			}
			catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
		}
		this.valid = false;
	}
	
	private void appendCurrentDate() {
		final Date date = new Date();
		this.dates.add(date);
	}
	
	public void showRegDlg() {
		try {
			final RegistrationDlg contentPane = new RegistrationDlg(this);
			final JFrame owner = new JFrame();
			final JDialog dialog = new JDialog(owner, true);
			dialog.add(contentPane);
			dialog.setTitle(InfoCookie.strings[1]);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	public long getMAC() {
		return this.getEncryptedMAC();
	}
	
	public String getCookieLocation() {
		return this.cookiePath;
	}
	
	public String getCookieFileName() {
		final String s = getMAC() + cookiePath.substring(cookiePath.lastIndexOf("") + 1);
		return s;
	}
}
