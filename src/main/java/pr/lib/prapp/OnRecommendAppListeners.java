package pr.lib.prapp;

public interface OnRecommendAppListeners
{
	// errCode 0: fetched, data holds the answer; 1: failed, data is null
	void onResult(int errCode, RecommendData data);
}
