package pr.lib.prapp;

public class PRApp
{
	// The market the app is sold on, sent as market_type
	public static int MarketType = 0;

	// Call from the UI thread: the listener is called there with the app to recommend
	public static void getRecommendApp(int curId, OnRecommendAppListeners listener)
	{
		new PopupAppThread(curId, listener).start();
	}
}
