/*
 * Holds one ad, filled either by the network parser or from a database row: the raw icon image
 * bytes, the promotional text and the link opened on click.
 */
package cn.brirovia.ad;

public class Advertisement {
	private byte[] iconData;
	private String word;
	private String hyperlink;

	public byte[] getIconData() {
		return iconData;
	}

	public void setIconData(byte[] iconData) {
		this.iconData = iconData;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

}
