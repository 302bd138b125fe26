/*
 * Fetches ads for one language and count over HTTP on a separate thread and parses the binary
 * reply into Advertisement objects. The constructor only builds the GET URL and connection object;
 * start() then runs run(), which reads the whole body into memory and hands it to decodingData.
 * Each outcome goes back through AdvertisementView.sendMessage. FAILED is sent for a non-200
 * status, an exception, or a short or unrecognised reply. OK is sent only after setList has stored
 * the decoded list, so the view has the list before it handles OK.
 */
package cn.brirovia.ad;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AdHttpHandler extends Thread {

	/**
	 * Value the first reply byte must hold for success; it is separate from AdvertisementView.OK,
	 * which is a message code.
	 */
	private static final int OK = 1;

	private AdvertisementView advertisementView;

	private URL url = null;
	private HttpURLConnection conn = null;

	public AdHttpHandler(AdvertisementView av, String language, int count) {
		try {
			advertisementView = av;
			Log.i("Sample Ad", "language:" + language + ";count:" + count);
			url = new URL("http://ads.example/SampleAdServer/" + "clientrequest.action?"
					+ "language=" + language + "&count=" + count);
			// openConnection makes the connection object without contacting the server; the
			// request goes out when run() asks for the response code.
			conn = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		conn.setDoInput(true);
		conn.setDoOutput(false);
		InputStream in = null;
		try {
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				in = conn.getInputStream();
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int readCount;
				// read returns -1 at end of stream, which ends the loop, and the output stream
				// grows to hold the whole body.
				while ((readCount = in.read(buff, 0, 1024)) > 0) {
					swapStream.write(buff, 0, readCount);
				}

				byte[] inBytes = swapStream.toByteArray();
				decodingData(inBytes);
				return;
			}
			advertisementView.sendMessage(AdvertisementView.FAILED);
		} catch (Exception e) {
			advertisementView.sendMessage(AdvertisementView.FAILED);
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reply layout: byte 0 is the status and byte 1 the ad count. Then, per ad, come a 4-byte
	 * big-endian icon length and the icon bytes, a 2-byte length and UTF-8 promo text, and a
	 * 2-byte length and UTF-8 link. Any length that runs past the array sends FAILED, and the ads
	 * decoded so far are dropped.
	 */
	private void decodingData(byte[] data) {
		if (data == null || data.length < 10) {
			advertisementView.sendMessage(AdvertisementView.FAILED);
			return;
		}
		int optCode = data[0];
		int offset = 1;
		if (optCode == OK) {
			ArrayList<Advertisement> list = new ArrayList<Advertisement>();
			// The count is one signed byte, so a value of 128 or more reads as negative and the
			// loop runs zero times.
			int adCount = data[offset];
			offset++;

			for (int i = 0; i < adCount; i++) {
				Advertisement ad = new Advertisement();
				// 提取图片数据
				if (!hasBytes(data, offset, 4)) {
					advertisementView.sendMessage(AdvertisementView.FAILED);
					return;
				}
				// Example: bytes 00 00 01 00 give 256. Masking with 0xFF stops each byte from
				// sign-extending, and a set top bit gives a negative length that hasBytes rejects.
				int iconDataLen = (data[offset] & 0xFF) << 24
						| (data[offset + 1] & 0xFF) << 16
						| (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
				offset += 4;
				if (!hasBytes(data, offset, iconDataLen)) {
					advertisementView.sendMessage(AdvertisementView.FAILED);
					return;
				}
				byte[] iconData = new byte[iconDataLen];
				System.arraycopy(data, offset, iconData, 0, iconDataLen);
				ad.setIconData(iconData);
				offset += iconDataLen;

				// 提取推广词数据
				if (!hasBytes(data, offset, 2)) {
					advertisementView.sendMessage(AdvertisementView.FAILED);
					return;
				}
				int wordDataLen = (data[offset] & 0xFF) << 8
						| (data[offset + 1] & 0xFF);
				offset += 2;
				if (!hasBytes(data, offset, wordDataLen)) {
					advertisementView.sendMessage(AdvertisementView.FAILED);
					return;
				}
				byte[] wordData = new byte[wordDataLen];
				System.arraycopy(data, offset, wordData, 0, wordDataLen);
				try {
					String word = new String(wordData, "UTF-8");
					ad.setWord(word);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				offset += wordDataLen;

				// 提取超链接数据
				if (!hasBytes(data, offset, 2)) {
					advertisementView.sendMessage(AdvertisementView.FAILED);
					return;
				}
				int hyperlinkDataLen = (data[offset] & 0xFF) << 8
						| (data[offset + 1] & 0xFF);
				offset += 2;
				if (!hasBytes(data, offset, hyperlinkDataLen)) {
					advertisementView.sendMessage(AdvertisementView.FAILED);
					return;
				}
				byte[] hyperlinkData = new byte[hyperlinkDataLen];
				System.arraycopy(data, offset, hyperlinkData, 0, hyperlinkDataLen);
				String hyperlink = null;
				try {
					hyperlink = new String(hyperlinkData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ad.setHyperlink(hyperlink);
				offset += hyperlinkDataLen;
				list.add(ad);
			}
			advertisementView.setList(list);
			advertisementView.sendMessage(AdvertisementView.OK);
		} else {
			advertisementView.sendMessage(AdvertisementView.FAILED);
		}
	}

	/**
	 * Checks that len bytes exist from offset, comparing len with data.length - offset so that
	 * offset + len cannot overflow. Example: with length 20 and offset 14, len 6 passes and len 7
	 * fails.
	 */
	private static boolean hasBytes(byte[] data, int offset, int len) {
		return len >= 0 && offset >= 0 && offset <= data.length
				&& len <= data.length - offset;
	}
}
