package mp3.cutter.ringtone.maker.trimmer;

/**
 * One row of the MusicList and OutputFiles lists: an icon, the file name and a second line.
 */
public class raw {
	public int icon;
	public String title;
	public String sub;

	public raw(int icon, String title, String sub) {
		this.icon = icon;
		this.title = title;
		this.sub = sub;
	}
}
