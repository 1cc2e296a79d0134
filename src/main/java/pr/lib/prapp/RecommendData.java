package pr.lib.prapp;

public class RecommendData
{
	public int		nId = 0;	// 1 when an app came back
	public String	sMarketUrl;
	public String	sImgSrc;
}
