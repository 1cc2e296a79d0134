package pr.lib.prapp;

public class PR
{
	// Keys of the player's balances in Cocos2dxPrefsFile
	public static final String	DB_JEWEL = "jewel";
	public static final String	DB_GOLD = "gold";
}
